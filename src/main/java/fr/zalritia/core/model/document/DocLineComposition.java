/*
 * Describes a composition on a document line: a rule from ArticleComposition.Regle and the ids it
 * applies to. Lists of compositions are converted to and from JSON arrays, one object per
 * composition.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composition d'une ligne (menu, composants avec/sans) : la règle et les ids concernés (ids de
 * lignes composants, ou ids d'articles retirés pour ComposantsSans).
 */
public class DocLineComposition {
    private final ArticleComposition.Regle regle;
    /**
     * Not final: setIds can swap in a new list after construction.
     */
    private List<Long> ids;

    public DocLineComposition(ArticleComposition.Regle regle, List<Long> ids) {
        this.regle = regle;
        // A null id list becomes an empty, modifiable list.
        this.ids = ids == null ? new ArrayList<>() : ids;
    }

    public ArticleComposition.Regle getRegle() { return regle; }
    public List<Long> getIds() { return ids; }
    public void setIds(List<Long> ids) { this.ids = ids; }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The rule is stored by its enum constant name, so reading it back depends on that
            // name still existing.
            json.put("regle", regle.name());
            json.put("ids", new JSONArray(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static List<DocLineComposition> fromJSONArray(JSONArray array) {
        List<DocLineComposition> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Non-object entries in the array are ignored.
            if (json == null) {
                continue;
            }
            try {
                List<Long> ids = new ArrayList<>();
                JSONArray ja = GetterUtil.getJsonArray(json, "ids");
                for (int j = 0; j < ja.length(); j++) {
                    // optLong turns an entry that is not a number into 0.
                    ids.add(ja.optLong(j));
                }
                list.add(new DocLineComposition(ArticleComposition.Regle.valueOf(GetterUtil.getString(json, "regle")), ids));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static JSONArray toJSONArray(List<DocLineComposition> compositions) {
        JSONArray array = new JSONArray();
        for (DocLineComposition c : compositions) {
            array.put(c.toJSON());
        }
        return array;
    }
}
