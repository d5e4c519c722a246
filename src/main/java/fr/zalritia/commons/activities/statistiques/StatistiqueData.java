/*
 * Defines statistics computed from the local SQLite sales tables, each subclass building one SQL
 * query that returns a single value. executeForDates drives those queries: StatistiquesVentes runs
 * one query per interval between consecutive dates for CHART display, while StatistiquesOther runs
 * one query per object id (client category, article category or brand) over the whole span for PIE
 * display. Each scalar result is wrapped in a StatResult rounded to two decimals.
 * generateVenteClause supplies the shared sales filter, and manageStat lets a subclass refuse
 * access based on the current seller's permissions.
 */
package fr.zalritia.commons.activities.statistiques;

import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.statistiques.StatTools.DataType;
import fr.zalritia.commons.activities.statistiques.StatTools.StatDispo;
import fr.zalritia.commons.activities.statistiques.StatTools.StatDisplayType;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class StatistiqueData {

    /**
     * Format de données désirées (Nombres ou N fois la devise)
     */
    public DataType dataType;
    /**
     * Type d'affichage souhaité
     */
    public StatDisplayType displayType;
    /**
     * Titre de la stat
     */
    public int lib;
    /**
     * Objective variables read by StatTools.getObjectiveValue; only the five-argument constructor
     * sets them, so statistics built with the three-argument one keep null here.
     */
    public RoverCashVariable monthObjective = null;
    public RoverCashVariable dayObjective = null;

    public StatistiqueData(DataType dataType, StatDisplayType displayType, int libRes) {
        this.dataType = dataType;
        this.displayType = displayType;
        this.lib = libRes;
    }

    public StatistiqueData(DataType dataType, StatDisplayType displayType, int libRes, RoverCashVariable mObjectifJour, RoverCashVariable mObjectifMois) {
        this.dataType = dataType;
        this.displayType = displayType;
        this.lib = libRes;
        this.dayObjective = mObjectifJour;
        this.monthObjective = mObjectifMois;
    }

    /**
     * Default availability is OK; each concrete subclass below overrides it to return
     * NO_PERMISSION when VendeurHolder's current seller lacks the matching permission.
     */
    public StatDispo manageStat() {
        return StatDispo.OK;
    }

    /**
     * Takes an ordered list of period boundaries; the two abstract branches below read it
     * differently, as consecutive intervals or as one overall span.
     */
    public abstract List<StatResult> executeForDates(List<Date> dateList);

    /**
     * Returns a filter body without a leading WHERE (callers add it) that keeps sales of the given
     * table validated between dMin and dMax with status validee or aregler.
     */
    protected String generateVenteClause(String table, Date dMin, Date dMax) {
        String request = "";
        // The range is tested on date_validation; StatClients, which does not call this method,
        // filters on date_creation instead.
        request += new DateFilter(table, "date_validation", dMin, dMax, true).generateSqlitePart(true);

        request += " AND ( " + table + ".vente_statut ='" + LMBVente.VenteStatus.validee + "'";
        request += " OR " + table + ".vente_statut ='" + LMBVente.VenteStatus.aregler + "')";

        RoverCashVariable<String> numbering = RoverCashVariableInstance.INFO_REGLE_NUMEROTATION;
        // matches tests the whole string, so the terminal restriction below is skipped only when
        // the numbering rule equals quantieme exactly.
        boolean mByTerminal = MappingManager.getInstance().getVariableValue(numbering).matches("quantieme");
        // Otherwise, when a terminal id is known, sales are limited to those whose code_barre
        // holds that id at characters 3 to 5 (SQLite substr is 1-based: start 3, length 3); the id
        // is quoted with sqlEscapeString.
        if (!mByTerminal && LMBCodeBarreIndex.getIdTerminal() != null) {
            request += "AND substr(" + table + ".code_barre,3,3) = " +
                    DatabaseUtils.sqlEscapeString(LMBCodeBarreIndex.getIdTerminal());
        }
        return request;
    }

    /**
     * Statistiques de ventes, un résultat par intervalle entre deux dates consécutives
     */
    public static abstract class StatistiquesVentes extends StatistiqueData {

        public StatistiquesVentes(DataType dataType, StatDisplayType displayType, int libRes) {
            super(dataType, displayType, libRes);
        }

        public StatistiquesVentes(DataType dataType, StatDisplayType displayType, int libRes, RoverCashVariable mObjectifJour, RoverCashVariable mObjectifMois) {
            super(dataType, displayType, libRes, mObjectifJour, mObjectifMois);
        }

        @Override
        public List<StatResult> executeForDates(List<Date> dateList) {
            List<StatResult> statResult = new ArrayList<>();
            // Boundaries d0 to dn yield n results, result i covering dateList[i] to dateList[i+1];
            // for example 8 day boundaries give 7 daily values. A list of zero or one date yields
            // an empty result.
            for (int i = 0; i < dateList.size() - 1; i++) {
                Date d1 = dateList.get(i);
                Date d2 = dateList.get(i + 1);
                // Each query returns a single scalar that GetterUtil.getFloat turns into the float
                // stored with the interval index i as its id.
                float result = GetterUtil.getFloat(QueryExecutor.rawSelectValue(generateRequest(d1, d2)));
                statResult.add(new StatResult(result, i));
            }
            return statResult;
        }

        public abstract String generateRequest(Date d1, Date d2);
    }

    /**
     * Statistiques par objet (identifiant), sur toute la période
     */
    public static abstract class StatistiquesOther extends StatistiqueData {

        /**
         * Sentinel id that StatCAClients appends to stand for clients with no category.
         */
        public static final Long ID_UNDEFINED_CATEGORY = -1L;

        /**
         * Filled by initListIds during construction; setObjects can later replace it with any list
         * of ids.
         */
        protected List<Long> idObjects;

        public StatistiquesOther(DataType dataType, StatDisplayType displayType, int libRes) {
            super(dataType, displayType, libRes);
            // initListIds runs from this constructor, before the subclass constructor body, so
            // implementations cannot rely on subclass fields being initialized; those below only
            // assign idObjects and query the database.
            initListIds();
        }

        protected abstract void initListIds();

        public void setObjects(List<Long> objects) {
            this.idObjects = objects;
        }

        @Override
        public List<StatResult> executeForDates(List<Date> dateList) {
            List<StatResult> result = new ArrayList<>();
            // Only the first and last dates matter here: the whole span is queried once per
            // object. An empty dateList makes get(0) throw IndexOutOfBoundsException.
            Date dMin = dateList.get(0);
            Date dMax = dateList.get(dateList.size() - 1);
            String request;

            for (Long object : idObjects) {
                request = generateRequest(dMin, dMax, object);
                float res = GetterUtil.getFloat(QueryExecutor.rawSelectValue(request));
                // The result carries the object id, so each value stays matched to its category or
                // brand.
                result.add(new StatResult(res, object));
            }
            return result;
        }

        public abstract String generateRequest(Date dMin, Date dMax, Long objectif);
    }

    /**
     * Value of one statistic bucket: id is the interval index for StatistiquesVentes or the object
     * id for StatistiquesOther.
     */
    public static class StatResult {
        private BigDecimal result;
        long id;

        public StatResult(float res, long id) {
            // new BigDecimal(float) takes the exact binary value of the widened float, then rounds
            // to 2 decimals half up: 2.5f gives 2.50.
            this.result = new BigDecimal(res).setScale(2, BigDecimal.ROUND_HALF_UP);
            this.id = id;
        }

        public float getResult() {
            return getResult(true);
        }

        public float getResult(boolean conserveDecimal) {
            if (!conserveDecimal) {
                // Rounding with false replaces the stored value, so 2.50 becomes 3 and every later
                // getResult call, even with true, returns 3.0.
                this.result = result.setScale(0, BigDecimal.ROUND_HALF_UP);
            }
            return result.floatValue();
        }
    }


    /*
    CHART IMPL
     */
    public static class StatPanier extends StatistiquesVentes {
        public StatPanier() {
            super(DataType.AMT, StatDisplayType.CHART, R.string.stat_activity_panier);
        }

        @Override
        public String generateRequest(Date d1, Date d2) {
            String request = "";
            // Mean of montant_ht per matching sale in the interval, reported as an amount
            // (DataType.AMT).
            request += "SELECT AVG(v.montant_ht) AS result";
            request += " FROM ventes v";
            request += " WHERE " + generateVenteClause("v", d1, d2);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatMarges extends StatistiquesVentes {
        public StatMarges() {
            super(DataType.AMT, StatDisplayType.CHART, R.string.stat_activity_marges, RoverCashVariableInstance.GOAL_MARGES_DAYLY, RoverCashVariableInstance.GOAL_MARGES_MENSUAL);
        }

        @Override
        public String generateRequest(Date d1, Date d2) {
            String request = "";
            // Margin per sale line is its HT amount minus quantity times the article's pa_pmp_ht,
            // summed over all lines of matching sales; for example a line of quantity 3 with 10.00
            // HT and pa_pmp_ht 2.00 contributes 4.00.
            request += "SELECT SUM(vc.montant_ht - vc.qte * a.pa_pmp_ht) AS result";
            request += " FROM ventes v";
            request += " JOIN ventes_contenu vc ON v.id_vente = vc.id_vente";
            request += " JOIN articles a ON vc.id_article = a.id_article";
            request += " WHERE " + generateVenteClause("v", d1, d2);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_marges)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatClients extends StatistiquesVentes {
        public StatClients() {
            super(DataType.COUNT, StatDisplayType.CHART, R.string.stat_activity_clients, RoverCashVariableInstance.GOAL_NB_CLIENTS_DAYLY, RoverCashVariableInstance.GOAL_NB_CLIENTS_MENSUAL);
        }

        @Override
        public String generateRequest(Date d1, Date d2) {
            String request = "";
            // Counts clients created in the interval; unlike the sales statistics it applies no
            // sale status or terminal filter, and clients with a null date_creation are excluded.
            request += " SELECT COUNT(*) FROM clients c";
            request += " WHERE c.date_creation IS NOT NULL AND ";
            request += new DateFilter("c", "date_creation", d1, d2, true).generateSqlitePart(true);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatNbTic extends StatistiquesVentes {
        public StatNbTic() {
            super(DataType.COUNT, StatDisplayType.CHART, R.string.stat_activity_nb_tic, RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, RoverCashVariableInstance.GOAL_NB_TIC_MENSUAL);
        }

        /**
         * retourne la requete SQL permettant d'obtenir le nombre de tickets de caisse sur une période donnée
         *
         * @param dMin: Début de la période
         * @param dMax: Fin de la période
         * @return la requête SQL
         */
        @Override
        public String generateRequest(Date dMin, Date dMax) {
            String request = "SELECT COUNT(*) FROM ventes v WHERE ";
            request += generateVenteClause("v", dMin, dMax);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatCA_HT extends StatistiquesVentes {
        public StatCA_HT() {
            super(DataType.AMT, StatDisplayType.CHART, R.string.stat_activity_ca_ht, RoverCashVariableInstance.GOAL_CA_HT_DAYLY, RoverCashVariableInstance.GOAL_CA_HT_MENSUAL);
        }

        @Override
        public String generateRequest(Date d1, Date d2) {
            String request = "";
            // Sums montant_ht of matching sales; StatCA_TTC below differs only in summing
            // montant_ttc.
            request += "SELECT SUM(v.montant_ht) AS result FROM ventes v";
            request += " WHERE " + generateVenteClause("v", d1, d2);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            // Both revenue statistics and all three pie statistics require perm_statistiques_ca.
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatCA_TTC extends StatistiquesVentes {
        public StatCA_TTC() {
            super(DataType.AMT, StatDisplayType.CHART, R.string.stat_activity_ca_ttc, RoverCashVariableInstance.GOAL_CA_TTC_DAYLY, RoverCashVariableInstance.GOAL_CA_TTC_MENSUAL);
        }

        @Override
        public String generateRequest(Date dMin, Date dMax) {
            String request = "";
            request += "SELECT SUM(v.montant_ttc) AS result";
            request += " FROM ventes v";
            request += " WHERE " + generateVenteClause("v", dMin, dMax);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    /*
    OTHER IMPL
     */
    public static class StatCAClients extends StatistiquesOther {
        public StatCAClients() {
            super(DataType.AMT, StatDisplayType.PIE, R.string.stat_activity_categ_client);
        }

        @Override
        protected void initListIds() {
            idObjects = new ArrayList<>();
            // At most 10 categories, ordered by lib; the -1 sentinel is appended last, so there
            // can be up to 11 slices.
            String req = "SELECT id_client_categorie AS id FROM clients_categories ORDER BY lib ASC LIMIT 10";
            List<HashMap<String, Object>> cursResult = QueryExecutor.rawSelect(req);
            for (HashMap<String, Object> item : cursResult) {
                // Each row map is wrapped in a JSONObject so GetterUtil.getLong can read the id
                // column.
                idObjects.add(GetterUtil.getLong(new JSONObject(item), "id"));
            }
            idObjects.add(ID_UNDEFINED_CATEGORY);
        }

        @Override
        public String generateRequest(Date dMin, Date dMax, Long objectif) {
            String request = "";
            request += "SELECT SUM(vc.montant_ht) AS result";
            request += " FROM ventes_contenu vc";
            request += " JOIN ventes v ON vc.id_vente = v.id_vente";
            // For the -1 id, only sales of clients without a category are summed.
            if (!objectif.equals(ID_UNDEFINED_CATEGORY)) {
                // Both branches use an inner join on clients, so sales without a matching client
                // row are counted in no slice.
                request += " JOIN clients c ON v.id_client = c.id_client AND c.id_client_categorie = " + objectif;
            } else {
                request += " JOIN clients c ON v.id_client = c.id_client AND c.id_client_categorie IS NULL";
            }
            request += " WHERE " + generateVenteClause("v", dMin, dMax);
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatCACateg extends StatistiquesOther {
        public StatCACateg() {
            super(DataType.AMT, StatDisplayType.PIE, R.string.stat_activity_categ_article);
        }

        @Override
        protected void initListIds() {
            idObjects = new ArrayList<>();
            // Only rows with profondeur = 0, the first 10 by ordre_general; unlike StatCAClients,
            // no sentinel is added.
            String req = "SELECT id_catalogue_categorie AS id FROM catalogue_categories WHERE profondeur = 0 ORDER BY ordre_general ASC LIMIT 10";
            List<HashMap<String, Object>> cursResult = QueryExecutor.rawSelect(req);
            for (HashMap<String, Object> item : cursResult) {
                idObjects.add(GetterUtil.getLong(new JSONObject(item), "id"));
            }
        }

        @Override
        public String generateRequest(Date dMin, Date dMax, Long objectif) {
            // The loaded category supplies the arbre_gauche and arbre_droit bounds used below.
            LMBCategArticle categ = UIFront.getById(new LMBSimpleSelectById<>(LMBCategArticle.class, objectif));
            String request = "";
            request += "SELECT SUM(vc.montant_ht) AS result";
            request += " FROM ventes_contenu vc";
            request += " JOIN ventes v ON vc.id_vente = v.id_vente";
            request += " JOIN articles a ON vc.id_article = a.id_article";
            // Only each article's principal category link (ac.principal = 1) is joined, so
            // articles are attributed by their principal category alone.
            request += " JOIN articles_categories ac ON a.id_article = ac.id_article AND ac.principal = 1";
            request += " JOIN catalogue_categories c ON ac.id_catalogue_categorie = c.id_catalogue_categorie";
            request += " WHERE " + generateVenteClause("v", dMin, dMax);
            // Categories whose bounds lie within the selected one's match, the selected one
            // included; for example with bounds 2 and 9, a category with 3 and 4 is counted and
            // one with 10 and 11 is not.
            request += " AND c.arbre_gauche >= " + categ.getArbreGauche() + " AND c.arbre_droit <= " + categ.getArbreDroit();
            return request;
        }


        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }

    public static class StatCAMarques extends StatistiquesOther {
        public StatCAMarques() {
            super(DataType.AMT, StatDisplayType.PIE, R.string.stat_activity_marques);
        }

        @Override
        protected void initListIds() {
            idObjects = new ArrayList<>();
            // First 10 brands by lib_marque; sales of articles with no brand or another brand fall
            // in no slice.
            String req = "SELECT id_marque AS id FROM catalogue_marques ORDER BY lib_marque ASC LIMIT 10";
            List<HashMap<String, Object>> cursResult = QueryExecutor.rawSelect(req);
            for (HashMap<String, Object> item : cursResult) {
                idObjects.add(GetterUtil.getLong(new JSONObject(item), "id"));
            }
        }

        @Override
        public String generateRequest(Date dMin, Date dMax, Long objectif) {
            String request = "";
            request += "SELECT SUM(vc.montant_ht) AS result";
            request += " FROM ventes_contenu vc";
            request += " JOIN ventes v ON vc.id_vente = v.id_vente";
            request += " JOIN articles a ON vc.id_article = a.id_article";
            request += " WHERE " + generateVenteClause("v", dMin, dMax);
            // The brand is matched on articles.id_marque of each sale line, so one sale can
            // contribute to several brands.
            request += " AND a.id_marque = " + objectif;
            return request;
        }

        @Override
        public StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca)
                    ? StatDispo.OK : StatDispo.NO_PERMISSION;
        }
    }
}
