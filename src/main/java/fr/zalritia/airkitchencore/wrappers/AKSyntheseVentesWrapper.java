/*
 * Builds the sales summary printout as one block per kind of sale, each enabled by a setting or an
 * access right. The kinds are table service, counter on-site, counter take-away, and delivered and
 * take-away orders. For each kind, a SyntheseDatas runs one aggregate query from syntheseRequest
 * over the wrapper's date range and keeps the sale count, item quantity and HT/TTC totals.
 * createBlocVentes then prints these figures along with the average item count and the average
 * basket HT and TTC. A kind with no sale in the range prints nothing.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AKSyntheseVentesWrapper extends SyntheseVentesWrapper {

    public AKSyntheseVentesWrapper(Date dateDebut, Date dateFin) {
        super(dateDebut, dateFin);
    }

    @Override
    protected void createVentes(Context context) {
        // Table sales are matched on the order type value venteSurPlace and must be linked to an
        // order.
        if (AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
            createBlocVentes(context, R.string.detail_ventes_a_table, new SyntheseDatas(AKCommande.TypeCommande.venteSurPlace.name(), true));
        }

        // Counter sales match on sale type values and must have no order link, which keeps them
        // apart from the order-based blocks.
        if (AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.get()) {
            createBlocVentes(context, R.string.detail_ventes_au_comptoir_sur_place, new SyntheseDatas(AKVente.TypeVente.surPlace.name(), false));
        }
        if (AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get()) {
            createBlocVentes(context, R.string.detail_ventes_au_comptoir_a_emporter, new SyntheseDatas(AKVente.TypeVente.aEmporter.name(), false));
        }
        // Either right is enough to build both the delivery block and the take-away block. A block
        // with no sales is still skipped by the count check.
        if(AKActionAccess.getInstance().commandeAEmporter() || AKActionAccess.getInstance().commandeALivrer()){
            createBlocVentes(context, R.string.detail_commandes_a_livrer, new SyntheseDatas(AKCommande.TypeCommande.aLivrer.name(), true));
            createBlocVentes(context, R.string.detail_commandes_a_emporter, new SyntheseDatas(AKCommande.TypeCommande.aEmporter.name(), true));
        }
    }

    /**
     * Returns SQL giving one row with nb_ventes, ht, ttc and nb_articles for validated sales in
     * the date range whose ak_type_commande carac equals typeVente. isCommande selects sales with
     * a row in liaisons_commandes_ventes or sales without one.
     */
    private static String syntheseRequest(String typeVente, java.util.Date dateDebut, java.util.Date dateFin, boolean isCommande) {
        // The carac id is looked up on every call, because the join filters on id_carac rather
        // than on the ref.
        long caracType = QueryExecutor.rawSelectLong("SELECT id_carac FROM caracs WHERE ref_carac = 'ak_type_commande'");
        String query = "SELECT COUNT(id_vente) AS nb_ventes, SUM(montant_ht) AS ht, SUM(montant_ttc) AS ttc, SUM(qte) AS nb_articles";
        query += " FROM (SELECT v.id_vente, v.montant_ht, v.montant_ttc, SUM(vc.qte) AS qte";
        query += " FROM ventes v";
        query += " JOIN ventes_contenu vc ON v.id_vente = vc.id_vente";
        query += " JOIN ventes_caracs c ON v.id_vente = c.id_vente AND c.id_carac = " + caracType + " AND c.valeur = '" + typeVente + "'";
        // A LEFT JOIN keeps unlinked sales with a null cl.id_vente, so the IS NULL / IS NOT NULL
        // test below can split linked sales from unlinked ones.
        query += " LEFT JOIN liaisons_commandes_ventes cl ON v.id_vente = cl.id_vente";
        // Sales are filtered by their validation date, not by their creation.
        query += " WHERE " + new DateFilter("v", "date_validation", dateDebut, dateFin, true).generateSqlitePart();
        // sqlEscapeString turns the status name into a quoted SQL literal.
        query += " AND vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());
        query += " AND cl.id_vente " + (isCommande ? " IS NOT NULL" : " IS NULL");
        // The inner query groups by sale so COUNT gives one row per sale: the sale's amounts once,
        // its qte the sum of its lines.
        query += " GROUP BY v.id_vente)";

        return query;
    }

    /**
     * Holds the aggregates for one kind of sale. It is an inner class, so its constructor can read
     * the enclosing wrapper's dateDebut and dateFin.
     */
    class SyntheseDatas {
        BigDecimal ht;
        BigDecimal ttc;
        BigDecimal nbArticles;
        int nbVente;

        SyntheseDatas(String typeVente, boolean isCommande) {
            // Each instance runs its own query plus the carac lookup, so createVentes can issue up
            // to five pairs of queries.
            HashMap<String, Object> res = QueryExecutor.rawSelectById(syntheseRequest(typeVente, dateDebut, dateFin, isCommande));
            nbVente = GetterUtil.getInt(res, "nb_ventes");
            nbArticles = GetterUtil.getBigDecimal(res, "nb_articles");
            ht = GetterUtil.getBigDecimal(res, "ht");
            ttc = GetterUtil.getBigDecimal(res, "ttc");
        }
    }

    private void createBlocVentes(Context context, int res, SyntheseDatas syntheseDatas) {
        // This check guards the divisions below: with zero sales the whole block is skipped, so
        // nbVentes is never zero when dividing.
        if (syntheseDatas.nbVente > 0) {
            createBloc(context, res);

            List<ColLine> cols = new ArrayList<>();
            // Every line puts a label in a 70 share on the left and its value in a 30 share on the
            // right.
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.nombre_de_ventes) , JsonWrapperReader.TextAlign.LEFT, 70));
            cols.add(new ColLine(GetterUtil.getString(syntheseDatas.nbVente), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);

            cols = new ArrayList<>();
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.stat_ca_ht), JsonWrapperReader.TextAlign.LEFT, 70));
            cols.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(syntheseDatas.ht, true), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);

            cols = new ArrayList<>();
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.stat_ca_ttc), JsonWrapperReader.TextAlign.LEFT, 70));
            cols.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(syntheseDatas.ttc, true), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);

            jsonWrapper.jumpLine();
            BigDecimal nbArticles = syntheseDatas.nbArticles;
            BigDecimal nbVentes = new BigDecimal(syntheseDatas.nbVente);

            cols = new ArrayList<>();
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.nb_article_moyen), JsonWrapperReader.TextAlign.LEFT, 70));
            // The average is computed to one decimal with HALF_UP, then trailing zeros are
            // stripped. For example, 7 items over 2 sales gives 3.5, and 6 over 2 gives 3 rather
            // than 3.0.
            String nbArticlesMoyen = nbArticles.divide(nbVentes, 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            cols.add(new ColLine(nbArticlesMoyen, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);

            cols = new ArrayList<>();
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.stat_activity_panier), JsonWrapperReader.TextAlign.LEFT, 70));
            // The average basket is kept at four decimals before going to the price formatter. For
            // example, an HT of 100 over 3 sales gives 33.3333.
            String prixHt = LMBPriceDisplay.getDisplayablePrice(syntheseDatas.ht.divide(nbVentes, 4, RoundingMode.HALF_UP), true);
            cols.add(new ColLine(prixHt, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);

            cols = new ArrayList<>();
            cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.panier_moyen_ttc), JsonWrapperReader.TextAlign.LEFT, 70));
            String prixTtc = LMBPriceDisplay.getDisplayablePrice(syntheseDatas.ttc.divide(nbVentes, 4, RoundingMode.HALF_UP), true);
            cols.add(new ColLine(prixTtc, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(cols);


        }
    }


}
