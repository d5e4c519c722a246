/*
 * Tablet activity whose whole content is an LMBWebView: getContentLayout creates it, each resume
 * is forwarded to it, and no page title or previous activity class is given.
 */
package fr.zalritia.airkitchen.tablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.LMBWebView;

public class AKWebViewActivity extends AKTabletActivity {
    private LMBWebView lmbWebView;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        lmbWebView = new LMBWebView();
        return lmbWebView.getContentLayout(inflater, parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This requires getContentLayout to have run already; before that, lmbWebView is still
        // null.
        lmbWebView.onResume();

    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }
}
