/*
 * Tablet page for the user account: its title comes from the menu_compte_user string, and its
 * content view is built by a CompteUserActivity created with this activity.
 */
package fr.zalritia.airkitchen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.configuration.CompteUserActivity;
import fr.zalritia.core.CommonsCore;

public class AKCompteUserActivity extends AKTabletActivity {

	@Override
	public String getPageTitle() {
		return CommonsCore.getResourceString(this, R.string.menu_compte_user);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		return new CompteUserActivity(this).getContentLayout(inflater, container);
	}

}
