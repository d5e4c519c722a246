/*
 * Shared base for consumption rules that trade a number of points (nbPoints) for a ratio value.
 * Subclasses supply the rule key, the JSON key of the ratio and the advantage calculation.
 * toJsonArray writes the same keys the subclasses' fromParams read, and the Parcel methods append
 * the two BigDecimals after the parent's fields.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.fidelity.RatioRule;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FideliteConsumptionRatio extends FideliteConsumptionRule implements RatioRule {

    protected BigDecimal ratio;
    protected BigDecimal nbPoints;

    public FideliteConsumptionRatio(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent) {
        super(cumulable, allowUseCurrent);
        this.ratio = ratio;
        this.nbPoints = nbPoints;
    }

    @Override
    public BigDecimal getRatio() {
        return ratio;
    }

    public abstract boolean isPercent();

    public BigDecimal getNbPoints() {
        return nbPoints;
    }

    public void setNbPoints(BigDecimal nbPoints) {
        this.nbPoints = nbPoints;
    }

    /**
     * Produces a one-element array shaped as [{"ref_regle": key, "params": [{"nb_points", ratio
     * key, "cumulable", "allow_use_current_sale_points"}]}]. The flags are encoded as 1 or 0 so
     * fromParams can read them back. On a JSONException the error is printed and the array is
     * returned as filled so far.
     */
    @Override
    public JSONArray toJsonArray() {
        JSONArrayParcelable retour = new JSONArrayParcelable();
        JSONObjectParcelable regle = new JSONObjectParcelable();
        try {
            regle.put("ref_regle", getRefKey() );
            JSONObjectParcelable params = new JSONObjectParcelable();
            params.put("nb_points", nbPoints);
            params.put(getRatioKey(), ratio);
            params.put("cumulable", cumulable?1:0);
            params.put("allow_use_current_sale_points", allowUseCurrent?1:0);
            JSONArrayParcelable paramsArray = new JSONArrayParcelable();
            paramsArray.put(params);
            regle.put("params", paramsArray);
            retour.put(regle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retour;
    }

    public abstract ConsoAdvantage getConsoAdvantageFor(BigDecimal pointsAvailable);

    /**
     * Both BigDecimals are written as plain strings and must be non-null, since toPlainString is
     * called on them. The Parcel constructor reads them back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ratio.toPlainString());
        dest.writeString(nbPoints.toPlainString());
    }

    protected FideliteConsumptionRatio(Parcel in) {
        super(in);
        this.ratio = new BigDecimal(in.readString());
        this.nbPoints = new BigDecimal(in.readString());
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
