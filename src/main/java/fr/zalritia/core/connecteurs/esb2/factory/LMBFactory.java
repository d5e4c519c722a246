/*
 * Contract for turning one object type's back-office messages into local writes. update is
 * required and delete is optional; each returns a result to write, or null.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.model.LMBMetaModel;

/**
 * Traduit les messages du back-office d'un type d'objet ("objet.update", "objet.delete") en
 * écritures locales. Une méthode publique de même nom que l'action, prenant le JSON, peut aussi
 * traiter d'autres actions.
 */
public interface LMBFactory<T extends LMBMetaModel> {

    /**
     * Returns the write to perform, or null, as LMBCommandeFactory does after saving the order
     * itself.
     */
    LMBMessageResult update(JSONObject jsonObject);

    /** Sans traitement propre, la suppression est ignorée. */
    default LMBMessageResult delete(JSONObject jsonObject) {
        return null;
    }
}
