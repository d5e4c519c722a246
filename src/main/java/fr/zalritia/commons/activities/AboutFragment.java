/*
 * Builds the about screen in one of two layouts and fills three text blocks with the app name. It
 * wires links to the company site, the app site, the store page and the privacy PDF, and shows the
 * version with a debug suffix. Ten taps on the version open a developer popup that toggles the
 * save-log flag through MappingManager. The nested AccessMaintenance listener, also used by
 * AProposFragment, opens the test menu after ten quick logo taps. Debug and staging builds open it
 * directly; other builds first ask for a code.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.maintenance.TestMenuActivity;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.utils.DateUtils;

public class AboutFragment extends LMBRefreshFragments {

    private View.OnClickListener goToLm = (view) -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.site_zalritia));
    private View.OnClickListener goToRc = (view) -> LMBWebView.startForUrl(getActivity(), "https://" + activity.getResources().getString(R.string.site));
    private View.OnClickListener goToPolicy = (view) -> LMBWebView.startForUrl(getActivity(), "http://docs.google.com/gview?embedded=true&url=" + activity.getResources().getString(R.string.regles_confidentialite_pdf_adresse));
    private View.OnClickListener giveMark = (view) -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.lien_store));

    public AboutFragment(Activity activity, ViewGroup viewGroup, OnDataRefresh onDataRefresh) {
        super(activity, viewGroup, onDataRefresh);
    }

    @Override
    public View initView() {

        String appName = activity.getResources().getString(R.string.appname);
        // CommonsCore.isTabMode() picks the layout; both layouts must contain every id looked up
        // below, or findViewById returns null and the following calls throw.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(CommonsCore.isTabMode() ?  R.layout.tab_about_rc : R.layout.p_tab_about_rc, container, false);

        viewGroup.findViewById(R.id.about_logo).setOnClickListener(new AccessMaintenance(activity));

        TextView bloc1 = viewGroup.findViewById(R.id.txt_about_bloc_1);
        TextView bloc2 = viewGroup.findViewById(R.id.txt_about_bloc_2);
        TextView bloc3 = viewGroup.findViewById(R.id.txt_about_bloc_3);

        bloc1.setText(activity.getResources().getString(R.string.about_rc_1, appName));
        bloc2.setText(activity.getResources().getString(R.string.about_rc_2, appName));
        bloc3.setText(activity.getResources().getString(R.string.about_rc_appreciation, appName));

        viewGroup.findViewById(R.id.go_to_zalritia).setOnClickListener(goToLm);
        viewGroup.findViewById(R.id.go_to_rc).setOnClickListener(goToRc);
        viewGroup.findViewById(R.id.give_mark).setOnClickListener(giveMark);
        viewGroup.findViewById(R.id.policy).setOnClickListener(goToPolicy);

        StringBuilder versionBuilder = new StringBuilder(activity.getResources().getString(R.string.version_holder, AndroidUtils.getAppVersionName()));
        TextView version = viewGroup.findViewById(R.id.text_rc_version);

        if (DebugHolder.DEBUG.get()) {
            versionBuilder.append(" [debug]");
        }
        version.setText(versionBuilder.toString());
        // The count lives in this listener, has no time window, and resets after reaching ten, so
        // each further ten taps reopen the popup.
        version.setOnClickListener(new View.OnClickListener() {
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


        return viewGroup;
    }

    @Override
    public Integer getIdFragment() {
        return ABOUT_FRAGMENT_ID;
    }

    /**
     * Same popup as in AProposFragment: a single item whose get() must return a RoverCashVariable
     * for the casts in the validate listener.
     */
    private void openDeveloperPopup(){

        MappingManager mappingManager = MappingManager.getInstance();
        CheckPopupNice checkPopupNice = new CheckPopupNice("Options Développeur");
        checkPopupNice.addCheckableItem(new CheckPopupNice.Checkable() {
            @Override
            public Object get() {
                return RoverCashVariableInstance.LOGS_SAUVEGARDE;
            }

            @Override
            public boolean isChecked() {
                return mappingManager.getVariableValue(RoverCashVariableInstance.LOGS_SAUVEGARDE);
            }

            @Override
            public String getLibelle() {
                return "Activer les logs de sauvegarde";
            }
        });
        // Writes every item, true for checked and false for unchecked, whether or not its state
        // changed.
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

    /**
     * Bloc servant a ouvrir la page de maintenance caché
     */
    public static class AccessMaintenance implements View.OnClickListener {

        /**
         * Time of the previous counted tap in milliseconds; starting at 0 makes the first tap's
         * gap exceed the window, so the count starts fresh.
         */
        private long last = 0;
        private int compteur = 0;
        private Activity activity;

        public AccessMaintenance(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (compteur >= 10) return;
            long current = System.currentTimeMillis();
            // A gap over 1000 ms between taps restarts the sequence. For example, taps at 0, 400
            // and 900 ms make the count 3; a tap at 2100 ms resets it to 0 and counts 1.
            if (current - last > 1000) {
                compteur = 0;
            }
            compteur++;
            last = current;
            if (compteur == 10) {
                // Reset before opening, so a later series of ten quick taps opens the menu again.
                compteur = 0;
                // Debug and staging builds skip the prompt; all other builds must enter the code.
                if (!DebugHolder.isDebugOrStaging() && !DebugHolder.isDebugOrStagingTest()) {
                    InputPopupNice.show(activity, "").setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                        @Override
                        public void onValidated(String s) {
                            // The expected code is the current day, month and year from DateUtils
                            // joined as plain decimal strings, with no padding or separator. The
                            // input must match exactly; any other entry closes silently without
                            // opening the menu.
                            String code = String.valueOf(DateUtils.getCurrentDayOfMonth()) + String.valueOf(DateUtils.getCurrentMonth()) + String.valueOf(DateUtils.getCurrentYear());
                            if (s.equals(code)) {
                                TestMenuActivity.open(activity);
                            }
                        }
                    });
                } else {
                    TestMenuActivity.open(activity);
                }
            }
        }
    }
}
