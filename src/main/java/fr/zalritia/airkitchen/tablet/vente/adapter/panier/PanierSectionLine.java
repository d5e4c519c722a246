/*
 * Renders the header of one preparation ordre in an on-site order. It shows the ordre's label and
 * sent or served state, colours it by delivery, and, for the current ordre only, shows action
 * buttons that call back into PanierManageOrdreListener. The current AKCommande is read from
 * DocHolder on every bind.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;

public class PanierSectionLine extends PanierLine<PanierSectionLine.PanierSectionLineHolder> {

	public static final int VIEW_TYPE = 3;

	/**
	 * currentOrder is the ordre treated as in progress; only the section whose ordre equals it
	 * shows actions.
	 */
	private final Context context;
	private final int currentOrder;
	private final boolean isLastSection;
	private final PanierManageOrdreListener panierManageOrdreListener;

	/**
	 * Builds a section that is not the trailing last one.
	 */
	public PanierSectionLine(Context context, int ordre, int currentOrder, PanierManageOrdreListener panierManageOrdreListener) {
		this(context, ordre, currentOrder, false, panierManageOrdreListener);
	}

	public PanierSectionLine(Context context, int ordre, int currentOrder, boolean isLast,
	                         PanierManageOrdreListener panierManageOrdreListener) {
		super(ordre);
		this.context = context;
		this.currentOrder = currentOrder;
		this.isLastSection = isLast;
		this.panierManageOrdreListener = panierManageOrdreListener;
	}

	@Override
	public void bindView(PanierSectionLineHolder holder, int position) {
		manageLibHeader(holder);
		// Actions are hidden first on every bind, because recycled holders may carry the visible
		// state of another section.
		holder.actionContainer.setVisibility(View.GONE);
		AKCommande currentDoc = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		// Without a current document, the binding stops here and the colours keep whatever the
		// recycled holder last had.
		if (currentDoc == null) {
			return;
		}
		if (getOrdre() == currentOrder) {
			holder.actionContainer.setVisibility(View.VISIBLE);
			// Reports this row's adapter position so the listener knows where the current section
			// sits.
			panierManageOrdreListener.notifyCurrentSection(holder.getAdapterPosition());

			LMBBonPreparation.BDPStatus status = currentDoc.getBdpStatutForOrdre(currentOrder);
			// Once this ordre is sent or finished, "next" appears only if the order has a further
			// ordre. Recall and served appear until the ordre is delivered. Each click listener is
			// tagged with a Log_User element and the ordre.
			if (status == LMBBonPreparation.BDPStatus.send ||
					status == LMBBonPreparation.BDPStatus.termine) {
				holder.next.setVisibility(currentDoc.hasNextOrdre() ? View.VISIBLE : View.GONE);
				holder.next.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_AK_NEXT, ordre) {
					@Override
					public void performClick(View v) {
						panierManageOrdreListener.callNextOrdre();
					}
				});
				holder.recall.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_AK_RECALL, ordre) {
					@Override
					public void performClick(View v) {
						panierManageOrdreListener.recall(ordre);
					}
				});
				holder.servi.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_AK_SERVI, ordre) {
					@Override
					public void performClick(View v) {
						panierManageOrdreListener.callServed(ordre);
					}
				});
				holder.servi.setVisibility(currentDoc.orderHasBeenDeliver(ordre)? View.GONE : View.VISIBLE);
				holder.recall.setVisibility(currentDoc.orderHasBeenDeliver(ordre)? View.GONE : View.VISIBLE);
				holder.recall.setText(context.getString(R.string.vente_panier_rappel));
			} else {
				holder.recall.setVisibility(View.VISIBLE);
				holder.recall.setText(R.string.send_button);
				holder.recall.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_AK_SEND) {
					@Override
					public void performClick(View v) {
						panierManageOrdreListener.callNextOrdre();
					}
				});
				holder.servi.setVisibility(View.GONE);
				holder.next.setVisibility(View.GONE);
			}
		}
		// Green is used when the ordre is delivered and this is not the trailing section; every
		// other case, including the last section, is red.
		boolean isBlack = !isLastSection && currentDoc.orderHasBeenDeliver(ordre);
		holder.bell.setColorId(isBlack ? R.color.green_mat : R.color.ak_red);
		holder.dashLine.setColorId(isBlack ? R.color.green_mat : R.color.ak_red);
		holder.lib.setTextColor(ContextCompat.getColor(context, isBlack ? R.color.green_mat : R.color.ak_red));
		holder.tiret.setTextColor(ContextCompat.getColor(context, isBlack ? R.color.green_mat : R.color.ak_red));

	}

	private void manageLibHeader(PanierSectionLineHolder holder) {
		// Ordre 0 is labelled as direct sales. Any other ordre shows the level string with its
		// number, whatever its relation to currentOrder.
		if (getOrdre() == 0) {//ventes directes
			holder.lib.setText(CommonsCore.getResourceString(context, R.string.order_niv_direct));
		} else if (getOrdre() < currentOrder) {
			holder.lib.setText(CommonsCore.getResourceString(context, R.string.odrer_level, String.valueOf(getOrdre())));
		} else if (getOrdre() == currentOrder) {
			holder.lib.setText(CommonsCore.getResourceString(context, R.string.odrer_level, String.valueOf(getOrdre())));
		} else {
			holder.lib.setText(CommonsCore.getResourceString(context, R.string.odrer_level, String.valueOf(getOrdre())));
		}
		AKCommande akCommande = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		if (akCommande != null) {
			// State text is "served" when the ordre is at or before currentOrder and delivered. It
			// is "sent" when the document's preparation ordre has reached this ordre. Otherwise it
			// is blank, with the dash hidden.
			if (ordre <= currentOrder && akCommande.orderHasBeenDeliver(ordre)) {
				holder.state.setText(CommonsCore.getResourceString(context, R.string.odrer_served));
				holder.tiret.setVisibility(View.VISIBLE);
			} else if (akCommande.getOrdrePreparation() >= ordre) {
				holder.state.setText(context.getString(R.string.odrer_send));
				holder.tiret.setVisibility(View.VISIBLE);
			} else {
				holder.tiret.setVisibility(View.GONE);
				holder.state.setText("");
			}
		}

		// The "no product" text shows only on the trailing last section, which never has articles
		// under it.
		ViewUtils.setViewsVisibleOnCondition(isLastSection, holder.txtAucunProduit);
	}


	public static PanierSectionLineHolder getPanierSectionLineHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.panier_section_line, parent, false);
		return new PanierSectionLineHolder(v);
	}

	@Override
	public int getViewType() {
		return VIEW_TYPE;
	}

	/**
	 * Sections are not document content, so removal returns -1 and changes nothing.
	 */
	@Override
	public long remove() {
		return -1;
	}

	static class PanierSectionLineHolder extends RecyclerView.ViewHolder {
		ImageViewColored bell;
		TextView lib;
		TextView tiret;
		TextView state;
		ImageViewColored dashLine;
		View actionContainer;
		TextView recall;
		View servi, next;
		TextView txtAucunProduit;

		public PanierSectionLineHolder(View itemView) {
			super(itemView);
			bell = itemView.findViewById(R.id.panier_section_line_bell);
			lib = itemView.findViewById(R.id.panier_section_line_lib);
			tiret = itemView.findViewById(R.id.panier_section_line_tiret);
			state = itemView.findViewById(R.id.panier_section_line_state);
			dashLine = itemView.findViewById(R.id.panier_section_line_dashline);
			actionContainer = itemView.findViewById(R.id.panier_section_line_option);
			recall = itemView.findViewById(R.id.panier_section_line_recall);
			servi = itemView.findViewById(R.id.panier_section_line_servi);
			next = itemView.findViewById(R.id.panier_section_line_next);

			txtAucunProduit = itemView.findViewById(R.id.txt_aucun_produit);

			// Adds a ripple effect to the three action buttons once, when the holder is created.
			DisplayUtils.addRippleEffect(recall, servi, next);
		}
	}
}
