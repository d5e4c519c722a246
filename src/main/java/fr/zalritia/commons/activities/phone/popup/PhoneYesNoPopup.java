/*
 * Asks a yes/no question in a dialog that back presses and outside touches cannot close. The
 * answer is reported through OnPopupValidatedListener and the optional cross through
 * OnPopupCancelledListener. Both listeners default to no-op instances, and setCancelable must be
 * called before show() to hide the cross.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

public class PhoneYesNoPopup {

    private String message;
    private Context context;
    private boolean isCancelable;

    public PhoneYesNoPopup(Context ctx, String message) {
        this.context = ctx;
        this.message = message;
        this.setCancelable(true);
    }

    public void setOnCloseListener(OnPopupCancelledListener on) {
        onPopupCancelled = on;
    }

    /**
     * The no-op default lets show() work with no listener set. Replacing it after show() still
     * takes effect, since the click handlers read this field at click time.
     */
    private OnPopupCancelledListener onPopupCancelled = new OnPopupCancelledListener() {
        @Override
        public void onPopupCancelled() {
        }
    };

    public interface OnPopupCancelledListener {
        void onPopupCancelled();
    }

    public void setOnValidateListener(OnPopupValidatedListener on) {
        onPopupValidated = on;
    }

    public interface OnPopupValidatedListener {
        void onPopupValidated(boolean isYes);
    }

    /**
     * Same default as the cancel listener: if no listener is set, yes and no simply close the
     * dialog.
     */
    private OnPopupValidatedListener onPopupValidated = new OnPopupValidatedListener() {
        @Override
        public void onPopupValidated(boolean isYes) {
        }
    };

    public void show() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        LinearLayout alertLayout = (LinearLayout) inflater.inflate(R.layout.p_yes_no_popup, null, false);
        // A new layout and dialog are built on every show(), so each call opens a separate dialog
        // with its own buttons.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(alertLayout, 0, 0, 0, 0);
        TextView cb = alertLayout.findViewById(R.id.p_popup_title);
        TextView no = alertLayout.findViewById(R.id.p_popup_no);
        TextView yes = alertLayout.findViewById(R.id.p_popup_yes);
        View cross = alertLayout.findViewById(R.id.p_popup_cross);
        cb.setText(message);
        // The cross is read only in show(), so changing cancelability later has no effect on a
        // dialog already shown. The cross calls the cancel listener and closes the dialog without
        // calling the validate listener.
        if (isCancelable) {
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPopupCancelled.onPopupCancelled();
                    alertDialog.dismiss();
                }
            });
        } else {
            cross.setVisibility(View.GONE);
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each answer calls the listener before dismissing, so the listener runs while the
                // dialog is still showing.
                onPopupValidated.onPopupValidated(false);
                alertDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupValidated.onPopupValidated(true);
                alertDialog.dismiss();
            }
        });

        // Back presses and outside touches are disabled, so the dialog closes only through yes, no
        // or the visible cross.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

}
