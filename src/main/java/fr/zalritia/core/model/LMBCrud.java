/*
 * Contract between a persistent object and the database layer. Key, table, columns and extra
 * queries describe the row, ContentValues gives what to write, and the three callbacks report the
 * outcome afterwards.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;

import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;

import java.util.List;

/**
 * Objet persistant dans une table : ce que QueryExecutor, MetaFront et DatabaseMaster lisent pour
 * l'insérer, le mettre à jour ou le supprimer, et les rappels qu'ils font ensuite.
 */
public interface LMBCrud {

    String getKeyName();

    long getKeyValue();

    void setKeyValue(long id);

    String getSQLTable();

    String[] getDBModel();

    List<LMBExtraSelect> getExtraSelects();

    List<LMBExtraInsert> getExtraInserts();

    List<LMBExtraUpdate> getExtraUpdates();

    List<LMBExtraDelete> getExtraDeletes();

    ContentValues getContentValues();

    /**
     * Receives the id from an insert. LMBMetaModel keeps it only when above 0 and then drops its
     * cached copy.
     */
    void onSaved(long newID);

    void onUpdated(boolean succeed);

    void onDeleted();
}
