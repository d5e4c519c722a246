/*
 * Gives screens typed model lists and single models. Every path builds or receives SQL, reads it
 * with QueryExecutor.rawSelect and converts each row with LMBQueryPoolExecutor.setToModel inside
 * toModels. Single-model lookups run the same list query and keep the first element, or null.
 */
package fr.zalritia.core.database;

import fr.zalritia.core.database.query.LMBQuery;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByIds;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.WithLmUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lecture des modèles pour les écrans : chaque ligne du résultat devient une instance de la
 * classe du modèle (onLoadedFromDatabase est appelé sur chacune). Le booléen withContent charge
 * tout de suite les lignes de contenu des modèles qui en ont (sinon elles sont lues à la demande).
 */
public class UIFront {

    // ------------------------------------------------------------------ listes

    @SuppressWarnings("unchecked")
    public static <T extends LMBMetaModel> List<T> getListOf(LMBSimpleSelect<? extends T> select, boolean withContent) {
        // The cast is unchecked: the models are built from whichever class the select reports, and
        // T is trusted to match it.
        return toModels((Class<T>) select.getMetaModelClass(), select.toSqliteRequest(), withContent);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(LMBSimpleSelect<? extends T> select) {
        return getListOf(select, false);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends T> meta) {
        // A select built from the class alone supplies both the table and the SQL for this
        // listing.
        return toModels(meta, new LMBSimpleSelect<>(meta).toSqliteRequest(), false);
    }

    /** Liste de modèles lus par une requête SQL complète (SELECT ... FROM table ...). */
    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends T> meta, String sql) {
        return getListOf(meta, sql, false);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends T> meta, String sql, boolean withContent) {
        return toModels(meta, sql, withContent);
    }

    public static <T extends LMBMetaModel> List<T> getByIds(LMBSimpleSelectByIds<? extends T> select) {
        return getListOf(select, false);
    }

    // ------------------------------------------------------------------ un modèle

    public static <T extends LMBMetaModel> T getById(LMBSimpleSelectById select) {
        return getById(select, false);
    }

    @SuppressWarnings("unchecked")
    public static <T extends LMBMetaModel> T getById(LMBSimpleSelectById select, boolean withContent) {
        // The by-id clause restricts the rows, so first() normally sees at most one model.
        return (T) first(toModels(select.getMetaModelClass(), select.toSqliteRequest(), withContent));
    }

    public static <T extends LMBMetaModel> T getById(Class<? extends T> meta, long id) {
        return getById(new LMBSimpleSelectById<>(meta, id), false);
    }

    /** Premier modèle qui répond à la clause where, ou null. */
    public static <T extends LMBMetaModel> T get(Class<? extends T> meta, String where) {
        return get(meta, where, false);
    }

    public static <T extends LMBMetaModel> T get(Class<? extends T> meta, String where, boolean withContent) {
        // The where clause is passed unchanged into the select built for this class.
        return get(new LMBSimpleSelect<>(meta, 1, where), withContent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends LMBMetaModel> T get(LMBSimpleSelect select, boolean withContent) {
        return (T) first(toModels(select.getMetaModelClass(), select.toSqliteRequest(), withContent));
    }

    /** uuid LM de la ligne de clé id, lu en base (null si la ligne n'existe pas). */
    public static String getUuidById(Class<? extends LMBMetaModel> meta, long id) {
        // The empty instance is used only to learn the table, key column and uuid column; its data
        // is never read.
        LMBMetaModel model = LMBQuery.instantiate(meta);
        // Models that do not implement WithLmUuid fall back to the shared WithLmUuid.UUID_LM
        // column name.
        String column = model instanceof WithLmUuid ? ((WithLmUuid) model).getUuidCol() : WithLmUuid.UUID_LM;
        // The id is pasted into the SQL. Null comes back both when the row is missing and when its
        // uuid is NULL.
        return QueryExecutor.rawSelectValue("SELECT " + column + " FROM " + model.getSQLTable() + " WHERE " + model.getKeyName() + " = " + id);
    }

    // ------------------------------------------------------------------

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends LMBMetaModel> List<T> toModels(Class<? extends LMBMetaModel> meta, String sql, boolean withContent) {
        List<T> models = new ArrayList<>();
        // A null request gives an empty list without touching the database.
        if (sql == null) {
            return models;
        }
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(sql)) {
            T model = (T) LMBQueryPoolExecutor.setToModel(meta, row, withContent);
            // Rows whose model could not be instantiated are dropped, so the list can be shorter
            // than the number of rows.
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }
}
