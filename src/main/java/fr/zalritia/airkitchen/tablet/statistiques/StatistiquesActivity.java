/*
 * Statistics screen. It inflates its layout, shows the back button and renders a
 * `StatistiquesFragment` subclass inside a frame container. The subclass builds the list of
 * statistics through a list whose `add` keeps only entries whose `manageStat()` returns OK.
 * Licence checks decide whether the detailed statistics are offered. A local statistic counts
 * covers by summing a sale characteristic over on-site sales in a date range.
 */
package fr.zalritia.airkitchen.tablet.statistiques;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.statistiques.StatTools;
import fr.zalritia.commons.activities.statistiques.StatistiqueData;
import fr.zalritia.commons.activities.statistiques.StatistiquesFragment;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatistiquesActivity extends AKTabletActivity {

    @Override
    public String getPageTitle() {
        return getString(R.string.titre_statistiques);
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.stat_activity, container, false);
        showBackButton();
        FrameLayout fl = contentLayout.findViewById(R.id.statistiques_container_fragment);
        // The fragment is built directly around the frame container and drawn by `show()`, not
        // attached through a fragment manager.
        AKStatistiquesFragment af = new AKStatistiquesFragment(this, fl);
        af.show();
        return contentLayout;
    }

    private static class AKStatistiquesFragment extends StatistiquesFragment {
        public AKStatistiquesFragment(@NonNull Activity activity, @NonNull ViewGroup baseContainer) {
            super(activity, baseContainer, null);
        }

        @Override
        protected List<StatistiqueData> getListOfStatistiques() {
            // Only `add` is overridden, so the availability check runs when each statistic is
            // added. A rejected one is logged with its label and `add` returns false, so it never
            // reaches the list; other insertion methods would not be filtered.
            List<StatistiqueData> toReturn = new ArrayList<StatistiqueData>(){

                @Override
                public boolean add(StatistiqueData statistiqueData) {
                    StatTools.StatDispo statDispo = statistiqueData.manageStat();
                    if(statDispo == StatTools.StatDispo.OK){
                        return super.add(statistiqueData);
                    }else{
                        String libStat = activity.getString(statistiqueData.lib);
                        Log_Dev.general.i(StatistiquesActivity.class, "Statistique pas affichée: "+libStat);
                        return false;
                    }
                }
            };
            // The statistics keep the order of these calls in the returned list.
            toReturn.add(new StatistiqueData.StatCA_HT());
            toReturn.add(new StatistiqueData.StatCA_TTC());
            // `statsDetails()` is checked twice, so margins and the four customer, category and
            // brand statistics appear only under that licence feature.
            if(LMBLicencesFonctionnalites.statsDetails()) {
                toReturn.add(new StatistiqueData.StatMarges());
            }
            toReturn.add(new StatistiqueData.StatNbTic());
            toReturn.add(new StatNbCouvert());
            toReturn.add(new StatistiqueData.StatPanier());
            if(LMBLicencesFonctionnalites.statsDetails()) {
                toReturn.add(new StatistiqueData.StatClients());
                toReturn.add(new StatistiqueData.StatCAClients());
                toReturn.add(new StatistiqueData.StatCACateg());
                toReturn.add(new StatistiqueData.StatCAMarques());
            }
            return toReturn;
        }
    }

    /**
     * Cover-count statistic shown as a chart, computed by its own SQL over sales characteristics.
     */
    private static class StatNbCouvert extends StatistiqueData.StatistiquesVentes{
        /**
         * These static ids come from the `caracs` table when the class is first initialised, which
         * happens at the first `new StatNbCouvert()`. They are not reread afterwards.
         */
        static long idCaracNbCouvert = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs WHERE ref_carac LIKE 'ak_nombre_couverts'"));
        static long type_commande_id = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs WHERE ref_carac LIKE 'ak_type_commande'"));
        /**
         * Value the order-type characteristic must equal for a sale to be counted.
         */
        static String typesurplace = "venteSurPlace";

        public StatNbCouvert() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.CHART, R.string.component_nb_couvert);
        }

        @Override
        public String generateRequest(Date from, Date to) {
            // The inner query makes one row per sale, joining the order-type characteristic, which
            // must equal `typesurplace`, and the cover characteristic cast to `REAL`. The outer
            // query sums those rows. For example, two on-site sales with 4 and 2 covers give 6. A
            // sale without the on-site value has no order-type row that matches the join, so it is
            // left out.
            String sqlReq = "select SUM(t.result) AS result FROM ";
            sqlReq += " (select CAST(c.valeur AS REAL) AS result FROM ventes v";
            sqlReq += " JOIN ventes_caracs c1 ON v.id_vente = c1.id_vente AND c1.id_carac = " + type_commande_id;
            sqlReq += " AND C1.valeur = '" + typesurplace + "'";
            sqlReq += " JOIN ventes_caracs c ON v.id_vente = c.id_vente AND c.id_carac = " + idCaracNbCouvert;
            // Adds the date condition on `v.date_validation` produced by `DateFilter` for the
            // requested range.
            sqlReq += " AND " + new DateFilter("v", "date_validation", from, to, true).generateSqlitePart(true);
            // Grouping by sale id keeps one cover value per sale before the outer `SUM`.
            sqlReq += " GROUP BY v.id_vente) as t";
            return sqlReq;
        }
    }

}
