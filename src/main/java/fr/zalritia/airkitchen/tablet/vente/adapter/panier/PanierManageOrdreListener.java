/*
 * Actions a section row triggers on preparation ordres.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

public interface PanierManageOrdreListener {
	void callNextOrdre();

	void callServed(int ordre);

	void notifyCurrentSection(int position);

	void recall(int ordre);
}
