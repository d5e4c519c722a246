/*
 * Shows a loading dialog built from R.layout.progress_hud, with a message, an optional comment and
 * an optional button. showInView() builds and shows the dialog at once. The delayed and retry
 * variants post that call to the main looper and skip it once dismiss() has set dismissed.
 * setMessage and setComment only store their value until the view exists, after which refreshTexts
 * applies it. dismiss() is final for the instance, because the flag is never reset.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fr.zalritia.commons.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A loading indicator over the screen, with a message, an optional comment under it and an
 * optional button.
 */
public class LMBSVProgressHUD {

    private final Context context;
    private String message;
    private final boolean fullScreen;
    private final boolean cancelable;
    private Dialog dialog;
    /**
     * Null until showInView has run. refreshTexts does nothing while it is null, and setButton
     * calls showInView to create it.
     */
    private View view;
    private String comment;

    public LMBSVProgressHUD(Context context) {
        // An empty message is blank, so refreshTexts hides the message TextView.
        this(context, "");
    }

    public LMBSVProgressHUD(Context context, String message) {
        this(context, message, false);
    }

    public LMBSVProgressHUD(Context context, String message, boolean fullScreen) {
        this(context, message, fullScreen, false);
    }

    public LMBSVProgressHUD(Context context, String message, boolean fullScreen, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.fullScreen = fullScreen;
        this.cancelable = cancelable;
    }

    public LMBSVProgressHUD showInView() {
        // For a finishing activity no dialog is created and view stays null. A later setButton
        // then calls showInView again.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return this;
        }
        // Each call creates a new view and a new dialog and replaces the references held in view
        // and dialog.
        view = LayoutInflater.from(context).inflate(R.layout.progress_hud, null, false);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the layout's own drawing visible.
            // fullScreen stretches the window to the parent's size.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        dialog.setCancelable(cancelable);
        // A touch outside never closes the dialog; the back key closes it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        // Applies the message and comment that were set before the view existed.
        refreshTexts();
        dialog.show();
        return this;
    }

    /**
     * Shows only if still wanted after the delay (quick tasks never flash the indicator).
     */
    public LMBSVProgressHUD showInView(int delayMs) {
        // dismissed is checked when the delay ends. For example, with 500 ms and dismiss() called
        // at 200 ms, the dialog never appears.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!dismissed) {
                showInView();
            }
        }, delayMs);
        return this;
    }

    /**
     * Set only by dismiss() and never reset. Shows that are already posted read it before running.
     */
    private boolean dismissed = false;

    /**
     * Shows with the given message, from any thread.
     */
    public void showTest(Activity activity, boolean cancelable, String message) {
        this.message = message;
        activity.runOnUiThread(this::showInView);
    }

    /**
     * Posts the show on the main thread, retrying up to that many times while the window cannot
     * be shown yet.
     */
    public LMBSVProgressHUD postShowWithRetry(final int retry) {
        // A RuntimeException from showInView posts a new attempt with retry - 1. With retry 2
        // there are up to three attempts; a failure at 0 is swallowed.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (!dismissed) {
                    showInView();
                }
            } catch (RuntimeException e) {
                if (retry > 0) {
                    postShowWithRetry(retry - 1);
                }
            }
        });
        return this;
    }

    public void setMessage(String message) {
        this.message = message;
        refreshTexts();
    }

    public void setComment(String comment) {
        this.comment = comment;
        refreshTexts();
    }

    public void dismissComment() {
        setComment(null);
    }

    public View setButton(String text, View.OnClickListener listener) {
        if (view == null) {
            showInView();
        }
        Button button = view.findViewById(R.id.hud_button);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void refreshTexts() {
        if (view == null) {
            return;
        }
        TextView txtMessage = view.findViewById(R.id.hud_message);
        txtMessage.setText(message);
        // A blank message or comment sets its TextView to GONE, so it takes no space;
        // dismissComment relies on this by passing null.
        txtMessage.setVisibility(StringUtils.isNotBlank(message) ? View.VISIBLE : View.GONE);
        TextView txtComment = view.findViewById(R.id.hud_comment);
        txtComment.setText(comment);
        txtComment.setVisibility(StringUtils.isNotBlank(comment) ? View.VISIBLE : View.GONE);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // The flag is set before the dialog check, so shows still pending on the looper are
        // skipped even when no dialog exists yet.
        dismissed = true;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignore) {
                // the window's activity is already gone
            }
        }
    }
}
