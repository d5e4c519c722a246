/*
 * Screen that links the till to a back-office from an address and a synchronisation code. open()
 * passes the code, device type and configured flag as extras, which onCreate reads. The validate
 * button checks both fields, then runs the first task from getSynchronizeDataTask; once it gives
 * the profile and its data, onSynchronized starts the download task from
 * createSynchronisationTask. Progress, success and error come back through the listener methods,
 * which switch to the UI thread; success opens the seller login and closes this screen, and an
 * error re-enables the button so the user can try again.
 */
package fr.zalritia.commons.activities.synchronisation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.connecteurs.esb2.config.LMBSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.connecteurs.esb2.config.SynchronizeRCDatasTask;
import fr.zalritia.core.profile.RoverCashProfile;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Linking the till to the back-office: the user gives the back-office address and the
 * synchronisation code; the back-office answers the profile's data, which is then downloaded into
 * a new profile, and the seller login opens.
 */
public class SynchronisationView {

    public static final String EXTRA_MDP = "synchro_mdp";
    public static final String EXTRA_DEVICE_TYPE = "synchro_device_type";
    public static final String EXTRA_IS_CONFIGURED = "synchro_is_configured";

    /**
     * The code is shown in the code field, and the type and flag are kept for the subclass.
     */
    public static void open(Activity activity, String mdp, String deviceType, boolean isConfigured) {
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getSynchroActivity());
        intent.putExtra(EXTRA_MDP, mdp);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
        intent.putExtra(EXTRA_IS_CONFIGURED, isConfigured);
        activity.startActivity(intent);
    }

    /**
     * The screen itself; the flavour gives its application code, its tasks and its images.
     */
    public abstract static class LMBSynchronisationView implements SynchronizeRCDatasTask.OnSynchronizeToLMB, LMBSynchronisationTask.SynchronisationListener {

        protected final Activity activity;
        protected String url;
        protected String code;
        protected String deviceType;
        protected boolean isConfigured;
        private EditText edtUrl;
        private EditText edtCode;
        private Button btnValider;
        private ProgressBar progressBar;
        private TextView txtEtape;

        public LMBSynchronisationView(Activity activity) {
            this.activity = activity;
        }

        protected abstract NewAppData.CODE_APPLICATION getCodeApplication();

        protected abstract LMBSynchronisationTask createSynchronisationTask(RoverCashProfile roverCashProfile, JSONObject datas, LMBSynchronisationTask.SynchronisationListener listener);

        protected abstract SynchronizeRCDatasTask getSynchronizeDataTask(SynchronizeRCDatasTask.OnSynchronizeToLMB onSynchronizeToLMB);

        protected abstract int getBackgroundID();

        protected abstract int getLogoResID();

        protected abstract int getResLayoutPopup();

        /**
         * Must run before any other method, as it binds every view field the others use.
         */
        public void onCreate() {
            activity.setContentView(R.layout.synchronisation_view);
            // Background and logo come from the subclass, so one layout serves every flavour.
            activity.findViewById(R.id.synchro_root).setBackgroundResource(getBackgroundID());
            ((ImageView) activity.findViewById(R.id.synchro_logo)).setImageResource(getLogoResID());
            edtUrl = activity.findViewById(R.id.synchro_edt_url);
            edtCode = activity.findViewById(R.id.synchro_edt_code);
            btnValider = activity.findViewById(R.id.synchro_btn_valider);
            progressBar = activity.findViewById(R.id.synchro_progress);
            txtEtape = activity.findViewById(R.id.synchro_txt_etape);

            Intent intent = activity.getIntent();
            code = intent.getStringExtra(EXTRA_MDP);
            deviceType = intent.getStringExtra(EXTRA_DEVICE_TYPE);
            // False when the extra is absent.
            isConfigured = intent.getBooleanExtra(EXTRA_IS_CONFIGURED, false);
            edtCode.setText(code);
            activity.findViewById(R.id.synchro_btn_retour).setOnClickListener(v -> activity.finish());
            btnValider.setOnClickListener(v -> startSynchronisation());
        }

        /**
         * Both fields are checked before returning, so the user sees both errors at once.
         */
        private void startSynchronisation() {
            url = edtUrl.getText().toString().trim();
            code = edtCode.getText().toString().trim();
            boolean valid = true;
            if (StringUtils.isBlank(url)) {
                edtUrl.setError(CommonsCore.getResourceString(activity, R.string.champ_obligatoire));
                valid = false;
            }
            if (StringUtils.isBlank(code)) {
                edtCode.setError(CommonsCore.getResourceString(activity, R.string.champ_obligatoire));
                valid = false;
            }
            if (!valid) {
                return;
            }
            KeyboardUtils.hideKeyboard(activity, edtCode);
            showProgress(CommonsCore.getResourceString(activity, R.string.synchro_connexion));
            // This view is the callback for the first task, which leads to onStarting and
            // onSynchronized.
            getSynchronizeDataTask(this).execute();
        }

        private void showProgress(String etape) {
            // Disabling the button keeps a second tap from starting another task while one runs.
            btnValider.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            txtEtape.setVisibility(View.VISIBLE);
            txtEtape.setText(etape);
        }

        private void hideProgress() {
            btnValider.setEnabled(true);
            // The step text stays visible; only onError hides it.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStarting() {
            activity.runOnUiThread(() -> showProgress(CommonsCore.getResourceString(activity, R.string.synchro_en_cours)));
        }

        @Override
        public void onSynchronized(RoverCashProfile profile, JSONObject datas) {
            // The second task also reports to this view, through onProgress, onSuccess and
            // onError.
            activity.runOnUiThread(() -> createSynchronisationTask(profile, datas, this).execute());
        }

        @Override
        public void onProgress(int percent, String etape) {
            activity.runOnUiThread(() -> {
                // From the first percentage on, the bar shows real progress instead of spinning.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                txtEtape.setText(etape);
            });
        }

        @Override
        public void onSuccess() {
            activity.runOnUiThread(() -> {
                hideProgress();
                LoginActivity.open(activity);
                // Finishing removes this screen once the login is open.
                activity.finish();
            });
        }

        @Override
        public void onError(String message) {
            activity.runOnUiThread(() -> {
                hideProgress();
                txtEtape.setVisibility(View.GONE);
                // The message comes from the task; the title is the fixed failure text.
                new MessagePopupNice(message, CommonsCore.getResourceString(activity, R.string.synchro_echec)).show(activity);
            });
        }
    }
}
