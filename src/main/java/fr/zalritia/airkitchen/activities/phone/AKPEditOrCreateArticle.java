/*
 * Phone article editor that always shows the preparation options.
 */
package fr.zalritia.airkitchen.activities.phone;

import fr.zalritia.commons.activities.phone.article.PEditOrCreateArticle;

public class AKPEditOrCreateArticle extends PEditOrCreateArticle {
    @Override
    protected boolean displayOptionsPrep() {
		return true;
	}
}
