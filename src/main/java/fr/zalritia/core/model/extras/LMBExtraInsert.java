/*
 * Pairs a related table with the column values of one row to insert into it.
 */
package fr.zalritia.core.model.extras;

import android.content.ContentValues;

/**
 * Ligne à insérer dans une table liée en même temps que le modèle.
 */
public class LMBExtraInsert {

    public String table;
    public ContentValues values;

    public LMBExtraInsert(String table, ContentValues values) {
        this.table = table;
        this.values = values;
    }
}
