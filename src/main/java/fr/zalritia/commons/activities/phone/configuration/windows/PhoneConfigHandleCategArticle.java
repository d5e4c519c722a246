/*
 * Binds the generic category handler to concrete phone pieces: the phone line layout, a
 * CategArticleHolder built on each inflated line root, and the popup that manages one category.
 * The parent calls these hooks, and this class holds no state of its own.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigHandleCategArticle;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.popup.PopupTabletManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

/**
 * Category list of the phone configuration.
 */
public class PhoneConfigHandleCategArticle extends ConfigHandleCategArticle<ConfigHandleHolder.CategArticleHolder> {

    public PhoneConfigHandleCategArticle(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level);
    }

    @Override
    protected int getResLayoutLineId() {
        return R.layout.p_config_handle_categ_line;
    }

    @Override
    protected ConfigHandleHolder.CategArticleHolder instanciateHolder(View root) {
        return new ConfigHandleHolder.CategArticleHolder(root);
    }

    @Override
    protected PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle categArticle) {
        return new PopupTabletManageCategArticle(categArticle);
    }
}
