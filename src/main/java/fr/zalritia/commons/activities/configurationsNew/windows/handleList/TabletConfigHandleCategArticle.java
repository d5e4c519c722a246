/*
 * Binds the category list to its tablet row: the category row layout and a CategArticleHolder
 * built on it. With these, ConfigHandleElementWindow's adapter creates rows that include the
 * option view. The rest of the list behaviour comes from ConfigHandleCategArticle and the concrete
 * subclasses.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigHandleCategArticle;

/**
 * Category list of the tablet configuration.
 */
public abstract class TabletConfigHandleCategArticle extends ConfigHandleCategArticle<ConfigHandleHolder.CategArticleHolder> {

    public TabletConfigHandleCategArticle(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level);
    }

    @Override
    protected int getResLayoutLineId() {
        return R.layout.config_handle_categ_line;
    }

    @Override
    protected ConfigHandleHolder.CategArticleHolder instanciateHolder(View root) {
        return new ConfigHandleHolder.CategArticleHolder(root);
    }
}
