/*
 * Wraps one document information line as a basket row. Binding shows its text, and removal deletes
 * it from the current document.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineInfo;

public class PanierInfoLine extends PanierLine<PanierInfoLine.PanierInfoLineHolder> {

	public static final int VIEW_TYPE = 2;

	private LMBDocLineInfo infoLine;

	public PanierInfoLine(LMBDocLineInfo infoLine) {
		// All information rows share the fixed ordre 1, whatever their position in the document.
		super(1);
		this.infoLine = infoLine;
	}


	@Override
	public void bindView(PanierInfoLineHolder holder, int position) {
		holder.lib.setText(infoLine.getInformation());
	}

	@Override
	public long remove() {
		// Removes the line from the document held by DocHolder, not from any adapter list. It
		// returns the line's key so the caller can identify what went.
		DocHolder.getInstance().getCurrentDoc().remove(infoLine);
		return infoLine.getKeyValue();
	}

	/**
	 * Builds the holder for info rows, inflating panier_info_line.
	 */
	public static PanierInfoLineHolder getPanierInfoLineHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.panier_info_line, parent, false);

		return new PanierInfoLineHolder(v);
	}

	@Override
	public int getViewType() {
		return VIEW_TYPE;
	}

	static class PanierInfoLineHolder extends RecyclerView.ViewHolder {
		TextView lib;

		public PanierInfoLineHolder(View itemView) {
			super(itemView);
			lib = itemView.findViewById(R.id.panier_info_line_lib);
		}
	}
}
