/*
 * Lists the cash drawers read from the database and marks the one held by TerminalCaisseHolder for
 * this till. The button opens the drawer chooser popup, and when a drawer is picked its callback
 * calls refreshDevices so the mark moves at once.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.holder.TerminalCaisseHolder;

import java.util.List;

/**
 * Cash drawers: the drawers of the shop, the one of this till marked; the button changes it.
 */
public class ConfigCashDrawerWindow extends ConfigDevicesWindow {

    public ConfigCashDrawerWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_tiroirs, windowManager, level);
        addButton(new WindowManagerButton(activity.getString(R.string.config_tiroir_choisir),
                v -> SwitchDevicePopup.TiroirsCaisse.build(activity).open(activity, device -> refreshDevices())));
    }

    @Override
    protected List<? extends DeviceWithStatut> getDevices() {
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBTiroirCaisse.class));
    }

    @Override
    protected DeviceWithStatut getFavori() {
        // If this returns null, refreshDevices leaves every line unmarked.
        return TerminalCaisseHolder.getInstance().getTiroirCaisse();
    }
}
