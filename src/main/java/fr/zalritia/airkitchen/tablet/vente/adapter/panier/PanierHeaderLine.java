/*
 * A basket row showing a quantity and a label as a header. Its quantity can grow through addQte,
 * and it is never removed from the document. The static factory inflates the holder that bindView
 * fills.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;
import fr.zalritia.core.CommonsCore;

import java.math.BigDecimal;

public class PanierHeaderLine extends PanierLine<PanierHeaderLine.PanierHeaderLineHolder> {

	public static final int VIEW_TYPE = 4;

	private Context context;
	private String libelle;
	private BigDecimal qte;

	PanierHeaderLine(Context context, int ordre, String libelle, BigDecimal qte) {
		super(ordre);
		this.context = context;
		this.libelle = libelle;
		this.qte = qte;
	}

	@Override
	public void bindView(PanierHeaderLineHolder holder, int position) {
		// Formats the quantity in plain notation followed by " x", then passes it and the label to
		// the libelle_qte string. For example, a quantity of 2.50 becomes "2.50 x".
		holder.txtHeader.setText(CommonsCore.getResourceString(context, R.string.libelle_qte, qte.toPlainString() + " x", libelle));
	}

	public static PanierHeaderLineHolder getPanierHeaderLineHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.panier_doc_header_line, parent, false);
		return new PanierHeaderLineHolder(v);
	}

	/**
	 * Adds to the header's own quantity and rebinds nothing itself. The caller must refresh the
	 * row to show the new total.
	 */
	public void addQte(BigDecimal qte) {
		this.qte = this.qte.add(qte);
	}

	/**
	 * Nothing is taken out of the document, so -1 is returned in place of a line key.
	 */
	@Override
	public long remove() {
		return -1;
	}

	@Override
	public int getViewType() {
		return VIEW_TYPE;
	}

	/**
	 * Implements the drag helper's holder interface with empty callbacks, so dragging a header
	 * changes nothing visually.
	 */
	static class PanierHeaderLineHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		TextView txtHeader;

		PanierHeaderLineHolder(View itemView) {
			super(itemView);
			txtHeader = itemView.findViewById(R.id.line_header);
		}

		@Override
		public void onItemSelected() {

		}

		@Override
		public void onItemClear() {

		}

	}
}
