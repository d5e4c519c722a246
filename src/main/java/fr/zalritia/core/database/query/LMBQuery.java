/*
 * Base for query objects that produce SQLite text for a model class. Its static instantiate builds
 * model instances by reflection, both to fill them from a row and to read a model's table and key
 * metadata.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Requête SQLite construite pour une classe de modèle.
 */
public abstract class LMBQuery {

    public abstract String toSqliteRequest();

    public abstract Class<? extends LMBMetaModel> getMetaModelClass();

    /**
     * Une instance vide du modèle (pour lire sa table, sa clé et ses colonnes), ou null si la
     * classe ne peut pas être instanciée.
     */
    public static <T extends LMBMetaModel> T instantiate(Class<T> meta) {
        // A fresh empty map is passed, so the instance starts with no data.
        return instantiate(meta, new HashMap<>());
    }

    /**
     * Instance du modèle remplie par les données d'une ligne : constructeur (HashMap) ou (Map) du
     * modèle s'il en a un, sinon constructeur sans argument puis setDatas.
     */
    @SuppressWarnings("unchecked")
    public static <T extends LMBMetaModel> T instantiate(Class<T> meta, HashMap<String, Object> row) {
        try {
            // A constructor taking HashMap is tried first, then one taking Map; the first one
            // found is used.
            for (Class<?> type : new Class<?>[]{HashMap.class, Map.class}) {
                try {
                    Constructor<T> constructor = meta.getDeclaredConstructor(type);
                    constructor.setAccessible(true);
                    T model = constructor.newInstance(row);
                    // The identity test calls setDatas only when the constructor did not keep this
                    // same map as the model's data, so a row is not applied twice.
                    if (model.getAllDatas() != row) {
                        model.setDatas(row);
                    }
                    return model;
                } catch (NoSuchMethodException ignored) {
                }
            }
            Constructor<T> constructor = meta.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            model.setDatas(row);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
