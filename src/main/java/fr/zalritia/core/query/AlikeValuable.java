/*
 * Right-hand side of a "contains" condition on a text column, stored as one string and rebuilt
 * from a parcel.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

/**
 * « Contient » : LIKE '%valeur%', la valeur échappée.
 */
public class AlikeValuable extends Valuable {

    private String mValue;

    public AlikeValuable(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        // sqlEscapeString only doubles quotes: "ab'c" gives " LIKE '%ab''c%'", and % or _ typed in
        // the value still act as wildcards. A null value searches for "null".
        return " LIKE " + DatabaseUtils.sqlEscapeString("%" + mValue + "%");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must be written after super's fields and in the same order the parcel constructor reads
        // them.
        dest.writeString(mValue);
    }

    protected AlikeValuable(Parcel in) {
        super(in);
        mValue = in.readString();
    }

    public static final Creator<AlikeValuable> CREATOR = new Creator<AlikeValuable>() {
        @Override
        public AlikeValuable createFromParcel(Parcel source) {
            return new AlikeValuable(source);
        }

        @Override
        public AlikeValuable[] newArray(int size) {
            return new AlikeValuable[size];
        }
    };
}
