/*
 * Records sale history entries for LMBVente under the event type 'VENTE', following the order
 * history pattern: the event-type id is resolved or created through LMBHistoEventType.getID, and
 * trace only queues. The label of a sale depends on its status.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

public class LMBHistoVente extends LMBHistoAbstract<LMBVente> {
	public LMBHistoVente() {
		super(new EventTypeVente());
	}

	public LMBHistoVente(HistoriqueVendeurAction historique) {
		super(new EventTypeVente(), historique);
	}

	@Override
	public int getIdRefType() {
		return (int)LMBHistoEventType.getID(new EventTypeVente());
	}

	@Override
	public Class<LMBVente> getMetaModelClass() {
		return LMBVente.class;
	}

	@Override
	public String getElementName(LMBMetaModel elm) {
		// Cast to LMDocumentWithCarac to read the status: validee or aregler is labelled as a
		// sale, and any other status as a basket. Example: key 12 with status aregler gives the
		// vente_ string formatted with '12'; the same key with another status gives the panier_
		// one.
		LMDocumentWithCarac vente = (LMDocumentWithCarac) elm;
		if(vente != null && (vente.getStatut() == LMBVente.VenteStatus.validee || vente.getStatut() == LMBVente.VenteStatus.aregler)){
			return CommonsCore.getResourceString(R.string.vente_, elm.getKeyValue()+"");
		}else {
			return CommonsCore.getResourceString(R.string.panier_, elm.getKeyValue() + "");
		}
	}

	@Override
	public String getKeyObject() {
		return ID_VENTE;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getMetaModelContentPrimary() {
		return "id_vente_contenu";
	}

	@Override
	public String getMetaModelPrimary() {
		return "id_vente";
	}

	public static class EventTypeVente extends LMBHistoEventType.EventsType{
		public static final String REF = "VENTE";

		@Override
		public String name() {
			return REF;
		}

		@Override
		public Class getEventClass() {
			return LMBHistoVente.class;
		}
	}

	public static final String ID_VENTE = "id_vente";
	public static final String SQL_TABLE = "historique_ventes";

	public static void trace(LMBHistoAbstract.HistoriqueVendeurAction action) {
		// Only queued here; writing to the database is left to a later save through the holder.
		if (action.jsonParams != null && action.model.getKeyValue() > 0) {
			LMBHistoAbstract.LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoVente(action));
		}
	}
}
