/*
 * Shows the about page by inflating the about layout and letting an AProposFragment fill and show
 * it; back finishes the activity itself and reports the press as handled.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.AProposFragment;

public class AboutAKActivity extends AKTabletActivity {

    @Override
    public boolean executeOnBackPressed() {
        finish();
        return true;
    }

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.about);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the container argument is not used and the layout's root
        // parameters are not resolved against it.
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.about_activity, null, false);
        AProposFragment aProposFragment = new AProposFragment(this, content, null);
        aProposFragment.show();
        return content;
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }
}
