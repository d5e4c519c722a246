/*
 * Hides the soft keyboard for an activity's focused view or for a given view, and can keep it
 * hidden for the whole window. Also tells whether an editor action counts as the enter key.
 */
package fr.zalritia.commons.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard; tells whether an editor action is the enter key.
 */
public class KeyboardUtils {

    /**
     * For an activity, closes the keyboard of the focused view.
     */
    public static void hideKeyboard(Context context) {
        // Any other context does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focus = activity.getCurrentFocus();
            // The decor view stands in when nothing has focus, since hiding needs a window token.
            hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // A null context or view is ignored.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Also keeps the keyboard from coming back when the window gets the focus again.
     */
    public static void hideKeyboardGlobal(Activity activity) {
        hideKeyboard(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static boolean pressedEnter(int actionId, KeyEvent event) {
        // Done, Go and Next all count. A raw enter key counts only on its down event, so one press
        // is not seen twice.
        return actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }
}
