/*
 * Binds one row of the basket list to a position. Positions below the line count show a document
 * line; later ones show a document-level discount. The adapter owns the lines and the selection,
 * and the holder reads them on each update. For the selected row it opens the actions panel from
 * adapter.getExpandMenuHolder. On tap it changes the selection and asks the adapter to redraw the
 * rows concerned.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;

import java.util.List;

/**
 * One row of the simple basket list: an article line (label, quantity, amount, its discounts, and
 * the actions panel when selected), an info line, or one of the document's discounts (positions
 * after the lines).
 */
public class DocLineHolder {

    /**
     * What the holder needs from its list: the lines, the selection as row positions, and redraw
     * and scroll requests.
     */
    public interface IDocLineAdapter {
        List<LMBDocLine> getDocLines();

        List<Integer> getSelectedLines();

        void resetSelectedLines();

        void scrollToPosition(int position);

        void onItemChanged(int position);

        ExpandMenuHolder getExpandMenuHolder(LMDocument document, LMBDocLineStandard line);
    }

    private final Activity activity;
    private final View itemView;
    private final IDocLineAdapter adapter;
    private final TextView txtQte, txtLib, txtMontant;
    private final LinearLayout remisesContainer;
    private final ExpandMenuHolder.ExpandBuilder expandBuilder;

    public DocLineHolder(Activity activity, View itemView, IDocLineAdapter adapter) {
        this.activity = activity;
        this.itemView = itemView;
        this.adapter = adapter;
        txtQte = itemView.findViewById(R.id.panier_line_qte);
        txtLib = itemView.findViewById(R.id.panier_line_lib);
        txtMontant = itemView.findViewById(R.id.panier_line_montant);
        remisesContainer = itemView.findViewById(R.id.panier_line_remises);
        expandBuilder = new ExpandMenuHolder.ExpandBuilder(itemView);
    }

    public void update(final int position, LMDocument document) {
        // Rows are reused, so discount views and the open panel from a previous binding are
        // cleared first.
        remisesContainer.removeAllViews();
        expandBuilder.layout.setVisibility(View.GONE);
        List<LMBDocLine> lines = adapter.getDocLines();
        if (position >= lines.size()) {
            // Positions after the lines are the document's discounts.
            Remise remise = (Remise) document.getRemises().get(position - lines.size());
            txtQte.setText("");
            txtLib.setText("");
            txtMontant.setText("");
            remisesContainer.addView(DisplayPromos.generateViewPromos(activity, remise));
            itemView.setOnClickListener(null);
            return;
        }
        LMBDocLine line = lines.get(position);
        // Non-article lines show their text only, with no quantity, amount or panel.
        if (!(line instanceof LMBDocLineStandard)) {
            txtQte.setText("");
            txtLib.setText(line.toString());
            txtMontant.setText("");
            itemView.setOnClickListener(null);
            return;
        }
        final LMBDocLineStandard standard = (LMBDocLineStandard) line;
        // stripTrailingZeros prints a quantity of 2.000 as 2.
        txtQte.setText(standard.getQuantity().stripTrailingZeros().toPlainString());
        txtLib.setText(standard.getLibelle());
        txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(standard.getMontantTtc()));
        for (Object remise : standard.getRemises()) {
            remisesContainer.addView(DisplayPromos.generateViewPromos(activity, (Remise) remise));
        }
        // Captured at bind time and used by the click handler below.
        final boolean selected = adapter.getSelectedLines().contains(position);
        if (selected) {
            expandBuilder.layout.setVisibility(View.VISIBLE);
            adapter.getExpandMenuHolder(document, standard).build(expandBuilder);
        }
        itemView.setOnClickListener(v -> {
            // One row open at a time: a tap opens it, a second tap closes it.
            List<Integer> selection = adapter.getSelectedLines();
            // Example: row 3 is open and row 5 is tapped. previous is 3, the selection becomes 5,
            // and rows 3 and 5 are redrawn. Tapping 5 again leaves the selection empty and redraws
            // only 5.
            int previous = selection.isEmpty() ? -1 : selection.get(0);
            adapter.resetSelectedLines();
            if (!selected) {
                selection.add(position);
            }
            if (previous >= 0 && previous != position) adapter.onItemChanged(previous);
            adapter.onItemChanged(position);
            adapter.scrollToPosition(position);
        });
    }
}
