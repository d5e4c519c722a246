/*
 * Shared helpers for the statistics screens: day and month label resource arrays, the period
 * selection used to size a statistic, and small enums describing a statistic's kind, display and
 * availability. getObjectiveValue picks which of a StatistiqueData's two objective variables
 * applies to the selected period and reads its configured value.
 */
package fr.zalritia.commons.activities.statistiques;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

public class StatTools {
    /**
     * Seven day-label string resource ids, indexed 0 to 6 in this order.
     */
    public static Integer[] mDays = {R.string.day_lundi, R.string.day_mardi, R.string.day_mercredi, R.string.day_jeudi,
            R.string.day_vendredi, R.string.day_samedi, R.string.day_dimanche};
    public static Integer[] mMonths = {R.string.month_janvier, R.string.month_fevrier, R.string.month_mars,R.string.month_avril,
            R.string.month_mai, R.string.month_juin, R.string.month_juillet,R.string.month_aout,R.string.month_septembre,
            R.string.month_octobre, R.string.month_novembre, R.string.month_decembre};

    /**
     * WEEK and MONTH read the daily objective variable, YEAR and TRIMESTRE the monthly one; DAY
     * matches neither branch and returns BigDecimal.ZERO.
     */
    static BigDecimal getObjectiveValue(StatistiqueData stat, StatTools.SearchMode mode) {
        BigDecimal mObjTmp = BigDecimal.ZERO;
        if (mode == SearchMode.WEEK || mode == SearchMode.MONTH) {
            mObjTmp = GetterUtil.getBigDecimal(MappingManager.getInstance().getVariableValue(stat.dayObjective));
        } else if (mode == SearchMode.YEAR || mode == SearchMode.TRIMESTRE) {
            mObjTmp = GetterUtil.getBigDecimal(MappingManager.getInstance().getVariableValue(stat.monthObjective));
        }
        return mObjTmp;
    }

    public enum SearchMode implements BarMenuSelector.BarMenuItem {
        DAY("D", "SearchMode_DAY"),
        WEEK("S", "SearchMode_WEEK"),
        MONTH("M", "SearchMode_MONTH"),
        TRIMESTRE("T", "SearchMode_TRIMESTRE"),
        YEAR("A", "SearchMode_YEAR");

        /**
         * lib is a one-letter code used for the label lookup and as its fallback; appium is
         * returned by both getAppiumId and getActionName.
         */
        String lib, appium;

        @Override
        public String getAppiumId() {
            return appium;
        }

        @Override
        public String toString() {
            // For WEEK the key is search_mode_S; if the resource lookup gives an empty string, the
            // bare code S is shown instead.
            String id = "search_mode_" + lib;
            String res = CommonsCore.getResourceString(id);
            return res.isEmpty() ? lib : res;
        }

        SearchMode(String l, String a) {
            lib = l;
            appium = a;
        }

        @Override
        public String getActionName() {
            return appium;
        }
    }

    public enum DataType {
        COUNT, //Nombre
        AMT //Montant
    }

    public enum StatDisplayType {
        CHART,
        PIE
    }

    public enum StatDispo {
        OK,
        NO_LICENCE,
        NO_PERMISSION,
    }
}
