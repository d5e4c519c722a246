/*
 * Phone configuration screen that wraps the shared PhoneConfigurationActivity and feeds it a
 * PhoneConfigs menu, in which backups and badges are offered only on the master device. Access is
 * checked on every resume, not only at creation: a vendor without admin config rights has the
 * screen closed. phoneConfigurationActivity is created in getContentLayout and destroyed with this
 * activity.
 */
package fr.zalritia.airkitchen.activities.phone.configuration;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.phone.PhoneConfigurationActivity;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.holder.VendeurHolder;

public class AKPhoneConfigurationActivity extends AKPhoneActivity {
    private PhoneConfigurationActivity phoneConfigurationActivity;

    public AKPhoneConfigurationActivity() {
        super();
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.menu_conf);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the base resume work still happens before finish is
        // called.
        if(!VendeurHolder.getCurrentVendeur().canAdminConfig()) finish();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideHeaderImgRight();
        setHeaderOnBackArrow();
        hideTxtBack();
        hideFooter();
        phoneConfigurationActivity = new PhoneConfigurationActivity(this);

        // A new PhoneConfigs menu is built each time the content layout is built.
        return phoneConfigurationActivity.getContentLayout(inflater, container, new PhoneConfigs(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // phoneConfigurationActivity is assigned only in getContentLayout, so destroy assumes the
        // content was built.
        phoneConfigurationActivity.onDestroy();
    }

    @Override
    protected boolean manageArticleAndClients(){
        return false;
    }

    private class PhoneConfigs extends AKPhoneConfigurationMenuFragment {

        PhoneConfigs(Activity activity) {
            super(activity);
        }

        protected boolean displaySauvegardes() {
            // Backups need both the base rule and a master device; a non-master device never shows
            // them.
            return super.displaySauvegardes() && TabletDeviceHolder.getInstance().getDevice().isMaster();
        }

        protected boolean displayBadges() {
            // Badges ignore the base rule and depend only on the device being master.
            return TabletDeviceHolder.getInstance().getDevice().isMaster();
        }
    }
}
