/*
 * Checks two string-building helpers: SearchUtils.addJoin, which puts a join clause before an
 * existing WHERE or at the end of the query, and JsonUtils.mapToJSON, whose list values must come
 * back as JSON arrays holding the same items.
 */
package fr.zalritia.commons.utils;

import android.app.Application;

import fr.zalritia.core.utils.JsonUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchUtilsTest {

    @Test
    public void joinGoesBeforeTheWhereClauseOrAtTheEnd() {
        // With the six-argument form the clause is built from table, aliases and key as "LEFT JOIN
        // stocks s ON a.id_article = s.id_article" when the flag is true, and is inserted just
        // before WHERE; the expected text keeps the double space after the alias.
        assertEquals("SELECT * FROM articles a  LEFT JOIN stocks s ON a.id_article = s.id_article WHERE a.actif = 1",
                SearchUtils.addJoin("SELECT * FROM articles a WHERE a.actif = 1", "stocks", "a", "id_article", "s", true));
        // The three-argument form takes the join text whole; with no WHERE it is appended after
        // one space, and with false it is a plain JOIN.
        assertEquals("SELECT * FROM articles a JOIN stocks s ON s.id = a.id",
                SearchUtils.addJoin("SELECT * FROM articles a", "stocks s ON s.id = a.id", false));
    }

    @Test
    public void jsonKeepsTheListAndMapValuesAsGiven() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // One item holds a comma and one looks like a number; both must come back as the same
        // strings, so the list may be neither split on commas nor turned into numbers.
        map.put("noms", Arrays.asList("Dupont, Jean", "12"));
        JSONObject json = JsonUtils.mapToJSON(map);
        JSONArray noms = json.getJSONArray("noms");
        assertEquals(2, noms.length());
        assertEquals("Dupont, Jean", noms.get(0));
        assertEquals("12", noms.get(1));
    }
}
