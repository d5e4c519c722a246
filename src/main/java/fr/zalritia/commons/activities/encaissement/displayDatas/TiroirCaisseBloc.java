/*
 * Cash-drawer option of checkout. The toggle starts checked when any payment of the document needs
 * the drawer. It keeps following the payments on refresh until the user taps the toggle, and after
 * that their choice stays. Validation opens the drawer with the sale motive when the option is on.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.DrawerManager;

/**
 * Cash drawer option of checkout: checked by default when a payment of the document needs the
 * drawer (cash), or as the user sets it; the drawer then opens when the document is validated.
 */
public class TiroirCaisseBloc {

    public static final String MOTIF_VENTE = "VENTE";

    private final Activity activity;
    private CompoundButton toggle;
    /**
     * The value applied at validation; set by payments or by the toggle.
     */
    private boolean ouvrir;
    /**
     * Set by a user tap only: a change made from refresh does not mark the option as chosen.
     */
    private boolean choisi;

    public TiroirCaisseBloc(Activity activity, LMDocument doc) {
        this.activity = activity;
        this.ouvrir = mustOpen(doc);
    }

    public static boolean mustOpen(LMDocument doc) {
        // No document means no payment, so the drawer stays closed.
        if (doc == null) return false;
        for (Reglement reglement : doc.getReglements().getList()) {
            // One payment that needs the drawer is enough, for example a cash payment among card
            // payments.
            if (DrawerManager.mustOpen(reglement)) return true;
        }
        return false;
    }

    public View getView(ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.encaissement_tiroir_bloc, parent, false);
        toggle = view.findViewById(R.id.encaissement_tiroir_toggle);
        toggle.setChecked(ouvrir);
        // A change made from refresh also comes through here; it writes back the same value
        // refresh just set.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> ouvrir = isChecked);
        toggle.setOnClickListener(v -> choisi = true);
        return view;
    }

    /**
     * Follows the payments of the document until the user has chosen: the choice is then kept.
     */
    public void refresh(LMDocument doc) {
        if (choisi) return;
        ouvrir = mustOpen(doc);
        if (toggle != null) toggle.setChecked(ouvrir);
    }

    public void validate(LMDocument doc) {
        // The document is not read here: the decision was made when the toggle last changed.
        if (ouvrir) {
            DrawerManager.openDrawer(MOTIF_VENTE);
        }
    }
}
