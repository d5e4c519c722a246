// Stand-in for the GarviMex cashless SDK: CashlessError, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CashlessError implements Parcelable {
    public final String value;

    public CashlessError(String value) {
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

    public static final Creator<CashlessError> CREATOR = new Creator<CashlessError>() {
        @Override
        public CashlessError createFromParcel(Parcel in) {
            return new CashlessError(in.readString());
        }

        @Override
        public CashlessError[] newArray(int size) {
            return new CashlessError[size];
        }
    };
}
