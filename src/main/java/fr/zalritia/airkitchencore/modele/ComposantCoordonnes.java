/*
 * Holds a component's x and y, set into the inherited fields, and serialises through the parent's
 * toJson unchanged.
 */
package fr.zalritia.airkitchencore.modele;

import fr.zalritia.airkitchencore.tables.AbstractCoordonnee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposantCoordonnes extends AbstractCoordonnee {

    public ComposantCoordonnes(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public static List<ComposantCoordonnes> getListOfCoord(JSONArray jsonArray){
        List<ComposantCoordonnes> coords = new ArrayList<>();
        // Each element must be an object with integer keys x and y. A failing element is printed
        // and skipped, so the result can be shorter than the array and is a new mutable ArrayList.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = null;
            try {
                object = jsonArray.getJSONObject(i);
                ComposantCoordonnes composantCoordonnes = new ComposantCoordonnes(object.getInt("x"), object.getInt("y"));
                coords.add(composantCoordonnes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coords;
    }
}
