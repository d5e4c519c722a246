/*
 * Reads and updates the image URI stored for each room row of the tables_salles table, building
 * raw SQL strings whose values are quoted through escape. Each update applies only when the row's
 * stored uri_image still equals the URI the caller passes as current, with null compared through
 * IS NULL.
 */
package fr.zalritia.airkitchencore.modele.vente;

import android.util.Pair;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.List;

public class AKSalleQuery {

    public static List<AKSalle> getAllSalles() {
        return UIFront.getListOf(new LMBSimpleSelect(AKSalle.class));
    }

    public static String getFileUri(AKSalle aktable) {
        // The room is matched on id_salle as a quoted string; the single value of uri_image is
        // returned.
        return QueryExecutor.rawSelectValue("SELECT uri_image FROM tables_salles WHERE id_salle=" + "'"+escape(aktable.getId_salle())+"';");
    }

    public static void updateUri(final AKSalle aktable, String destinationUri) {
        // A null destination is written as an empty string rather than SQL NULL, and the row
        // changes only if its stored URI equals the one this room object holds.
        QueryExecutor.rawQuery("UPDATE tables_salles SET uri_image='" +escape(destinationUri==null?"":destinationUri) +"' "+
                        "WHERE "+uriCondition(aktable.getUri_image())+" " +
                        "AND id_salle='"+escape(aktable.getId_salle())+"';");
    }
    /**
     * Same update as above, with the room id taken from pair.first and the expected current URI
     * from pair.second.
     */
    public static void updateUri(Pair<Long, String> ABC_TABLE, String destinationUri) {
        QueryExecutor.rawQuery("UPDATE tables_salles SET uri_image='" + escape(destinationUri == null ? "" : destinationUri) + "' " +
                "WHERE " + uriCondition(ABC_TABLE.second) + " " +
                "AND id_salle='" + escape(ABC_TABLE.first) + "';");
    }

    // Double les apostrophes pour insérer la valeur dans une chaîne SQL entre quotes
    private static String escape(Object value) {
        // Example: O'Neil becomes O''Neil; a null value turns into the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    // Condition SQL sur uri_image, en tenant compte d'une valeur NULL
    private static String uriCondition(Object uri) {
        // A null URI needs IS NULL because uri_image=NULL never matches a row in SQL.
        return uri == null ? "uri_image IS NULL" : "uri_image='" + escape(uri) + "'";
    }
}
