// Stand-in for the GarviMex cashless SDK: CashlessInfoDetailed, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CashlessInfoDetailed implements Parcelable {
    public final String value;

    public CashlessInfoDetailed(String value) {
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

    public static final Creator<CashlessInfoDetailed> CREATOR = new Creator<CashlessInfoDetailed>() {
        @Override
        public CashlessInfoDetailed createFromParcel(Parcel in) {
            return new CashlessInfoDetailed(in.readString());
        }

        @Override
        public CashlessInfoDetailed[] newArray(int size) {
            return new CashlessInfoDetailed[size];
        }
    };
}
