// Stand-in for the GarviMex cashless SDK: ContractSettingsInfo, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractSettingsInfo implements Parcelable {
    public final String value;

    public ContractSettingsInfo(String value) {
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

    public static final Creator<ContractSettingsInfo> CREATOR = new Creator<ContractSettingsInfo>() {
        @Override
        public ContractSettingsInfo createFromParcel(Parcel in) {
            return new ContractSettingsInfo(in.readString());
        }

        @Override
        public ContractSettingsInfo[] newArray(int size) {
            return new ContractSettingsInfo[size];
        }
    };
}
