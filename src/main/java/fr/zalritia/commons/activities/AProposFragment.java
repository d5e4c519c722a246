/*
 * Builds the "à propos" screen: it inflates a layout, fills its texts with the app name, and makes
 * the site, store and privacy-policy entries open in LMBWebView. Two hidden tap gestures sit on
 * top of it. Ten quick taps on the logo go through AboutFragment.AccessMaintenance. Ten taps on
 * the version text open a developer popup that reads and writes the save-log flag through
 * MappingManager.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;

public class AProposFragment extends LMBRefreshFragments {

    private final View.OnClickListener goToLm = (view) -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.site_zalritia));
    private final View.OnClickListener giveMark = (view) -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.lien_store));

    /**
     * The PDF address is appended to the Google Docs viewer embed URL, so the web view loads that
     * viewer page rather than the raw file address.
     */
    private final View.OnClickListener goToPolicy = (view) -> LMBWebView.startForUrl(getActivity(), "http://docs.google.com/gview?embedded=true&url=" + activity.getResources().getString(R.string.regles_confidentialite_pdf_adresse));

    public AProposFragment(Activity activity, ViewGroup viewGroup, OnDataRefresh onDataRefresh) {
        super(activity, viewGroup, onDataRefresh);
    }

    @Override
    public View initView() {
        String appName = activity.getResources().getString(R.string.appname);
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_a_propos, container, false);

        TextView about = viewGroup.findViewById(R.id.txt_about);
        TextView appreciation = viewGroup.findViewById(R.id.txt_appreciation);
        TextView version = viewGroup.findViewById(R.id.txt_version);
        TextView regles = viewGroup.findViewById(R.id.txt_regles_confidentialite);

        // Reuses AboutFragment's nested listener, so the logo's tap timing and access-code rules
        // are defined there, not in this class.
        viewGroup.findViewById(R.id.about_logo).setOnClickListener(new AboutFragment.AccessMaintenance(activity));
        about.setText(CommonsCore.getResourceString(getActivity(), R.string.about_rc, appName));
        appreciation.setText(CommonsCore.getResourceString(getActivity(), R.string.about_rc_appreciation, appName));
        viewGroup.findViewById(R.id.txt_site).setOnClickListener(goToLm);
        viewGroup.findViewById(R.id.layout_colored_etoiles).setOnClickListener(giveMark);

        // version_holder is a format string that receives the app version name; debug builds get "
        // [debug]" appended before the text is set.
        StringBuilder versionBuilder = new StringBuilder(activity.getResources().getString(R.string.version_holder, AndroidUtils.getAppVersionName()));

        if (DebugHolder.DEBUG.get()) {
            versionBuilder.append(" [debug]");

        }

        version.setText(versionBuilder.toString());
        version.setOnClickListener(new View.OnClickListener() {
            // The counter belongs to this listener, so it starts at zero again each time initView
            // builds a new view. Unlike the logo gesture, taps have no time limit: ten taps spread
            // over any duration open the popup, and then the count restarts.
            private int nbClick = 0;
            @Override
            public void onClick(View view) {
                nbClick++;
                if ( nbClick == 10 ) {
                    nbClick = 0;
                    openDeveloperPopup();
                }
            }
        });

        regles.setOnClickListener(goToPolicy);


        return viewGroup;
    }

    private void openDeveloperPopup(){

        MappingManager mappingManager = MappingManager.getInstance();
        CheckPopupNice checkPopupNice = new CheckPopupNice("Options Développeur");
        checkPopupNice.addCheckableItem(new CheckPopupNice.Checkable() {
            @Override
            public Object get() {
                // The validate listener casts get() back to RoverCashVariable, so any item added
                // to this popup must return such a variable or the cast fails.
                return RoverCashVariableInstance.LOGS_SAUVEGARDE;
            }

            @Override
            public boolean isChecked() {
                // Reads the stored value, so the item reflects the current setting.
                return mappingManager.getVariableValue(RoverCashVariableInstance.LOGS_SAUVEGARDE);
            }

            @Override
            public String getLibelle() {
                return "Activer les logs de sauvegarde";
            }
        });
        // Every item is written on validation, checked ones to true and unchecked ones to false,
        // so the value is saved even when the user changed nothing.
        checkPopupNice.setOnValidateListener((checkedItems, uncheckedItems) -> {
            for ( CheckPopupNice.Checkable checkable : checkedItems ){
                mappingManager.setVariableValue((RoverCashVariable) checkable.get(), true);
            }
            for ( CheckPopupNice.Checkable checkable : uncheckedItems ){
                mappingManager.setVariableValue((RoverCashVariable) checkable.get(), false);
            }
        });
        checkPopupNice.show(getActivity());
    }

    @Override
    public Integer getIdFragment() {
        // Returns the same id as AboutFragment, so both fragments identify themselves identically.
        return ABOUT_FRAGMENT_ID;
    }
}
