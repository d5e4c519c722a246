/*
 * The base for every basket row: an ordre, a selection flag, and the binding, removal and
 * view-type hooks that each row kind implements for its own holder.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PanierLine<HOLDER extends RecyclerView.ViewHolder> {

	protected int ordre;
	private boolean isSelected = false;

	public PanierLine(int ordre) {
		this.ordre = ordre;
	}

	public int getOrdre() {
		return ordre;
	}

	public abstract void bindView(HOLDER holder, int position);

	public abstract long remove();

	public abstract int getViewType();

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}
}
