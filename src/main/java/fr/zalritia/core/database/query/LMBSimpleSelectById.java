/*
 * Builds a select whose where clause matches one primary-key value of the model's table.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Sélection d'un modèle par sa clé primaire.
 */
public class LMBSimpleSelectById<T extends LMBMetaModel> extends LMBSimpleSelect<T> {

    private final long id;

    public LMBSimpleSelectById(Class<T> meta, long id) {
        super(meta, whereId(meta, id));
        this.id = id;
    }

    public long getId() {
        return id;
    }

    private static String whereId(Class<? extends LMBMetaModel> meta, long id) {
        LMBMetaModel model = instantiate(meta);
        // Example: a table ventes keyed by id_vente with id 12 gives "ventes.id_vente = 12". If
        // the model cannot be instantiated, the where clause is null.
        return model == null ? null : model.getSQLTable() + "." + model.getKeyName() + " = " + id;
    }
}
