/*
 * Renders an equality test against one number or string for a query filter and carries it through
 * a Parcel.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

public class UniqueValuable extends Valuable {

    private Object mValue;
    private boolean isNumber;

    public UniqueValuable(long value){
        mValue = value;
        isNumber = true;
    }

    public UniqueValuable(String value){
        mValue = value;
        isNumber = false;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public Object getValue(){
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        // Numbers are appended raw, as in =42. Strings go through DatabaseUtils.sqlEscapeString,
        // which quotes them and doubles inner quotes, so it's gives ='it''s'.
        return isNumber ? "="+ mValue : "="+ DatabaseUtils.sqlEscapeString(mValue+"");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The type flag follows the value, so a restored instance renders the same way.
        dest.writeValue(this.mValue);
        dest.writeByte(this.isNumber ? (byte) 1 : (byte) 0);
    }

    protected UniqueValuable(Parcel in) {
        super(in);
        this.mValue = in.readValue(Object.class.getClassLoader());
        this.isNumber = in.readByte() != 0;
    }
}
