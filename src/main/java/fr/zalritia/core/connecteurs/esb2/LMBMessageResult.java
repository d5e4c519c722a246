/*
 * Wraps a model built from a back-office message so the generic CRUD writer can take it as if it
 * were the model itself: every LMBCrud call is passed on to the wrapped model. The write callbacks
 * onSaved, onUpdated and onDeleted first notify the model and then run the optional messageTraited
 * action. That action therefore fires only after the database write has reported back, never
 * before.
 */
package fr.zalritia.core.connecteurs.esb2;

import android.content.ContentValues;

import java.util.List;

import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;

/**
 * Résultat du traitement d'un message : l'objet à écrire (ou à supprimer) en base, ou un
 * traitement à part (OTHER). Se présente comme l'objet lui-même pour les écritures groupées ; le
 * traitement complémentaire (setMessageTraited) passe une fois l'objet écrit.
 */
public class LMBMessageResult implements LMBCrud {

    /**
     * INSERT_OR_UPDATE and DELETED say which kind of write the wrapped model expects; OTHER marks
     * a result whose work is not a plain write.
     */
    public enum MessageResultType {
        INSERT_OR_UPDATE, DELETED, OTHER
    }

    private final MessageResultType messageResultType;
    private final LMBMetaModel model;
    /**
     * Optional follow-up action; left null, it is skipped.
     */
    private Runnable messageTraited;

    public LMBMessageResult(MessageResultType messageResultType, LMBMetaModel model) {
        this.messageResultType = messageResultType;
        this.model = model;
    }

    public MessageResultType getMessageResultType() {
        return messageResultType;
    }

    public LMBMetaModel getModel() {
        return model;
    }

    public void setMessageTraited(Runnable messageTraited) {
        this.messageTraited = messageTraited;
    }

    /**
     * Called from each of the three write callbacks; with no action set it does nothing.
     */
    public void onMessageTraited() {
        if (messageTraited != null) {
            messageTraited.run();
        }
    }

    @Override
    public String getKeyName() {
        return model.getKeyName();
    }

    @Override
    public long getKeyValue() {
        return model.getKeyValue();
    }

    @Override
    public void setKeyValue(long id) {
        model.setKeyValue(id);
    }

    @Override
    public String getSQLTable() {
        return model.getSQLTable();
    }

    @Override
    public String[] getDBModel() {
        return model.getDBModel();
    }

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        return model.getExtraSelects();
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return model.getExtraInserts();
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return model.getExtraUpdates();
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return model.getExtraDeletes();
    }

    @Override
    public ContentValues getContentValues() {
        return model.getContentValues();
    }

    @Override
    public void onSaved(long newID) {
        // The model is told first, so the follow-up runs only after the model has taken the write
        // result.
        model.onSaved(newID);
        onMessageTraited();
    }

    @Override
    public void onUpdated(boolean succeed) {
        model.onUpdated(succeed);
        onMessageTraited();
    }

    @Override
    public void onDeleted() {
        model.onDeleted();
        onMessageTraited();
    }
}
