/*
 * Builds and evaluates the percentage-discount consumption rule: fromParams reads the ratio from
 * "pourcent_remise" and the cost from "nb_points", and getConsoAdvantageFor turns a point balance
 * into a ConsoPercentAdvantage. Parcel handling and JSON export come from
 * FideliteConsumptionRatio, so this class only supplies its keys and the advantage calculation.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoPercentAdvantage;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionPercent extends FideliteConsumptionRatio {
    public ConsumptionPercent(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent) {
        super(ratio, nbPoints, cumulable, allowUseCurrent);
    }

    @Override
    protected String getRefKey() {
        return REF_POURCENT;
    }

    @Override
    public String getRatioKey() {
        return pourcentremise;
    }

    @Override
    public boolean isPercent() {
        return true;
    }

    /**
     * Both numeric keys are required, since JSONObject.get throws JSONException when either is
     * absent. That exception is printed and becomes a null return, so callers must check for null.
     * Absent flags default to cumulable true and allowSolde false.
     */
    public static ConsumptionPercent fromParams(JSONObject params){
        try {
            BigDecimal ratio = new BigDecimal(params.get(pourcentremise).toString());
            BigDecimal nbPoint = new BigDecimal(params.get("nb_points").toString());
            boolean cumulable = true;
            try {
                cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
            }catch (JSONException ignored){}

            boolean allowSolde = false;
            try {
                allowSolde = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
            }catch (JSONException ignored){}
            return new ConsumptionPercent(ratio, nbPoint, cumulable, allowSolde);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ConsoAdvantage getConsoAdvantageFor(BigDecimal pointsAvailable) {
        BigDecimal percent;
        if(isCumulable()){
            // The int 2 is BigDecimal.ROUND_CEILING, so the quotient keeps the scale of the
            // product and rounds up: 150 points with ratio 5 and nbPoints 100 give 750/100 = 7.5,
            // returned as 8.
            percent = pointsAvailable.multiply(ratio).divide(nbPoints, 2);
            return new ConsoPercentAdvantage(pointsAvailable, percent);
        }else{
            // compareTo != -1 means the balance is at least nbPoints. With 80 points and nbPoints
            // 100 this falls through to the zero advantage; with 120 it spends exactly 100 points
            // for one ratio.
            if(pointsAvailable.compareTo(nbPoints) != -1){
                return new ConsoPercentAdvantage(nbPoints, ratio);
            }
        }
        return new ConsoPercentAdvantage(BigDecimal.ZERO, BigDecimal.ZERO);
    }


    protected ConsumptionPercent(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ConsumptionPercent> CREATOR = new Parcelable.Creator<ConsumptionPercent>() {
        @Override
        public ConsumptionPercent createFromParcel(Parcel in) {
            return new ConsumptionPercent(in);
        }

        @Override
        public ConsumptionPercent[] newArray(int size) {
            return new ConsumptionPercent[size];
        }
    };

    public static final String REF_POURCENT = "reduction_pourcent";
    public static final String pourcentremise = "pourcent_remise";
}
