package fr.zalritia.airkitchencore.tables;

import org.json.JSONException;
import org.json.JSONObject;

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
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AbstractCoordonnee)) {
            return false;
        }
        AbstractCoordonnee other = (AbstractCoordonnee) o;
        return other.x == x && other.y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
