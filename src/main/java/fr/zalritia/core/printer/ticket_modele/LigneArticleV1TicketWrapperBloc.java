/*
 * Prints the article block of a version-1 ticket: one label row per article from the base class,
 * then a "quantity x unit price" row with the line amount, a row per priced component, the line's
 * discounts, and finally the document-wide discounts. The base class drives the order and calls
 * manageArticle, displayRemises and addRemisesGlobales for each article or once per document.
 * Prices shown here are reduced by the line's unit and line discounts whose promo type is enabled
 * but not set to display its amount, and every amount goes through format so a demo profile prints
 * zero.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.DisplayPromos;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.TypePromo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LigneArticleV1TicketWrapperBloc extends LigneArticleWrapperBloc {


    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesV1;
    }

    /**
     * Prints nothing unless the main line has a unit or line discount; when it does, multi-line
     * discounts are printed too, each only if its TTC amount is nonzero.
     */
    @Override
    protected void displayRemises(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint){
        if(articleLinePrint.mainLine.haveRemiseUnitaire() || articleLinePrint.mainLine.haveRemiseLigne()) {
            for (Remise remise : new ArrayList<>(articleLinePrint.mainLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes))) {
                if(remise.getMontantTTC().compareTo(BigDecimal.ZERO)!=0)
                    json.addLines(DisplayPromos.addLines(context, remise));
            }
        }
    }

    /**
     * Each document discount with a nonzero TTC amount becomes one two-column row split 50/50:
     * label and displayable value on the left, the amount with a leading minus sign on the right.
     */
    @Override
    protected void addRemisesGlobales(Context context, JsonWrapper json, LMDocument doc){
        List<Remise> remises = doc.getRemises();
        List<ColLine> colLines = new ArrayList<>();

        for(Remise remise : remises){
            if(remise.getMontantTTC().compareTo(BigDecimal.ZERO)!=0){
                colLines.add(new ColLine(remise.getLib(context)+" "+remise.getDisplayableValue(), JsonWrapperReader.TextAlign.LEFT, 50f));
                colLines.add(new ColLine("-"+ LMBPriceDisplay.getDisplayablePriceWithDevise(remise.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50f));

                json.addLines(colLines);
                // A new list is needed per row because add appends; reusing the list would give
                // the second row four columns.
                colLines = new ArrayList<>();
            }
        }
    }


    /**
     * Builds a 65/35 row with the quantity, unit price and shown valuation on the left and the
     * amount on the right, then a 70/30 row for each component whose rule is PlusValue or
     * TVA_DISTINCTE.
     */
    @Override
    protected void manageArticle(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint, BigDecimal qte){
        List<ColLine> colLines = new ArrayList<>();
        String qteText = LMBNumberDisplay.displayQte(qte);
        // The unit TTC price is reduced by the qualifying discounts of every line in the group,
        // then zeroed in demo mode, and printed with the main line's own number of decimals.
        String pu = LMBPriceDisplay.getDisplayablePrice(format(getValueWithPromos(context, articleLinePrint.mainLine, articleLinePrint.mainLine.getPuTtc())), showDevise, articleLinePrint.mainLine.getPriceNbDecimales());
        LMBArticlesValorisations valo = articleLinePrint.mainLine.getArticle().getValorisation();
        String valoToPrint = "";
        if(valo != null && valo.isShown())
            valoToPrint = valo.toString();

        colLines.add(new ColLine(" "+qteText+" x "+pu+valoToPrint, JsonWrapperReader.TextAlign.LEFT, 65f));
        BigDecimal amount = getMontantTtc(context, articleLinePrint);
        if(showTVA){
            // The VAT code comes from the document's VAT summary and is appended in parentheses
            // right after the amount.
            String codeTVA = TVAResume.getCodeForTva(articleLinePrint.mainLine.getTva(), TVAResume.getListOfTvaResume(doc));
            colLines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(amount), showDevise)+"("+codeTVA+")", JsonWrapperReader.TextAlign.RIGHT, 35f));

        }else{
            colLines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(amount), showDevise), JsonWrapperReader.TextAlign.RIGHT, 35f));
        }
        json.addLines(colLines);

        List<LMBDocLineStandard.Composant> composants = articleLinePrint.mainLine.getComposants(Arrays.asList(ArticleComposition.Regle.PlusValue, ArticleComposition.Regle.TVA_DISTINCTE));

        for(LMBDocLineStandard.Composant comp: composants){
            List<ColLine> colsComps = new ArrayList<>();
            colsComps.add(new ColLine(comp.getLibelleToPrint(), JsonWrapperReader.TextAlign.LEFT, 70f));
            if(showTVA){
                String codeTVA = TVAResume.getCodeForTva(comp.docLine.getTva(), TVAResume.getListOfTvaResume(doc));
                colsComps.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(getMontantTtc(context, comp.docLine)), showDevise)+"("+codeTVA+")", JsonWrapperReader.TextAlign.RIGHT, 30f));
            }else{
                colsComps.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(getMontantTtc(context, comp.docLine)), showDevise), JsonWrapperReader.TextAlign.RIGHT, 30f));
            }
            json.addLines(colsComps);
        }

    }

    /**
     * A single line uses its own amount before discount minus the qualifying discounts; a group of
     * several lines uses the group's total from getTotalAmt instead.
     */
    private BigDecimal getMontantTtc(Context context, ArticleLinePrint articleLinePrint) {
        return articleLinePrint.lines.size() == 1 ? getMontantTtc(context, articleLinePrint.mainLine) : articleLinePrint.getTotalAmt();
    }

    /**
     * Subtracts from value each unit or line discount of every grouped line whose promo type is
     * enabled and not shown as an amount, using the TTC amount on TTC-mode lines and the HT amount
     * otherwise. Example: value 10.00 with one such discount of 2.00 on a TTC line gives 8.00.
     */
    private BigDecimal getValueWithPromos(Context context, ArticleLinePrint alp, BigDecimal value) {
        for (LMBDocLineStandard dls : alp.lines) {
            for (Remise remise : dls.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)) {
                TypePromo type = TypePromo.getTypeOfRemise(context, remise);
                if (type.isEnabled() && !type.isDisplayMontant()) {
                    value = value.add(dls.getMode()== LMDocument.MODE_CALCUL.TTC?remise.getMontantTTC().negate():remise.getMontantHT().negate());
                }
            }
        }
        return value;
    }


    /**
     * Starts from the line's TTC amount before discount and removes the qualifying discounts via
     * the single-line getValueWithPromos.
     */
    private BigDecimal getMontantTtc(Context context, LMBDocLineStandard docLine) {
        if (!docLine.isMenu() && !docLine.hasComposants()) {
            return getValueWithPromos(context, docLine, docLine.getMontantTtcSansRemise());
        } else {
            return getValueWithPromos(context, docLine, docLine.getMontantTtcSansRemise());
        }
    }

    /**
     * Single-line form of the discount subtraction: with no qualifying discount, value is returned
     * unchanged.
     */
    private BigDecimal getValueWithPromos(Context context, LMBDocLineStandard dls, BigDecimal value) {
        for (Remise remise : dls.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)) {
            TypePromo type = TypePromo.getTypeOfRemise(context, remise);
            if (type.isEnabled() && !type.isDisplayMontant()) {
                value = value.add(dls.getMode()== LMDocument.MODE_CALCUL.TTC?remise.getMontantTTC().negate():remise.getMontantHT().negate());
            }
        }
        return value;
    }
}
