/*
 * Base for content lines stored in their own table. The key lives in a field, the column map from
 * getMapForPersistency becomes ContentValues, and insert, update and delete go straight to
 * DatabaseMaster using that key. The parent link is only in memory and is not parcelled, so a line
 * read from a Parcel has no parent until setParent.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ligne de contenu d'un modèle (ligne de document, de liste...) rangée dans sa propre table
 * (getSqlTableName) sous sa propre clé (getKeyName). Les sous-classes donnent les colonnes à
 * écrire par getMapForPersistency().
 */
public abstract class LMBMetaContent<P extends LMBMetaModel> implements Parcelable {

    private long keyValue;
    protected P parent;

    public LMBMetaContent() {
    }

    /** Ligne lue depuis un JSON (une ligne de sa table) : sa clé est la colonne getKeyName(). */
    public LMBMetaContent(JSONObject json) {
        keyValue = GetterUtil.getLong(json, getKeyName());
    }

    protected LMBMetaContent(Parcel in) {
        keyValue = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(keyValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract String getKeyName();

    public abstract String getSqlTableName();

    public long getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(long keyValue) {
        this.keyValue = keyValue;
    }

    public P getParent() {
        return parent;
    }

    public void setParent(P parent) {
        this.parent = parent;
    }

    /** Map de base : la clé, si la ligne en a déjà une. */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // A key of 0 or less means the line was never inserted, so it is left out and the database
        // assigns one.
        if (keyValue > 0) {
            map.put(getKeyName(), keyValue);
        }
        return map;
    }

    public Map<String, Object> getMapForPersistency() {
        return getMap();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : getMapForPersistency().entrySet()) {
            LMBMetaModel.putValue(values, entry.getKey(), entry.getValue());
        }
        return values;
    }

    /** Valeurs de la ligne avec sa clé (pour la remplacer telle quelle). */
    public ContentValues getContentValuesWithPrimaryKeys() {
        // The key is added again here because an overridden getMapForPersistency may leave it out.
        ContentValues values = getContentValues();
        if (keyValue > 0) {
            values.put(getKeyName(), keyValue);
        }
        return values;
    }

    /** Insère la ligne et garde la clé donnée par SQLite. */
    public long insertRowInDatabase() {
        long id = DatabaseMaster.getInstance().insert(getSqlTableName(), null, getContentValues());
        // Only a positive id replaces the key; otherwise the old value stays and the id is still
        // returned.
        if (id > 0) {
            keyValue = id;
        }
        return id;
    }

    /** Met à jour la ligne (l'insère si elle n'a pas encore de clé). */
    public void updateRowInDatabase() {
        // A line without a key goes down the insert path, so calling update on a new line inserts
        // it.
        if (keyValue <= 0) {
            insertRowInDatabase();
        } else {
            // The WHERE clause matches the numeric key alone, for example "<key column> = 12".
            DatabaseMaster.getInstance().update(getSqlTableName(), getContentValues(), getKeyName() + " = " + keyValue);
        }
    }

    public void deleteRowInDatabase() {
        // A line that was never inserted is left alone.
        if (keyValue > 0) {
            DatabaseMaster.getInstance().delete(getSqlTableName(), getKeyName() + " = " + keyValue);
        }
    }
}
