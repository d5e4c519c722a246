/*
 * Shows a print-failure dialog from the popup_nice layout with a retry button and a printer
 * choice. The choice lists paired printers and starts on the favourite printer when that one is
 * among them. Retry dismisses the dialog and passes the selected printer, or null when none are
 * paired, to the RetryListener. Both retry and the cross dismiss the dialog, so the dismiss
 * listener fires either way.
 */
package fr.zalritia.commons.popup.print;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.List;

/**
 * A print failed: the user retries, on the favourite printer or another paired one.
 */
public class EchecImpressionPopup {

    public interface RetryListener {
        void onRetry(LMBAbstractPrinter printer);
    }

    private final RetryListener retryListener;
    /**
     * Called on every dismissal, whether after retry or after the cross.
     */
    private final DialogInterface.OnDismissListener onDismissListener;

    public EchecImpressionPopup(RetryListener retryListener, DialogInterface.OnDismissListener onDismissListener) {
        this.retryListener = retryListener;
        this.onDismissListener = onDismissListener;
    }

    public void show(Context context) {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(R.string.echec_impression);
        ((TextView) mainView.findViewById(R.id.popup_msg)).setText(R.string.echec_impression_message);

        // Read once when show is called; printers paired later appear only in the next popup.
        final List<LMBAbstractPrinter> printers = LMBPrinterUtils.getPairedPrinterDevices();
        final Spinner spinner = new Spinner(context);
        LMBAdvancedSpinnerAdapter<LMBAbstractPrinter> adapter = new LMBAdvancedSpinnerAdapter<>(printers);
        spinner.setAdapter(adapter);
        // indexOf gives -1 when the favourite is not in the list, and the spinner then stays on
        // its first item.
        int favori = printers.indexOf(LMBPrinterUtils.getFavoriPrinter());
        if (favori >= 0) {
            spinner.setSelection(favori);
        }
        // With one printer the spinner is hidden but still selected, so retry uses that printer.
        spinner.setVisibility(printers.size() > 1 ? View.VISIBLE : View.GONE);
        ((LinearLayout) mainView.findViewById(R.id.additional_content)).addView(spinner);

        Button retry = mainView.findViewById(R.id.button);
        retry.setText(R.string.reessayer);
        retry.setOnClickListener(v -> {
            alertDialog.dismiss();
            // The dialog is dismissed before onRetry, so the dismiss listener runs before the
            // retry starts.
            retryListener.onRetry(printers.isEmpty() ? null : (LMBAbstractPrinter) spinner.getSelectedItem());
        });
        // The cross closes without calling retryListener.
        mainView.findViewById(R.id.cross).setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.setOnDismissListener(onDismissListener);
        alertDialog.show();
    }
}
