/*
 * Builds a dialog from popup_nice with one row per MultiPrintingLine. Each row starts printing as
 * soon as it is added. The print callback reports through runOnUi, turning the row's state green
 * on success or red with the failure message and a retry button. Retry calls print again for that
 * row only, which resets its state. The close button and the cross both dismiss the dialog and
 * call the optional close listener.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.List;

/**
 * Sends several tickets (one per printer or preparation zone) and shows each one's state: in
 * progress, printed, or failed with a retry.
 */
public class MultiPrintingPopup {

    /**
     * Notified when the user closes the dialog with either button, not when printing ends.
     */
    public interface CloseListener {
        void onClose();
    }

    private final Context context;
    private final List<MultiPrintingLine> lines;
    private final CloseListener closeListener;
    /**
     * Set by show; close checks it for null so that it does nothing harmful before show.
     */
    private AlertDialog alertDialog;

    public MultiPrintingPopup(Context context, List<MultiPrintingLine> lines) {
        // No close listener; closing only dismisses the dialog.
        this(context, lines, null);
    }

    public MultiPrintingPopup(Context context, List<MultiPrintingLine> lines, CloseListener closeListener) {
        this.context = context;
        this.lines = lines;
        this.closeListener = closeListener;
    }

    public void show() {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(R.string.impression_en_cours);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        LinearLayout container = mainView.findViewById(R.id.additional_content);
        // Printing of each line starts as its row is added, before the dialog is shown, so all
        // printers are called one after another from this loop.
        for (MultiPrintingLine line : lines) {
            View lineView = LayoutInflater.from(context).inflate(R.layout.multi_printing_line, container, false);
            ((TextView) lineView.findViewById(R.id.multi_printing_lib)).setText(line.lib);
            container.addView(lineView);
            print(line, lineView);
        }
        Button close = mainView.findViewById(R.id.button);
        close.setText(R.string.fermer);
        close.setOnClickListener(v -> close());
        mainView.findViewById(R.id.cross).setOnClickListener(v -> close());
        // Back is ignored, so the close button and the cross are the only ways out, and both go
        // through close.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Also used by retry: it resets the row to in progress, black, with retry hidden, before
     * sending again.
     */
    private void print(final MultiPrintingLine line, final View lineView) {
        final TextView state = lineView.findViewById(R.id.multi_printing_state);
        final View retry = lineView.findViewById(R.id.multi_printing_retry);
        state.setText(R.string.impression_en_cours);
        state.setTextColor(ContextCompat.getColor(context, R.color.noir));
        retry.setVisibility(View.GONE);
        // The callback may come from another thread, so its changes to the views go through
        // runOnUi.
        RCSinglePrinterManager.Print(line.printer, line.wrapper, new LMBPrintingCallback() {
            @Override
            public void onDone() {
                runOnUi(() -> {
                    state.setText(R.string.impression_ok);
                    state.setTextColor(ContextCompat.getColor(context, R.color.green_ok));
                });
            }

            @Override
            public void onFailed(String message) {
                runOnUi(() -> {
                    state.setText(message);
                    state.setTextColor(ContextCompat.getColor(context, R.color.red_dark));
                    retry.setVisibility(View.VISIBLE);
                    // Each failure sets a new click listener, so one retry click starts one new
                    // print for that row.
                    retry.setOnClickListener(v -> print(line, lineView));
                });
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        // Without an Activity context, the runnable runs at once on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void close() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Called even when the dialog was already dismissed.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
