/*
 * Not an Android activity: it builds a view that a host places in its own container.
 * getContentLayout queries at most LIMIT quotes ordered by entry date, newest first. It inflates
 * one row per quote with the reference, client name, total with currency, and status, and shows
 * the empty message only when no quote comes back. A tap sets the quote as DocHolder's current
 * document before running the callback, so the callback already sees it.
 */
package fr.zalritia.commons.activities.devis;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDevis;

import java.util.List;

/**
 * The quotes, newest first (reference, client, total, status), read with their lines; a tap
 * makes the quote the current document and runs the callback (the sale screen opens on it).
 */
public class DevisActivity {

    /**
     * Only the 200 newest quotes are listed; older ones are not shown.
     */
    private static final int LIMIT = 200;

    private final Activity activity;
    private final Runnable onDevisOpened;

    public DevisActivity(Activity activity, Runnable onDevisOpened) {
        this.activity = activity;
        this.onDevisOpened = onDevisOpened;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.devis_activity, container, false);
        LinearLayout list = view.findViewById(R.id.devis_liste);
        LMBSimpleSelect<LMBDevis> select = new LMBSimpleSelect<>(LMBDevis.class, LIMIT, "");
        select.setOrderByClause("date_saisie DESC");
        // The query runs each time the view is built; nothing is kept between calls.
        List<LMBDevis> devis = UIFront.getListOf(select, true);
        for (final LMBDevis d : devis) {
            // Each row is added to the list as it is built; a quote without a client gets an empty
            // client cell.
            View line = inflater.inflate(R.layout.devis_line, list, false);
            ((TextView) line.findViewById(R.id.devis_line_ref)).setText(d.getReference());
            ((TextView) line.findViewById(R.id.devis_line_client)).setText(d.getClient() != null ? d.getClient().getDisplayableName() : "");
            ((TextView) line.findViewById(R.id.devis_line_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(d.getMontantTTC()));
            ((TextView) line.findViewById(R.id.devis_line_statut)).setText(d.getStatut().getDisplayableLib(activity));
            line.setOnClickListener(v -> {
                // Order matters: the current document must be set before the callback opens the
                // sale screen on it.
                DocHolder.getInstance().setCurrentDoc(d);
                onDevisOpened.run();
            });
            list.addView(line);
        }
        // Shown only when the query returned no quote, and hidden otherwise.
        view.findViewById(R.id.devis_vide).setVisibility(devis.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
