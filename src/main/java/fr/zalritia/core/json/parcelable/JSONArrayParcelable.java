/*
 * A JSONArray that travels in a Parcel as its JSON text. writeToParcel writes toString, and the
 * Parcel constructor parses the text back through CREATOR. Elements come back as whatever the
 * parser builds from the text, so objects that were subclasses before writing return as plain JSON
 * types.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray transportable dans un Parcel / Intent (écrit sous forme de texte JSON).
 */
public class JSONArrayParcelable extends JSONArray implements Parcelable {

    public JSONArrayParcelable() {
        super();
    }

    public JSONArrayParcelable(String json) throws JSONException {
        super(json);
    }

    public JSONArrayParcelable(Collection<?> values) {
        super(values);
    }

    protected JSONArrayParcelable(Parcel in) throws JSONException {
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

    public static final Creator<JSONArrayParcelable> CREATOR = new Creator<JSONArrayParcelable>() {
        @Override
        public JSONArrayParcelable createFromParcel(Parcel in) {
            // Text that cannot be parsed yields an empty array instead of an exception, so the
            // parcel's content is lost without any error.
            try {
                return new JSONArrayParcelable(in);
            } catch (JSONException e) {
                return new JSONArrayParcelable();
            }
        }

        @Override
        public JSONArrayParcelable[] newArray(int size) {
            return new JSONArrayParcelable[size];
        }
    };
}
