/*
 * Describes a delete on a related table, limited to the rows where one column equals one value;
 * getWhereClause builds the WHERE text.
 */
package fr.zalritia.core.model.extras;

import android.database.DatabaseUtils;

/**
 * Suppression dans une table liée quand le modèle est supprimé : les lignes où keyName = keyValue.
 */
public class LMBExtraDelete {

    public String table;
    public String keyName;
    public Object keyValue;

    public LMBExtraDelete(String table, String keyName, Object keyValue) {
        this.table = table;
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getWhereClause() {
        // Numbers go in as written. Anything else, including null as the text null, is quoted by
        // sqlEscapeString, so a'b becomes 'a''b'.
        return keyName + " = " + (keyValue instanceof Number ? keyValue.toString() : DatabaseUtils.sqlEscapeString(String.valueOf(keyValue)));
    }
}
