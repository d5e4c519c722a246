/*
 * Builds a confirmation dialog from the popup_nice layout, with a title, a message, a yes button,
 * a no button and an optional third button. The setters only store texts and flags, so they must
 * be called before show, except setOtherButtonText, which also refreshes the third button on a
 * dialog already built. Every button first closes the dialog and then calls the listener. Yes and
 * no go through onPopupValidated, and the third button goes through onClickOther. Closing with the
 * cross calls nothing on the listener.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

/**
 * A question with a yes and a no button (and an optional third one); the listener gets the
 * answer.
 */
public class YesNoPopupNice {

    /**
     * Base callback: isOk is true for the yes button and false for the no button. The
     * sub-interfaces below only route this call to their own method name.
     */
    public interface OnPopupValidatedListener {
        void onPopupValidated(boolean isOk);

        default void onClickOther() {
        }
    }

    /**
     * Lets a caller implement onValidated alone; the default onPopupValidated forwards the yes/no
     * answer to it.
     */
    public interface OnYesNoPopupValidatedListener extends OnPopupValidatedListener {
        void onValidated(boolean isOui);

        @Override
        default void onPopupValidated(boolean isOk) {
            onValidated(isOk);
        }
    }

    /**
     * Same routing as OnYesNoPopupValidatedListener, under the method name onValidate.
     */
    public interface validateListener extends OnPopupValidatedListener {
        void onValidate(boolean answer);

        @Override
        default void onPopupValidated(boolean isOk) {
            onValidate(isOk);
        }
    }

    private final String message;
    private final String title;
    private String yesText;
    private String noText;
    private String otherText;
    /**
     * Only decides whether the cross is shown. The dialog itself is made non-cancelable in show
     * whatever this value is.
     */
    private boolean cancellable = true;
    /**
     * May stay null; every click then just closes the dialog.
     */
    private OnPopupValidatedListener onValidateListener;
    /**
     * Null until show runs; setOtherButtonText uses this to tell whether the layout already
     * exists.
     */
    protected LinearLayout mainView;
    protected LinearLayout additionalContent;
    protected AlertDialog alertDialog;

    /**
     * An empty title makes show fall back to the confirmation string, because isNotBlank fails on
     * it.
     */
    public YesNoPopupNice(String message) {
        this(message, "");
    }

    public YesNoPopupNice(String message, String title) {
        this.message = message;
        this.title = title;
    }

    /**
     * Builds and shows at once, so custom button texts and the listener can only be set after the
     * dialog is already on screen.
     */
    public static YesNoPopupNice open(Activity activity, String message, String title) {
        YesNoPopupNice popup = new YesNoPopupNice(message, title);
        popup.show(activity);
        return popup;
    }

    public void setOnValidateListener(OnPopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void setYesButtonText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoButtonText(String noText) {
        this.noText = noText;
    }

    /**
     * A third button, it tells the listener onClickOther; may be set while the popup shows.
     */
    public void setOtherButtonText(String otherText) {
        this.otherText = otherText;
        // Before show, the text is only stored and applied when show calls initOther.
        if (mainView != null) {
            initOther();
        }
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void show(Context context) {
        // Each call inflates a new layout and a new dialog. Calling show twice replaces mainView
        // and alertDialog, and close then reaches only the latest dialog.
        mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);

        TextView titleView = mainView.findViewById(R.id.popup_title);
        TextView text = mainView.findViewById(R.id.popup_msg);
        View cross = mainView.findViewById(R.id.cross);
        Button yes = mainView.findViewById(R.id.button);
        Button no = mainView.findViewById(R.id.button_no);
        additionalContent = mainView.findViewById(R.id.additional_content);

        // Blank or null texts fall back to resource strings, for example a title of "  " shows the
        // confirmation string.
        titleView.setText(StringUtils.isNotBlank(title) ? title : CommonsCore.getResourceString(context, R.string.confirmation));
        text.setText(message);
        yes.setText(StringUtils.isNotBlank(yesText) ? yesText : CommonsCore.getResourceString(context, R.string.yes));
        no.setVisibility(View.VISIBLE);
        no.setText(StringUtils.isNotBlank(noText) ? noText : CommonsCore.getResourceString(context, R.string.no));
        yes.setOnClickListener(v -> answer(true));
        no.setOnClickListener(v -> answer(false));
        // Without the cross and with the dialog non-cancelable, a non-cancellable popup closes
        // only through its buttons.
        if (cancellable) {
            cross.setOnClickListener(v -> close());
        } else {
            cross.setVisibility(View.GONE);
        }
        // Hides the third button when otherText is blank, so it shows only when a text was set.
        initOther();

        // Back presses and touches outside are ignored, so close is reached only through the
        // buttons and the cross.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Safe to call again: it resets visibility, text and click listener each time from the current
     * otherText.
     */
    private void initOther() {
        Button other = mainView.findViewById(R.id.button_other);
        if (StringUtils.isBlank(otherText)) {
            other.setVisibility(View.GONE);
            return;
        }
        other.setVisibility(View.VISIBLE);
        other.setText(otherText);
        other.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener may open another
            // popup.
            close();
            if (onValidateListener != null) {
                onValidateListener.onClickOther();
            }
        });
    }

    private void answer(boolean yes) {
        // Closing first means a listener that throws still leaves the dialog dismissed.
        close();
        if (onValidateListener != null) {
            onValidateListener.onPopupValidated(yes);
        }
    }

    public void close() {
        // Does nothing before show or after the dialog is already gone, so calling it twice is
        // harmless.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
