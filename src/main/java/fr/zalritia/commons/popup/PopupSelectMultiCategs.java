/*
 * Offers every article category as a checkable choice in a MultiCheckChoicePopup. categories()
 * runs as the argument to the superclass constructor. It loads all LMBCategArticle rows and wraps
 * each one in an anonymous Selectable whose id is the category key and whose label is its name.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.popup.communication.MultiCheckChoicePopup;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of several article categories (statistics by category).
 */
public class PopupSelectMultiCategs extends MultiCheckChoicePopup {

    public PopupSelectMultiCategs(Activity activity, String title) {
        super(activity, title, categories());
    }

    private static List<Selectable> categories() {
        List<Selectable> selectables = new ArrayList<>();
        // The list is read once, when the popup is constructed.
        for (final LMBCategArticle categ : UIFront.getListOf(LMBCategArticle.class)) {
            selectables.add(new Selectable() {
                @Override
                public long getId() {
                    return categ.getKeyValue();
                }

                @Override
                public String getLabel(Context context) {
                    return categ.getLibelle();
                }
            });
        }
        return selectables;
    }
}
