/*
 * Holds one number or string, renders it as a SQLite not-equal fragment for a filter, and carries
 * the value through an Android Parcel after the parent's own fields.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

public class UnlikeValuable extends Valuable {

    private Object mValue;
    private boolean isNumber;

    public UnlikeValuable(long value) {
        this.mValue = value;
        isNumber = true;
    }
    public UnlikeValuable(String value) {
        this.mValue = value;
        isNumber = false;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        // Numbers go in raw, so 5 gives "!=5". Strings are quoted and escaped by sqlEscapeString,
        // so abc gives "!='abc'".
        return isNumber ? "!=" + mValue : "!=" + DatabaseUtils.sqlEscapeString(""+mValue);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.mValue);
        dest.writeByte(this.isNumber ? (byte) 1 : (byte) 0);
    }

    protected UnlikeValuable(Parcel in) {
        // Reads must mirror writeToParcel: parent fields first, then the value, then the flag
        // byte.
        super(in);
        this.mValue = in.readValue(Object.class.getClassLoader());
        this.isNumber = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
