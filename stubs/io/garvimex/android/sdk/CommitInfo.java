// Stand-in for the GarviMex cashless SDK: CommitInfo, a parcelable answer of the SDK service carrying a text.
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class CommitInfo implements Parcelable {
    public final String value;

    public CommitInfo(String value) {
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

    public static final Creator<CommitInfo> CREATOR = new Creator<CommitInfo>() {
        @Override
        public CommitInfo createFromParcel(Parcel in) {
            return new CommitInfo(in.readString());
        }

        @Override
        public CommitInfo[] newArray(int size) {
            return new CommitInfo[size];
        }
    };
}
