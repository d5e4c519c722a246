/*
 * Builds the basket options panel. initView inflates the layout and keeps its option container.
 * Each refresh then clears that container and adds a view for every option from the subclass's
 * getOptions() whose mustBeDisplayed() is true. A refresh that arrives before initView does
 * nothing, because layout is still null. Subclasses pass result codes back through onDataRefresh.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;

import java.util.List;

public abstract class PanierOptionsFragment extends LMBRefreshFragments {
    private LinearLayout layoutOptions;
    private View layout;

    public PanierOptionsFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh){
        super(activity, container, 1, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData data) {
        initListOptions();
    }

    @Override
    public View initView() {
        layout = getLayoutInflater().inflate(R.layout.fragment_panier_options, container, false);

        layoutOptions = (LinearLayout) layout.findViewById(R.id.layout_liste_options);


        return layout;
    }


    @Override
    public Integer getIdFragment() {
        return ACCUEIL_OPTIONS_FRAGMENT_ID;
    }

    private void initListOptions(){
        if(layout == null){
            return;
        }

        // Clearing first stops repeated refreshes from stacking duplicate rows. getOptions() is
        // called again on each refresh, so visibility is checked against the current state every
        // time.
        layoutOptions.removeAllViews();
        for(OptionLine option : getOptions()){
            if(option.mustBeDisplayed()){
                View optionView = option.getView(getActivity(), layoutOptions);
                layoutOptions.addView(optionView);
            }
        }
    }

    protected abstract List<OptionLine> getOptions();

    protected void onDataRefresh(int res){
        onDataRefresh.onDataRefresh(res);
    }
}
