/*
 * Phone returns screen that shows RetourArticle's layout and title, with no footer, no menu and no
 * right header image.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;

public class PRetourActivity extends AKPhoneActivity {
    /**
     * Created with this during construction, before the activity's lifecycle callbacks run.
     */
    private RetourArticle retourArticle = new RetourArticle(this);

    @Override
    protected String getActivityTitle() {
        return retourArticle.getTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        hideFooter();
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideMenu();

        // The parent view must be a LinearLayout, or the cast throws ClassCastException.
        return retourArticle.getContentLayout((LinearLayout) viewGroup);
    }
}
