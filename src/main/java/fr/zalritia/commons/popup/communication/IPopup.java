/*
 * Base for popups whose subclass builds the AlertDialog in createAlertDialog. show stores the
 * context, builds a fresh dialog on every call and opens it. The listener fields are only stored
 * here, for the subclass's dialog to use. Before the first show, dismiss does nothing and
 * isShowing returns false.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A popup built by its subclass as an AlertDialog; show builds and opens it, dismiss closes it.
 */
public abstract class IPopup {

    protected Context context;
    /**
     * Null until show, and replaced by a new dialog on each show.
     */
    protected AlertDialog alertDialog;
    protected Runnable onCloseListener;
    protected Runnable onValidateListener;
    protected DialogInterface.OnDismissListener dismissListener;

    public abstract AlertDialog createAlertDialog(Context context);

    public void show(Context context) {
        this.context = context;
        alertDialog = createAlertDialog(context);
        alertDialog.show();
    }

    /**
     * Told when the user closes the popup with its cross.
     */
    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Run when the user validates the popup (its button).
     */
    public void setOnValidateListener(Runnable onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }
}
