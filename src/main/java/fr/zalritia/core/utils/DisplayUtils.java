/*
 * Static view helpers: density conversions, ripple and fade effects, measurement and overlap
 * tests, and text formatting for fixed-width lines. The text methods pad, center, cut or wrap
 * strings to a column count so receipts and customer displays line up, and they treat null text as
 * empty. Callback posts a cancellable delayed action to the main thread as soon as it is built.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Outils d'affichage : conversions dp/px, effets de clic, mise en forme des quantités et des
 * lignes de texte à largeur fixe (tickets, afficheurs client).
 */
public class DisplayUtils {

    public static float convertDpToPixel(float dp, Context context) {
        // applyDimension multiplies by the display density, so 10 dp at density 2 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int convertDpToPixelInt(float dp, Context context) {
        // Rounds to the nearest pixel rather than truncating, so 10.6 px gives 11.
        return Math.round(convertDpToPixel(dp, context));
    }

    /** Effet d'onde au toucher, de la couleur du thème (gris clair). */
    public static void addRippleEffect(View... views) {
        for (View view : views) {
            if (view != null) {
                addRipple(view, 0x33000000);
            }
        }
    }

    /** Effet d'onde au toucher, de la couleur colorRes. */
    public static void addRippleEffect(int colorRes, View... views) {
        for (View view : views) {
            if (view != null) {
                addRipple(view, ContextCompat.getColor(view.getContext(), colorRes));
            }
        }
    }

    private static void addRipple(View view, int color) {
        Drawable background = view.getBackground();
        // The existing background becomes the ripple content; a ColorDrawable is given as mask
        // only when there is no background, so the ripple still has bounds to draw in.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), background, background == null ? new android.graphics.drawable.ColorDrawable(0xFFFFFFFF) : null));
        // A view that is not clickable would not get the pressed state that starts the ripple.
        view.setClickable(true);
    }

    /** Effet de clic bref (la vue s'estompe et revient). */
    public static void clickEffect(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(100);
        // One reverse repeat fades to 0.4 and back, 200 ms in all, and ends fully opaque.
        animation.setRepeatCount(1);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        view.startAnimation(animation);
    }

    public static void startFadeIn(View view, long duration) {
        // The view is made visible first; otherwise the animation would run on a hidden view.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /** Quantité sans décimales inutiles : 2 → "2", 2.5 → "2.5", 1.125 → "1.125". */
    public static String formatFloat(float value) {
        // Float.toString gives the short decimal form and avoids the binary expansion that new
        // BigDecimal(float) would keep; toPlainString stops 10 from showing as 1E+1 after
        // stripTrailingZeros.
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    /** Description de contenu (tests d'interface) : minuscules, sans accents, espaces et ' en _, , en . */
    public static String formatStrToContentDescription(String str) {
        return StringUtils.stripAccents(StringUtils.lowerCase(StringUtils.defaultString(str))).replace(' ', '_').replace(',', '.').replace('\'', '_');
    }

    public static String addSpaces(int count) {
        // A zero or negative count gives an empty string.
        return count <= 0 ? "" : StringUtils.repeat(' ', count);
    }

    /** Texte centré sur une ligne de lineLength caractères (coupé s'il est trop long). */
    public static String formatForDisplayer(String text, int lineLength) {
        text = StringUtils.trimToEmpty(text);
        // Text as long as the line or longer is cut from the right, with no centering.
        if (text.length() >= lineLength) {
            return text.substring(0, lineLength);
        }
        // center puts the extra space on the right: "AB" in 5 columns gives " AB  ".
        return StringUtils.center(text, lineLength);
    }

    /** left à gauche et right à droite d'une ligne de lineLength caractères (au moins un espace). */
    public static String writeOnBothSides(String left, String right, int lineLength) {
        left = StringUtils.defaultString(left);
        right = StringUtils.defaultString(right);
        // At least one space is kept even when the texts overflow, so the result may be longer
        // than lineLength; "Total" and "12.00" in 16 columns get 6 spaces.
        int spaces = Math.max(1, lineLength - left.length() - right.length());
        return left + addSpaces(spaces) + right;
    }

    /** Le texte coupé en lignes d'au plus lineLength caractères, entre les mots si possible. */
    public static List<String> writeOnMultipleLines(String text, int lineLength) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : StringUtils.defaultString(text).split(" ")) {
            // A word longer than a line first flushes the current line, then is cut into
            // full-width chunks, and its remainder joins the normal flow.
            while (word.length() > lineLength) {
                if (current.length() > 0) {
                    lines.add(current.toString());
                    current.setLength(0);
                }
                lines.add(word.substring(0, lineLength));
                word = word.substring(lineLength);
            }
            // Starts a new line when the word plus one space would pass the width: "abc defgh ij"
            // at width 5 gives abc, defgh, ij.
            if (current.length() > 0 && current.length() + 1 + word.length() > lineLength) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) {
                current.append(' ');
            }
            // Splitting on single spaces yields empty words for runs of spaces, which stay as
            // extra spaces; empty or null text gives an empty list.
            current.append(word);
        }
        if (current.length() > 0) {
            lines.add(current.toString());
        }
        return lines;
    }

    /** Texte d'une ressource dans une langue donnée. */
    public static String getStringByLocal(Context context, int resId, Locale locale) {
        // Works on a copy so the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /** Largeur (px) de la plus large des vues de l'adapter. */
    public static int getWidestView(Context context, Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passes the previous view back as convertView so the adapter can reuse it, and a
            // throwaway FrameLayout as parent so layout params can be built.
            view = adapter.getView(i, view, fakeParent);
            // UNSPECIFIED lets each view report its natural width.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        return maxWidth;
    }

    /** Les deux vues se chevauchent-elles à l'écran (horizontalement seulement si horizontalOnly) ? */
    public static boolean isViewOverlapping(View first, View second, boolean horizontalOnly) {
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        // Uses screen positions and measured sizes, so both views must already be measured and
        // laid out.
        Rect r1 = new Rect(a[0], a[1], a[0] + first.getMeasuredWidth(), a[1] + first.getMeasuredHeight());
        Rect r2 = new Rect(b[0], b[1], b[0] + second.getMeasuredWidth(), b[1] + second.getMeasuredHeight());
        if (horizontalOnly) {
            // The comparisons are strict, so views that only touch at an edge do not overlap.
            return r1.left < r2.right && r2.left < r1.right;
        }
        return Rect.intersects(r1, r2);
    }

    /**
     * Action différée de delay ms sur le thread principal, annulable par cancel().
     */
    public static abstract class Callback implements Runnable {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean cancelled;

        public Callback(long delay) {
            // The delay counts from construction.
            handler.postDelayed(this, delay);
        }

        public abstract void call();

        @Override
        public final void run() {
            // The flag is checked here too, so call() is skipped once cancel() has run, however
            // run() is reached.
            if (!cancelled) {
                call();
            }
        }

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }
    }
}
