// Stand-in for the ToastCompat library (not on Maven Central): a plain android.widget.Toast made the usual way.
package me.drakeet.support.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Plain Toast here, unlike the library, which returns its own ToastCompat that guards
        // against BadTokenException.
        return Toast.makeText(context, text, duration);
    }
}
