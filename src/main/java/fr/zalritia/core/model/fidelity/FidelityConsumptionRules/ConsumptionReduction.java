/*
 * Builds and evaluates the fixed-amount consumption rule, reading the amount from "montant_remise"
 * and the cost from "nb_points" and producing a ConsoAmtAdvantage. Its calculation mirrors
 * ConsumptionPercent, and serialization to JSON and Parcel is inherited from
 * FideliteConsumptionRatio.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAmtAdvantage;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionReduction extends FideliteConsumptionRatio {
    public ConsumptionReduction(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent) {
        super(ratio, nbPoints, cumulable, allowUseCurrent);
    }

    @Override
    protected String getRefKey() {
        return REF_REDUCTION;
    }

    @Override
    public String getRatioKey() {
        return montantRemise;
    }

    @Override
    public boolean isPercent() {
        return false;
    }

    @Override
    public ConsoAdvantage getConsoAdvantageFor(BigDecimal pointsAvailable) {
        if(isCumulable()){
            // Cumulable rules scale the amount with the balance, dividing with rounding mode 2
            // (ROUND_CEILING) at the product's scale. For example, 250 points × amount 2 / 100
            // points = 500/100 = 5, while 130 × 2 / 100 = 2.6 becomes 3.
            BigDecimal percent = pointsAvailable.multiply(ratio).divide(nbPoints, 2);
            return new ConsoAmtAdvantage(pointsAvailable, percent);
        }else{
            // A non-cumulable rule grants the amount once, spending exactly nbPoints, and only
            // when the balance reaches nbPoints; otherwise execution reaches the zero advantage
            // below.
            if(pointsAvailable.compareTo(nbPoints) != -1){
                return new ConsoAmtAdvantage(nbPoints, ratio);
            }
        }
        return new ConsoAmtAdvantage(BigDecimal.ZERO, BigDecimal.ZERO);
    }
    /**
     * The log line already calls params.get on both numeric keys, so a missing key throws
     * JSONException there, before GetterUtil runs. That exception is printed and the method
     * returns null. Absent flags default to cumulable true and allowSolde false.
     */
    public static ConsumptionReduction fromParams(JSONObject params){
        try {
            Log_Dev.remise.i(ConsumptionReduction.class, "fromParams", "montantRemise = "+params.get(montantRemise).toString() +" / NB_POINTS = "+params.get("nb_points").toString());
            BigDecimal ratio = GetterUtil.getBigDecimal(params.get(montantRemise));
            BigDecimal nbPoint = GetterUtil.getBigDecimal(params.get("nb_points"));
            boolean cumulable = true;
            try {
                cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
            }catch (JSONException ignored){}

            boolean allowSolde = false;
            try {
                allowSolde = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
            }catch (JSONException ignored){}
            return new ConsumptionReduction(ratio, nbPoint, cumulable, allowSolde);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    protected ConsumptionReduction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ConsumptionReduction> CREATOR = new Parcelable.Creator<ConsumptionReduction>() {
        @Override
        public ConsumptionReduction createFromParcel(Parcel in) {
            return new ConsumptionReduction(in);
        }

        @Override
        public ConsumptionReduction[] newArray(int size) {
            return new ConsumptionReduction[size];
        }
    };

    public static final String REF_REDUCTION = "reduction";
    public static final String montantRemise = "montant_remise";
}
