/*
 * Builds a select whose where clause keeps the rows whose primary key is in a given list of ids.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Sélection des modèles dont la clé primaire est dans une liste.
 */
public class LMBSimpleSelectByIds<T extends LMBMetaModel> extends LMBSimpleSelect<T> {

    public LMBSimpleSelectByIds(Class<T> meta, Collection<Long> ids) {
        // The ids are joined with commas. Example: [3, 5, 8] becomes "3,5,8".
        super(meta, whereIds(meta, StringUtils.join(ids, ",")));
    }

    public LMBSimpleSelectByIds(Class<T> meta, long... ids) {
        // The long[] overload of StringUtils.join takes a char separator and gives the same
        // comma-separated text.
        super(meta, whereIds(meta, StringUtils.join(ids, ',')));
    }

    private static String whereIds(Class<? extends LMBMetaModel> meta, String ids) {
        LMBMetaModel model = instantiate(meta);
        // Example: table ventes keyed by id_vente with "3,5,8" gives "ventes.id_vente IN (3,5,8)".
        // If the model cannot be instantiated, the where clause is null.
        return model == null ? null : model.getSQLTable() + "." + model.getKeyName() + " IN (" + ids + ")";
    }
}
