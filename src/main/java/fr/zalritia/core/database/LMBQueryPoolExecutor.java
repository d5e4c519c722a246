/*
 * Turns one database row, read as a map of column name to value, into a model instance by way of
 * LMBQuery.instantiate. It then runs the model's post-load hook and can eagerly load its content
 * lines. UIFront calls this for every row of a query result.
 */
package fr.zalritia.core.database;

import fr.zalritia.core.database.query.LMBQuery;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaModelWithContent;

import java.util.HashMap;

/**
 * Transforme une ligne lue en base en instance de modèle.
 */
public class LMBQueryPoolExecutor {

    /**
     * Modèle de la classe meta rempli par la ligne (null si la ligne est nulle), après son
     * onLoadedFromDatabase ; avec withContent, ses lignes de contenu sont chargées aussi.
     */
    public static <T extends LMBMetaModel> T setToModel(Class<T> meta, HashMap<String, Object> row, boolean withContent) {
        if (row == null) {
            return null;
        }
        // instantiate returns null when the class cannot be built, and that null is passed on to
        // the caller. UIFront.toModels drops such rows.
        T model = LMBQuery.instantiate(meta, row);
        if (model != null) {
            model.onLoadedFromDatabase();
            // getContentList is called only for its side effect of loading the content lines into
            // the model; its return value is discarded.
            if (withContent && model instanceof LMBMetaModelWithContent) {
                ((LMBMetaModelWithContent<?>) model).getContentList();
            }
        }
        return model;
    }
}
