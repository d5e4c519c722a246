/*
 * Lists the orders in the on-hold status, except the current document, in a scrolling column; each
 * line shows the order's label and total including tax. Tapping a line makes that order the
 * current document in DocHolder and finishes with RESULT_OK, so the caller can reload its basket.
 * When no order matches, a single line says so.
 */
package fr.zalritia.commons.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * The orders put on hold, other than the current one; choosing one makes it the current sale and
 * returns to the basket.
 */
public class PhoneWaitingTickets extends LMBPhoneActivity {

    @Override
    protected String getActivityTitle() {
        return getString(R.string.tickets_en_attente);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideFooter();
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // With no document held, -1 is used so that the query still has an id to compare with.
        long idCourant = DocHolder.getInstance().isNull() ? -1 : DocHolder.getInstance().getCurrentId();
        // The untyped list is cast through a raw List to List<LMBCommande>; its rows are selected
        // with the order model class given by ModelBridge.
        @SuppressWarnings("unchecked")
        List<LMBCommande> commandes = (List<LMBCommande>) (List) UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getCommande(),
                "commande_statut = '" + LMBCommande.CmdStatus.enattente + "' AND id_commande != " + idCourant));
        for (final LMBCommande commande : commandes) {
            View line = inflater.inflate(R.layout.p_ticket_attente_line, list, false);
            ((TextView) line.findViewById(R.id.p_ticket_attente_lib)).setText(commande.getLibDoc(this, true));
            ((TextView) line.findViewById(R.id.p_ticket_attente_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(commande.getMontantTTC()));
            // Each line captures its own order for the tap.
            line.setOnClickListener(v -> reprendre(commande));
            list.addView(line);
        }
        if (commandes.isEmpty()) {
            TextView vide = new TextView(this);
            vide.setText(R.string.aucun_ticket_en_attente);
            list.addView(vide);
        }
        return scroll;
    }

    /** The order keeps its status (for an order "en cours" means out for delivery): it is only the basket's again. */
    private void reprendre(LMDocument commande) {
        DocHolder.getInstance().setCurrentDoc(commande);
        setResult(RESULT_OK);
        finish();
    }
}
