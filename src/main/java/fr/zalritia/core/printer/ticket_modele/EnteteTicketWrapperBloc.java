/*
 * Builds the header block of a printed ticket by appending lines to a JsonWrapper. manageParams
 * reads display switches from params, and toJson writes them back under the same keys.
 * manageJSONWrapper then emits lines in a fixed order: date plus the document reference, a line
 * assembled by subclasses, the till/cashier line, client details, and a cancellation reason for
 * sales. Subclasses supply the second-line content and their own extra parameters through the
 * abstract hooks.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnteteTicketWrapperBloc extends TicketWrapperBloc {

	private static final String SHOW_CAISSE = "show_caisse";
	private static final String SHOW_CAISSE_INFO = "show_caisse_info";
	private static final String SHOW_TIME = "show_time";
	private static final String SHOW_CAISSIER = "show_caissier";
	private static final String SHOW_CLIENT = "show_client";


	private boolean showCaisse = true;
	/**
	 * Chooses whether the till is shown by its internal reference or by its label; the constant
	 * names double as the JSON values.
	 */
	private CaisseInfo caisseInfo = CaisseInfo.ref_interne;
	private boolean showTime = true;
	protected boolean showClient = true;
	private boolean showCaissier = false;

	@Override
	public void manageParams() {
		try{
			// An unknown name makes valueOf throw, and the catch logs it and falls back to
			// ref_interne.
			caisseInfo = CaisseInfo.valueOf(GetterUtil.getString(params, SHOW_CAISSE_INFO));
		} catch (IllegalArgumentException e){
			Log_Dev.ticket.w(getClass(), "manageParams", "Erreur lors de la lecture du param caisse_info " + e.getMessage());
			caisseInfo = CaisseInfo.ref_interne;
		}
		showCaisse = GetterUtil.getBoolean(params, SHOW_CAISSE, true);
		showTime = GetterUtil.getBoolean(params, SHOW_TIME, true);
		// The default passed here is true, so the field's false initialiser only holds until
		// manageParams runs.
		showCaissier = GetterUtil.getBoolean(params, SHOW_CAISSIER, true);
		showClient = GetterUtil.getBoolean(params, SHOW_CLIENT, true);
		// Runs after the base switches are set, so subclasses receive the same params object and
		// the model type.
		manageOthersParams(params, modelType);
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		try {
			// toString of the enum gives the constant name, which is exactly what valueOf in
			// manageParams expects on the next read.
			result.put(SHOW_CAISSE_INFO, caisseInfo.toString());
			result.put(SHOW_CAISSE, showCaisse);
			result.put(SHOW_TIME, showTime);
			result.put(SHOW_CAISSIER, showCaissier);
			result.put(SHOW_CLIENT, showClient);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
		// Stored first because addClientInfos checks modelParam to register the client line.
		this.modelParam = modelParam;
		addFirstLine(context, jsonWrapper, doc);

		addSecondLine(context, jsonWrapper, doc);

		addThirdLine(context, jsonWrapper, doc);

		addClientInfos(context, jsonWrapper, doc);

		//Que pour les ventes
		addMotifAbandon(context, jsonWrapper, doc);
		return jsonWrapper;
	}

	/**
	 * The till reference comes straight from MappingManager here, so a subclass override of
	 * getRefCaisse does not change the barcode number on this line.
	 */
	void addFirstLine(Context context, JsonWrapper jsonWrapper, LMDocument doc){
		StringBuilder dateBuilder = addDateInfo(context, doc);
		String caisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
		jsonWrapper.addLine(new ColLine(dateBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
		addTicketInfo(context, jsonWrapper, doc, caisse);
	}

	void addSecondLine(Context context, JsonWrapper jsonWrapper, LMDocument doc){
		StringBuilder cols = new StringBuilder();
		// The third element is appended before the second, and both write into the same builder.
		manageThirdElement(context, doc, cols, getRefCaisse(doc));
		manageSecondElement(context, doc, cols);
		// The line is skipped when neither hook appended anything.
		if(cols.length() > 0) {
			jsonWrapper.addLine(new ColLine(cols.toString(), JsonWrapperReader.TextAlign.LEFT));
		}
	}

	protected String getRefCaisse(LMDocument doc) {
		return RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
	}

	/**
	 * Unlike the second line, this line is added even when the builder stays empty, for example
	 * when both showCaisse and showCaissier are false.
	 */
	void addThirdLine(Context context, JsonWrapper jsonWrapper, LMDocument doc){
		StringBuilder caissierBuilder = new StringBuilder();
		manageCaisseInfo(context, caissierBuilder, getRefCaisse(doc));
		addCaissierInfo(context, caissierBuilder, doc);
		jsonWrapper.addLine(new ColLine(caissierBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
	}

	protected void manageCaisseInfo(Context context, StringBuilder caissierBuff, String refCaisse) {
		if(showCaisse) {
			switch (caisseInfo) {
				case ref_interne:
				default:
					// The literal "null" is rejected as well, which covers a reference that was
					// produced by converting a null to text.
					if(refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
						caissierBuff.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, refCaisse));
					}
					break;
				// Reads the till's label through MappingManager rather than getRefCaisse, so
				// subclass overrides do not apply here.
				case lib:
					String libCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
					if(libCaisse != null && !libCaisse.isEmpty() && !libCaisse.equals("null")) {
						caissierBuff.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, libCaisse));
					}
					break;
			}
		}
	}

	/**
	 * Only sales that are cancelled or being cancelled print this line, and only when the reason
	 * label is non-empty.
	 */
	void addMotifAbandon(Context context, JsonWrapper jsonWrapper, LMDocument doc){
		if((doc.isCancelled() || doc.isCancelling()) && doc instanceof LMBVente){
			LMBVente vente = (LMBVente) doc;
			String motif = vente.getMotifAbandonLibelle();
			if(!motif.isEmpty()) {
				// A transfer reason is printed as is; any other reason is wrapped in the resource
				// template, and accents are stripped in both cases.
				String msg = vente.isMotifAbandonTransfert() ? motif : CommonsCore.getResourceString(context, R.string.document_wrapper_motif_abandon, motif);
				jsonWrapper.addLine(new ColLine(StringUtils.stripAccents(msg), JsonWrapperReader.TextAlign.LEFT, true));
			}
		}
	}

	private StringBuilder addDateInfo(Context context, LMDocument doc){
		// date_validation is parsed once for the date text and again for the time, which is
		// appended after a space only when showTime is set.
		String dateDisplay = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), true);
		StringBuilder ref = new StringBuilder(CommonsCore.getResourceString(context, getStringDateID(), dateDisplay));
		if(showTime) {
			String timeDisplay = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), false);
			ref.append(" ").append(timeDisplay);
		}
		return ref;
	}

	protected int getStringDateID() {
		return R.string.document_wrapper_date;
	}

	private void addCaissierInfo(Context context, StringBuilder caissierBuff, LMDocument doc){
		if(showCaissier) {
			// The " - " separator is added only when the till text is already present, so a lone
			// cashier name has no leading dash.
			if (caissierBuff.length() > 0) {
				caissierBuff.append(" - ");
			}
			caissierBuff.append(context.getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(doc.getVendeur().getDataAsString("pseudo"))));
		}
	}

	private void addTicketInfo(Context context, JsonWrapper jsonWrapper, LMDocument doc, String refCaisse){
		// Orders print two lines, their reference without prefix and then the external reference;
		// other barcode documents print one label-plus-number line; any other document adds
		// nothing.
		if(doc instanceof LMBCommande){
			LMBCommande commande = (LMBCommande) doc;
			String ref = CommonsCore.getResourceString(context, R.string.ref_number, commande.getReferenceWithoutPrefix());
			jsonWrapper.addLine(new ColLine(ref, JsonWrapperReader.TextAlign.LEFT));
			String ref_ext = commande.getReferenceExterne();
			jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString( context, R.string.ref_externe, ref_ext),JsonWrapperReader.TextAlign.LEFT));
		}else if(doc instanceof WithBarCode){
			String libDocument;
			if(doc instanceof LMBVente){
				libDocument = CommonsCore.getResourceString(context, R.string.label_doc_display_vente);
			}else{
				 libDocument = doc.getHeaderTicketLib(context);
			}
			// The printed number is derived by CodeBarreManager from the till reference together
			// with the document's barcode.
			String lineToAdd = libDocument + " : " + CodeBarreManager.getCodeBarreNumber(refCaisse, ((WithBarCode) doc).getCodeBarre());
			jsonWrapper.addLine(new ColLine(lineToAdd, JsonWrapperReader.TextAlign.LEFT));
		}
	}

	protected void addClientInfos(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
		if(showClient) {
			Client clt = doc.getClient();
			if (clt != null) {
				String nom = GetterUtil.getString(clt.getDisplayableName());
				jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_client, StringUtils.stripAccents(nom.trim())), JsonWrapperReader.TextAlign.LEFT));
				// jsonWrapper.getLine() is read right after the name line is added, which is why
				// this call must stay directly after that addLine.
				if (modelParam instanceof InfoNfParam) {
					((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.CLIENT, jsonWrapper.getLine());
				}
				if(StringUtils.isNotBlank(clt.getRef_interne())){
					jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_num_client, clt.getRef_interne()), JsonWrapperReader.TextAlign.LEFT));
				}

				if(clt instanceof LMBClient){
					LMBClient clientLmb = (LMBClient) clt;
					LMBFideliteCompteClient compteFidelity = clientLmb.getCompteFidelite();
					if(compteFidelity != null) {
						String numeroProgramme = compteFidelity.getNumeroFideliteProgramme();
						if(StringUtils.isNotBlank(numeroProgramme)){
							jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_carte_fidelite, numeroProgramme), JsonWrapperReader.TextAlign.LEFT));
						}
						// The points line is added only when DebugHolder.AF.isMyTablette() returns
						// true.
						if(DebugHolder.AF.isMyTablette()){
							jsonWrapper.addLine(new ColLine("Points : " + compteFidelity.getNbFidelityPoints(), JsonWrapperReader.TextAlign.LEFT));
						}
					}
				}
			} else {
				// Without a client object, the free-text name on the document is used, and unlike
				// the branch above it is neither trimmed nor stripped of accents.
				String nom = doc.getNomClient();
				if (StringUtils.isNotBlank( nom )) {
					jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_client, nom), JsonWrapperReader.TextAlign.LEFT));
				}
			}
		}
	}

	/**
	 * Adds order-only lines for the delivery mode and the delivery note, then a status line for
	 * any document that is not a sale and has a non-blank status.
	 */
	private void addCommandeInfo(Context context, JsonWrapper jsonWrapper, LMDocument doc){
		/** SPECIFIQUES COMMANDES */
		boolean commande = doc instanceof LMBCommande;
		if(commande) {
			LMBCommande comm = (LMBCommande) doc;
			if (comm.getModeLivraison() != null) {
				jsonWrapper.addLine(
						new ColLine(
								CommonsCore.getResourceString(
										context,
										R.string.document_wrapper_mode_livraison,
										comm.getModeLivraison().toString()),
								JsonWrapperReader.TextAlign.LEFT)
				);
			}
		}
		if(commande && !doc.getDataAsString("livraison_note").equals("")) {
			jsonWrapper.addLine(new ColLine(
					CommonsCore.getResourceString(
							context,
							R.string.document_wrapper_info_compl,
							doc.getDataAsString("livraison_note")),
					JsonWrapperReader.TextAlign.LEFT,
					true)
			);
		}
		if(!(doc instanceof LMBVente) && StringUtils.isNotBlank(doc.getDisplayableStatut(context))) {
			String libStatus = CommonsCore.getResourceString(context, R.string.document_wrapper_statut, StringUtils.stripAccents(doc.getDisplayableStatut(context)));
			jsonWrapper.addLine(new ColLine(libStatus, JsonWrapperReader.TextAlign.LEFT));
		}

	}

	/**
	 * Appends to cols the element that addSecondLine places first on the second line, given the
	 * till reference from getRefCaisse.
	 */
	protected abstract StringBuilder manageThirdElement(Context context, LMDocument doc, StringBuilder cols, String refCaisse);
	protected abstract void manageSecondElement(Context context, LMDocument doc, StringBuilder cols);
	protected abstract void manageOthersParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modelType);

	private enum CaisseInfo{
		ref_interne,
		lib
	}
}
