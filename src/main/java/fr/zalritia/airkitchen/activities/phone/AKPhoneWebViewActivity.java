/*
 * Phone screen that shows an LMBWebView, with no header right image and no title. The web view is
 * created in getContentLayout and told about each resume, so the layout must be built first.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.commons.activities.LMBWebView;

public class AKPhoneWebViewActivity extends AKPhoneActivity {

    private LMBWebView lmbWebView;

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        hideHeaderImgRight();
        lmbWebView = new LMBWebView();

        return lmbWebView.getContentLayout(layoutInflater, viewGroup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lmbWebView.onResume();
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }
}
