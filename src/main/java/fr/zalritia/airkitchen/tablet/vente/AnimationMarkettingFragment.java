/*
 * Fragment that shows an AnimationMarketingView inside the refresh-fragment framework. initView
 * builds the view with a callback and returns its content layout inflated into the container. When
 * the view fires that callback, the host's OnDataRefresh receives a refresh carrying code 412.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.composantView.AnimationMarketingView;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;

public class AnimationMarkettingFragment extends LMBRefreshFragments {

    private AnimationMarketingView animationMarketingView;

    @Override
    public Integer getIdFragment() {
        return null;
    }


    public AnimationMarkettingFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, 1, onDataRefresh);
    }

    @Override
    public View initView() {
        animationMarketingView = new AnimationMarketingView(activity, () -> onDataRefresh.onDataRefresh(new LMBRefreshData(412)));
        return animationMarketingView.getContentLayout(activity.getLayoutInflater(), container);
    }

}
