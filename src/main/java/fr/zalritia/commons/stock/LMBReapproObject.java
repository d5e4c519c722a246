/*
 * Holds one announced restocking read from a JSON object, and orders restockings by expected date
 * so that the soonest comes first and those with no date come last.
 */
package fr.zalritia.commons.stock;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

import java.util.Date;

/**
 * A restocking of an article announced by the back office: the stock it goes to, the quantity
 * and the date expected (none when unknown). Sorted by date, soonest first.
 */
class LMBReapproObject implements Comparable<LMBReapproObject> {

    private final long idStock;
    private final String quantite;
    private final Date date;

    LMBReapproObject(JSONObject json) {
        this.idStock = GetterUtil.getLong(json, "id_stock");
        this.quantite = GetterUtil.getString(json, "qte");
        this.date = GetterUtil.getDate(json, "date_reappro");
    }

    public long getIdStock() {
        return idStock;
    }

    public String getQuantite() {
        return quantite;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(LMBReapproObject other) {
        // Undated restockings sort last: a dated one comes before an undated one, and two undated
        // ones compare equal, so a sorted list reads day 3, day 9, then the undated ones.
        if (date == null) return other.date == null ? 0 : 1;
        if (other.date == null) return -1;
        return date.compareTo(other.date);
    }
}
