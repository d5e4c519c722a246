/*
 * Builds the printable sales summary for the period between dateDebut and dateFin as a JsonWrapper
 * of styled lines. initJsonWrapper runs once: it fetches the period's sales in pages of 300 and
 * passes each page to initDatas, which adds to the VAT and discount summary lists. It then prints
 * a title followed by fixed-order blocks (header, sales, returns, VAT, sales per seller, payments,
 * discounts, cancellations, categories), then a line feed and a cut. Most blocks query the
 * database directly through CaisseControleUtils or raw SQL. The VAT and discount blocks only read
 * the lists filled during the fetch, so they depend on it having run first.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBHistoEventAction;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.remises.RemiseResume;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Summary wrapper for one date range; its content exists only after initJsonWrapper has run.
 */
public class SyntheseVentesWrapper extends LMBWrapper {

    protected Date dateDebut;
    protected Date dateFin;

    /**
     * Version number passed to the JsonWrapper when it is created.
     */
    private static final int idVersion = 1;
    /**
     * Cached sale count; -1 means not yet computed, so a real count of 0 is cached too.
     */
    private int nbVentes = -1;
    /**
     * VAT, line-discount and global-discount summaries, filled page by page in initDatas and
     * printed by createTva and the createRemises methods; initJsonWrapper's early return stops
     * them being filled twice while jsonWrapper is set.
     */
    private List<TVAResume> lstTvaResumes = new ArrayList<>();
    private List<RemiseResume> lstRemiseLignesResumes = new ArrayList<>();
    private List<RemiseResume> lstRemiseGlobalesResumes = new ArrayList<>();
    /**
     * All currencies, loaded on the first getDeviseByID call; deviseMap caches the ones already
     * matched by id.
     */
    private List<LMBDevise> devises;
    private Map<Long, LMBDevise> deviseMap = new HashMap<>();

    /**
     * Only stores the period bounds; no query runs until getNbVentes or initJsonWrapper is called.
     */
    public SyntheseVentesWrapper(Date dateDebut, Date dateFin){
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
    }

    /**
     * Counts sales between the two dates on the first call and caches the result. createBlocVentes
     * reads the nbVentes field directly, so this must have been called before it.
     */
    public int getNbVentes() {
        if (nbVentes < 0)
            nbVentes = CaisseControleUtils.getNbVentesBetweenTwoDates(dateDebut, dateFin);
        return nbVentes;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Once the wrapper is built, later calls return at once and do not fetch or accumulate
        // again.
        if(jsonWrapper != null) return;
        long startInitJsonWrapper = System.currentTimeMillis();
        jsonWrapper = new JsonWrapper(idVersion, -1L, "SYNTH");

        long debutImpression = System.currentTimeMillis();
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class,
                "initJsonWrapper KPI", "instanciation : " + GetterUtil.getFloat((debutImpression-startInitJsonWrapper)/1000.0F) + "s");

        // Paging state: startingOffset is sent to the fetch and logged as the page index,
        // offsetStep is the page size, and nbVentesFetched is the running total compared with
        // getNbVentes at the end.
        int startingOffset = 0;
        int offsetStep = 300;
        int nbVentesFetched = 0;
        List<LMDocument> lstVentes = null;
        DateUtils.TimeEstimator estimator = new DateUtils.TimeEstimator();
        estimator.start();
        String logs = "Start - nbVentes : " +getNbVentes()+"\r\n";
        // lstVentes starts null so the first fetch always runs; the loop stops at the first empty
        // page. Any non-empty period therefore costs at least one extra fetch, the one that
        // returns empty.
        while (lstVentes==null || !lstVentes.isEmpty()) {
            long startLst = System.currentTimeMillis();
            lstVentes = CaisseControleUtils.getVentesBetweenTwoDates(dateDebut, dateFin, offsetStep, startingOffset);

            long finLst = System.currentTimeMillis();
            Log_Dev.tuleap.d(SyntheseVentesWrapper.class,
                    "initJsonWrapper KPI", "get ventes index " + startingOffset + " : " + GetterUtil.getFloat((finLst-startLst)/1000.0F) + "s");
            // Each page is processed at once, so the VAT and discount totals grow page by page
            // instead of all sales being held in memory.
            initDatas(lstVentes);
            nbVentesFetched += lstVentes.size();
            logs += "Index "+startingOffset+" - nbVentes : " +lstVentes.size()+" / "+nbVentesFetched+"\r\n";
            // Moves to the next page; each fetch uses offsetStep and the new startingOffset.
            startingOffset ++;
            // Updates the time estimate from sales fetched so far against the expected total; the
            // remaining time is printed to standard error for each page.
            estimator.estimate(nbVentesFetched, getNbVentes());
            System.err.println(DateUtils.TimeEstimator.toString(estimator.remains()));
        }
        long finFetch = System.currentTimeMillis();
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class,
                "initJsonWrapper KPI", "get ventes total : " + GetterUtil.getFloat((finFetch-debutImpression)/1000.0F) + "s");
        logs += "End - nbVentes : " +nbVentesFetched+"\r\n";
        Log_Dev.caisse.d(SyntheseVentesWrapper.class, "initJsonWrapper", logs);

        // A count mismatch is only reported as a non-fatal exception; the summary is still printed
        // from whatever was accumulated.
        if(nbVentesFetched != getNbVentes()){
            CrashlyticsUtils.recordException(new Exception("Le nombre de ventes n'est pas correct"));
        }

        // The title is printed centred, bold and in size 2; every later block uses left and right
        // columns.
        List<JsonWrapper.TextStyle> lstStyles = new ArrayList<>();
        lstStyles.add(JsonWrapper.TextStyle.BOLD);
        lstStyles.add(JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.synthese_ventes), JsonWrapperReader.TextAlign.CENTER), lstStyles);

        jsonWrapper.jumpLine();

        // The call order is the print order. createTva and the two discount blocks only read lists
        // filled by the fetch loop above.
        createHeader(context);
        createVentes(context);
        createRetours(context);
        createTva(context);
        createVentilationVendeur(context);
        createReglementsEntrants(context);
        createReglementsCommandes(context);
        createReglementsSortants(context);
        createRemisesLigne(context);
        createRemisesTotal(context);
        createAnnulations(context);
        createVentesParCategories(context);

        // Ends the ticket with one fed line, a paper cut and the wrapper's end marker.
        jsonWrapper.feedLines(1);
        jsonWrapper.addCut();
        jsonWrapper.end();

        long finImpression = System.currentTimeMillis();
        Log_Dev.tuleap.i(SyntheseVentesWrapper.class,
                "initJsonWrapper KPI", "generate jsonWrapper : " + GetterUtil.getFloat((finImpression-finFetch)/1000.0F) + "s");
    }

    /**
     * Adds one page of sales to the summary lists. The lists are fields, so totals carry over from
     * page to page.
     */
    private void initDatas(List<LMDocument> lstVentes){
        long nbLigne = 0;
        double sumSelectLines = 0;

        for (LMDocument ligne : lstVentes) {
            // Each document is marked to skip loading its client and has saving disabled, because
            // it is only read here.
            ligne.setData("skip_load_client", true);
            ligne.enableSave(false);

            long startSelectLines = System.currentTimeMillis();
            // Loads the document's content lines, which getContentList iterates below. Its time is
            // summed in milliseconds and logged in seconds.
            ligne.selectContentLines();
            sumSelectLines += (System.currentTimeMillis()-startSelectLines);

            // The document's applied discount amount and its discount list go to every line's VAT
            // resume, so the document-level discount is included in each line's VAT base.
            BigDecimal tauxRemise = ligne.getRemiseMontantApplique();
            List lstRemGloable = ligne.getRemises();

            List lstRemiseDocument = ligne.getRemises();
            // Global discounts are added once per document, outside the line loop; line discounts
            // are added per line below.
            RemiseResume.generateRemiseResumes(lstRemiseGlobalesResumes, lstRemiseDocument);

            for (Object obj : ligne.getContentList()) {
                // Only standard document lines count towards nbLigne, VAT and line discounts;
                // other content objects are skipped.
                if (obj instanceof LMBDocLineStandard) {
                    nbLigne++;
                    TVAResume.getListOfTvaResume(lstTvaResumes, (LMBDocLineStandard) obj, tauxRemise, lstRemGloable);

                    RemiseResume.generateRemiseResumes(lstRemiseLignesResumes, ((LMBDocLineStandard) obj).getRemises());
                }
            }
        }

        Log_Dev.tuleap.d(SyntheseVentesWrapper.class,
                "initDatas", "nbLigne:"+nbLigne+", selectContentLinesTime:"+(sumSelectLines/1000)+"s");
    }

    private void createHeader(Context ctx) {
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.centre_profit_value,
                MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME)), JsonWrapperReader.TextAlign.LEFT));
        String libelleCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
        // The till label is printed only if it is not null, not empty and not the literal text
        // "null"; the internal reference below follows the same rule.
        if (libelleCaisse != null && !libelleCaisse.isEmpty() && !libelleCaisse.equals("null")) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_caisse_space, libelleCaisse), JsonWrapperReader.TextAlign.LEFT));
        }
        String ref_caisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        if (ref_caisse != null && !ref_caisse.isEmpty() && !ref_caisse.equals("null")) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.ref_caisse_value, ref_caisse), JsonWrapperReader.TextAlign.LEFT));
        }
        String pseudoVendeur = VendeurHolder.getCurrentVendeur().getDataAsString("pseudo");
        // The current seller's pseudo is stripped of accents before it goes on the ticket.
        pseudoVendeur = StringUtils.stripAccents(pseudoVendeur);
        jsonWrapper.addLine(new ColLine(ctx.getString(R.string.document_wrapper_caissier, pseudoVendeur), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.periode), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        // On a single day the date is printed once with a start and end time; otherwise the full
        // date and time of each bound are joined with the "du" and "au" strings, the latter
        // lowercased.
        if (DateUtils.isSameDay(dateDebut, dateFin)) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.periode_le_de_a,
                    LMBDateDisplay.getDisplayableDate(dateDebut),
                    LMBDateDisplay.getDisplayableTime(dateDebut, false),
                    LMBDateDisplay.getDisplayableTime(dateFin, false)), JsonWrapperReader.TextAlign.LEFT));
        } else {
            String str = CommonsCore.getResourceString(ctx, R.string.du);
            str += " " + LMBDateDisplay.getDisplayableDateAndTime(dateDebut, false);
            str += " " + CommonsCore.getResourceString(ctx, R.string.au).toLowerCase();
            str += " " + LMBDateDisplay.getDisplayableDateAndTime(dateFin, false);
            jsonWrapper.addLine(new ColLine(str, JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Common block heading: blank line, dashed rule, bold title from the given string resource,
     * blank line.
     */
    protected void createBloc(Context ctx, int resTitre ){
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, resTitre), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        jsonWrapper.jumpLine();
    }

    /**
     * Protected entry point for the sales block; here it only delegates, so a subclass can replace
     * the block.
     */
    protected void createVentes(Context ctx){
        createBlocVentes(ctx);
    }
    private void createBlocVentes(Context ctx){
        createBloc(ctx, R.string.acfh_vente);

        //Nb Ventes
        List<ColLine> lstNbVentes = new ArrayList<>();
        lstNbVentes.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.nombre_de_ventes), JsonWrapperReader.TextAlign.LEFT, 70));
        // This getNbVentes call fills the nbVentes field that the averages below read directly.
        lstNbVentes.add(new ColLine(GetterUtil.getString(getNbVentes()), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstNbVentes);

        //Total HT
        List<ColLine> lstTotalHtVentes = new ArrayList<>();
        lstTotalHtVentes.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.stat_ca_ht), JsonWrapperReader.TextAlign.LEFT, 70));
        // The boolean selects the HT total (false) or the TTC total (true), matching the labels;
        // both totals are reused for the average baskets.
        BigDecimal totalVenteHt = CaisseControleUtils.getMontantVentesBetweenTwoDates(dateDebut, dateFin, false);
        lstTotalHtVentes.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(totalVenteHt, true), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstTotalHtVentes);

        //Total ttc
        List<ColLine> lstTotalTTCVentes = new ArrayList<>();
        lstTotalTTCVentes.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.stat_ca_ttc), JsonWrapperReader.TextAlign.LEFT,  70));
        BigDecimal totalVenteTTC = CaisseControleUtils.getMontantVentesBetweenTwoDates(dateDebut, dateFin, true);
        lstTotalTTCVentes.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(totalVenteTTC, true), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstTotalTTCVentes);

        jsonWrapper.jumpLine();

        //Nb Articles moyen
        BigDecimal nbArticle = CaisseControleUtils.getNbArticlesBetweenTwoDates(dateDebut, dateFin);
        List<ColLine> lstNbArticlesEoul = new ArrayList<>();
        lstNbArticlesEoul.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.nb_article_moyen), JsonWrapperReader.TextAlign.LEFT,  70));
        // Average articles per sale, at one decimal with HALF_UP, without trailing zeros. Example:
        // 25 articles over 10 sales gives "2.5", and 100 over 10 gives 10.0, shown as "10" through
        // toPlainString. With no sales it prints "0" and skips the division.
        String nbArticleStr = nbVentes > 0 ? nbArticle.divide(new BigDecimal(nbVentes), 1,RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : "0";
        lstNbArticlesEoul.add(new ColLine(nbArticleStr, JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstNbArticlesEoul);

        //Panier moyen HT
        List<ColLine> lstPanierMoyen = new ArrayList<>();
        lstPanierMoyen.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.stat_activity_panier), JsonWrapperReader.TextAlign.LEFT,  70));
        // This divide overload keeps the scale of the total. Example: 100.00 over 3 sales gives
        // 33.33 (HALF_UP). A count of 0 prints "0" and never divides.
        String totalVenteHtMoyen = nbVentes > 0 ? LMBPriceDisplay.getDisplayablePrice(totalVenteHt.divide(new BigDecimal(nbVentes), BigDecimal.ROUND_HALF_UP), true) : "0";
        lstPanierMoyen.add(new ColLine(totalVenteHtMoyen, JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstPanierMoyen);

        //Panier moyen TTC
        List<ColLine> lstPanierMoyenTtc = new ArrayList<>();
        lstPanierMoyenTtc.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.panier_moyen_ttc), JsonWrapperReader.TextAlign.LEFT,  70));
        String totalVenteTtcMoyen = nbVentes > 0 ? LMBPriceDisplay.getDisplayablePrice(totalVenteTTC.divide(new BigDecimal(nbVentes), BigDecimal.ROUND_HALF_UP), true) : "0";
        lstPanierMoyenTtc.add(new ColLine(totalVenteTtcMoyen, JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstPanierMoyenTtc);
    }

    private void createRetours(Context ctx){
        BigDecimal totalNbRetours = CaisseControleUtils.getNbArticlesRetournesBetweenTwoDates(dateDebut,dateFin);
        // The whole returns block, heading included, is printed only when at least one article was
        // returned in the period.
        if(totalNbRetours.compareTo(BigDecimal.ZERO)>0) {

            createBloc(ctx, R.string.retours);
            List<ColLine> lstNbVentes = new ArrayList<>();
            lstNbVentes.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.nb_articles_retournes), JsonWrapperReader.TextAlign.LEFT,  70));
            lstNbVentes.add(new ColLine(totalNbRetours.toPlainString(), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstNbVentes);

            List<ColLine> lstTotalHtRetours = new ArrayList<>();
            lstTotalHtRetours.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.total_amount_ht), JsonWrapperReader.TextAlign.LEFT,  70));
            BigDecimal montantTotalRetour = CaisseControleUtils.getMontantTotalRetoursBetweenTwoDates(dateDebut, dateFin, false);
            // Return amounts are formatted with the currency helper that takes no explicit
            // currency, unlike the sales block above.
            lstTotalHtRetours.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTotalRetour), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstTotalHtRetours);

            List<ColLine> lstTotalTTCRetours = new ArrayList<>();
            lstTotalTTCRetours.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.total_amount_ttc), JsonWrapperReader.TextAlign.LEFT,  70));
            BigDecimal montantTotalRetourTTC = CaisseControleUtils.getMontantTotalRetoursBetweenTwoDates(dateDebut, dateFin, true);
            lstTotalTTCRetours.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTotalRetourTTC), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstTotalTTCRetours);
        }
    }

    /** Ordre des résumés de TVA : par référence de taxe, comme dans createTva. */
    static int compareTvaResume(TVAResume o1, TVAResume o2) {
        return o1.getTva().getRefTaxe().compareTo(o2.getTva().getRefTaxe());
    }

    /**
     * Sorts the accumulated VAT summaries in place by tax reference, then prints up to two lines
     * per rate.
     */
    private void createTva(Context ctx){
        if(lstTvaResumes.size() > 0){
            Collections.sort(lstTvaResumes, (o1, o2) -> o1.getTva().getRefTaxe().compareTo(o2.getTva().getRefTaxe()));
            createBloc(ctx, R.string.popup_tva);
            for (TVAResume tva : lstTvaResumes) {
                BigDecimal baseHT = tva.getBaseHT();
                // The base line and the VAT amount line are each skipped when zero, so a rate can
                // show one, both or neither.
                if (baseHT.compareTo(BigDecimal.ZERO) != 0) {
                    List<ColLine> lstValues = new ArrayList<>();
                    // The rate label is the VAT object's string form from its fifth character on.
                    lstValues.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.base_tva_value, GetterUtil.getString(tva.getTva().toString().substring(4))), JsonWrapperReader.TextAlign.LEFT,  70));
                    lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(tva.getBaseHT(), true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(lstValues);
                }
                BigDecimal tvaAmt = tva.getTvaAmt();
                if (tvaAmt.compareTo(BigDecimal.ZERO) != 0) {
                    List<ColLine> lstValues2 = new ArrayList<>();
                    lstValues2.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.amount_tva_value, GetterUtil.getString(tva.getTva().toString().substring(4))), JsonWrapperReader.TextAlign.LEFT,  70));
                    lstValues2.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(tvaAmt, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(lstValues2);
                }
            }
        }
    }

    /**
     * The heading is always printed, even if no seller sold anything; sellers whose HT total is
     * exactly zero are left out.
     */
    private void createVentilationVendeur(Context ctx){
        createBloc(ctx, R.string.ventilation_ht_vendeur);
        List<HashMap<String, Object>> lstQueryVentilationVendeurs = CaisseControleUtils.getVentilationVendeursBetweenTwoDates(dateDebut, dateFin);
        for (HashMap<String, Object> vendeurMap : lstQueryVentilationVendeurs) {
            BigDecimal totalVendeur = GetterUtil.getBigDecimal(vendeurMap.get("sum"));
            if (totalVendeur.compareTo(BigDecimal.ZERO) != 0) {
                List<ColLine> lstValues = new ArrayList<>();
                lstValues.add(new ColLine(GetterUtil.getString(vendeurMap.get("pseudo")), JsonWrapperReader.TextAlign.LEFT,  70));
                lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(totalVendeur, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                jsonWrapper.addLines(lstValues);
            }
        }
    }

    /**
     * Incoming payments, grouped by payment mode and currency by generateSqlReglements; the block
     * appears only when the query returns rows.
     */
    private void createReglementsEntrants(Context ctx){
        List<HashMap<String, Object>> lstReglementsEntrants = QueryExecutor.rawSelect(generateSqlReglements(true));

        if(lstReglementsEntrants.size() > 0) {
            createBloc(ctx, R.string.reglements_entrants);
            generateLinesReglements(lstReglementsEntrants);
        }
    }

    /**
     * Incoming payments on customer orders (the cdc document type). The bounds include dateDebut
     * and exclude dateFin, unlike generateSqlReglements, which excludes both.
     */
    private void createReglementsCommandes(Context ctx){
        String query = "SELECT id_reglement_type, lib, montant_devise, id_devise, type_doc";

        query += " FROM reglements";
        query += " WHERE date_reglement >= DATETIME('" + LMBDateFormatters.getFormatterForRequest().format(dateDebut) + "') AND ";

        query += " date_reglement < DATETIME('" + LMBDateFormatters.getFormatterForRequest().format(dateFin) + "') AND ";
        query += "type_doc = " + DatabaseUtils.sqlEscapeString(LMDocument.DocTypes.cdc.name());

        query += " ORDER BY reglements.id_reglement DESC";
        List<HashMap<String, Object>> lstReglements = QueryExecutor.rawSelect(query);

        if(lstReglements.isEmpty()){
            return;
        }

        // Groups rows by payment type, then by currency. The outer LinkedHashMap keeps types in
        // the order first seen, which is newest-first because of the DESC sort; the inner HashMap
        // gives currencies no set order.
        LinkedHashMap<Long, HashMap<Long, DocumentUtils.ReglementsLine>> mapReglements = new LinkedHashMap<>();

        for (HashMap<String, Object> oneReglement : lstReglements) {
            Long idReglementMode = GetterUtil.getLong(oneReglement, "id_reglement_type");
            ReglementType reglementType = ReglementType.get(idReglementMode);
            // Payment types that are not incoming are dropped before grouping.
            if(!reglementType.isEntrant()){
                continue;
            }
            if (!mapReglements.containsKey(idReglementMode)) {
                mapReglements.put(idReglementMode, new HashMap<>());
            }

            HashMap<Long, DocumentUtils.ReglementsLine> mapForCurrentReglementType = mapReglements.get(idReglementMode);
            Long idDevise = GetterUtil.getLong(oneReglement, "id_devise");
            // The first row for a type and currency pair creates its line and supplies the label;
            // because of the DESC order, that is the most recent payment's label.
            if (!mapForCurrentReglementType.containsKey(idDevise)) {
                DocumentUtils.ReglementsLine newReglement = new DocumentUtils.ReglementsLine();
                newReglement.reglementType = reglementType;
                newReglement.devise = getDeviseByID((idDevise));
                newReglement.libelle = GetterUtil.getString(oneReglement, "lib");
                mapForCurrentReglementType.put(idDevise, newReglement);
            }

            DocumentUtils.ReglementsLine currentReglement = mapForCurrentReglementType.get(idDevise);
            BigDecimal montant = GetterUtil.getBigDecimal(oneReglement, "montant_devise");
            // Each row adds its amount in its own currency and one to the count. Example: two EUR
            // card payments of 10 and 15 give one line showing 25 with "(x 2)".
            currentReglement.montant = currentReglement.montant.add(montant);
            currentReglement.nbReglements++;
        }

        List<DocumentUtils.ReglementsLine> lstReglement = new ArrayList<>();
        // Flattens the groups into one list: type order is kept, and currencies follow inside each
        // type.
        for (HashMap<Long, DocumentUtils.ReglementsLine> value : mapReglements.values()) {
            lstReglement.addAll(value.values());
        }
        createBloc(ctx, R.string.reglements_entrants_commandes);

        for (DocumentUtils.ReglementsLine reglement : lstReglement) {
            List<ColLine> lstValues = new ArrayList<>();
            // Label format is the label directly followed by "(x n)", with n the number of
            // payments merged into the line.
            lstValues.add(new ColLine(reglement.libelle + "(x " + reglement.nbReglements + ")", JsonWrapperReader.TextAlign.LEFT,  70));
            lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.montant, reglement.devise), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstValues);
        }
    }

    private void createReglementsSortants(Context ctx){
        List<HashMap<String, Object>> lstReglementsSortants = QueryExecutor.rawSelect(generateSqlReglements(false));

        if(lstReglementsSortants.size() > 0) {
            createBloc(ctx, R.string.reglements_sortants);
            generateLinesReglements(lstReglementsSortants);
        }
    }

    /**
     * Prints one line per grouped row from generateSqlReglements, using the nb and sum columns
     * that query adds.
     */
    private void generateLinesReglements(List<HashMap<String, Object>> lstReglements){
        for (HashMap<String, Object> reg : lstReglements) {
            Long idReglementMode = GetterUtil.getLong(reg.get("id_reglement_mode"));
            ReglementMode reglementMode = ReglementMode.get(idReglementMode);
            LMBDevise devise = getDeviseByID(GetterUtil.getLong(reg.get("id_devise")));
            List<ColLine> lstValues = new ArrayList<>();
            BigDecimal montant = GetterUtil.getBigDecimal(reg.get("sum"));
            // If the mode id matches no known payment mode, the generic singular "payment" plural
            // string is printed as the label.
            String nomAffiche = reglementMode!=null ? reglementMode.getLibelle() : CommonsCore.getContext().getResources().getQuantityString(R.plurals.pay_reglements, 1);
            lstValues.add(new ColLine(nomAffiche+"(x "+ GetterUtil.getInt(reg.get("nb")) +")", JsonWrapperReader.TextAlign.LEFT,  70));
            lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montant, devise), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstValues);
        }
    }

    /**
     * Builds the grouped payment query for one direction: one row per payment mode and currency,
     * with the row count as nb and the currency amount total as sum.
     */
    private String generateSqlReglements(boolean entrants){
        String query = "SELECT COUNT(id_reglement) AS nb, SUM(montant_devise) AS sum, * ";
        query += " FROM reglements, reglements_types";

        // Both bounds are strict, so payments exactly at dateDebut or dateFin are left out. Dates
        // go through the request formatter and Datetime on both sides.
        query += " WHERE Datetime(date_reglement) > Datetime('" + LMBDateFormatters.getFormatterForRequest().format(dateDebut) + "')";
        query += " AND Datetime(date_reglement) < Datetime('" + LMBDateFormatters.getFormatterForRequest().format(dateFin) + "')";
        query += " AND reglements.id_reglement_type = reglements_types.id_reglement_type";

        // The direction comes from the enum, is quoted with sqlEscapeString and is matched on the
        // joined reglements_types table.
        query += " AND direction = " + DatabaseUtils.sqlEscapeString((entrants ? ReglementType.Direction.entrant : ReglementType.Direction.sortant).toString());
        // id_reglement_mode and id_devise are the group keys, so reading them from the bare "*"
        // columns gives one consistent value per group.
        query += " GROUP BY reglements.id_reglement_mode, reglements.id_devise";
        query += " ORDER BY reglements.id_reglement DESC";

        return query;
    }

    /**
     * Finds a currency by id. The full table is loaded once, and found ids are cached in
     * deviseMap. An unknown id returns null and is scanned again on each later call.
     */
    private LMBDevise getDeviseByID(long id_devise){
        if(devises == null) {
            devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises");
        }

        if(!deviseMap.containsKey(id_devise)){
            for (LMBDevise devise : devises) {
                if(devise.getKeyValue() ==id_devise){
                    deviseMap.put(id_devise, devise);
                    break;
                }
            }
        }
        return deviseMap.get(id_devise);
    }

    private void createRemisesLigne(Context ctx){
        if(lstRemiseLignesResumes.size() > 0) {
            createBloc(ctx, R.string.remises_a_la_ligne);
            generateLinesRemise(ctx, lstRemiseLignesResumes);
        }
    }

    private void createRemisesTotal(Context ctx){
        if(lstRemiseGlobalesResumes.size() > 0) {
            createBloc(ctx, R.string.remises_total_ticket);
            generateLinesRemise(ctx, lstRemiseGlobalesResumes);
        }
    }

    private void generateLinesRemise(Context ctx, List<RemiseResume> lstRemiseResume){
        for (RemiseResume resume : lstRemiseResume) {
            List<ColLine> lstValues = new ArrayList<>();
            // Each discount line shows the discount code and quantity, with the summed amount in
            // the right column.
            lstValues.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.code_value_qte, resume.getRemise().getCodeRemise(), resume.getQte()), JsonWrapperReader.TextAlign.LEFT,  70));
            lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(resume.getMontant()), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lstValues);
        }
    }

    /**
     * The cancellations heading is always printed. Deleted sale lines are counted from the event
     * history joined to sales history.
     */
    private void createAnnulations(Context ctx){
        createBloc(ctx, R.string.annulations);
        //Requete events
        String query = "SELECT COUNT(*) as nb FROM historique__events_actions, historique_ventes";
        query += " WHERE historique_ventes." + LMBHistoVente.ID_HISTO_EVENT_ACTION + " = historique__events_actions.id_histo_event_action";
        query += " AND historique__events_actions." + LMBHistoEventAction.REF_HISTO_EVENT_ACTION + " = " + DatabaseUtils.sqlEscapeString(LMBHistoEventAction.EVENTS_ACTION.DELETE_LINE.toString());
        // The history date is compared with the bounds as epoch milliseconds, strictly on both
        // ends, unlike the payment queries, which compare formatted date strings.
        query += " AND historique_ventes." + LMBHistoVente.DATE + " > " + dateDebut.getTime();
        query += " AND historique_ventes." + LMBHistoVente.DATE + " < " + dateFin.getTime();
        List<HashMap<String, Object>> lstNbLignesSupprimees = QueryExecutor.rawSelect(query);
        List<ColLine> lstLignesSupprimees = new ArrayList<>();
        lstLignesSupprimees.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.lignes_supprimees), JsonWrapperReader.TextAlign.LEFT, 70));
        String nbLignesSupprimees = "0";
        // With no result row, the count stays "0".
        if(lstNbLignesSupprimees.size() > 0){
            nbLignesSupprimees = GetterUtil.getString(lstNbLignesSupprimees.get(0).get("nb"));
        }
        lstLignesSupprimees.add(new ColLine(nbLignesSupprimees, JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstLignesSupprimees);

        //Panier abandonnes
        List<ColLine> lstNbPaniersAbandonnes = new ArrayList<>();
        lstNbPaniersAbandonnes.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.panier_abandonnes), JsonWrapperReader.TextAlign.LEFT,  70));
        // Abandoned baskets are counted by CaisseControleUtils over the same period.
        int nbPaniersAbandonnes = CaisseControleUtils.getNbPaniersAbandonnes(dateDebut, dateFin);
        lstNbPaniersAbandonnes.add(new ColLine(GetterUtil.getString(nbPaniersAbandonnes), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lstNbPaniersAbandonnes);
    }

    /**
     * TTC sales per category; the block appears only when the query returns rows, and categories
     * with a zero total are skipped.
     */
    private void createVentesParCategories(Context ctx){
        List<HashMap<String, Object>> lstCategories = CaisseControleUtils.getVentesParCategoriesBetweenTwoDates(dateDebut, dateFin);
        if(lstCategories.size() > 0){
            createBloc(ctx, R.string.detail_ventes_categories_ttc);
            for (HashMap<String, Object> oneCategorie : lstCategories) {
                BigDecimal montantCategorie = GetterUtil.getBigDecimal(oneCategorie.get("sum"));
                if (montantCategorie.compareTo(BigDecimal.ZERO) != 0) {

                    List<ColLine> lstValues = new ArrayList<>();
                    // The label gets the category's lib and nb values from the row, passed
                    // straight to the string resource.
                    lstValues.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.categ_qte_value, oneCategorie.get("lib"), oneCategorie.get("nb")), JsonWrapperReader.TextAlign.LEFT, 70));
                    lstValues.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(montantCategorie, true), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(lstValues);

                }
            }
        }
    }

    /**
     * Identifies this wrapper as the synthesis type.
     */
    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.synthese;
    }

    /**
     * A summary has no object id; -1 matches the id given to the JsonWrapper in initJsonWrapper.
     */
    @Override
    public long getIdObjet() {
        return -1;
    }
}
