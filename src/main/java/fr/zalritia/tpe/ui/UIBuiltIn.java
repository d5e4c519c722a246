/*
 * Default Android front end for a terminal operation. A single progress box shows status messages,
 * while questions, choices and input forms open dialogs whose buttons answer through
 * PaymentDevice.Result. The box is built lazily on the first message and reused until onEnd
 * dismisses and forgets it, so the next operation builds a fresh one with the current cancel
 * settings. setOnStop must therefore be called before the first message. Error results end with an
 * alert unless that alert is turned off.
 */
package fr.zalritia.tpe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationResult;

/** Interface utilisateur par défaut d'une opération terminal : boîte d'attente et dialogues Android. */
public class UIBuiltIn implements TpeHandler.UITpeListener {

    private final Activity activity;
    private final String title;
    private ProgressDialog progress;
    /**
     * When true, which is the default, onEnd shows ERROR results in an OK alert; false suppresses
     * that alert.
     */
    private boolean displayErrorWithValidation = true;
    private boolean cancelable;
    private Runnable onStop;

    public UIBuiltIn(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setDisplayErrorWithValidation(boolean displayErrorWithValidation) {
        this.displayErrorWithValidation = displayErrorWithValidation;
    }

    /** For a terminal that can stop its wait: the wait box offers "Annuler" (and Back), which runs onStop. */
    public void setOnStop(Runnable onStop) {
        this.onStop = onStop;
        this.cancelable = true;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onMessage(String message) {
        // Messages that arrive while the activity is finishing are dropped, and no box is created.
        if (activity.isFinishing()) return;
        // Cancel settings are read only when the box is built. A later setOnStop does not add the
        // button to a box that already exists, although setCancelable still updates it.
        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setTitle(title);
            progress.setCancelable(cancelable);
            if (onStop != null) {
                // Back (when cancelable) and the "Annuler" button both go through cancel, so
                // onStop runs through this one listener.
                progress.setOnCancelListener(d -> onStop.run());
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(fr.zalritia.tpe.R.string.cancel), (d, w) -> d.cancel());
            }
        }
        progress.setMessage(message);
        progress.show();
    }

    @Override
    public void onQuestion(String message, String yes, String no, final PaymentDevice.Result<Boolean> result) {
        // The dialog is not cancelable, so the caller always gets its answer from a button. With a
        // null "no" label, yes is the only choice. A null message is shown as empty text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setCancelable(false)
                .setPositiveButton(yes, (d, w) -> result.run(true));
        if (no != null) {
            builder.setNegativeButton(no, (d, w) -> result.run(false));
        }
        builder.show();
    }

    @Override
    public void onChoice(List<String> items, boolean cancelable, final PaymentDevice.Result<Integer> result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setItems(items.toArray(new String[0]), (d, which) -> result.run(which));
        // Only a cancelable list reports a dismissal; otherwise the user must pick an item, and
        // its index goes to result.
        if (cancelable) {
            builder.setOnCancelListener(d -> result.cancel());
        }
        builder.show();
    }

    @Override
    public void onInput(String caption, String[] labels, String[] values, Integer[] types, final PaymentDevice.Result<String[]> result) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (caption != null && !caption.isEmpty()) {
            TextView tv = new TextView(activity);
            tv.setText(Html.fromHtml(caption));
            layout.addView(tv);
        }
        // One field per label. values and types are optional and may be shorter than labels: with
        // 3 labels and 1 value, only the first field is prefilled, and fields without a type keep
        // the default input type.
        final EditText[] fields = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(labels[i]);
            if (values != null && i < values.length) fields[i].setText(values[i]);
            if (types != null && i < types.length) fields[i].setInputType(types[i]);
            layout.addView(fields[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setCancelable(cancelable)
                .setOnCancelListener(d -> result.cancel())
                .setNegativeButton(android.R.string.cancel, (d, w) -> result.cancel())
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String[] out = new String[fields.length];
                    for (int i = 0; i < fields.length; i++) out[i] = fields[i].getText().toString();
                    result.run(out);
                })
                .show();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (progress != null) progress.setCancelable(cancelable);
    }

    @Override
    public void onEnd(OperationResult result) {
        // The box is forgotten even if it is not showing, so the next operation's first message
        // rebuilds it.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
        // Only ERROR raises an alert; SUCCESS and CANCEL end silently.
        if (result.type == OperationResult.Type.ERROR && displayErrorWithValidation && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(result.errorLabel)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
