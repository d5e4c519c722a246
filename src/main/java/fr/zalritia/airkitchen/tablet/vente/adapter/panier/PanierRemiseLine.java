/*
 * Shows one document discount as a basket row with its label and amount. Removing the row removes
 * the discount from the current document.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.remises.Remise;

public class PanierRemiseLine extends PanierLine<PanierRemiseLine.PanierRemiseLineHolder> {

	public static final int VIEW_TYPE = 5;

	private Context context;
	private Remise remise;

	public PanierRemiseLine(Context context, Remise remise) {
		// Like information rows, discount rows all use the fixed ordre 1.
		super(1);
		this.context = context;
		this.remise = remise;
	}


	@Override
	public void bindView(PanierRemiseLineHolder holder, int position) {
		holder.lib.setText((remise.getLib(context)));
		// The TTC amount is negated before display, so a discount of 5 appears as -5 with the
		// currency.
		holder.total.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(remise.getMontantTTC().negate()));
	}

	@Override
	public long remove() {
		// Removes the discount from the document in DocHolder and returns 0 rather than a line
		// key.
		DocHolder.getInstance().getCurrentDoc().removeRemise(remise);
		return 0;
	}

	static PanierRemiseLineHolder getPanierRemiseLineHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.panier_remise_line, parent, false);
		return new PanierRemiseLineHolder(v);
	}

	@Override
	public int getViewType() {
		return VIEW_TYPE;
	}


	static class PanierRemiseLineHolder extends RecyclerView.ViewHolder {
		TextView lib;
		PriceTextView total;

		public PanierRemiseLineHolder(View itemView) {
			super(itemView);
			lib = itemView.findViewById(R.id.remise_libelle);
			total = itemView.findViewById(R.id.remise_total);
		}
	}
}
