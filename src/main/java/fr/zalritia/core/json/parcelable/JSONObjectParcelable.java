/*
 * A JSONObject that travels in a Parcel as its JSON text. writeToParcel writes toString, and the
 * Parcel constructor parses it back through CREATOR. Besides the parent's constructors, it can
 * copy another JSONObject through that object's text.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject transportable dans un Parcel / Intent (écrit sous forme de texte JSON).
 */
public class JSONObjectParcelable extends JSONObject implements Parcelable {

    public JSONObjectParcelable() {
        super();
    }

    public JSONObjectParcelable(String json) throws JSONException {
        super(json);
    }

    public JSONObjectParcelable(Map<?, ?> map) {
        super(map);
    }

    public JSONObjectParcelable(JSONObject json) throws JSONException {
        // The copy goes through the source's JSON text, so later changes to the source do not
        // affect it, and numbers take the type the parser gives them.
        super(json.toString());
    }

    protected JSONObjectParcelable(Parcel in) throws JSONException {
        super(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JSONObjectParcelable> CREATOR = new Creator<JSONObjectParcelable>() {
        @Override
        public JSONObjectParcelable createFromParcel(Parcel in) {
            // Text that cannot be parsed yields an empty object instead of an exception, so the
            // parcel's fields are lost without any error.
            try {
                return new JSONObjectParcelable(in);
            } catch (JSONException e) {
                return new JSONObjectParcelable();
            }
        }

        @Override
        public JSONObjectParcelable[] newArray(int size) {
            return new JSONObjectParcelable[size];
        }
    };
}
