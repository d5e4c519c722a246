/*
 * Base for ticket blocks that list the articles of a document, leaving the price rows and discount
 * rows to subclasses. manageParams reads the sort order and the VAT and currency flags from
 * params, and toJson writes them back under the same keys. manageJSONWrapper stores the document
 * and model parameter, builds the list of printable entries (selected gift-ticket lines, runs of
 * identical lines grouped for the AK model, or one entry per line), prints them in the chosen
 * order with the info lines after them, then adds the global discounts. Each entry goes through
 * addStandardDocLines, which calls the subclass hooks between the label row and the card, comment
 * and option rows.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articlesEffets.typesEffets.TypeChargementCarte;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.ticket_modele.param.TicketCadeauModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LigneArticleWrapperBloc extends TicketWrapperBloc {
    /**
     * Set at the start of manageJSONWrapper and read by subclasses for the VAT summary, so it is
     * null before the first print.
     */
    protected LMDocument doc;
    protected boolean showTVA = false;
    protected boolean showDevise = false;
    /**
     * Rebuilt on every manageJSONWrapper call and sorted in place by the category and label
     * orders.
     */
    private List<ArticleLinePrint> articleLines;
    private Order order = Order.panier;
    private LMBModelParam modelParam;

    private static final String SHOW_TVA = "show_tva";
    private static final String SHOW_DEVISE = "show_devise";
    private static final String ORDER = "order";

    /**
     * panier keeps document order, categ groups lines under category headers, lib sorts by article
     * label.
     */
    private enum Order{
        panier,
        categ,
        lib
    }

    @Override
    public void manageParams() {
        // A stored name that matches no constant raises IllegalArgumentException and falls back to
        // panier.
        try {
            order = Order.valueOf(GetterUtil.getString(params, ORDER));
        }catch (IllegalArgumentException e){
            order = Order.panier;
        }
        showTVA = GetterUtil.getBoolean(params, SHOW_TVA);
        showDevise = GetterUtil.getBoolean(params, SHOW_DEVISE);
    }

    public void setShowDevise(boolean showDevise) {
        this.showDevise = showDevise;
    }

    /**
     * A JSONException is only printed, so the returned object may miss some keys.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_DEVISE, showDevise);
            json.put(SHOW_TVA, showTVA);
            json.put(ORDER, order.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper json, LMDocument doc, LMBModelParam param) {
        this.doc = doc;
        this.modelParam = param;

        // Must run before printing because both templates read and sort articleLines.
        articleLines = getContentList(doc, param);

        // Global discounts come after all article and info rows.
        addArticlesLinesWithPrice(context, json, doc);
        addRemisesGlobales(context, json, doc);

        return json;
    }


    protected abstract void addRemisesGlobales(Context context, JsonWrapper json, LMDocument doc);

    protected abstract void displayRemises(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint);

    protected abstract void manageArticle(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint, BigDecimal qte);


    protected void addArticlesLinesWithPrice(Context context, JsonWrapper json, LMDocument doc) {
        switch (order) {
            case categ:
                addArticleLinesWithPriceTemplateCateg(context, json, doc);
                break;
            case lib:
                addArticleLinesWithPriceTemplateBasic(context, json, doc, true);
                break;
            case panier:
            default:
                addArticleLinesWithPriceTemplateBasic(context, json, doc, false);
                break;
        }
    }

    /**
     * Category template: lines without a category sort first and print with no header, and the
     * info lines are printed unchanged at the end, not split or indented as in the basic template.
     */
    private void addArticleLinesWithPriceTemplateCateg(Context context, JsonWrapper json, LMDocument doc) {
        List<LMBDocLineInfo> infoLines = doc.getInfoLines();

        // Sorts by parent category label, case ignored. Lines with no category label sort first.
        Collections.sort(articleLines, (l1, l2) -> {
            String lib1 = getCategLibelle(context, l1);
            String lib2 = getCategLibelle(context, l2);
            if (lib1 == null) {
                return lib2 == null ? 0 : -1;
            }
            if (lib2 == null) {
                return 1;
            }
            return lib1.compareToIgnoreCase(lib2);
        });

        LMBCategArticle categ = null;
        for ( ArticleLinePrint articleLinePrint : articleLines) {
            // Only top-level lines get a block; child lines are skipped here even when they carry
            // an amount.
            if (articleLinePrint.mainLine.getIdParentLine() == 0L) {
                LMBCategArticle newFamille = articleLinePrint.mainLine.getParentCateg();
                if (newFamille != null) {
                    // A blank line and an upper-case header are added when the parent category key
                    // differs from the last header's key.
                    if (categ == null || newFamille.getKeyValue() != categ.getKeyValue()) {
                        json.jumpLine();
                        ColLine colLine = new ColLine(newFamille.getLibelle(context).toUpperCase());
                        json.addLine(colLine);
                        categ = newFamille;
                    }
                }
                addStandardDocLines(context, json, articleLinePrint);
            }
        }

        for(LMBDocLineInfo lmbDocLineInfo  : infoLines){
            ColLine colLine = new ColLine(lmbDocLineInfo.getInformation(), JsonWrapperReader.TextAlign.LEFT);
            json.addLine(colLine);
        }
    }

    /**
     * Returns null when the line has no parent category, which the comparator puts first.
     */
    private String getCategLibelle(Context context, ArticleLinePrint line) {
        LMBCategArticle categ = line.mainLine.getParentCateg();
        return categ == null ? null : categ.getLibelle(context);
    }

    private List<ArticleLinePrint> getContentList(LMDocument doc, LMBModelParam param){
        List<ArticleLinePrint> list = new ArrayList<>();
        // A gift ticket with a selection list prints only the chosen lines at the chosen
        // quantities, skipping those set to zero; without a list it falls through to the normal
        // cases.
        if(modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau) && param instanceof TicketCadeauModelParam){
            TicketCadeauModelParam cadeauParam = (TicketCadeauModelParam) param;
            if(cadeauParam.getLineAndQtes() != null){
                for(LineAndQtes alp : cadeauParam.getLineAndQtes()){
                    LMBDocLineStandard line = alp.docLine;
                    // Attaches the line to the document being printed before it is wrapped.
                    line.setDocument(doc);

                    BigDecimal qte = new BigDecimal(alp.selectedQte);

                    if(!qte.equals(BigDecimal.ZERO)) {
                        ArticleLinePrint alPrint = new ArticleLinePrint(line, qte);
                        list.add(alPrint);
                    }
                }
                return list;
            }
        }

        // Example: lines A (pu 2, qty 1), A (pu 2, qty 1), A (pu 3, qty 1) give two entries, the
        // first holding two lines. Lines with an article key of zero or less are never merged.
        if(modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_AK)){
            List<LMBDocLineStandard> docLines = doc.getContentList();
            ArticleLinePrint last = null;
            Long lastId = null;
            // Consecutive lines of the same article with the same remises, unit price and quantity sign are grouped
            for (LMBDocLineStandard docLine : docLines) {
                Long article = docLine.getArticle().getKeyValue();
                // last is non-null whenever article equals lastId, since lastId is only set after
                // last is assigned. The sign check keeps a negative quantity out of a group with a
                // positive total.
                if (article > 0 && article.equals(lastId) && docLine.hasSameRemises(last.mainLine) && last.pu.compareTo(docLine.getPu()) == 0 && docLine.getQuantity().compareTo(BigDecimal.ZERO) == last.getTotalAmt().compareTo(BigDecimal.ZERO)) {
                    last.add(docLine);
                } else {
                    if (last != null) {
                        list.add(last);
                    }
                    last = new ArticleLinePrint(docLine);
                }
                // Updated on every line, so grouping only joins consecutive lines.
                lastId = article;
            }
            // Adds the group still open after the loop.
            if(last != null)
                list.add(last);
        }else{
            for(LMBDocLineStandard line : (List<LMBDocLineStandard>) doc.getContentList()){
                ArticleLinePrint alPrint = new ArticleLinePrint(line);
                list.add(alPrint);
            }
        }
        return list;

    }

    /**
     * Sorting by label is case-sensitive. Child lines are printed only when their total is
     * nonzero; the info text is split on line breaks, empty segments are dropped by
     * StringUtils.split, and each piece is indented with a tab.
     */
    protected void addArticleLinesWithPriceTemplateBasic(Context context, JsonWrapper json, LMDocument doc, boolean trierParLibelle) {
        List<LMBDocLineInfo> infoLines = doc.getInfoLines();

        if (trierParLibelle)
            Collections.sort(articleLines, (l1, l2) -> l1.mainLine.getLibelle().compareTo(l2.mainLine.getLibelle()));

        for (ArticleLinePrint lineAndQte : articleLines) {
            if(lineAndQte.mainLine.getIdParentLine() <= 0L || lineAndQte.getTotalAmt().compareTo(BigDecimal.ZERO)!=0) {
                addStandardDocLines(context, json, lineAndQte);
            }
        }
        for(LMBDocLineInfo lmbDocLineInfo  : infoLines) {
            for (String s : StringUtils.split(lmbDocLineInfo.getInformation(), '\n')) {
                ColLine colLine = new ColLine("\t" + s, JsonWrapperReader.TextAlign.LEFT);
                json.addLine(colLine);
            }
        }
    }

    /**
     * Order of rows: original sale barcodes for returns, the label in upper case, the subclass
     * price rows and discounts, card activation rows, the comment, then the options of each
     * grouped line.
     */
    protected JsonWrapper addStandardDocLines(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint) {
        String lib = articleLinePrint.mainLine.getLibelle();
        BigDecimal qte = articleLinePrint.qteTotal;

        if(articleLinePrint.mainLine instanceof LMBDocLineVente && articleLinePrint.mainLine.isRetour()) {
            DetailsQte detailsQte = articleLinePrint.mainLine.getDetailsQte();
            if(detailsQte != null){
                List<String> list = detailsQte.getListCodeBarreVente();
                for(String cb : list){
                    ColLine colLine = new ColLine(CommonsCore.getResourceString(context, R.string.retour_ticket, cb),
                            JsonWrapperReader.TextAlign.LEFT);
                    json.addLine(colLine);
                }
            }
        }

        ColLine colLine = new ColLine(lib.toUpperCase(), JsonWrapperReader.TextAlign.LEFT);
        json.addLine(colLine);

        // Called right after the label row is added, before any price row.
        if(modelParam instanceof InfoNfParam){
            ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.ARTICLE, json.getLine());
        }

        manageArticle(context, json, articleLinePrint, qte);

        displayRemises(context, json, articleLinePrint);

        // One row per activation result for the main line: the masked card number when present,
        // otherwise the not-activated text.
        List<TypeChargementCarte.ResultCarteActivee> result = TypeChargementCarte.getCarteActivee(articleLinePrint.mainLine.getKeyValue());
        if(result != null){
            for(TypeChargementCarte.ResultCarteActivee carteActivee : result){
                if (StringUtils.isNotBlank(carteActivee.numeroCarte)) {
                    ColLine line = new ColLine(getCarteActivee(context, carteActivee.numeroCarte), JsonWrapperReader.TextAlign.LEFT);
                    json.addLine(line);
                } else {
                    ColLine line = new ColLine(context.getString(R.string.document_wrapper_carte_non_activee), JsonWrapperReader.TextAlign.LEFT);
                    json.addLine(line);
                }

            }
        }

        String comment = articleLinePrint.mainLine.getComment();
        if (StringUtils.isNotBlank(comment)) {
            ColLine commentColLine = new ColLine(comment, JsonWrapperReader.TextAlign.LEFT);
            json.addLine(commentColLine);
        }

        // Options are taken from every line of the group, not only the main line.
        for (LMBDocLineStandard line : articleLinePrint.lines) {
            String stringForOptions = line.getStringForOptions(true);
            if (StringUtils.isNotBlank(stringForOptions)) {
                for (String ligne : stringForOptions.split("\\n")) {
                    json.addLine(new ColLine(ligne, JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
        return json;
    }

    private String getCarteActivee(Context context, String numeroCarte) {
        return context.getString(R.string.document_wrapper_carte_activee, getCarte(numeroCarte));
    }

    // Keeps the first 6 and last 4 characters of the card number and masks the rest.
    // A number shorter than 10 characters is masked entirely.
    private String getCarte(String numeroCarte) {
        if (numeroCarte.length() < 10) {
            return StringUtils.repeat('*', numeroCarte.length());
        }
        return numeroCarte.substring(0, 6) +
                StringUtils.repeat('*', numeroCarte.length() - 10) +
                numeroCarte.substring(numeroCarte.length() - 4, numeroCarte.length());
    }

     /**
      * Under a demo profile every amount passed here prints as zero.
      */
     protected BigDecimal format(BigDecimal value) {
        return ProfileHolder.isActiveProfileDemo() ? BigDecimal.ZERO : value;
    }
}
