/*
 * Right-hand side of an IN condition, built from numbers or strings, with its values carried
 * through a parcel as a list.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Appartenance à une liste : IN (1, 2) pour des nombres, IN ('a', 'b') pour des textes
 * (échappés).
 */
public class MultipleValuable extends Valuable {

    private List<Object> mValues;

    public MultipleValuable(Long[] values) {
        // The array is copied into a new list, so later changes to the array do not reach the
        // filter.
        mValues = new ArrayList<>(Arrays.asList((Object[]) values));
    }

    public MultipleValuable(List<String> values) {
        // Copies the given list, so the caller's list stays separate from the filter's.
        mValues = new ArrayList<>(values);
    }

    public List<Object> getValues() {
        return mValues;
    }

    @Override
    public String generateSqlitePart() {
        StringBuilder sb = new StringBuilder(" IN (");
        for (int i = 0; i < mValues.size(); i++) {
            Object value = mValues.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            // Numbers are written bare and everything else is escaped: [1, 2] gives " IN (1, 2)"
            // and ["a", "b'"] gives " IN ('a', 'b''')". An empty list gives " IN ()".
            sb.append(value instanceof Number ? value.toString() : DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        return sb.append(")").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each value with its type, so Longs come back as Longs and Strings as
        // Strings.
        dest.writeList(mValues);
    }

    protected MultipleValuable(Parcel in) {
        super(in);
        mValues = new ArrayList<>();
        // Values are read back in the order they were written.
        in.readList(mValues, Object.class.getClassLoader());
    }

    public static final Creator<MultipleValuable> CREATOR = new Creator<MultipleValuable>() {
        @Override
        public MultipleValuable createFromParcel(Parcel source) {
            return new MultipleValuable(source);
        }

        @Override
        public MultipleValuable[] newArray(int size) {
            return new MultipleValuable[size];
        }
    };
}
