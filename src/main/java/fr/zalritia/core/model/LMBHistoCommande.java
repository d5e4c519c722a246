/*
 * Records order history entries for LMBCommande under the event type 'COMMANDE'. That type is
 * turned into a row id of the event-type table through LMBHistoEventType.getID, which inserts the
 * row on first use. trace only queues an entry with the seller history holder, and only when the
 * action carries JSON parameters and the order has a positive key.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBCommande;

public class LMBHistoCommande extends LMBHistoAbstract<LMBCommande> {
	public LMBHistoCommande() {
		super(new EventTypeCommande());
	}

	public LMBHistoCommande(HistoriqueVendeurAction historique) {
		super(new EventTypeCommande(), historique);
	}

	@Override
	public int getIdRefType() {
		// Each call builds a fresh EventTypeCommande, but getID matches on its name, so every
		// instance gets the same id; a missing row is inserted and the type cache reloaded first.
		return (int)LMBHistoEventType.getID(new EventTypeCommande());
	}

	@Override
	public Class<LMBCommande> getMetaModelClass() {
		return LMBCommande.class;
	}

	@Override
	public String getElementName(LMBMetaModel elm) {
		// The label is the order resource string formatted with the order's key, turned into text
		// by concatenation.
		return CommonsCore.getResourceString(R.string.commande_, elm.getKeyValue()+"");
	}

	@Override
	public String getKeyObject() {
		return ID_COMMANDE;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getMetaModelContentPrimary() {
		return "id_commande_contenu";
	}

	@Override
	public String getMetaModelPrimary() {
		return "id_commande";
	}

	/**
	 * Binds the reference 'COMMANDE' to this class so LMBHistoEventType.getClassType can create it
	 * reflectively, which needs the public no-argument constructor above.
	 */
	public static class EventTypeCommande extends LMBHistoEventType.EventsType{
		public static final String REF = "COMMANDE";

		@Override
		public String name() {
			return REF;
		}

		@Override
		public Class getEventClass() {
			return LMBHistoCommande.class;
		}
	}

	public static final String ID_COMMANDE = "id_commande";
	public static final String SQL_TABLE = "historique_commandes";

	public static void trace(LMBHistoAbstract.HistoriqueVendeurAction action) {
		// Actions with no JSON parameters, or whose model has a key of zero or less (not yet
		// saved), are dropped without any trace.
		if (action.jsonParams != null && action.model.getKeyValue() > 0) {
			LMBHistoAbstract.LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoCommande(action));
		}
	}
}
