/*
 * Builds and fills a row for one printer. The constructor inflates the given layout and finds its
 * views. bind shows the model's details, sets the star from the printer found by UUID, and wires
 * the star and the bin to LMBPrinterUtils and to the adapter's listener. Subclasses only choose
 * the layout.
 */
package fr.zalritia.commons.activities.configurationsNew.holders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

/**
 * Row of a registered printer: name, model and connection; the star makes it the favourite, the
 * bin removes it.
 */
public abstract class ConfigPrinterHolder {

    protected final Activity activity;
    protected final View view;
    protected final TextView txtName;
    protected final TextView txtDetails;
    protected final ImageView imgFavori;
    protected final View btnDelete;

    public ConfigPrinterHolder(Activity activity, ViewGroup parent, int layoutId) {
        this.activity = activity;
        // Inflated without being attached; the caller adds getView to the parent.
        this.view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        txtName = view.findViewById(R.id.config_printer_name);
        txtDetails = view.findViewById(R.id.config_printer_details);
        imgFavori = view.findViewById(R.id.config_printer_favori);
        btnDelete = view.findViewById(R.id.config_printer_delete);
    }

    public View getView() {
        return view;
    }

    public void bind(PrinterModel model, final PrinterAdapter.dataSetChangedListener listener) {
        // Null when no printer is registered under this UUID: the star then shows empty and does
        // nothing, and the bin is hidden.
        final LMBAbstractPrinter printer = LMBPrinterUtils.get(model.getUUID());
        txtName.setText(model.getName());
        // For example, model "M1", connection "BT" and address "A1" show "M1 - BT A1".
        txtDetails.setText(model.getModel() + " - " + model.getConnexionType() + " " + model.getAdresse());
        boolean favori = printer != null && printer.isFavori();
        imgFavori.setImageResource(favori ? R.drawable.ic_star_full : R.drawable.ic_star_empty);
        imgFavori.setOnClickListener(v -> {
            if (printer != null) {
                LMBPrinterUtils.setFavori(printer);
                // The listener is told after the favourite changes, so the list can redraw every
                // star.
                listener.notifyDataSetChanged(printer);
            }
        });
        // GONE rather than INVISIBLE frees the space on rows of printers that cannot be deleted.
        btnDelete.setVisibility(printer != null && printer.isDeletable() ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(v -> {
            LMBPrinterUtils.delete(printer);
            // The removal is reported by the model's name, after the delete call.
            listener.onPrinterRemoved(model.getName());
        });
    }
}
