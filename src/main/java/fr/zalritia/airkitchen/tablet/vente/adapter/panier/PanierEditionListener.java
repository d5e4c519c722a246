/*
 * Declares the callbacks a basket line uses to report edits: removing a line, marking it free,
 * changing quantities, preferences, editing, discounts, returns and selection.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;

public interface PanierEditionListener {

	void onRemoveLine(PanierDocLineAndQte mainline);

	void onClickOffert(PanierDocLineAndQte mainline);

	void onQteModified(LMBDocLineStandard mainLine, BigDecimal delta);

	void onQteUpdate(LMBDocLineStandard mainLine, BigDecimal delta);

	void onClickPreferences(PanierDocLineAndQte mainline);

	void onClickEditLine(PanierDocLineAndQte mainline);

	void onClickAddRemise(PanierDocLineAndQte mainline);

	void onClickRetour(PanierDocLineAndQte mainline);

	void onLineSelected(long id, boolean oldSelectedState, int position);
}
