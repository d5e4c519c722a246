/*
 * Builds two vertical panels in code for the sale's promotions and runs the promotion check on
 * request. The first panel applies promotions with the before-payment trigger, or swaps itself
 * within its parent for the coupon panel. The coupon panel adds the typed code to the current
 * document's coupons and runs the check with the coupon trigger. Both paths go through check,
 * which posts onDone to the UI thread when the checker calls back.
 */
package fr.zalritia.commons.composantView;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

import java.util.Arrays;

/**
 * The promotions panel of the sale: checks the current document against the promotions (as
 * before payment), or against a coupon typed or scanned; onDone runs once they are applied.
 */
public class AnimationMarketingView {

    /**
     * Used to build every view, to read the screen density and to get back to the UI thread.
     */
    private final Activity activity;
    /**
     * Run after every check, whatever the checker's result.
     */
    private final Runnable onDone;

    public AnimationMarketingView(Activity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = column();
        TextView title = new TextView(activity);
        title.setText(R.string.am_titre);
        layout.addView(title);
        Button apply = new Button(activity);
        apply.setText(R.string.am_appliquer);
        apply.setOnClickListener(v -> check(AnimationMarketing.Declencheur.avant_paiement));
        layout.addView(apply);
        Button coupon = new Button(activity);
        coupon.setText(R.string.am_saisir_coupon);
        coupon.setOnClickListener(v -> {
            // The swap needs the panel to be attached. Without a parent, the click does nothing.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
                // The coupon panel is added at the end of the parent, not at the position the
                // removed panel held.
                parent.addView(getScanTicketView());
            }
        });
        layout.addView(coupon);
        return layout;
    }

    /**
     * A coupon code (typed or read by the barcode reader into the field) is checked against the
     * coupon promotions.
     */
    public View getScanTicketView() {
        LinearLayout layout = column();
        TextView title = new TextView(activity);
        title.setText(R.string.am_saisir_coupon);
        layout.addView(title);
        final EditText code = new EditText(activity);
        code.setSingleLine(true);
        layout.addView(code);
        Button validate = new Button(activity);
        validate.setText(R.string.valider);
        validate.setOnClickListener(v -> {
            // A blank or whitespace-only code stores nothing and runs no check.
            if (code.getText().toString().trim().length() > 0) {
                // The code joins the document's coupons, which the coupon promotions are checked against.
                LMDocument doc = DocHolder.getInstance().getCurrentDoc();
                // For a document without characteristics the code is not stored, but the check
                // still runs with the coupon trigger.
                if (doc instanceof LMDocumentWithCarac) {
                    ((LMDocumentWithCarac<?, ?>) doc).setCaracValue(UIFront.getById(LMBCaracteristique.class, LMBCaracteristique.getIdCaracByRef("coupons_am")),
                            ((LMDocumentWithCarac<?, ?>) doc).getAMCoupon().put(code.getText().toString().trim()).toString());
                }
                check(AnimationMarketing.Declencheur.saisie_coupon);
            }
        });
        layout.addView(validate);
        return layout;
    }

    private void check(AnimationMarketing.Declencheur declencheur) {
        // The result is not inspected. runOnUiThread lets onDone touch views whatever thread the
        // callback comes back on.
        CheckAnimationMarketingAuto.getInstance().checkAMs(Arrays.asList(declencheur), "AnimationMarketingView",
                result -> activity.runOnUiThread(onDone));
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels: at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }
}
