/*
 * Fills ConfigDevicesWindow with payment terminals: the list and the favourite come from
 * RCPaymentDevice.Utils, and an extra button opens the payment-device switch popup.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigDevicesWindow;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.device.RCPaymentDevice;

import java.util.List;

/**
 * Payment terminals: the registered ones, the favourite marked; the button chooses the favourite.
 */
public class TabletConfigTPEWindow extends ConfigDevicesWindow {

    public TabletConfigTPEWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_tpe, windowManager, level);
        // When the popup reports a chosen device, refreshDevices reloads the list so the new
        // favourite is marked. The device passed back is not used here.
        addButton(new WindowManagerButton(activity.getString(R.string.config_tpe_choisir),
                v -> SwitchDevicePopup.PaymentDevices.build().open(activity, device -> refreshDevices())));
    }

    @Override
    protected List<? extends DeviceWithStatut> getDevices() {
        // Read again on each call; nothing is cached in this class.
        return RCPaymentDevice.Utils.getPaymentDevices();
    }

    @Override
    protected DeviceWithStatut getFavori() {
        return RCPaymentDevice.Utils.getFavori();
    }
}
