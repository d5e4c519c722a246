/*
 * Amount-based acquisition rule that stores a ratio and a number of points. Subclasses count the
 * tranches in applyFidelityRule, and this class turns that result into a summary and into the
 * stored JSON form.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.RatioRule;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acquisition au montant : nbPoints par tranche de ratio euros (la façon de compter les tranches
 * dépend de la règle).
 */
public abstract class FideliteAcquisitionRatio extends FideliteAcquisitionRule implements RatioRule {

    protected BigDecimal ratio;
    protected BigDecimal nbPoints;

    public FideliteAcquisitionRatio(BigDecimal ratio, BigDecimal nbPoints) {
        this.ratio = ratio;
        this.nbPoints = nbPoints;
    }

    protected FideliteAcquisitionRatio(Parcel in) {
        super(in);
        // Both values travel as Serializable and must be read in the same order that writeToParcel
        // writes them.
        ratio = (BigDecimal) in.readSerializable();
        nbPoints = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(ratio);
        dest.writeSerializable(nbPoints);
    }

    @Override
    public BigDecimal getRatio() {
        return ratio;
    }

    public BigDecimal getNbPoints() {
        return nbPoints;
    }

    public abstract RatioAcquisitionDetails applyFidelityRule(LMDocument document);

    @Override
    public ResumeAcquisition getAcquisitionResumeFor(LMDocument document) {
        // The points and the label both come from the details, so the summary text reads "tranches
        // x points per tranche".
        RatioAcquisitionDetails details = applyFidelityRule(document);
        return new ResumeAcquisition(details.getWonPoints(), details.toString());
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject regle = new JSONObject();
            regle.put("ref_regle", getRefKey());
            JSONObject params = new JSONObject();
            // Produces [{ref_regle, params: [{ratio key: ratio, nb_points}]}], and fromJSON reads
            // back only the first params object. With ratio 10 and 1 point, params holds one
            // object with 10 under the key from getRatioKey and nb_points set to 1.
            params.put(getRatioKey(), ratio);
            params.put("nb_points", nbPoints);
            regle.put("params", new JSONArray().put(params));
            array.put(regle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
