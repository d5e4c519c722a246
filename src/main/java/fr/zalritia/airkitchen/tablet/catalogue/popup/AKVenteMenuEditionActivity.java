/*
 * Supplies the menu edition screen with the layout this module uses for each article line it
 * edits.
 */
package fr.zalritia.airkitchen.tablet.catalogue.popup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.objects.VenteMenuEditionActivity;

public class AKVenteMenuEditionActivity extends VenteMenuEditionActivity {

    @Override
    protected int getArticleLineEditionLayout() {
        return R.layout.menu_edition_article_line;
    }
}
