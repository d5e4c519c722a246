// Stand-in for the GarviMex cashless SDK: OrderInfo, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
    public final String value;

    public OrderInfo(String value) {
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

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in.readString());
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
