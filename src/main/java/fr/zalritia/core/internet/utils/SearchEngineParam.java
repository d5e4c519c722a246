/*
 * Holds the criteria of a back-office search: filters, sort columns with a direction, a page
 * number starting at 1, and a page size of 50 by default. The criteria can be sent in two ways.
 * toJSON builds a body object, and applyTo adds the same values as request parameters.
 */
package fr.zalritia.core.internet.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.tpe.utils.Utils;

/** Critères d'une recherche sur le back-office : filtres, tris et pagination. */
public class SearchEngineParam {

    /**
     * Insertion-ordered, so filters are sent in the order they were first added. Adding an
     * existing key again replaces its value but keeps its first position.
     */
    private final Map<String, Object> filtres = new LinkedHashMap<>();
    /**
     * One direction per column. A second addTri on the same column replaces its direction and
     * keeps the column's original place among the sorts.
     */
    private final Map<String, String> tris = new LinkedHashMap<>();
    private int page = 1;
    private int maxParPage = 50;

    public void addFiltre(String key, Object value) {
        filtres.put(key, value);
    }

    public void addTri(String colonne, String sens) {
        tris.put(colonne, sens);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMaxParPage(int maxParPage) {
        this.maxParPage = maxParPage;
    }

    public int getPage() {
        return page;
    }

    public int getMaxParPage() {
        return maxParPage;
    }

    /**
     * Returns the live map, so changes made through it show up in later toJSON and applyTo output.
     */
    public Map<String, Object> getFiltres() {
        return filtres;
    }

    public JSONObject toJSON() {
        // Example: filter "a"=1 and sort "nom" "ASC" with the defaults give
        // {"filtres":{"a":1},"tris":[{"colonne":"nom","sens":"ASC"}],"page":1,"max_par_page":50}.
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "filtres", new JSONObject(filtres));
        JSONArray t = new JSONArray();
        for (Map.Entry<String, String> e : tris.entrySet()) {
            JSONObject o = new JSONObject();
            Utils.JSONUtils.put(o, "colonne", e.getKey());
            Utils.JSONUtils.put(o, "sens", e.getValue());
            t.put(o);
        }
        Utils.JSONUtils.put(json, "tris", t);
        Utils.JSONUtils.put(json, "page", page);
        Utils.JSONUtils.put(json, "max_par_page", maxParPage);
        return json;
    }

    /** Met les critères en paramètres de la requête. */
    public void applyTo(HttpRequestNew request) {
        for (Map.Entry<String, Object> e : filtres.entrySet()) {
            request.addParams(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : tris.entrySet()) {
            // Filters keep their own key, while sorts become tri[colonne]=sens, e.g. tri[nom]=ASC.
            // Page and page size are always added, even with no filter.
            request.addParams("tri[" + e.getKey() + "]", e.getValue());
        }
        request.addParams("page", page);
        request.addParams("max_par_page", maxParPage);
    }
}
