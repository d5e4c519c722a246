/*
 * A header strip that reads DocHolder's current document on each refresh. A quote shows its label
 * and reference; anything else, including a missing holder or no document, hides the whole view.
 * The text view is built in code rather than inflated. The refreshing flag stops the callback from
 * being run again through a nested refresh.
 */
package fr.zalritia.commons.activities.devis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Header line of a quote being edited: its kind and reference; hidden for any other document.
 */
public class DocumentHeaderCompoundView extends LinearLayout {

    private final TextView txtDocument;
    /** Set while the callback runs: a callback that refreshes the title again doesn't loop. */
    private boolean refreshing;

    public DocumentHeaderCompoundView(Context context) {
        this(context, null);
    }

    public DocumentHeaderCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        txtDocument = new TextView(context);
        // Read on the header's blue as the page title is: white, 18sp, bold.
        txtDocument.setTextColor(Color.WHITE);
        txtDocument.setTextSize(18);
        txtDocument.setTypeface(null, Typeface.BOLD);
        addView(txtDocument);
        // Hidden until the first refresh finds a quote.
        setVisibility(GONE);
    }

    /**
     * Reads the current document again, then runs the callback (not again from inside the callback:
     * VenteActivity's callback refreshes the page title, which refreshes this header).
     */
    public void refresh(Runnable onRefreshed) {
        // Tolerates a missing DocHolder instance: doc is then null, which is not a quote, so the
        // header hides.
        LMDocument doc = DocHolder.getInstance() != null ? DocHolder.getInstance().getCurrentDoc() : null;
        if (doc instanceof LMBDevis) {
            LMBDevis devis = (LMBDevis) doc;
            txtDocument.setText(devis.getDisplayableLabel() + " " + devis.getReference());
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // A nested refresh still updates the text and visibility; only the callback is skipped.
        // The finally block clears the flag even if the callback throws, so later refreshes run it
        // again.
        if (onRefreshed != null && !refreshing) {
            refreshing = true;
            try {
                onRefreshed.run();
            } finally {
                refreshing = false;
            }
        }
    }
}
