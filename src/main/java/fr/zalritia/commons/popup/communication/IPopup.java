package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A popup built by its subclass as an AlertDialog; show builds and opens it, dismiss closes it.
 */
public abstract class IPopup {

    protected Context context;
    protected AlertDialog alertDialog;

    public abstract AlertDialog createAlertDialog(Context context);

    public void show(Context context) {
        this.context = context;
        alertDialog = createAlertDialog(context);
        alertDialog.show();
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
