/*
 * Adapts the shared printer configuration window by adding a print-preparation button and extra
 * detail rows for the favourite printer. initPrinterDefault first lets the base class build the
 * default-printer layout. It then inserts the rows from getAKPrinterLines into that layout's
 * details container, each followed by a separator. The listener re-runs initPrinterDefault
 * whenever the printer adapter reports a data change, so the extra rows are rebuilt along with the
 * layout.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.popup.PopUpPrintPreparation;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPrinterWindow;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplay;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplayText;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AKConfigDeviceWindow extends ConfigPrinterWindow {

    private static int indexSelectedZone = 0;
    /**
     * Handed to getAKPrinterLines. A data change on a printer rebuilds the default-printer rows,
     * while a removal triggers nothing here.
     */
    private final PrinterAdapter.dataSetChangedListener listener = new PrinterAdapter.dataSetChangedListener() {
        @Override
        public void notifyDataSetChanged(LMBAbstractPrinter printer) {
            initPrinterDefault();
        }

        @Override
        public void onPrinterRemoved(String name){

        }
    };

    public AKConfigDeviceWindow(final Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager, 1);
    }

    @Override
    protected void addButtons() {
        // The print-preparation button is added before super.addButtons() runs, so it is
        // registered ahead of the inherited buttons.
        View.OnClickListener onClickListenerPrintPreparation = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopUpPrintPreparation(activity).show();
            }
        };
        addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_print_preparation), onClickListenerPrintPreparation));
        super.addButtons();
    }

    @Override
    protected void initPrinterDefault() {
        super.initPrinterDefault();
        LMBAbstractPrinter printerDefault = LMBPrinterUtils.getFavoriPrinter();
        // With no favourite printer nothing is added, and the layout stays as the base class built
        // it.
        if (printerDefault != null) {
            List<LineDisplay> linesPrinter = getAKPrinterLines(printerDefault, activity, listener, true);
            ViewGroup containerDetails = layoutDefault.findViewById(R.id.container_details);
            // Rows go in only when the container already holds more than two children. Each insert
            // targets index childCount-3, which keeps the last three children at the bottom. With
            // 5 children, the first row goes to index 2 and the count becomes 6, so its separator
            // goes to index 3, keeping rows and separators in order.
            if(containerDetails.getChildCount() > 2){
                for(int i=0; i<linesPrinter.size(); i++){
                    LineDisplay lineDisplay = linesPrinter.get(i);
                    containerDetails.addView(lineDisplay.generateView(activity), containerDetails.getChildCount()-3);
                    if(i < linesPrinter.size()){
                        containerDetails.addView(generateSeparator(), containerDetails.getChildCount()-3);
                    }
                }
            }

        }
    }

    /**
     * Returns one text row for the printer's addition setting when the printer is the favourite.
     * Otherwise it returns an empty list, and initPrinterDefault then inserts nothing.
     */
    public static List<LineDisplay> getAKPrinterLines(final LMBAbstractPrinter printerModel, final Activity activity, final PrinterAdapter.dataSetChangedListener listener, boolean details) {
        List<LineDisplay> lines = new ArrayList<>();

        if (printerModel.isFavori()) {
            lines.add(new LineDisplayText(CommonsCore.getResourceString(activity, R.string.config_printer_addition), ""));
        }

        return lines;
    }

    /**
     * Builds a full-width divider 1dp high, inset 10dp at start and end and tinted gris_clair.
     */
    private View generateSeparator(){
        View separator = new View(activity);
        LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDpToPixelInt(1, activity));
        paramsSeparator.setMarginStart(DisplayUtils.convertDpToPixelInt(10, activity));
        paramsSeparator.setMarginEnd(DisplayUtils.convertDpToPixelInt(10, activity));
        separator.setLayoutParams(paramsSeparator);
        separator.setBackgroundColor(ContextCompat.getColor(activity, R.color.gris_clair));
        return separator;
    }
}
