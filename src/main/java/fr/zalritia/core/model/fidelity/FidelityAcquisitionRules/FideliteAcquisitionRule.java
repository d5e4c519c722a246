/*
 * Base of the acquisition rules: a subclass supplies its ref and a summary for a document, and the
 * point count is read from that summary. fromJSON picks the subclass from the stored ref.
 * toJsonArray writes a rule back in the same [{ref_regle, params}] shape.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Règle d'acquisition de points d'un programme de fidélité : combien de points un document
 * rapporte.
 */
public abstract class FideliteAcquisitionRule implements Parcelable {

    public FideliteAcquisitionRule() {
    }

    /**
     * The base class reads and writes nothing to a Parcel, so subclasses handle only their own
     * fields.
     */
    protected FideliteAcquisitionRule(Parcel in) {
    }

    protected abstract String getRefKey();

    public abstract ResumeAcquisition getAcquisitionResumeFor(LMDocument document);

    public BigDecimal getNbPointsToWin(LMDocument document) {
        return getAcquisitionResumeFor(document).getWonPoints();
    }

    /**
     * La règle telle que le programme la stocke : [{ref_regle, params}].
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        JSONObject regle = new JSONObject();
        try {
            regle.put("ref_regle", getRefKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(regle);
        return array;
    }

    /**
     * Règle d'après la colonne params_acquisition d'un programme ([{ref_regle, params}]).
     */
    public static FideliteAcquisitionRule fromJSON(JSONArray regles, long idProgramme) {
        // Only the first rule of the array is used; an empty array or a first entry that is not an
        // object gives null.
        JSONObject regle = regles.optJSONObject(0);
        if (regle == null) {
            return null;
        }
        String ref = regle.optString("ref_regle");
        Object params = regle.opt("params");
        // params may be an array, whose first object is used, a single object, or absent, which
        // gives an empty object; either way the fromParams methods always receive a JSONObject.
        JSONObject first = params instanceof JSONArray ? ((JSONArray) params).optJSONObject(0) : (params instanceof JSONObject ? (JSONObject) params : new JSONObject());
        if (first == null) {
            first = new JSONObject();
        }
        // A missing or unknown ref falls to the default and returns null; the seuil and article
        // rules each accept two refs.
        switch (ref) {
            case AcquisitionParEuro.REF_PAR_EURO:
                return AcquisitionParEuro.fromParams(first);
            case AcquisitionSeuil.REF_MONTANT:
            case AcquisitionSeuil.RETRO_REF_MONTANT:
                return AcquisitionSeuil.fromParams(first);
            case AcquisitionProrata.REF_PRORATA:
                return AcquisitionProrata.fromParams(first);
            case AcquisitionCategArticle.REF_CATEG_ARTICLE:
                // The category rule takes the whole params array rather than its first object, and
                // gets an empty array when params is not an array.
                return AcquisitionCategArticle.fromParams(params instanceof JSONArray ? (JSONArray) params : new JSONArray());
            case AcquisitionArticle.REF_ARTICLE:
            case AcquisitionArticle.RETRO_REF_ARTICLE:
                // The article rule reads no parameters, only the programme id.
                return new AcquisitionArticle(idProgramme);
            default:
                return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
