/*
 * Base for popups whose content is a view built by the subclass, with a holder chosen once by
 * device type in the constructor. popInPopup asks the subclass for its view, gives it a callback
 * that dismisses the dialog, and shows it in a dialog that only that callback can close.
 */
package fr.zalritia.commons.popup.popupView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zalritia.core.CommonsCore;

/**
 * A popup whose content is a view built by the subclass, with a holder giving the tablet or phone
 * layout and ids.
 */
public abstract class PopupView<H extends PopupViewHolder> {

    protected H holder;

    protected PopupView() {
        // Runs from the base constructor, before the subclass's own fields are initialised, so
        // getTabletHolder and getPhoneHolder must not rely on them.
        holder = CommonsCore.isTabMode() ? getTabletHolder() : getPhoneHolder();
    }

    protected abstract H getTabletHolder();

    protected abstract H getPhoneHolder();

    /**
     * The content; dismissListener closes the popup.
     */
    public abstract View getView(Context context, ViewGroup parent, Runnable dismissListener);

    /**
     * Shows the popup over the activity, as a dialog that only its own buttons close.
     */
    public static void popInPopup(Activity activity, PopupView popupView) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        FrameLayout parent = new FrameLayout(activity);
        // The parent is a FrameLayout that is never attached. It is there only so getView can
        // inflate with layout parameters.
        View content = popupView.getView(activity, parent, () -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.setView(content, 0, 0, 0, 0);
        // Back and outside touches are ignored, so the content must call dismissListener to close
        // the popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
