/*
 * Records seller history entries for LMBVendeur under the event type 'VENDEUR'. Unlike the order
 * and sale variants, trace saves through the holder right after queuing the entry. The object key
 * column is id_superviseur, while the model primary key is id_vendeur.
 */
package fr.zalritia.core.model;

public class LMBHistoVendeur extends LMBHistoAbstract<LMBVendeur> {
	public LMBHistoVendeur() {
		super(new EventTypeVendeur());
	}

	public LMBHistoVendeur(HistoriqueVendeurAction historique) {
		super(new EventTypeVendeur(), historique);
	}

	@Override
	public int getIdRefType() {
		return (int)LMBHistoEventType.getID(new EventTypeVendeur());
	}

	@Override
	public Class<LMBVendeur> getMetaModelClass() {
		return LMBVendeur.class;
	}

	@Override
	public String getElementName(LMBMetaModel elm) {
		// Unchecked cast: the model passed in must be an LMBVendeur, or this throws
		// ClassCastException.
		return ((LMBVendeur)elm).getNomComplet();
	}

	@Override
	public String getKeyObject() {
		return ID_SUPERVISEUR;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getMetaModelContentPrimary() {
		// No content-line key column is declared for sellers.
		return null;
	}

	@Override
	public String getMetaModelPrimary() {
		return "id_vendeur";
	}

	public static class EventTypeVendeur extends LMBHistoEventType.EventsType{
		public static final String REF = "VENDEUR";

		@Override
		public String name() {
			return REF;
		}

		@Override
		public Class getEventClass() {
			return LMBHistoVendeur.class;
		}
	}

	public static final String ID_SUPERVISEUR = "id_superviseur";
	public static final String SQL_TABLE = "historique_vendeur";

	public static void trace(LMBHistoAbstract.HistoriqueVendeurAction action) {
		if (action.jsonParams != null && action.model.getKeyValue() > 0) {
			LMBHistoAbstract.LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoVendeur(action));
			// Saved at once rather than left queued, so the seller entry reaches the database
			// without waiting for a later save.
			LMBHistoAbstract.LMBHistoriqueVendeurHolder.saveInDatabase();
		}
	}
}
