/*
 * A HashMap that can travel in a Parcel. writeToParcel writes the entry count, then each key and
 * value with writeValue, and the Parcel constructor reads them back in the same order through
 * CREATOR. Keys and values must be types that Parcel.writeValue supports.
 */
package fr.zalritia.core.json.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap transportable dans un Parcel (clés et valeurs écrites par Parcel.writeValue).
 */
public class HashMapParcelable<K, V> extends HashMap<K, V> implements Parcelable {

    public HashMapParcelable() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected HashMapParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Each key and value is read with this class's class loader. The casts are unchecked,
            // so a wrong type only fails where an entry is used.
            K key = (K) in.readValue(getClass().getClassLoader());
            V value = (V) in.readValue(getClass().getClassLoader());
            put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count must come first, because the reading constructor loops over exactly that many
        // key and value pairs.
        dest.writeInt(size());
        for (Map.Entry<K, V> entry : entrySet()) {
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<HashMapParcelable> CREATOR = new Creator<HashMapParcelable>() {
        @Override
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        @Override
        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };
}
