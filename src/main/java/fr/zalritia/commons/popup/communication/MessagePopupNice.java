/*
 * Shows popup_nice as an AlertDialog with a title and a message, each hidden when blank, plus a
 * main button, an optional second button and a cross. Subclasses get the found views and fill
 * additionalContent in addAdditionalContent. Every button closes the dialog first and then runs
 * its listener, and the dismiss listener runs on any close. The view fields are null until show,
 * so setters that touch views apply at once after show and are otherwise stored for show to apply.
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

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

/**
 * A message with a title and one button; subclasses add their own views in additionalContent.
 */
public class MessagePopupNice {

    /**
     * Extends Runnable so it can be passed to setOnValidateListener; run forwards to onValidated.
     */
    public interface OnMessagePopupValidatedListener extends Runnable {
        void onValidated();

        @Override
        default void run() {
            onValidated();
        }
    }

    public interface OnMessagePopupCloseListener {
        void onClose();
    }

    /**
     * The view fields below stay null until show finds them in the inflated layout.
     */
    protected String message;
    protected String title;
    protected String btnText;
    protected LayoutInflater inflater;
    protected LinearLayout mainView;
    protected TextView text;
    protected Button validate;
    protected View cross;
    protected LinearLayout additionalContent;
    protected AlertDialog alertDialog;

    /**
     * The listeners are read when a button is tapped or the dialog closes, so they may be set
     * before or after show.
     */
    private Runnable onValidateListener;
    private OnMessagePopupCloseListener onCloseListener;
    private Runnable onDismissListener;
    /**
     * When false, the cross is hidden, so only the buttons or dismiss close the popup.
     */
    private boolean cancellable = true;
    /**
     * A color resource id. 0 means none is set, and the button keeps the layout's background.
     */
    private int buttonColor = 0;
    private String otherButtonText;
    private Runnable otherButtonListener;

    public MessagePopupNice(String message, String title) {
        this(message, title, "");
    }

    public MessagePopupNice(String message, String title, String btnText) {
        this.message = message;
        this.title = title;
        this.btnText = btnText;
    }

    public static MessagePopupNice create(String message, String title) {
        return new MessagePopupNice(message, title);
    }

    /**
     * Builds and shows the popup at once; the returned popup still takes its listeners.
     */
    public static MessagePopupNice show(Activity activity, String message, String title) {
        MessagePopupNice popup = new MessagePopupNice(message, title);
        popup.show(activity);
        return popup;
    }

    public void setOnValidateListener(Runnable onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void setOnCloseListener(OnMessagePopupCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnDismissListener(Runnable onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * Takes a resource id, not a color value. After show it recolors the button at once; before
     * show it is stored for show to apply.
     */
    public void setButonColor(int colorRes) {
        this.buttonColor = colorRes;
        if (validate != null) {
            validate.setBackgroundColor(ContextCompat.getColor(validate.getContext(), colorRes));
        }
    }

    /**
     * A second button beside the main one; it closes the popup and runs the listener, if any.
     */
    public void setOtherButtonText(String otherButtonText) {
        setOtherButton(otherButtonText, null);
    }

    public void setOtherButton(String otherButtonText, Runnable listener) {
        this.otherButtonText = otherButtonText;
        this.otherButtonListener = listener;
        // Before show there is no view to update; show calls initOtherButton itself.
        if (mainView != null) {
            initOtherButton();
        }
    }

    public void show(Context context) {
        inflater = LayoutInflater.from(context);
        mainView = (LinearLayout) inflater.inflate(R.layout.popup_nice, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);

        cross = mainView.findViewById(R.id.cross);
        TextView titleView = mainView.findViewById(R.id.popup_title);
        text = mainView.findViewById(R.id.popup_msg);
        validate = mainView.findViewById(R.id.button);
        additionalContent = mainView.findViewById(R.id.additional_content);

        titleView.setText(title);
        // Blank means null, empty or whitespace only, and such a title takes no space.
        titleView.setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE : View.GONE);
        text.setText(message);
        text.setVisibility(StringUtils.isNotBlank(message) ? View.VISIBLE : View.GONE);
        // An empty or blank button text falls back to the ok string.
        validate.setText(StringUtils.isNotBlank(btnText) ? btnText : CommonsCore.getResourceString(context, R.string.ok));
        if (buttonColor != 0) {
            validate.setBackgroundColor(ContextCompat.getColor(context, buttonColor));
        }
        validate.setOnClickListener(v -> onClickValidate());
        if (cancellable) {
            cross.setOnClickListener(v -> onClickClose());
        } else {
            cross.setVisibility(View.GONE);
        }
        initOtherButton();

        addAdditionalContent(context);
        // Back and outside taps never close it, whatever cancellable says. cancellable only
        // controls the cross.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The field is read when the dialog closes, so a listener set after show still runs. It
        // runs for every way of closing: validate, cross, second button or dismiss.
        alertDialog.setOnDismissListener(dialog -> {
            if (onDismissListener != null) {
                onDismissListener.run();
            }
        });
        alertDialog.show();
    }

    private void initOtherButton() {
        Button other = mainView.findViewById(R.id.button_other);
        // A null or blank text hides the button, so passing one after show removes a button shown
        // before.
        if (StringUtils.isBlank(otherButtonText)) {
            other.setVisibility(View.GONE);
            return;
        }
        other.setVisibility(View.VISIBLE);
        other.setText(otherButtonText);
        other.setOnClickListener(v -> {
            // Closes first, then runs the listener if one is set. With no listener the button only
            // closes the popup.
            dismiss();
            if (otherButtonListener != null) {
                otherButtonListener.run();
            }
        });
    }

    /**
     * Closes first, then runs the validate listener if one is set.
     */
    protected void onClickValidate() {
        dismiss();
        if (onValidateListener != null) {
            onValidateListener.run();
        }
    }

    /**
     * Only reachable when cancellable, since the cross is otherwise hidden and has no click
     * listener.
     */
    protected void onClickClose() {
        dismiss();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Hook for subclasses: called once the views are found, before the popup shows.
     */
    protected void addAdditionalContent(Context context) {
    }

    public void dismiss() {
        // Does nothing before show or once the dialog is already closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }
}
