/*
 * Groups view helpers used across screens: applying fonts through FontsManager, whose typefaces
 * are resolved from res/font once when it is first used, sizing a ListView to its full content,
 * showing the article toast, and choosing favourite printers or payment terminals. The favourite
 * helpers pass the request on and report back through the caller's listener; the terminal one
 * wraps that listener so a loading indicator is dismissed before it is called.
 */
package fr.zalritia.commons.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.ToastArticle;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * Small view helpers shared by the screens: fonts, list heights, the "article added" toast.
 */
public class UiUtils {

    /**
     * Display time in milliseconds, passed to ToastArticle.makeToast.
     */
    private static final int TOAST_ARTICLE_DURATION = 2000;

    public static void setFont(TextView textView, Typeface typeface) {
        // A null view or typeface leaves everything unchanged.
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void setDefaultFont(TextView textView) {
        setFont(textView, FontsManager.OPENSANS_REGULAR);
    }

    /**
     * Gives a list inside a scroll view the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured against the list's current width under UNSPECIFIED, so each row
        // reports the height it wants.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each pass hands back the previous row as the recycled view, so the adapter may reuse
            // one view for the whole measurement.
            view = adapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row needs this, since the same view may be recycled for the rows
                // after it.
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only. For example, three rows of 100 px with a 2 px divider
        // give 300 + 2 × 2 = 304, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void displayToastAddArticle(Activity activity, LMBArticle article) {
        ToastArticle.makeToast(activity, article.getLibelle(), 1, TOAST_ARTICLE_DURATION);
    }

    /**
     * The app's fonts (res/font), loaded once.
     */
    public static class FontsManager {

        /**
         * These are static finals, resolved once when FontsManager is first used. If CommonsCore
         * has no context at that moment, they stay Typeface.DEFAULT for the life of the process.
         */
        public static final Typeface OPENSANS_REGULAR = getFont("OpenSans_Regular.ttf");
        public static final Typeface OPENSANS_SEMIBOLD = getFont("OpenSans_Semibold.ttf");

        /**
         * A font of res/font by its file name ("OpenSans_Regular.ttf" is R.font.opensans_regular);
         * the default typeface when there is none.
         */
        protected static Typeface getFont(String fileName) {
            Context context = CommonsCore.getContext();
            if (context == null) {
                return Typeface.DEFAULT;
            }
            // The name is lower-cased and its extension removed to match a resource name, so
            // "OpenSans_Semibold.ttf" becomes "opensans_semibold".
            String name = fileName.toLowerCase().replace(".ttf", "").replace(".otf", "");
            int id = context.getResources().getIdentifier(name, "font", context.getPackageName());
            // A missing resource (id 0) and a null font both end in Typeface.DEFAULT, so this
            // never returns null.
            Typeface typeface = id != 0 ? ResourcesCompat.getFont(context, id) : null;
            return typeface != null ? typeface : Typeface.DEFAULT;
        }
    }

    /**
     * Choosing the favourite printer from a screen (saved when new), with a message.
     */
    public static class Printers {
        public static void setFavori(Activity activity, LMBAbstractPrinter printer, LMBAbstractPrinter.SetFavoriListener listener) {
            // A RuntimeException from saving, from the toast or from the listener's own onSuccess
            // all lead to onFailure.
            try {
                LMBPrinterUtils.setFavori(printer);
                RCToast.makeText(activity, activity.getString(R.string.imprimante_favorite, printer.getDisplayableName()));
                listener.onSuccess();
            } catch (RuntimeException e) {
                listener.onFailure();
            }
        }
    }

    /**
     * Choosing the favourite payment terminal from a screen; the terminal answers when ready
     * (a loading indicator shows meanwhile).
     */
    public static class PaymentDevices {
        public static void setFavori(Activity activity, RCPaymentDevice device, PaymentDevice.SetFavoriListener listener) {
            // The indicator is shown before the terminal is asked, and each answer below dismisses
            // it.
            final LMBSVProgressHUD progress = new LMBSVProgressHUD(activity).showInView();
            device.setFavori(activity, new PaymentDevice.SetFavoriListener() {
                @Override
                public void onSuccess() {
                    // The dismissal is posted to the UI thread whatever thread the device answers
                    // on, while the caller's listener runs right away on that answering thread.
                    activity.runOnUiThread(progress::dismiss);
                    listener.onSuccess();
                }

                @Override
                public void onFailure() {
                    activity.runOnUiThread(progress::dismiss);
                    listener.onFailure();
                }

                @Override
                public android.content.Context getContext() {
                    // The wrapper lends the device the caller's context.
                    return listener.getContext();
                }
            });
        }
    }
}
