/*
 * Renders a lower-bound comparison against an int and carries it through a Parcel.
 */
package fr.zalritia.core.query;

import android.os.Parcel;

public class MoreThanValuable extends Valuable{

    private Object mValue;
    private boolean strictly;

    public MoreThanValuable(int value, boolean strictly) {
        mValue = value;
        this.strictly = strictly;
    }

    /**
     * Strict by default: MoreThanValuable(10) renders "> 10", and with strictly false ">= 10"; a
     * space follows the operator.
     */
    public MoreThanValuable(int value) {
        mValue = value;
        strictly = true;
    }

    public Object getValue(){
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        return (strictly ? "> " : ">= ") + mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (parent, value, flag) must match the Parcel constructor's reads.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.mValue);
        dest.writeByte(this.strictly ? (byte) 1 : (byte) 0);
    }

    protected MoreThanValuable(Parcel in) {
        super(in);
        // strictly is parcelled after the value, so a restored instance keeps its comparison.
        this.mValue = in.readValue(Object.class.getClassLoader());
        this.strictly = in.readByte() != 0;
    }
}
