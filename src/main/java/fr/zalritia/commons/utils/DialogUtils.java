/*
 * Wraps a view the caller built in one of two dialogs. The first is a plain Dialog, titleless with
 * a transparent window so the view draws its own frame. The second is an AlertDialog without
 * padding. createAndShow shows its dialog at once, while createAlert returns the alert unshown and
 * createAlertAndShow shows it.
 */
package fr.zalritia.commons.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Dialogs showing a view the screen built.
 */
public class DialogUtils {

    public static Dialog createAndShow(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside) {
        // Style 0 means the platform's default dialog theme.
        return createAndShow(context, view, cancelable, canceledOnTouchOutside, 0);
    }

    /**
     * With a dialog style (0 for the default one).
     */
    public static Dialog createAndShow(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside, int style) {
        Dialog dialog = style != 0 ? new Dialog(context, style) : new Dialog(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // The window background is replaced so only the view's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static AlertDialog createAlert(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The four zeros remove the alert's spacing around the view.
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return alertDialog;
    }

    public static AlertDialog createAlertAndShow(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog alertDialog = createAlert(context, view, cancelable, canceledOnTouchOutside);
        alertDialog.show();
        return alertDialog;
    }
}
