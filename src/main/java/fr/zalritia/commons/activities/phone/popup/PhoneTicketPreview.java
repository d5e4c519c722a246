/*
 * Turns a sale into plain text, one row per standard line followed by the TTC total, and shows it
 * in an AlertDialog titled with the sale reference.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;

/**
 * Preview of a sale's ticket: its lines (quantity, label, amount) and its total.
 */
class PhoneTicketPreview {

    private final Activity activity;
    private final LMBVente vente;

    PhoneTicketPreview(Activity activity, LMBVente vente) {
        this.activity = activity;
        this.vente = vente;
    }

    void show() {
        StringBuilder texte = new StringBuilder();
        // Only standard lines are printed; any other content entry is skipped.
        for (Object o : vente.getContentList()) {
            if (!(o instanceof LMBDocLineStandard)) continue;
            LMBDocLineStandard line = (LMBDocLineStandard) o;
            // Each row reads like "2 x Coffee   <price>": a quantity of 2.000 prints as 2 because
            // of stripTrailingZeros.
            texte.append(line.getQuantity().stripTrailingZeros().toPlainString()).append(" x ").append(line.getLibelle())
                    .append("   ").append(LMBPriceDisplay.getDisplayablePriceWithDevise(line.getMontantTtc())).append('\n');
        }
        texte.append('\n').append(activity.getString(R.string.total_ttc_deux_points, LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getMontantTTC())));
        TextView view = new TextView(activity);
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(texte.toString());
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(vente.getReference()).setView(view).setPositiveButton(R.string.ok, null).show();
    }
}
