/*
 * Holds a table's x and y, set into the inherited fields, and serialises through the parent's
 * toJson unchanged. AKTableObject.loadCoordonnees uses getListOfCoord to fill its coordinate list.
 */
package fr.zalritia.airkitchencore.modele;

import fr.zalritia.airkitchencore.tables.AbstractCoordonnee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableCoordonnes extends AbstractCoordonnee {

    public TableCoordonnes(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public static List<TableCoordonnes> getListOfCoord(JSONArray jsonArray){
        List<TableCoordonnes> coords = new ArrayList<>();
        // Each element must be an object with integer keys x and y, and failing elements are
        // printed and skipped. The returned ArrayList is mutable, which AKTableObject.fusionWith
        // relies on.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = null;
            try {
                object = jsonArray.getJSONObject(i);
                TableCoordonnes composantCoordonnes = new TableCoordonnes(object.getInt("x"), object.getInt("y"));
                coords.add(composantCoordonnes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coords;
    }


}
