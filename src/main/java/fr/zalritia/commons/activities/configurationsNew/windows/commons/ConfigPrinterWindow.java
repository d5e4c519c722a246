/*
 * Shows the favourite printer and the registered printers, and adds two buttons: one searches for
 * printers and registers the one chosen, the other starts the test print activity. getView
 * inflates the layout and asks the subclass for the PrinterAdapter that draws the list, handing it
 * a listener. The adapter calls back on changes and removals, and refreshPrinters then reloads the
 * printers from the database, refills the adapter and redraws the favourite. The search dialog
 * collects printers as they are found and saves the tapped one, making it favourite only if none
 * existed.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Printers: the favourite printer, the registered printers (favourite star, delete) and an "add a
 * printer" button that searches the devices and registers the chosen one; the first printer
 * registered becomes the favourite.
 */
public abstract class ConfigPrinterWindow extends ConfigurationWindow {

    protected View layout;
    protected View layoutDefault;
    private PrinterAdapter printerAdapter;

    /**
     * Created with the window and passed to the adapter, so every change made from a list line
     * comes back to refreshPrinters; a removal also shows a toast naming the removed printer.
     */
    private final PrinterAdapter.dataSetChangedListener dataSetChangedListener = new PrinterAdapter.dataSetChangedListener() {
        @Override
        public void notifyDataSetChanged(LMBAbstractPrinter printer) {
            refreshPrinters();
        }

        @Override
        public void onPrinterRemoved(String name) {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.config_printer_supprimee, name));
            refreshPrinters();
        }
    };

    public ConfigPrinterWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_imprimantes, windowManager, level);
        // addButtons can be overridden and runs from this constructor, before any subclass fields
        // are initialised, so an override must not rely on them.
        addButtons();
    }

    protected void addButtons() {
        addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_printer_ajouter), v -> searchPrinters()));
        addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_printer_test), v ->
                activity.startActivity(new android.content.Intent(activity, fr.zalritia.core.appBridge.ActivityBridge.getInstance().getTestImpressionActivity()))));
    }

    protected abstract PrinterAdapter createPrinterAdapter(LinearLayout layoutAvailable, List<PrinterModel> printers, PrinterAdapter.dataSetChangedListener dataSetChangedListener, boolean sync);

    @Override
    public View getView() {
        layout = inflater.inflate(R.layout.configuration_printers_window, null);
        layoutDefault = layout.findViewById(R.id.layout_default_printer);
        LinearLayout layoutAvailable = layout.findViewById(R.id.layout_available);
        // The adapter must exist before the first refreshPrinters, which uses it; the last
        // argument passes sync as true.
        printerAdapter = createPrinterAdapter(layoutAvailable, getPrinters(), dataSetChangedListener, true);
        refreshPrinters();
        return layout;
    }

    private List<PrinterModel> getPrinters() {
        return UIFront.getListOf(new LMBSimpleSelect<>(PrinterModel.class));
    }

    protected void refreshPrinters() {
        // Without a layout, getView has not run and printerAdapter may still be null, so the
        // refresh is skipped.
        if (layout == null) return;
        printerAdapter.setPrinters(getPrinters());
        printerAdapter.notifyDataSetChanged();
        initPrinterDefault();
    }

    /**
     * The favourite printer's name and model, or "no printer".
     */
    protected void initPrinterDefault() {
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        ((TextView) layoutDefault.findViewById(R.id.txt_default_printer)).setText(
                favori != null ? favori.getDisplayableName() : activity.getString(R.string.config_printer_aucune));
        // no_default_printer is shown only when there is no favourite, together with the none text
        // in txt_default_printer.
        layout.findViewById(R.id.no_default_printer).setVisibility(favori == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Searches the printers of every brand; each one found is offered, the one chosen is saved.
     */
    private void searchPrinters() {
        // trouvees and the adapter grow together on the UI thread, so the index which of a tapped
        // row points at the same printer in trouvees.
        final List<LMBAbstractPrinter> trouvees = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.config_printer_recherche)
                .setAdapter(adapter, (d, which) -> {
                    LMBAbstractPrinter printer = trouvees.get(which);
                    // Checked before saving so that the first printer registered becomes
                    // favourite: with no favourite set, the chosen printer is saved and then
                    // starred; with one set, the existing star stays.
                    boolean sansFavori = LMBPrinterUtils.getFavoriPrinter() == null;
                    LMBPrinterUtils.save(printer);
                    if (sansFavori) {
                        LMBPrinterUtils.setFavori(printer);
                    }
                    // The search is stopped both on a choice and on cancel, so it does not keep
                    // running once the dialog closes.
                    LMBPrinterUtils.stopSearchDevices();
                    refreshPrinters();
                })
                .setNegativeButton(R.string.annuler, (d, which) -> LMBPrinterUtils.stopSearchDevices())
                .create();
        // The dialog is shown before the search starts, so found printers can appear in it as they
        // arrive.
        dialog.show();
        LMBPrinterUtils.searchDevices(activity, new LMBPrinterUtils.DeviceSearchListener() {
            @Override
            public Object getParams() {
                return null;
            }

            @Override
            public void onDeviceFound(final LMBAbstractPrinter printer) {
                // Additions are posted to the UI thread, so trouvees and the adapter change
                // together and the adapter is touched only on that thread.
                activity.runOnUiThread(() -> {
                    trouvees.add(printer);
                    adapter.add(printer.getDisplayableName());
                });
            }
        });
    }
}
