/*
 * Synchronisation screen that needs no logged-in seller, because vendeurHasToBeLogged returns
 * false. onCreate hands all work to a nested LMBSynchronisationView subclass. That subclass
 * supplies the app-specific pieces: the code application from AKUtils_Bridge, an
 * AKLMBSynchronisationTask for the synchronisation step, a SynchronizeAKDatasTask for data sync,
 * and the background, logo and popup layout resources.
 */
package fr.zalritia.airkitchen.tablet;

import android.app.Activity;
import android.os.Bundle;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKActivity;
import fr.zalritia.airkitchencore.AKUtils_Bridge;
import fr.zalritia.airkitchencore.config.AKLMBSynchronisationTask;
import fr.zalritia.airkitchencore.config.SynchronizeAKDatasTask;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;
import fr.zalritia.core.connecteurs.esb2.config.LMBSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.connecteurs.esb2.config.SynchronizeRCDatasTask;
import fr.zalritia.core.profile.RoverCashProfile;

import org.json.JSONObject;

public class SynchronizeApplicationActivity extends AKActivity {

    private static final String MIN_VERSION_AK = "8.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AKSynchronisationView synchronisationView = new AKSynchronisationView(this);
        // The view is not kept in a field; a new one is created and started on each onCreate,
        // including after recreation.
        synchronisationView.onCreate();
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        return false;
    }

    private static class AKSynchronisationView extends SynchronisationView.LMBSynchronisationView {

        public AKSynchronisationView(Activity activity) {
            super(activity);
        }

        @Override
        protected NewAppData.CODE_APPLICATION getCodeApplication() {
            return AKUtils_Bridge.getCodeApplication();
        }

        @Override
        protected LMBSynchronisationTask createSynchronisationTask(RoverCashProfile roverCashProfile, JSONObject datas, LMBSynchronisationTask.SynchronisationListener listener) {
            // Each call returns a new task bound to the view's activity, with the profile, JSON
            // data and listener passed through unchanged.
            return new AKLMBSynchronisationTask(activity, roverCashProfile, datas, listener);
        }

        @Override
        protected SynchronizeRCDatasTask getSynchronizeDataTask(SynchronizeRCDatasTask.OnSynchronizeToLMB onSynchronizeToLMB) {
            // NewAppData is built from the view's inherited url and code, with
            // CODE_APPLICATION.CODE_AK given directly instead of the value from
            // getCodeApplication.
            return new SynchronizeAKDatasTask(activity, new NewAppData(this.url, this.code, NewAppData.CODE_APPLICATION.CODE_AK), onSynchronizeToLMB);
        }

        @Override
        protected int getBackgroundID() {
            return R.drawable.rc_launch_screen;
        }

        @Override
        protected int getLogoResID() {
            return R.drawable.logo_loader;
        }

        @Override
        protected int getResLayoutPopup() {
            return R.layout.popup_synchro_ak;
        }
    }
}
