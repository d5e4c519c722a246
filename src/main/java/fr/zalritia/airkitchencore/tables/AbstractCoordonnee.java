/*
 * Holds a grid cell as two ints with value equality, so cells can be compared or used as keys in
 * sets and maps. It also writes one cell, or a list of cells, as JSON.
 */
package fr.zalritia.airkitchencore.tables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A cell of a room's grid (column x, row y), stored as {"x":..,"y":..}.
 */
public abstract class AbstractCoordonnee {

    protected int x;
    protected int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
        } catch (JSONException e) {
            // JSONObject.put fails only for a null name or a number that is not finite. Neither
            // can happen with these fixed keys and int values, so the checked exception is turned
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * The cells as a JSON array of {"x":..,"y":..} (the stored form of a table's coordinates).
     */
    public static JSONArray toJsonArray(List<? extends AbstractCoordonnee> coords) {
        JSONArray array = new JSONArray();
        for (AbstractCoordonnee coord : coords) {
            array.put(coord.toJson());
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        // Only the base class is tested, so two different subclasses are equal when their x and y
        // are the same.
        if (!(o instanceof AbstractCoordonnee)) {
            return false;
        }
        AbstractCoordonnee other = (AbstractCoordonnee) o;
        return other.x == x && other.y == y;
    }

    @Override
    public int hashCode() {
        // Equal cells give equal hashes; for example, (2,5) gives 31*2+5 = 67.
        return 31 * x + y;
    }
}
