/*
 * Lists, for each table from getTables, a line with the language code, the table name and the row
 * count that QueryExecutor.getCountOf returns; subclasses override getTables to count other
 * tables.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.core.database.QueryExecutor;


/**
 * Translation check of a language: the tables holding labels shown to the user, with the number
 * of labels each holds, to be reviewed in that language.
 */
public class TestTraduction extends TestWindow {

    protected final String codeLangue;

    public TestTraduction(Activity activity, String codeLangue) {
        super(activity);
        this.codeLangue = codeLangue;
    }

    protected String[] getTables() {
        return new String[]{"articles", "reglements_modes", "tarifs"};
    }

    @Override
    public View getView() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(layout);
        // The counts are queried on the calling thread each time getView runs, one query per
        // table.
        for (String table : getTables()) {
            TextView line = new TextView(activity);
            long total = QueryExecutor.getCountOf(table, "");
            line.setText("[" + codeLangue + "] " + table + " : " + total);
            layout.addView(line);
        }
        return scroll;
    }
}
