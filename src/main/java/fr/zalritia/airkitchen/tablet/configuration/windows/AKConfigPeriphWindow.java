/*
 * Supplies this app's peripheral configuration windows. The printer window is an anonymous
 * AKConfigDeviceWindow whose printer adapter builds each row with NewAkConfigPrinterHolder. As a
 * result, the list uses this app's row holder while the adapter logic stays shared. No cash-drawer
 * window is provided.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.tablet.configuration.adapter.NewAkConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPeriphWindow;
import fr.zalritia.core.printer.PrinterModel;

import java.util.List;

public class AKConfigPeriphWindow extends ConfigPeriphWindow {
    public AKConfigPeriphWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

    @Override
    public ConfigurationWindow getPrinterWindow(final Activity activity, ConfigurationWindowManager windowManager){
        // The anonymous subclass completes the abstract AKConfigDeviceWindow, and the nested
        // adapter captures the activity parameter to hand it to each holder.
        return new AKConfigDeviceWindow(activity, windowManager) {
            @Override
            protected PrinterAdapter createPrinterAdapter(LinearLayout linear, List<PrinterModel> printerModels, PrinterAdapter.dataSetChangedListener listener, boolean draggable){
                return  new PrinterAdapter(linear, printerModels, listener, draggable){
                    @Override
                    public ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup parent){
                        return new NewAkConfigPrinterHolder(activity, parent);
                    }
                };
            }
        };
    }
    @Override
    public ConfigurationWindow getCashDrawerConfigWindow(Activity activity, ConfigurationWindowManager windowManager){
        // Returns null instead of a window for the cash drawer.
        return null;
    }
}
