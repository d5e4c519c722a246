// Stand-in for the GarviMex cashless SDK: PreOrder, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class PreOrder implements Parcelable {
    public final String value;

    public PreOrder(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<PreOrder> CREATOR = new Creator<PreOrder>() {
        @Override
        public PreOrder createFromParcel(Parcel in) {
            return new PreOrder(in.readString());
        }

        @Override
        public PreOrder[] newArray(int size) {
            return new PreOrder[size];
        }
    };
}
