/*
 * Builds sale documents from JSON messages. For update, it defers line parsing, client resolution
 * and the save into a runnable attached to the result. createFromJson fills the document's fields,
 * vendor, global discount, status, client and caracteristics, without lines. createAndFillFromJSON
 * adds lines, refreshed params, prices and the shop name, and for a new sale the id of a stored
 * sale with the same barcode.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import android.database.DatabaseUtils;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBVenteFactory implements LMBFactory<LMBVente> {

	@Override
	public LMBMessageResult update(final JSONObject object) {

		final LMBVente vente = createFromJson(object);

		LMBMessageResult result = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, vente);

		// update itself stores nothing; parsing, client lookup and save happen only when this
		// runnable is run.
		result.setMessageTraited(new Runnable() {
			@Override
			public void run() {
				vente.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(vente, object));

				// An explicit JSON null for id_client clears the client set by createFromJson,
				// whereas a missing key leaves it unchanged.
				if (object.has("id_client") && object.isNull("id_client")){
					vente.setClient(null);
				}

				long idClient = vente.getIdClient();
				// Only the four columns used for the display name are read, so the key is set by
				// hand before getDisplayableName and createClientAchats.
				if (idClient > 0) {
					LMBClient client = new LMBClient();
					client.setDatas(QueryExecutor.rawSelectById("SELECT " + StringUtils.join(new String[]{"type_client", "id_forme_juridique", "nom_complet", "organisation_complet"}, ", ") + " FROM clients WHERE id_client = " + idClient));
					client.setKeyValue(idClient);
					vente.setData("nom_client", client.getDisplayableName());
					client.createClientAchats(vente);
				}

				vente.doSaveOrUpdate();
			}
		});

		return result;
	}

	public static LMBVente createFromJson(JSONObject json) {
		return createFromJson(LMBVente.class, json);
	}

	// The Caller must call : DocumentUtils.refreshDocumentWithParams(LMDocument)
	private static <T extends LMDocument>  T createFromJson(Class<T> c, JSONObject json) {
		T doc = null;
		try {
			doc = c.newInstance();
		} catch (IllegalAccessException e) {
			Log_Dev.vente.e(LMBVenteFactory.class, "createFromJson", e);
		} catch (InstantiationException e) {
			Log_Dev.vente.e(LMBVenteFactory.class, "createFromJson", e);
		}
		doc.setDatas(FactoryUtils.jsonToMap(json));
		doc.onLoadedFromDatabase();
		// isNull is true for a missing key as well as for a JSON null, so both give the system
		// vendor.
		if (json.isNull("id_vendeur")) {
			doc.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
		}
		doc.setRemisesInstanceObject(RemisesInstanceObject.Doc.fromJSON(doc, GetterUtil.getJson(json, "codec_remise_globale")));

		// matches tests the whole string, so only a status of exactly valide becomes validee, with
		// its validation date taken from date_saisie.
		if (doc.getDataAsString("vente_statut").matches("valide")) {
			doc.setData("date_validation", doc.getDataAsString("date_saisie"));
			doc.setData("vente_statut", LMBVente.VenteStatus.validee);
		}

		doc.initClientByUuid(GetterUtil.getString(json, "client_uuid_lm"));


		/* Caractéristiques */
		JSONArray caracsArray = GetterUtil.getJsonArray(json, "caracs");
		// Entries with an unknown id_carac, or on documents without caracteristic support, are
		// skipped; malformed entries print a stack trace and the loop goes on.
		for(int i = 0; i < caracsArray.length(); i++){
			try {
				JSONObject jsonCarac = caracsArray.getJSONObject(i);
				LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, GetterUtil.getLong(jsonCarac, "id_carac").longValue());
				if(carac != null && doc instanceof LMDocumentWithCarac ){
					((LMDocumentWithCarac) doc).setCaracValue(carac, GetterUtil.getString(jsonCarac, "valeur"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return doc;
	}


	public static <T extends LMDocument> T createAndFillFromJSON(Class<T> c, JSONObject object){
		T doc = LMBVenteFactory.createFromJson(c, object);
		doc.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(doc, object));
		DocumentUtils.refreshDocumentWithParams(doc);

		doc.updatePrices();
		doc.setMagasin(GetterUtil.getString(object, "lib_magasin"));

		// For a sale with no key yet and a non-blank barcode, an existing ventes row with that
		// barcode lends its id; a looked-up id of 0 or less leaves the key unchanged.
		if(doc.getKeyValue() <= 0 && StringUtils.isNotBlank(doc.getCodeBarre()) && doc.isVente()){
			Long idDoc = QueryExecutor.rawSelectLong("SELECT id_vente FROM ventes WHERE code_barre = " + DatabaseUtils.sqlEscapeString(doc.getCodeBarre()));
			if(idDoc > 0){
				doc.setKeyValue(idDoc);
			}
		}
		return doc;
	}


}
