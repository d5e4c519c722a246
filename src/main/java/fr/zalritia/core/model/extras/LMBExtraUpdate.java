package fr.zalritia.core.model.extras;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Mise à jour d'une table liée en même temps que le modèle : les mises à jour d'une même clé
 * (keyName = keyValue) remplacent les lignes de cette clé.
 */
public class LMBExtraUpdate {

    public String table;
    public ContentValues values;
    public String keyName;
    public Object keyValue;

    public LMBExtraUpdate(String table, ContentValues values, String keyName, Object keyValue) {
        this.table = table;
        this.values = values;
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getWhereClause() {
        return keyName + " = " + (keyValue instanceof Number ? keyValue.toString() : DatabaseUtils.sqlEscapeString(String.valueOf(keyValue)));
    }
}
