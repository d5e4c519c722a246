/*
 * Shows an order's lines as rows of a RecyclerView and lets a swipe remove them. The constructor
 * turns each content line into a NoteLinesAndQte entry after calling the order's sort.
 * onBindViewHolder renders each entry's label, unit price and total. onItemDismiss takes an
 * entry's lines out of the order, saves it and hands the entry to OnItemRemoved. The recycler is
 * sized to fit every row: onCreateViewHolder records a measured row height, and the bind of the
 * last row multiplies it by the item count whenever needsResize is set.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NoteLinesAdapter extends RecyclerView.Adapter<NoteLinesAdapter.DummyHolder> implements ItemTouchHelperAdapter {


	/**
	 * Groups order lines shown as one row. The line passed to the constructor is mainLine and sets
	 * the unit price, while qte sums the quantities of every line added. Example: a main line at
	 * 4.50 with quantity 2, plus a line of quantity 1, gives qte 3 and getMontantTtc 13.50.
	 */
	static class NoteLinesAndQte {
		List<LMBDocLineCdc> lines;
		LMBDocLineCdc mainLine;
		BigDecimal qte;
		boolean isMenu = false;

		NoteLinesAndQte(LMBDocLineCdc mainLine) {
			lines = new ArrayList<>();
			this.mainLine = mainLine;
			lines.add(this.mainLine);
			this.qte = mainLine.getQuantity();
			this.isMenu = ArticleComposition.isMenu(mainLine.getArticle().getKeyValue());
		}

		void addLine(LMBDocLineCdc line) {
			this.lines.add(line);
			this.qte = this.qte.add(line.getQuantity());
		}

		BigDecimal getMontantTtc() {
			return mainLine.getCalculatedPrice().multiply(qte);
		}

		BigDecimal getPuTtc() {
			return mainLine.getCalculatedPrice();
		}
	}

	interface OnItemRemoved {
		void onRemoved(NoteLinesAndQte removedNoteLine);
	}

	private List<NoteLinesAndQte> linesAndQtes;
	private LMBCommande cmd;
	/**
	 * Row height from the last inflated view; -1 until a view has been inflated.
	 */
	private int addedHeight = -1;
	/**
	 * True when the recycler height must be recomputed on the next full bind.
	 */
	private boolean needsResize = true;
	private RecyclerView recycler;
	private OnItemRemoved listener;

	public NoteLinesAdapter(RecyclerView recycler, LMBCommande cmd, OnItemRemoved listener) {
		this.recycler = recycler;
		this.listener = listener;
		this.cmd = cmd;
		this.linesAndQtes = initNotesLinesAndQte(cmd);
	}

	/**
	 * Each content line becomes its own group holding just that line, so rows keep the order
	 * getContentList has after the sort.
	 */
	static List<NoteLinesAndQte> initNotesLinesAndQte(LMBCommande cmd) {
		cmd.sortLineAccordingOrdrePreparation();
		List<LMBDocLineCdc> cmdLines = cmd.getContentList();

		List<NoteLinesAndQte> linesAndQtes = new ArrayList<>();

		for (int i = 0; i < cmdLines.size(); i++) {
			LMBDocLineCdc line = cmdLines.get(i);
			linesAndQtes.add(new NoteLinesAndQte(line));
		}

		return linesAndQtes;
	}

	@Override
	public void onItemDropped(int position) {
		notifyDataSetChanged();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		return false;
	}

	@Override
	public void onItemDismiss(int position) {
		// Every line of the group is taken out of the order before the single save. Only then is
		// the entry dropped from linesAndQtes and handed to the listener. needsResize makes the
		// next bind of the last row shrink the recycler.
		NoteLinesAndQte toRemove = linesAndQtes.get(position);
		for (LMBDocLineCdc l : toRemove.lines) {
			cmd.remove(l);
		}
		cmd.doSaveOrUpdate();

		listener.onRemoved(linesAndQtes.remove(position));

		needsResize = true;
		notifyDataSetChanged();
	}


	@Override
	public void onDragStart(int position) {

	}

	@Override
	public boolean isAnimated(int fromPosition, int toPosition) {
		return true;
	}

	@Override
	public DummyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commande_note_cmd_line, parent, false);
		// Measured straight after inflation, before any layout pass, against the parent width.
		int parentWidth = parent.getWidth();
		v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, parentWidth > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Each new holder overwrites addedHeight, so setViewHeight uses the height of the most
		// recently inflated row. When the parent width is still 0, the width spec is UNSPECIFIED
		// rather than EXACTLY 0.
		addedHeight = v.getMeasuredHeight();
		return new DummyHolder(v);
	}

	@Override
	public void onBindViewHolder(DummyHolder holder, int position) {
		NoteLinesAndQte line = linesAndQtes.get(position);
		String qteValueStr = LMBNumberDisplay.displayQte(line.qte, 2);

		holder.lib.setText(qteValueStr + " x " + line.mainLine.getLibelle());

		// A discounted line shows the promo marker and its unit price struck through, with the
		// plain quantity text emptied. Any other line shows " (" quantity "x" unit price ")"
		// instead.
		if (line.mainLine.haveRemise()) {
			holder.promo.setVisibility(View.VISIBLE);
			holder.qteValue.setText("");
			holder.qteValueBarre.setVisibility(View.VISIBLE);
			holder.qteValueBarre.setPaintFlags(holder.qteValueBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			BigDecimal puTtc = line.getPuTtc();

			String puStr = LMBPriceDisplay.getDisplayablePrice(puTtc, false);
			holder.qteValueBarre.setText(puStr);
		} else {
			// Promo is hidden here and shown for discounted lines.
			holder.promo.setVisibility(View.GONE);
			holder.qteValueBarre.setVisibility(View.GONE);
			holder.qteValue.setText(" (" + qteValueStr + "x" + LMBPriceDisplay.getDisplayableSimplePrice(line.getPuTtc()) + ")");
		}

		String valueStr = LMBPriceDisplay.getDisplayablePrice(line.getMontantTtc(), false);
		holder.amt.setText(valueStr);

		// Only the bind of the last position sets the height, and only once per needsResize.
		// Example: 3 rows measured at 60 px give a recycler height of 180.
		if (position == getItemCount() - 1 && needsResize) {
			needsResize = false;
			setViewHeight();
		}
	}

	private void setViewHeight() {
		ViewGroup.LayoutParams param = recycler.getLayoutParams();
		param.height = getItemCount() * addedHeight;
		recycler.setLayoutParams(param);
	}

	@Override
	public int getItemCount() {
		return linesAndQtes.size();
	}

	/**
	 * Holds the five text views of one row. While selected for a drag or swipe the row turns light
	 * grey, and onItemClear sets colour 0, which is fully transparent.
	 */
	class DummyHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		TextView lib;
		TextView qteValueBarre;
		TextView qteValue;
		TextView promo;
		TextView amt;

		DummyHolder(View itemView) {
			super(itemView);
			lib = itemView.findViewById(R.id.note_line_lib);
			qteValueBarre = itemView.findViewById(R.id.note_line_value_qte_barre);
			qteValue = itemView.findViewById(R.id.note_line_value_qte);
			promo = itemView.findViewById(R.id.note_line_promo);
			amt = itemView.findViewById(R.id.note_line_amt);
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundColor(0);
		}


	}
}
