/*
 * Compares the cash-drawer contents counted by the user with the theoretical contents read from
 * the local tiroir_caisses_contenu table. Both sets of figures are held as maps from payment-type
 * id to per-currency totals. The theoretical map is loaded lazily on first need, or supplied by
 * the server through addControleTheoriqueFromLMB, and most readers call getTheoriquesReglementType
 * first so it is loaded before use. Counted figures come from addControle, or from the ignore
 * methods, which copy the theoretical ones. valider serialises both maps, the ignored types and
 * the discrepancy reasons into a TiroirCaisseControle. It then either posts that control to the
 * server for a shared, really counted till, or saves it locally, records one error move per type
 * and currency whose totals differ, and prunes the drawer contents.
 */
package fr.zalritia.core.caisse;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.R;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Permet de construire le controle de caisse
 * - Gère le controle
 * - Gère le controle théorique
 * - Effectue le controle de caisse
 * - Envois le controle de caisse
 * - Créé le mouvement d'ajustement des crédits / débits
 */
public class ControleDeCaisse {

	/**
	 * JSON key under which valider adds the ignoredTypes list to detail_controle.
	 */
	private static final String IGNORED_TYPES = "ignored_types";
	/**
	 * Key for the element count of each mouvement serialised by toJSON.
	 */
	private static final String QUANTITE = "quantite";
	/**
	 * Controle des montants encaissés par types (<id_reglement_type, controle>)
	 */
	private Map<Long, ControleReglementType> controle = new HashMap<>();
	/**
	 * Controle théorique des montants à encaisser par types (<id_reglement_type, controle>)
	 */
	private Map<Long, ControleReglementType> theorique = null;
	/**
	 * Types de règlement ignorés
	 */
	private List<Long> ignoredTypes = new ArrayList<>();

	/**
	 * Set by either ignore method; it makes valider skip the server request, mark the control
	 * automatic with switchAuto and save it locally instead.
	 */
	private boolean isIgnored = false;
	/**
	 * True once the theoretical map came from the server rather than from the local drawer table.
	 */
	private boolean isTheoriqueFromLMB = false;

	/**
	 * Discrepancy reasons, at most one per payment type and currency pair as kept by
	 * setMotifEcart; valider sends them in infos_supp.motifs_ecarts.
	 */
	private List<MotifEcart> motifsEcarts = new ArrayList<>();


	/**
	 * Stores the counted figures under their own payment-type id, replacing any earlier entry for
	 * that type. The log string is built only when caisse debug logging is on or the device is the
	 * debug tablet, since getLogFrom walks every type and currency.
	 */
	public void addControle(ControleReglementType controleReglementType) {
		controle.put(controleReglementType.getReglementTypeID(), controleReglementType);

		if (Log_Dev.caisse.d() || DebugHolder.GT.isMyTablette()) {
			Log_Dev.caisse.d(ControleDeCaisse.class, "addControle", "Le détail controlé a changé : " + getLogFrom(ControleDeCaisse.this.controle));
		}
	}

	/**
	 * Replaces the theoretical map with the one supplied by the server; once a non-null map is
	 * set, the lazy local load in getTheoriquesReglementType no longer runs.
	 */
	public void addControleTheoriqueFromLMB(TiroirCaisseFromLMB caisseFromLMB) {
		isTheoriqueFromLMB = true;
		theorique = caisseFromLMB.getControleTheorique();
	}

	public boolean isTheoriqueFromLMB() {
		return isTheoriqueFromLMB;
	}

	/**
	 * Accepts the whole control as is: the counted map becomes a copy of the theoretical one, so
	 * no type shows a discrepancy. The map is copied but its ControleReglementType values are
	 * shared with theorique, except for cash, which is rebuilt so each currency holds a single
	 * element equal to its theoretical total with a quantity of 1, for instance 152.40 becomes one
	 * element of 152.40 × 1.
	 */
	public void ignore() {
		Log_Dev.caisse.d(ControleDeCaisse.class, "ignore", "Controle ignoré");
		isIgnored = true;

		// Forces the lazy load so theorique is non-null before it is copied.
		getTheoriquesReglementType();
		controle = new HashMap<>(theorique);
		// Each theoretical entry is put into the counted copy again, with cash replaced by the
		// rebuilt object.
		Set<Map.Entry<Long, ControleReglementType>> entries = theorique.entrySet();
		for (Map.Entry<Long, ControleReglementType> entry : entries) {
			if (entry.getValue().getReglementTypeID() == ReglementType.getEspeceEntrantID()) {
				ControleReglementType controleReglementType = getTheoriqueReglementType(ReglementType.getEspeceEntrantID());
				ControleReglementType fix = new ControleReglementType(ReglementType.getEspeceEntrantID());
				Map<Long, BigDecimal> totalsByDevises = controleReglementType.getTotalsByDevises();
				Set<Map.Entry<Long, BigDecimal>> devisesEntries = totalsByDevises.entrySet();
				for (Map.Entry<Long, BigDecimal> devisesEntry : devisesEntries) {
					fix.add(devisesEntry.getKey(), devisesEntry.getValue(), 1);
				}
				controle.put(ReglementType.getEspeceEntrantID(), fix);
			} else {
				controle.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Records the types the user chose to skip; the list is only serialised into detail_controle
	 * and changes neither isIgnored nor the counted figures.
	 */
	public void setIgnored(List<Long> types) {
		ignoredTypes = types;
	}

	public List<Long> getIgnoredTypes() {
		return ignoredTypes;
	}

	/**
	 * Uses the theoretical figures for one payment type as its counted figures, or a new empty
	 * entry when that type has no theoretical content, and marks the whole control as ignored.
	 */
	public void ignore(long idReglementType) {
		isIgnored = true;
		controle.put(idReglementType, getTheoriqueReglementType(idReglementType));
		Log_Dev.caisse.d(ControleDeCaisse.class, "ignore", "Type ignoré : " + idReglementType);
	}

	public boolean isIgnored() {
		return isIgnored;
	}

	/**
	 * Returns a new list, so adding or removing items does not change the map, though the elements
	 * are the stored objects.
	 */
	public List<ControleReglementType> getControlesReglementType() {
		return new ArrayList<>(controle.values());
	}

	/**
	 * Loads the theoretical map from the local drawer table on the first call when none was
	 * supplied.
	 */
	public List<ControleReglementType> getTheoriquesReglementType() {
		if (theorique == null) {
			initControleTheorique();
		}
		return new ArrayList<>(theorique.values());
	}

	/**
	 * Builds the theoretical totals from the drawer rows of every active incoming payment type
	 * plus outgoing cash, limited to the terminal's drawer when it has one.
	 */
	private void initControleTheorique() {
		theorique = new HashMap<>();
		List<Long> idsReglement = ReglementType.getEntrantsActifID();
		// Outgoing cash is queried too, so that it can be merged into incoming cash below.
		idsReglement.add(ReglementType.getEspeceSortantID());
		String req = "SELECT c.*, r.uuid_reglement";
		req += " FROM tiroir_caisses_contenu c";
		// The LEFT JOIN keeps drawer rows that have no matching payment; their uuid_reglement is
		// then null.
		req += " LEFT JOIN reglements r";
		req += " ON c.id_reglement = r.id_reglement";
		req += " WHERE c.id_reglement_type IN ("+ StringUtils.join(idsReglement, ", ") +")";

		if (TerminalCaisseHolder.getInstance().hasTiroir()) {
			req = req + " AND c.id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
		}
		long idEspeces = ReglementType.getEspeceEntrantID();
		long idEspecesSortant = ReglementType.getEspeceSortantID();

		List<HashMap<String, Object>> fromLists = QueryExecutor.rawSelect(req);
		// Each row adds to its type's entry, which is created the first time the type is seen.
		for (HashMap<String, Object> fromList : fromLists) {
			long idReglementType = GetterUtil.getLong(fromList.get("id_reglement_type"));
			if(idReglementType == idEspecesSortant){
				//Les espèces sortantes sont regroupées avec les espèces entrantes
				idReglementType = idEspeces;
			}

			if(!theorique.containsKey(idReglementType)){
				theorique.put(idReglementType, new ControleReglementType(idReglementType));
			}

			long idDevise = GetterUtil.getLong(fromList.get("id_devise"));
			LMBDevise devise = LMBDevise.getByID(idDevise);

			// An unknown currency id falls back to the current currency only for the decimal
			// count; idDevise itself is kept as stored.
			if(devise == null){
				devise = DeviseHolder.getInstance().getCurrentDevise();
			}

			// Rounds half-up to the currency's decimals; for example, 12.345 with 2 decimals
			// becomes 12.35.
			BigDecimal montant = GetterUtil.getBigDecimal(fromList.get("montant_devise")).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
			ControleReglementType reglementTypeControle = theorique.get(idReglementType);

			long idReglement = GetterUtil.getLong(fromList.get("id_reglement"));
			String uuidReglement = GetterUtil.getString(fromList.get("uuid_reglement"));

			// Non-cash rows tied to a payment with a uuid are kept one by one, with the barcode
			// and operator from infos_supp, so createMovesEcart can later tell which payments were
			// not counted. Cash and unlinked rows are only summed per currency with a quantity of
			// 1.
			if(idReglementType != idEspeces
					&& idReglement > 0 && StringUtils.isNotBlank(uuidReglement)){

				try {
					JSONObject infosSupp = GetterUtil.getJson(fromList.get("infos_supp"));
					String code_barre_ticket = GetterUtil.getString(infosSupp, "code_barre_ticket");
					reglementTypeControle.addReglement(uuidReglement, idReglement, idReglementType, montant, idDevise, code_barre_ticket, ReglementChequeCadeau.getOperateur(code_barre_ticket).getLib());
				} catch (NoEspecesException e) {
					e.printStackTrace();
				}

			}else{
				reglementTypeControle.add(idDevise, montant, 1);
			}



		}

		if (Log_Dev.caisse.d() || DebugHolder.GT.isMyTablette()) {
			Log_Dev.caisse.d(ControleDeCaisse.class, "initControleTheorique", "Controle théorique trouvé : " + getLogFrom(ControleDeCaisse.this.theorique));
		}
	}

	/**
	 * Builds a one-line dump of type ids and per-currency totals for debug logs; any exception is
	 * swallowed and the text built so far is returned.
	 */
	private String getLogFrom(Map<Long, ControleReglementType> map) {
		String string = "";
		try{
			Set<Long> keyTypes = map.keySet();
			for (Long keyType : keyTypes) {
				string += "id type de règlement : " + keyType + " /// ";
				ControleReglementType typeControle = map.get(keyType);
				Map<Long, BigDecimal> totalsByDevises = typeControle.getTotalsByDevises();
				Set<Long> keyDevises = totalsByDevises.keySet();
				for (Long keyDevise : keyDevises) {
					BigDecimal bigDecimal = totalsByDevises.get(keyDevise);
					string += "id devise : " + keyDevise + " total : " + bigDecimal.toPlainString() + " // ";
				}
				string += " - ";
			}
		}catch (Exception  e){

		}

		return string;
	}

	public ControleReglementType getControleReglementType(long reglementTypeID) {
		return getControleReglementType(reglementTypeID, false);
	}

	/**
	 * Unless abscenceMeansNull is true, a missing type is created empty and stored in controle, so
	 * a plain lookup also adds the type to getAllReglementsTypesID and to any later serialisation.
	 */
	public ControleReglementType getControleReglementType(long reglementTypeID, boolean abscenceMeansNull) {
		if (!controle.containsKey(reglementTypeID)) {
			if (abscenceMeansNull) {
				return null;
			}
			controle.put(reglementTypeID, new ControleReglementType(reglementTypeID));
		}
		return controle.get(reglementTypeID);
	}

	/**
	 * A missing type yields a new empty object that is not stored in theorique.
	 */
	public ControleReglementType getTheoriqueReglementType(long reglementTypeID) {
		getTheoriquesReglementType();
		if (theorique.containsKey(reglementTypeID)) {
			return theorique.get(reglementTypeID);
		}
		return new ControleReglementType(reglementTypeID);
	}


	/**
	 * Union of counted and theoretical type ids, with counted ones first in map order and each id
	 * listed once.
	 */
	public List<Long> getAllReglementsTypesID() {
		List<Long> types = new ArrayList<>();

		Set<Long> linkedListControle = controle.keySet();
		for (long reglementTypeID : linkedListControle) {
			types.add(reglementTypeID);
		}
		getTheoriquesReglementType();
		Set<Long> linkedListTheorique = theorique.keySet();
		for (long reglementTypeID : linkedListTheorique) {
			if (!types.contains(reglementTypeID)) {
				types.add(reglementTypeID);
			}
		}
		return types;
	}

	/**
	 * Union of currency ids across the counted and theoretical figures of one type. The lookup
	 * passes true so that asking about an uncounted type does not create an empty counted entry.
	 */
	public List<Long> getAllDevisesID(long reglementTypeID) {
		List<Long> devises = new ArrayList<>();

		ControleReglementType controleReglementType = getControleReglementType(reglementTypeID, true);
		if (controleReglementType != null) {
			Set<Long> longs = controleReglementType.getTotalsByDevises().keySet();
			for (long longDevise : longs) {
				if (!devises.contains(longDevise)) {
					devises.add(longDevise);
				}
			}
		}

		ControleReglementType theoriqueReglementType = getTheoriqueReglementType(reglementTypeID);
		Set<Long> longs1 = theoriqueReglementType.getTotalsByDevises().keySet();
		for (long longDevise : longs1) {
			if (!devises.contains(longDevise)) {
				devises.add(longDevise);
			}
		}

		return devises;
	}

	/**
	 * Keeps at most one reason per type and currency: a new non-empty reason is added, an existing
	 * one is overwritten, and an empty reason deletes it. motif must not be null, because isEmpty
	 * is called on it.
	 */
	public void setMotifEcart(long reglementTypeID, long idDevise, String motif) {
		MotifEcart motifEcartTrouve = null;
		for (MotifEcart motifEcart : motifsEcarts) {
			if (motifEcart.idDevise == idDevise && motifEcart.idReglementType == reglementTypeID) {
				motifEcartTrouve = motifEcart;
				break;
			}
		}

		if (motifEcartTrouve == null) {
			if (!motif.isEmpty()) {
				motifsEcarts.add(new MotifEcart(reglementTypeID, idDevise, motif));
			}
		} else {
			if (!motif.isEmpty()) {
				motifEcartTrouve.commentaire = motif;
			} else {
				motifsEcarts.remove(motifEcartTrouve);
			}

		}
	}

	/**
	 * Returns an empty string when no reason is recorded for the pair.
	 */
	public String getMotifEcart(long reglementTypeID, long idDevise) {
		for (MotifEcart motifEcart : motifsEcarts) {
			if (motifEcart.idDevise == idDevise && motifEcart.idReglementType == reglementTypeID) {
				return motifEcart.commentaire;
			}
		}
		return "";
	}

	/**
	 * Runs the validation on a new background thread and posts the outcome to the main looper, so
	 * listener methods run on the UI thread.
	 */
	public void valider(final Context context, final LMBVendeur vendeur, final ControleListener listener) {
		Utils.ThreadUtils.createAndStart(getClass(), "valider", new Runnable() {
			@Override
			public void run() {
				valider(context, vendeur, new IControleValidation() {
					@Override
					public void onSucess(TiroirCaisseControle controle) {
						new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(controle));
					}

					@Override
					public void onFailed(TiroirCaisseControle controle, String message) {
						new Handler(Looper.getMainLooper()).post(() -> listener.onError(controle, message));
					}
				});
			}
		});

	}

	/**
	 * Builds and records the control. In the shared-till branch the callback is called from the
	 * HTTP listener; otherwise it is called before this method returns.
	 */
	public void valider(final Context context, final LMBVendeur vendeur, final IControleValidation iControleValidation) {


		// Makes sure theorique is loaded before it is serialised into detail_theorique.
		getTheoriquesReglementType();
		final TiroirCaisseControle caisseControle = new TiroirCaisseControle();
		// -1 stands for a terminal without a drawer.
		caisseControle.setData("id_tiroir_caisse", TerminalCaisseHolder.getInstance().hasTiroir() ? TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : -1L);
		caisseControle.setControleType(getControleType());
		caisseControle.setData("date_controle", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		// Serialised now, before createMovesEcart can add empty entries to controle through
		// getControleReglementType.
		JSONObject detail_controle = toJSON(controle);
		Utils.JSONUtils.put(detail_controle, IGNORED_TYPES, new JSONArray(ignoredTypes));
		caisseControle.setData("detail_controle", detail_controle);
		caisseControle.setData("detail_theorique", toJSON(theorique));
		caisseControle.setData("id_user", vendeur.getKeyValue());

		JSONObject infos_supp = new JSONObject();
		JSONArray array = new JSONArray();
		for (MotifEcart motifEcart : motifsEcarts) {
			Utils.JSONUtils.put(array, motifEcart.toJSON());
		}
		Utils.JSONUtils.put(infos_supp, "motifs_ecarts", array);
		caisseControle.setData("infos_supp", infos_supp);

		// A shared till that was really counted is handled by the server: the control is posted,
		// and nothing is saved or adjusted locally in this branch.
		if (!isIgnored && TerminalCaisseHolder.getInstance().isCaissePartage()) {
			try {

				Long tiroirId = TerminalCaisseHolder.getInstance().getTiroirId();
				LMBCaisseHttpRequest request = new LMBCaisseHttpRequest(ApiUtil.APIs.CAISSE_CONTROLE.toString(), tiroirId,
						new httpResponseListenerNew() {
							@Override
							public void onFailed(int responseCode, String response) {
								String message = LMBCaisseHttpRequest.getMessage(context, responseCode, response);
								Log_Dev.caisse.e(ControleDeCaisse.class, "valider", "Une erreur est survenue lors de l'envois du controle de la caisse " + caisseControle + " à LMB, code : " + responseCode + " message" + response);
								iControleValidation.onFailed(caisseControle, message);
							}

							@Override
							public void onSuccess(HttpResponseNew object) {
								iControleValidation.onSucess(caisseControle);
							}
						});
				request.executePost(caisseControle);
			} catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
				Log_Dev.caisse.e(ControleDeCaisse.class, "valider", "Le terminal n'a pas de tiroir caisse");
				iControleValidation.onFailed(caisseControle, context.getString(R.string.aucun_tiroir_sur_terminal));
			}
		} else {
			// Ignored controls are marked automatic before saving.
			if (isIgnored) {
				caisseControle.switchAuto();
			}

			caisseControle.saveAndSend();

			// Runs after saveAndSend and passes the saved control to each move it creates.
			createMovesEcart(caisseControle);
			iControleValidation.onSucess(caisseControle);
		}
	}

	/**
	 * For each type and currency present in either map, records the gap between counted and
	 * theoretical totals as an error move. It then removes cash drawer rows whose currency nets to
	 * zero.
	 */
	private void createMovesEcart(TiroirCaisseControle controle) {
		List<Long> reglementTypeIds = getAllReglementsTypesID();
		for (long id : reglementTypeIds) {
			List<Long> devises = getAllDevisesID(id);
			for (long idDevise : devises) {
				ControleReglementType theorique = getTheoriqueReglementType(id);
				BigDecimal totalTheo = theorique.getTotalByDevise(idDevise);
				ControleReglementType controleType = getControleReglementType(id);

				BigDecimal totalControle = controleType.getTotalByDevise(idDevise);

				// compareTo ignores scale, so 10.0 and 10.00 count as equal and create no move.
				if (totalTheo.compareTo(totalControle) != 0) {
					LMBDevise devise = LMBDevise.getByID(idDevise);
					// The amount is counted minus theoretical; for example, 95.50 counted against
					// 100.00 expected gives a move of -4.50.
					TiroirCaisseMove move = TiroirCaisseMove.create(totalControle.subtract(totalTheo), devise, TiroirCaisseMoveType.MOUVEMENT_TYPE.erreur, controle, id);
					// When the type tracks individual payments, drawer rows for payments that were
					// not counted are deleted, and their uuids are attached to the move. The move
					// is then inserted locally rather than sent through saveAndSend.
					if (!theorique.getReglements().isEmpty()) {

						List<ControleReglement> reglements = theorique.getReglements();
						List<Long> ids = controleType.getReglementsID();
						// The 0 keeps the NOT IN list non-empty even when nothing was counted, and
						// spares rows whose id_reglement is 0.
						ids.add(0L);
						String req = "DELETE FROM tiroir_caisses_contenu WHERE id_reglement_type = " + id + " AND id_reglement NOT IN (" + StringUtils.join(ids, ",") + ")";
						if (TerminalCaisseHolder.getInstance().hasTiroir()) {
							req = req + " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
						}

						QueryExecutor.rawQuery(req);

						// Appends to any uuid list the move already carries instead of replacing
						// it.
						JSONArray objects = (JSONArray) move.getInfoSupp("uuid_reglements");
						if(objects == null){
							objects = new JSONArray();
						}
						for (ControleReglement reglement : reglements) {
							if (!controleType.getReglementsID().contains(reglement.getReglementID())) {
								Utils.JSONUtils.put(objects, reglement.getUuidReglement());
							}
						}

						move.addInfoSupp("uuid_reglements", objects);
						ContentValues contentValues = move.getContentValues();
						DatabaseMaster.getInstance().insert("tiroir_caisses_moves", null, contentValues);
					} else {
						move.saveAndSend();
					}
				}

			}
		}


		/**
		 * Supprime les lignes d'espèces du tiroir dont le total par devise est nul.
		 */

		long idEspeces = ReglementType.getEspeceEntrantID();
		// Cash rows are read again after the deletions above and totalled per currency from the
		// montant column.
		String req = "SELECT * FROM tiroir_caisses_contenu WHERE id_reglement_type = " + idEspeces + "";
		if (TerminalCaisseHolder.getInstance().hasTiroir()) {
			req = req + " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
		}

		List<HashMap<String, Object>> hashMaps = QueryExecutor.rawSelect(req);
		// Both maps are keyed by currency: one sums the amounts, the other lists the row ids so
		// they can be deleted together.
		Map<Long, BigDecimal> totauxParDevises = new HashMap<>();
		Map<Long, List<Long>> contentIdsParDevises = new HashMap<>();
		for (HashMap<String, Object> hashMap : hashMaps) {
			long id_tiroir_caisse_contenu = GetterUtil.getLong(hashMap, "id_tiroir_caisse_contenu");
			long id_devise = GetterUtil.getLong(hashMap, "id_devise");
			BigDecimal montant = GetterUtil.getBigDecimal(hashMap, "montant");
			if (!totauxParDevises.containsKey(id_devise)) {
				totauxParDevises.put(id_devise, BigDecimal.ZERO);
			}
			totauxParDevises.put(id_devise, totauxParDevises.get(id_devise).add(montant));

			if (!contentIdsParDevises.containsKey(id_devise)) {
				contentIdsParDevises.put(id_devise, new ArrayList<Long>());
			}
			contentIdsParDevises.get(id_devise).add(id_tiroir_caisse_contenu);
		}

		List<Long> contenu_ids_to_remove = new ArrayList<>();
		Set<Map.Entry<Long, BigDecimal>> entries = totauxParDevises.entrySet();
		for (Map.Entry<Long, BigDecimal> entry : entries) {
			long key = entry.getKey();
			BigDecimal value = entry.getValue();
			// Only an exact zero net counts: for example, rows of +20 and -20 give 0 and both are
			// deleted, while +20 and -15 are kept.
			if (value.compareTo(BigDecimal.ZERO) == 0) {
				List<Long> q = contentIdsParDevises.get(key);
				for (long l : q) {
					contenu_ids_to_remove.add(l);
				}
			}
		}

		// Skips the DELETE when no currency nets to zero, which also avoids an empty IN list.
		if(!contenu_ids_to_remove.isEmpty()){
			req = "DELETE FROM tiroir_caisses_contenu WHERE id_reglement_type = "+idEspeces+" AND id_tiroir_caisse_contenu IN ("+StringUtils.join(contenu_ids_to_remove, ", ")+")";
			QueryExecutor.rawQuery(req);
		}


	}

	/**
	 * Subclasses can override this to record a different control type in valider.
	 */
	protected TiroirCaisseControle.CaisseControleType getControleType() {
		return TiroirCaisseControle.CaisseControleType.controle;
	}

	private void ajuster() {
		Set<Map.Entry<Long, ControleReglementType>> entries = theorique.entrySet();
		for (Map.Entry<Long, ControleReglementType> entry : entries) {
			long key = entry.getKey();
			ControleReglementType value = entry.getValue();
			Map<Long, List<ControleReglementElement>> reglements = value.get();
			Set<Map.Entry<Long, List<ControleReglementElement>>> reglementsEntries = reglements.entrySet();
			for (Map.Entry<Long, List<ControleReglementElement>> reglementEntry : reglementsEntries) {
				long idDevise = reglementEntry.getKey();
				BigDecimal totalByDevise = value.getTotalByDevise(idDevise);
				if (totalByDevise.compareTo(BigDecimal.ZERO) != 0) {
					ControleReglementType controleReglementType = getControleReglementType(key);
					BigDecimal totalByDeviseControle = controleReglementType.getTotalByDevise(idDevise);
					if (totalByDeviseControle.compareTo(BigDecimal.ZERO) == 0) {
						controleReglementType.add(idDevise, BigDecimal.ZERO, 0);
					}
				}
			}
		}
	}

	/**
	 * Groups figures by currency: each currency gets one object in details with codec_version 1,
	 * the mouvements of every type and one total per type. The order of details follows HashMap
	 * iteration and is not fixed.
	 */
	private static JSONObject toJSON(Map<Long, ControleReglementType> map) {
		JSONObject detail = new JSONObject();
		Map<Long, JSONObject> detailsCache = new HashMap<>();
		JSONArray reglements = null;
		Set<Map.Entry<Long, ControleReglementType>> entries = map.entrySet();
		for (Map.Entry<Long, ControleReglementType> entry : entries) {
			long id_reglement_type = entry.getKey();
			ControleReglementType controleReglementType = entry.getValue();
			Map<Long, List<ControleReglementElement>> reglementsMap = controleReglementType.get();
			// A type with no currency entries still appears, as a zero total under the current
			// currency with no mouvements.
			if (reglementsMap.entrySet().size() == 0) {
				long id_devise = LMBDevise.getCurrentDevise().getKeyValue();
				JSONObject valueObject;
				if (!detailsCache.containsKey(id_devise)) {
					valueObject = new JSONObject();
					Utils.JSONUtils.put(valueObject, "codec_version", 1);
					Utils.JSONUtils.put(valueObject, "id_devise", id_devise);
					Utils.JSONUtils.put(valueObject, "mouvements", new JSONArray());
					Utils.JSONUtils.put(valueObject, "totals", new JSONArray());
					detailsCache.put(id_devise, valueObject);
				}
				valueObject = detailsCache.get(id_devise);
				JSONArray totaux = Utils.JSONUtils.getJSONArray(valueObject, "totals");

				JSONObject total = new JSONObject();
				Utils.JSONUtils.put(total, "id_reglement_type", id_reglement_type);
				Utils.JSONUtils.put(total, "montant", BigDecimal.ZERO);
				Utils.JSONUtils.put(totaux, total);
			} else {
				Set<Map.Entry<Long, List<ControleReglementElement>>> mapEntries = reglementsMap.entrySet();
				for (Map.Entry<Long, List<ControleReglementElement>> mapEntry : mapEntries) {
					long id_devise = mapEntry.getKey();
					JSONObject valueObject;
					if (!detailsCache.containsKey(id_devise)) {
						valueObject = new JSONObject();
						Utils.JSONUtils.put(valueObject, "codec_version", 1);
						Utils.JSONUtils.put(valueObject, "id_devise", id_devise);
						Utils.JSONUtils.put(valueObject, "mouvements", new JSONArray());
						Utils.JSONUtils.put(valueObject, "totals", new JSONArray());
						detailsCache.put(id_devise, valueObject);
					}
					valueObject = detailsCache.get(id_devise);
					JSONArray mouvements = Utils.JSONUtils.getJSONArray(valueObject, "mouvements");
					List<ControleReglementElement> list = mapEntry.getValue();
					for (ControleReglementElement controleReglementElement : list) {
						JSONObject mouvement = new JSONObject();
						Utils.JSONUtils.put(mouvement, "id_devise", id_devise);
						Utils.JSONUtils.put(mouvement, "id_reglement_type", id_reglement_type);
						// Element amounts are written as plain strings, while the totals below are
						// written as BigDecimal values.
						Utils.JSONUtils.put(mouvement, "montant", controleReglementElement.getMontant().toPlainString());
						Utils.JSONUtils.put(mouvement, QUANTITE, controleReglementElement.getQuantite());
						Utils.JSONUtils.put(mouvement, "operateur_reglement", controleReglementElement.getOperateur());
						Utils.JSONUtils.put(mouvement, "code_barre_reglement", controleReglementElement.getCodeBarre());
						Utils.JSONUtils.put(mouvements, mouvement);
					}

					JSONArray totaux = Utils.JSONUtils.getJSONArray(valueObject, "totals");

					JSONObject total = new JSONObject();
					Utils.JSONUtils.put(total, "id_reglement_type", id_reglement_type);
					Utils.JSONUtils.put(total, "montant", controleReglementType.getTotalByDevise(id_devise));
					Utils.JSONUtils.put(totaux, total);

				}
			}

			// Individual payments of all types are gathered into one top-level reglements array,
			// which is added only if at least one payment exists.
			if (!controleReglementType.getReglements().isEmpty()) {
				if (reglements == null) {
					reglements = new JSONArray();
				}
				List<ControleReglement> regls = controleReglementType.getReglements();
				for (ControleReglement reglement : regls) {
					Utils.JSONUtils.put(reglements, reglement.toJSON());
				}
			}

		}

		if (reglements != null) {
			Utils.JSONUtils.put(detail, "reglements", reglements);
		}

		JSONArray details = new JSONArray();

		Collection<JSONObject> values = detailsCache.values();
		for (JSONObject jsonObject : values) {
			Utils.JSONUtils.put(details, jsonObject);
		}

		Utils.JSONUtils.put(detail, "details", details);

		Utils.JSONUtils.put(detail, "codec_version", 1);
		return detail;
	}


	/**
	 * Callback for the threaded valider; both methods run on the main thread.
	 */
	public interface ControleListener {
		void onFinished(TiroirCaisseControle controle);

		void onError(TiroirCaisseControle controle, String reason);
	}

	/**
	 * Callback for the direct valider; the thread it runs on depends on the branch taken.
	 */
	public interface IControleValidation {
		void onSucess(TiroirCaisseControle controle);

		void onFailed(TiroirCaisseControle controle, String reason);
	}

	/**
	 * Checked exception caught around payment recording in initControleTheorique.
	 */
	public static class NoEspecesException extends Exception {
		public NoEspecesException() {
			super("Pas d'espèces ici");
		}
	}


	/**
	 * One discrepancy reason for a payment type and currency pair, serialised into infos_supp by
	 * valider.
	 */
	private static class MotifEcart {
		private long idReglementType;
		private long idDevise;
		private String commentaire;

		private MotifEcart(long idReglementType, long idDevise, String commentaire) {
			this.idReglementType = idReglementType;
			this.idDevise = idDevise;
			this.commentaire = commentaire;
		}

		private JSONObject toJSON() {
			JSONObject detail = new JSONObject();
			Utils.JSONUtils.put(detail, "id_reglement_type", idReglementType);
			Utils.JSONUtils.put(detail, "id_devise", idDevise);
			Utils.JSONUtils.put(detail, "commentaire", commentaire);
			return detail;
		}
	}
}
