/*
 * Describes a loyalty consumption rule bound to a programme id, carrying only the cumulable and
 * allow-use-current flags from its parent. Instances come either from a JSON params object through
 * fromParams or from a Parcel. writeToParcel appends the programme id after the parent's fields,
 * so the Parcel constructor can read it back in the same order.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionArticle extends FideliteConsumptionRule {

    private long idProgramme;

    public ConsumptionArticle(long idProgramme, boolean cumulable, boolean allowUseCurrent) {
        super(cumulable, allowUseCurrent);
        this.idProgramme = idProgramme;
    }

    public long getIdProgramme() {
        return idProgramme;
    }

    @Override
    protected String getRefKey() {
        return REF_ARTICLE;
    }

    @Override
    public JSONArray toJsonArray() {
        return null;
    }

    /**
     * A missing "cumulable" key leaves the default true, and a missing
     * "allow_use_current_sale_points" key leaves false. When a key is present, only the integer 1
     * counts as true, so "0" or "2" give false. A value that is not an integer raises
     * NumberFormatException, which these catches do not handle.
     */
    public static ConsumptionArticle fromParams(JSONObject params, long idProgramme){
        boolean cumulable = true;
        try {
            cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
        }catch (JSONException ignored){}

        boolean allowSolde = false;
        try {
            allowSolde = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
        }catch (JSONException ignored){}
        return new ConsumptionArticle(idProgramme, cumulable, allowSolde);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(idProgramme);
    }

    protected ConsumptionArticle(Parcel in) {
        super(in);
        this.idProgramme = in.readLong();
    }

    public static final Parcelable.Creator<ConsumptionArticle> CREATOR = new Parcelable.Creator<ConsumptionArticle>() {
        @Override
        public ConsumptionArticle createFromParcel(Parcel in) {
            return new ConsumptionArticle(in);
        }

        @Override
        public ConsumptionArticle[] newArray(int size) {
            return new ConsumptionArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static final String REF_ARTICLE = "articles";
    public static final String RETRO_REF_ARTICLE = "produit_gratuit";

}
