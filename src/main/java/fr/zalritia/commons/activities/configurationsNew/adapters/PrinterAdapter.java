/*
 * Rebuilds a LinearLayout from the printer list. notifyDataSetChanged clears the layout, asks the
 * subclass for a holder per printer, binds the printer and the shared listener, then adds the
 * holder's view. setPrinters only swaps the list, so the layout changes only at the next
 * notifyDataSetChanged.
 */
package fr.zalritia.commons.activities.configurationsNew.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import java.util.List;

/**
 * Fills a vertical layout with one row (holder) per registered printer.
 */
public abstract class PrinterAdapter {

    public interface dataSetChangedListener {
        void notifyDataSetChanged(LMBAbstractPrinter printer);

        void onPrinterRemoved(String name);
    }

    protected final LinearLayout layout;
    protected List<PrinterModel> printers;
    protected final dataSetChangedListener listener;
    protected final boolean onTabEnvironnement;

    public PrinterAdapter(LinearLayout layout, List<PrinterModel> printers, dataSetChangedListener listener, boolean onTabEnvironnement) {
        this.layout = layout;
        this.printers = printers;
        this.listener = listener;
        this.onTabEnvironnement = onTabEnvironnement;
    }

    public abstract ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup parent);

    public void setPrinters(List<PrinterModel> printers) {
        this.printers = printers;
    }

    public void notifyDataSetChanged() {
        // All rows are dropped and remade, so holders are not reused across refreshes; an empty
        // list leaves the layout empty.
        layout.removeAllViews();
        // The inflater comes from the layout's context, so holders inflate with that context.
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (PrinterModel printer : printers) {
            ConfigPrinterHolder holder = initHolder(inflater, layout);
            holder.bind(printer, listener);
            layout.addView(holder.getView());
        }
    }
}
