// Stand-in for the GarviMex cashless SDK: wallet information (balance in minor units).
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CashlessInfo implements Parcelable {
    private final long balance;

    public CashlessInfo(long balance) {
        this.balance = balance;
    }

    public long getBalance() {
        return balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(balance);
    }

    public static final Creator<CashlessInfo> CREATOR = new Creator<CashlessInfo>() {
        @Override
        public CashlessInfo createFromParcel(Parcel in) {
            return new CashlessInfo(in.readLong());
        }

        @Override
        public CashlessInfo[] newArray(int size) {
            return new CashlessInfo[size];
        }
    };
}
