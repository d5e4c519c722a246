/*
 * Checks how SearchUtils.addJoin inserts a join into a select query: before its WHERE clause when
 * there is one, otherwise at the end.
 */
package fr.zalritia.commons.utils;

import android.app.Application;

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
        // The six-argument form builds LEFT JOIN (true) with an ON clause from both aliases and
        // the column, inserted before WHERE; note the double space kept in front of it.
        assertEquals("SELECT * FROM articles a  LEFT JOIN stocks s ON a.id_article = s.id_article WHERE a.actif = 1",
                SearchUtils.addJoin("SELECT * FROM articles a WHERE a.actif = 1", "stocks", "a", "id_article", "s", true));
        // With false and no WHERE, a plain JOIN with the given text goes at the end.
        assertEquals("SELECT * FROM articles a JOIN stocks s ON s.id = a.id",
                SearchUtils.addJoin("SELECT * FROM articles a", "stocks s ON s.id = a.id", false));
    }
}
