/*
 * Provides static helpers for controlling the cash register: counting and cancelling pending
 * sales, opening the terminal, finding the latest control records, and computing report figures
 * over validated sales in a date range. Each query builds SQL text, escaping status values with
 * DatabaseUtils.sqlEscapeString, and hands it to QueryExecutor or UIFront. Lookups of the opening
 * point fall back step by step: the stored state date, then the newest opening control, then the
 * newest control of any type, and when none exists a new opening control is saved. The date-range
 * reports filter on ventes.date_validation through DateFilter.
 */
package fr.zalritia.core.model.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.ReglementNonRendu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.core.process.document.DocCancellationProcess;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CaisseControleUtils {

    public static long nbVentesEnCours(){
        // Counts both in-progress and waiting sales, so the result is never lower than
        // nbVentesEnAttente.
        String query = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.encours.toString()) + " OR " + "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString());
        return QueryExecutor.getCountOf("ventes", query);
    }

    public static long nbVentesEnAttente(){
        String query = "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString());
        return QueryExecutor.getCountOf("ventes", query);
    }

    public static void annuleVentesEnAttente(Context context){
        LMBSimpleSelect select = new LMBSimpleSelect(LMBVente.class, "vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.toString()));
        List<LMBVente> ventes = UIFront.getListOf(select);
        // For each waiting sale, any non-zero paid amount is offset first by adding an unreturned
        // payment of the opposite sign, for example 12.50 paid gives an entry of -12.50. After
        // that the sale is cancelled.
        for(LMBVente v : ventes){
            if(v.getMontantReglementsFromPayments().compareTo(BigDecimal.ZERO) != 0){
                Reglements reglements = v.getReglements();
                BigDecimal montant = v.getMontantReglementsFromPayments().negate();
                ReglementNonRendu nr = new ReglementNonRendu(montant);
                reglements.addReglement(nr);
            }
            // The NON_REPRIS abandon reason is looked up again for every sale; when it exists, the
            // first match's key is passed to the cancellation process, otherwise the sale is
            // cancelled without a reason.
            LMBSimpleSelect selectMotif = new LMBSimpleSelect(LMBVentesMotifsAbandon.class, "ref_interne = " + DatabaseUtils.sqlEscapeString("NON_REPRIS"));
            List<LMBVentesMotifsAbandon> motifAbandons = UIFront.getListOf(selectMotif);
            if(motifAbandons.size() > 0){
                DocCancellationProcess.cancelDoc(context, v, motifAbandons.get(0).getKeyValue());
            }else{
                v.cancel();
            }
        }
    }

    public static void openTerminal(Context context) {
        // Opens first, so the refresh that follows reports the new state.
        OuvertureDeCaisse.ouvrir();
        refreshStateCaisse(context);
        Log_Dev.caisse.i(CaisseControleUtils.class, "openTerminal", "Ouverture du terminal de caisse");
    }

    private static void refreshStateCaisse(Context ctx) {
        // 2048 : message de rafraîchissement de l'état de la caisse
        RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), 2048));
        // After the state message is posted to the main looper, the customer display is reset to
        // its default message.
        LMBDisplayerManager.getInstance().postDefaultMessage(ctx);
    }

    public static TiroirCaisseControle getLastCaisseControle() {
        LMBSimpleSelect select = new LMBSimpleSelect(TiroirCaisseControle.class);
        // Descending id with a limit of 1 picks the control with the highest id.
        select.setOrderByClause("id_tiroir_caisse_controle DESC");
        select.setLimit(1);

        TiroirCaisseControle dernierControle = (TiroirCaisseControle) UIFront.get(select, false);

        // With no control at all, an opening control for the current caisse, dated now in the
        // request format, is created and saved, so this method never returns null.
        if (dernierControle == null) {
            long currentCaisseId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_ID).longValue();
            dernierControle = new TiroirCaisseControle();
            dernierControle.setControleType(TiroirCaisseControle.CaisseControleType.ouverture);
            dernierControle.setData("id_tiroir_caisse", currentCaisseId);
            dernierControle.setData("date_controle", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
            dernierControle.saveAndSend();
        }
        return dernierControle;
    }

    /**
     * Retourne la date de la dernière ouverture de caisse.
     *
     * @return La dernière date d'ouverture de caisse.
     */
    public static Date getLastCaisseOpeningDate() {
        try {
            // Any failure here, whether a missing variable or an unparsable date, is logged, and
            // the method then falls through to the date of the latest opening control.
            String date = RoverCashVariableInstance.CAISSE_STATE_DATE.get();
            return LMBDateFormatters.getFormatterForRequest().parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.caisse.e(CaisseControleUtils.class, "getLastCaisseOpeningDate", e.getMessage());
        }
        return getLastCaisseControleOpening().getDate();
    }

    public static TiroirCaisseControle getLastCaisseControleOpening() {
        LMBSimpleSelect select = new LMBSimpleSelect(TiroirCaisseControle.class,
                "type_controle" +
                        " = "
                        + DatabaseUtils.sqlEscapeString(TiroirCaisseControle.CaisseControleType.ouverture.name())
        );

        select.setOrderByClause("id_tiroir_caisse_controle DESC");
        select.setLimit(1);

        // The newest control of type ouverture; when there is none, the method falls back to the
        // newest control of any type, or to the one that method creates.
        TiroirCaisseControle dernierControle = (TiroirCaisseControle) UIFront.get(select, false);

        if (dernierControle == null) {
            dernierControle = getLastCaisseControle();
        }
        return dernierControle;
    }

    /**
     * récupérer une liste des règlements depuis la dernière ouverture de caisse
     * d'un type de la list reglementTypes.
     * attention tous les règlements sont ajoutés dans une seule liste
     *
     * @param reglementTypes la liste des types de réglement recherché
     * @return la liste de ces réglements
     */
    public static List<HashMap<String, Object>> getListReglements(ReglementType... reglementTypes) {
        List<String> listReglementTypeId = new ArrayList<>();
        for (ReglementType reglementType : reglementTypes) {
            listReglementTypeId.add(String.valueOf(reglementType.getKeyValue()));
        }

        TiroirCaisseControle dernierControleOpening = getLastCaisseControleOpening();
        if (dernierControleOpening != null) {
            for (ReglementType reglementType : reglementTypes) {
                listReglementTypeId.add(String.valueOf(reglementType.getKeyValue()));
            }

            // List.toString gives "[3, 7]", which becomes the SQL list "(3, 7)"; the values are
            // numeric ids, so they need no quoting.
            String listReglementTypeIdString = listReglementTypeId.toString()
                    .replace("[", "(")
                    .replace("]", ")");

            // Keeps only non-zero payments of the given types dated strictly after the opening
            // control's date_controle, with both sides compared through SQLite Datetime.
            return QueryExecutor.rawSelect("SELECT * FROM reglements" +
                    " WHERE id_reglement_type IN " + listReglementTypeIdString + " AND montant != 0 AND Datetime(date_reglement) > Datetime('" + dernierControleOpening.getDataAsString("date_controle") + "')");
        } else {
            return new ArrayList<>();
        }
    }

    public static int getNbVentesBetweenTwoDates(Date d1, Date d2) {
        return getNbVentesBetweenTwoDates(d1, d2, "");
    }

    public static int getNbVentesBetweenTwoDates(Date d1, Date d2, String extrafilter) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Counts validated sales in the range; extrafilter is appended as is after the status
        // condition, so it must start with a space and a connective such as " AND ...", and an
        // empty string adds nothing.
        return (int) QueryExecutor.getCountOf(new LMBVente(), df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + extrafilter);
    }

    public static BigDecimal getMontantVentesBetweenTwoDates(Date d1, Date d2, boolean totalTTC) {
        return getMontantVentesBetweenTwoDates(d1, d2, totalTTC, "");
    }

    public static BigDecimal getMontantVentesBetweenTwoDates(Date d1, Date d2, boolean totalTTC, String extrafilter) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Sums montant_ttc when totalTTC is true, otherwise montant_ht, over validated sales in
        // the range; extrafilter follows the same appending rule as the count.
        return new BigDecimal(QueryExecutor.getSum("ventes." + (totalTTC ? "montant_ttc" : "montant_ht"), " FROM ventes WHERE " + df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + extrafilter));
    }

    public static List<HashMap<String, Object>> getVentilationVendeursBetweenTwoDates(Date d1, Date d2) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);

        // Sums HT amounts per seller; the implicit join drops sales with no matching seller, and
        // the rows come out sorted by pseudo.
        String query = "SELECT SUM(ventes.montant_ht) as sum, vendeurs.id_vendeur, vendeurs.pseudo FROM ventes, vendeurs WHERE " + df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) +
                " AND ventes.id_vendeur = vendeurs.id_vendeur" +
                " GROUP BY vendeurs.id_vendeur ORDER BY vendeurs.pseudo";

        return QueryExecutor.rawSelect(query);
    }

    public static List<LMDocument> getVentesBetweenTwoDates(Date d1, Date d2, int pageSize, int page) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        String query = "SELECT * FROM ventes WHERE " + df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());
        // Page is zero-based and SQLite reads LIMIT as offset, count: pageSize 50 and page 2 give
        // LIMIT 100, 50. A pageSize of 0 or less returns every matching sale.
        if (pageSize > 0) {
            query += " LIMIT " + (page * pageSize) + ", " + pageSize;
        }
        long br = System.currentTimeMillis();
        List<LMDocument> response = UIFront.getListOf(LMBVente.class, query, false);
        long ar = System.currentTimeMillis();
        // Logs the load time in seconds: 1234 ms elapsed is logged as 1.234s.
        Log_Dev.tuleap.d(SyntheseVentesWrapper.class, "initJsonWrapper KPI", "getListOf : " + GetterUtil.getFloat(((float) ((ar - br)) / 1000)) + "s");

        return response;
    }

    public static BigDecimal getNbArticlesBetweenTwoDates(Date d1, Date d2) {
        return getNbArticlesBetweenTwoDates(d1, d2, "");
    }

    public static BigDecimal getNbArticlesBetweenTwoDates(Date d1, Date d2, String extrafilter) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Sums quantities over the content lines of validated sales, joined on id_vente;
        // extrafilter is appended after the join condition.
        return new BigDecimal(QueryExecutor.getSum("ventes_contenu.qte", " FROM ventes, ventes_contenu WHERE " +
                df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) +
                " AND ventes.id_vente = ventes_contenu.id_vente" +
                extrafilter));
    }

    public static BigDecimal getNbArticlesRetournesBetweenTwoDates(Date d1, Date d2) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Same join as the article count but sums returned quantities (qte_retour).
        return new BigDecimal(QueryExecutor.getSum("ventes_contenu.qte_retour", " FROM ventes, ventes_contenu WHERE " + df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) + " AND ventes.id_vente = ventes_contenu.id_vente"));
    }

    public static BigDecimal getMontantTotalRetoursBetweenTwoDates(Date d1, Date d2, boolean totalTTC) {
        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Value of returns is quantity returned times unit price, for example 2 returned at 9.90
        // gives 19.80, using pu_ttc or pu_ht depending on totalTTC.
        return new BigDecimal(
                QueryExecutor.getSum(
                        "ventes_contenu.qte_retour*ventes_contenu." + (totalTTC ? "pu_ttc" : "pu_ht")
                        , " FROM ventes, ventes_contenu" +
                                " WHERE " + df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name()) +
                                " AND ventes.id_vente = ventes_contenu.id_vente"
                )
        );
    }

    public static int getNbPaniersAbandonnes(Date d1, Date d2) {

        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);
        // Abandoned baskets are sales with status annule whose date_validation falls in the range.
        return (int) QueryExecutor.getCountOf(new LMBVente(), df.generateSqlitePart() + " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.annule.name()));
    }

    public static List<HashMap<String, Object>> getVentesParCategoriesBetweenTwoDates(Date d1, Date d2) {

        DateFilter df = new DateFilter("ventes", "date_validation", d1, d2, true);

        // Per category, sums TTC amounts and quantities of sale lines through the
        // article-to-category link. No status condition is added, so sales in every status within
        // the range are included, and an article in several categories counts in each of them.
        String query = "SELECT SUM(ventes_contenu.montant_ttc) as sum, SUM(ventes_contenu.qte) as nb, catalogue_categories.lib, catalogue_categories.id_catalogue_categorie FROM ventes,ventes_contenu, articles_categories, catalogue_categories WHERE " + df.generateSqlitePart() +
                " AND ventes.id_vente = ventes_contenu.id_vente" +
                " AND ventes_contenu.id_article = articles_categories.id_article" +
                " AND articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                " GROUP BY catalogue_categories.id_catalogue_categorie";

        return QueryExecutor.rawSelect(query);
    }


}
