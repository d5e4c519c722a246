/*
 * Builds the printable JSON ticket for a document and, once printing is reported, records the NF
 * traces and print information for it. The static factories either return a waiting-document
 * wrapper or let the document choose its own subclass through getDocWrapper; subclasses supply the
 * ticket model and its parameters. initJsonWrapper must run first. It sets the context, runs
 * initNF, which fixes isDuplicata and ticketInfoNF, and then builds the JSON array or reuses the
 * one the document stored, rewriting it when the document was already printed. The print callbacks
 * then call tracerNF, which reads that same state, and getParams exports the printed array.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gère de manière basique les wrappers de document.
 */

public abstract class DocumentWrapper<T extends LMDocument & NormeNFBehavior> extends LMBWrapper implements LMBEventMaker {

	/**
	 * Version passed to every JsonWrapper built here; handleDuplicata separately reads the version
	 * found in the first element of a stored ticket.
	 */
	protected final static int idVersion = 1;
	protected Context context;

	/**
	 * Set only by initNF, so it stays false for preview and postview print types.
	 */
	protected boolean isDuplicata = false;
	protected boolean isDocAnnule = false;
	protected LMDocument doc;
	protected String signatureNF;
	/**
	 * Stays null until initNF runs for an NF document outside preview; handleDuplicata, tracerNF
	 * and saveInfosImpression read it.
	 */
	protected TicketInfosNF ticketInfoNF;
	/**
	 * Filled by initJsonWrapper from the subclass; tracerNF uses it only when it is an
	 * InfoNfParam.
	 */
	protected LMBModelParam modelParam; //info pour les tickets (layout, etc)
	protected boolean isDemoProfile;
	protected LMBImpression.TypeImpressions type;
	/**
	 * When false, the stored-ticket NF path is skipped and saveInfosImpression records nothing.
	 */
	protected boolean toPrint;
	/**
	 * Copy number of this print; any value above 0 makes initNF treat the print as a duplicate.
	 */
	private int index;

	/**
	 * The two overloads without toPrint resolve to the four-argument form with toPrint true; all
	 * four overloads pass enAttente false and index 0.
	 */
	public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type) {
		return createDocumentWrapper(doc, type, true, null);
	}

	public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, LMBImpressionTicketModele ticketModele) {
		return createDocumentWrapper(doc, type, true, ticketModele);
	}

	public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint) {
		return createDocumentWrapper(doc, type, false, toPrint, 0, null);
	}

	public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint, LMBImpressionTicketModele ticketModele){
		return createDocumentWrapper(doc, type, false, toPrint, 0, ticketModele);
	}


	/**
	 * A waiting document gets LMBDocumentEnAttenteWrapperNew and ticketModele is ignored;
	 * otherwise the document decides which subclass to build.
	 */
	public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean enAttente, boolean toPrint, int index, LMBImpressionTicketModele ticketModele) {
		if (enAttente) {
			return new LMBDocumentEnAttenteWrapperNew(doc, type, toPrint, index);
		} else {
			return doc.getDocWrapper(type, toPrint, index,  ticketModele);
		}
	}


	/**
	 * The cancelled flag and the demo-profile flag are captured once here, not re-read at print
	 * time.
	 */
	protected DocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions typeImpression, boolean toPrint, int index) {
		isDocAnnule = doc.isCancelled();
		this.doc = doc;
		this.isDemoProfile = ProfileHolder.isActiveProfileDemo();
		this.type = typeImpression;
		this.toPrint = toPrint;
		this.index = index;
	}

	/**
	 * Preview returns at once and leaves ticketInfoNF null. Postview skips the NF note and leaves
	 * isDuplicata false, but still builds TicketInfosNF. Example: index 0, key 42, duplicate
	 * management on and one earlier print gives a duplicate; a key of 0 or below always does.
	 */
	public void initNF(Context context) {
		if(type.isPreview()){
			return;
		}
		if (doc instanceof NormeNFBehavior) {
			if (!type.isPostview()) {
				((NormeNFBehavior)doc).generateNoteNF(context);
				this.isDuplicata = index > 0 || doc.getKeyValue() <= 0 || (((NormeNFBehavior)doc).hasDuplicataManagement() && LMBImpression.getNbImpressionFor(doc) > 0);
			}
			this.ticketInfoNF = new TicketInfosNF(context, doc, index, this.isDuplicata);
		}
	}

	/**
	 * Only lines that carry characteristics get their full article loaded, before the model
	 * renders them.
	 */
	protected void loadArticles() {
		for (LMBDocLine line : (List<LMBDocLine>) doc.getContentList()) {
			if (line instanceof LMBDocLineWithCarac) {
				((LMBDocLineWithCarac) line).loadFullArticle();
			}
		}
	}

	/**
	 * The order matters: initNF must set isDuplicata and ticketInfoNF before handleDuplicata reads
	 * them, and the articles must be loaded before the model renders the lines.
	 */
	@Override
	public void initJsonWrapper(Context context) {
		this.context = context;
		this.initNF(context);
		this.loadArticles();
		LMBImpressionTicketModele modele = getTicketModele();
		jsonWrapper = new JsonWrapper(idVersion, doc.getKeyValue(), doc.getDocTypeString());
		this.modelParam = getModelParam();

		// An order that is not yet validated is kept out of the NF path here and out of tracing in
		// tracerNF.
		boolean carnet = doc.isCommande() && !doc.isValidated();
		boolean generateNF = toPrint && !type.isPreview() && doc instanceof NormeNFBehavior && !carnet;

		if (generateNF) {
			// A ticket already stored on the document is reprinted as stored; only an empty array
			// triggers fresh generation. Both results then go through the duplicate rewrite.
			JSONArray ticketJson = Utils.JSONUtils.copy(doc.getTicketJSON());
			if (ticketJson.length() <= 0) {
				modele.generateWrapper(context, jsonWrapper, doc, modelParam);
				jsonWrapper.addCut();
				jsonWrapper.end();
				ticketJson = jsonWrapper.getArray();
			}
			ticketJson = handleDuplicata(context, ticketJson);
			jsonWrapper.setArray(ticketJson);
		} else {
			modele.generateWrapper(context, jsonWrapper, doc, modelParam);
			jsonWrapper.addCut();
			jsonWrapper.end();
		}
	}

	/**
	 * The input comes back unchanged when ticketInfoNF is null, the type is postview or there is
	 * no earlier print. Otherwise a new array is built: version 1 tickets are rewritten by their
	 * "special" markers, other versions by matching line texts.
	 */
	private JSONArray handleDuplicata(Context context, JSONArray jsonArray) {
		int nbImpression = ticketInfoNF != null && !type.isPostview() ? ticketInfoNF.getNbImpression() : 0;
		if (nbImpression > 0) {
			JSONArray newTicket = new JSONArray();

			if (getVersion(jsonArray) == 1) {
				outerloop:
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = Utils.JSONUtils.getJSONObject(jsonArray,i);
					String special = GetterUtil.getString(object, "special");
					if (StringUtils.isNotBlank(special)) {
						JsonWrapperReader.Special conv = JsonWrapperReader.Special.get(special);
						switch (conv){
							case DUPLICATA_TITLE:
								JSONObject duplicataTitle;
								// With params, the first param's text becomes the duplicate label.
								// Without params, a blank entry is added, followed by a centred
								// bold size-2 title.
								if (object.has("params")) {
									duplicataTitle = changeText(object, doc.getDuplicataLabel(context));
								} else {
									newTicket.put("");
									List<JsonWrapper.TextStyle> decos = new ArrayList<>();
									decos.add(JsonWrapper.TextStyle.TAILLE2);
									decos.add(JsonWrapper.TextStyle.BOLD);
									ColLine line = new ColLine(doc.getDuplicataLabel(context), JsonWrapperReader.TextAlign.CENTER);
									List<ColLine> lines = Arrays.asList(line);
									try {
										duplicataTitle = JsonWrapper.createLine(lines, JsonWrapper.PrintModes.MODE_TEXT, decos);
									} catch (JSONException e) {
										// If the styled line cannot be built, the same label is
										// printed without styles.
										duplicataTitle = JsonWrapper.createLine(line);
									}
								}
								newTicket.put(duplicataTitle);
								continue outerloop;
							// The duplicate barcode is dropped when ApplicationTemplate.isGL() is
							// true. Otherwise the element falls through to the checks below and is
							// kept.
							case DUPLICATA_CODEBARRE:
								if(ApplicationTemplate.isGL()){
									continue outerloop;
								}else{
									break;
								}
							default:
								break;
						}
					}
					String fonction = GetterUtil.getString(object, "fonction");
					if (fonction.equals("TextLine")) {
						JSONArray params = Utils.JSONUtils.getJSONArray(object,"params");
						for (int j = 0; j < params.length(); j++) {
							JSONObject jsonParam = Utils.JSONUtils.getJSONObject(params,j);
							String text = GetterUtil.getString(jsonParam,"text");
							// A TextLine whose text contains the 8-character short public key is
							// replaced by every signature line from ticketInfoNF.
							if (text.contains(SignatureUtils.getShortFormattedPublicKey(8))) {
								for (JSONObject jsonSignature : ticketInfoNF.getTicketNFSignature()) {
									newTicket.put(jsonSignature);
								}
								continue outerloop;
							}
						}
					}
					newTicket.put(object);
				}
			} else {
				// the element following a barcode image is dropped
				boolean skipNext = false;
				outerloop:
				for (int i = 0; i < jsonArray.length(); i++) {
					// The element flagged by the barcode image is neither inspected nor added.
					if(skipNext){
						skipNext = false;
					}else {
						JSONObject object = Utils.JSONUtils.getJSONObject(jsonArray, i);
						String fonction = GetterUtil.getString(object, "fonction");
						if (fonction.equals("TextLine")) {
							JSONArray params = Utils.JSONUtils.getJSONArray(object, "params");
							for (int j = 0; j < params.length(); j++) {
								JSONObject jsonParam = Utils.JSONUtils.getJSONObject(params, j);
								String text = GetterUtil.getString(jsonParam, "text");
								// changeText always rewrites params[0], even when the match was
								// found at a later index j.
								if (text.equals(CommonsCore.getResourceString(context, R.string.ticket))) {
									object = changeText(object, CommonsCore.getResourceString(context, R.string.duplicata));
								}else if(ApplicationTemplate.isGL()){
									// After the line with this literal, a blank entry and a
									// centred bold duplicate title are inserted; the title is
									// added at the end of the loop. Existing lines that already
									// read the duplicata string are dropped. While isGL() is true,
									// this branch shadows the signature check below.
									if(text.equals("GRANDMAGASIN.EXAMPLE")){
										newTicket.put(object);
										newTicket.put("");
										List<JsonWrapper.TextStyle> decos = new ArrayList<>();
										decos.add(JsonWrapper.TextStyle.TAILLE2);
										decos.add(JsonWrapper.TextStyle.BOLD);
										ColLine line = new ColLine(CommonsCore.getResourceString(context, R.string.duplicata), JsonWrapperReader.TextAlign.CENTER);
										List<ColLine> lines = Arrays.asList(line);
										try {
											object = JsonWrapper.createLine(lines, JsonWrapper.PrintModes.MODE_TEXT, decos);
										} catch (JSONException e) {
											object = JsonWrapper.createLine(line);
										}
									}else if (text.equals(CommonsCore.getResourceString(context, R.string.duplicata))) {
										continue outerloop;
									}
								}else if (text.contains(SignatureUtils.getShortFormattedPublicKey(8))) {
									for (JSONObject jsonSignature : ticketInfoNF.getTicketNFSignature()) {
										newTicket.put(jsonSignature);
									}
									continue outerloop;
								}
							}
						}
						// The barcode image itself is kept; only the element after it is skipped.
						if (fonction.equals("Img")) {
							JSONArray params = Utils.JSONUtils.getJSONArray(object, "params");
							for (int j = 0; j < params.length(); j++) {
								JSONObject jsonParam = Utils.JSONUtils.getJSONObject(params, j);
								String type = GetterUtil.getString(jsonParam, "type");
								if (type.equals("barCode")) {
									skipNext = true;
								}
							}
						}
						newTicket.put(object);
					}
				}
			}
			return newTicket;
		}
		return jsonArray;
	}

	/**
	 * Returns 0 for a null or empty ticket, for a missing "version" key or on any error, so such
	 * tickets take the text-matching path.
	 */
	private int getVersion(JSONArray ticket){
		try {
			return (ticket != null && ticket.length() >= 1) ? GetterUtil.getInt(Utils.JSONUtils.getJSONObject(ticket,0), "version", 0) : 0;
		} catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Mutates obj in place and returns it, touching only the first param. On error it prints the
	 * stack trace and returns obj as it was.
	 */
	private static JSONObject changeText(JSONObject obj, String text) {
		try {
			JSONArray params = GetterUtil.getJsonArray(obj, "params");
			JSONObject paramsObj = Utils.JSONUtils.getJSONObject(params,0);
			Utils.JSONUtils.put(paramsObj, "text", text);
			params.put(0, paramsObj);
			Utils.JSONUtils.put(obj, "params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Invoices and unvalidated orders are never traced, and nothing is traced unless Legislation
	 * is active. A duplicate traces its duplicate record. An original is traced when it is an
	 * order or has neither been traced nor logged as printed. Print info is saved for every case
	 * except unvalidated orders, including invoices.
	 */
	public void tracerNF(boolean document_valide) {
		if (!type.isPreview() && doc instanceof NormeNFBehavior) {
			boolean isFacture = doc instanceof LMBFacture;
			boolean carnet = doc.isCommande() && !doc.isValidated();
			if (!carnet && !isFacture && Legislation.isActive()) {

				if (isDuplicata) {
					ticketInfoNF.getDuplicataNF().tracer();
				} else {
					if (doc instanceof LMBCommande || (!((NormeNFBehavior) doc).isTraced() && !LMBImpression.hasEntry(doc))) {
						if (modelParam instanceof InfoNfParam) {
							LegislationFR.getInstance().tracerTickets(doc, ((InfoNfParam) modelParam).getNumLinesArticles(), document_valide);
						}
					}
				}
			}

			if (!carnet) {
				saveInfosImpression(document_valide);
			}
		}
	}

	public void saveInfosImpression(boolean document_valide) {
		// A key of 0 still passes here; only negative keys are refused.
		if(doc instanceof NormeNFBehavior && doc.getKeyValue() > -1 && toPrint && ticketInfoNF != null  && !type.isPreview()){
			LMBImpression.saveInfosImpression(context, this, ticketInfoNF, type, document_valide, signatureNF);
		}
	}

	@Override
	public String getEvtModelName() {
		if (doc instanceof LMBFacture) {
			return "facture_json";
		}
		return "ticket_json";
	}

	/**
	 * Each element is copied as it is, except Img elements: these are rebuilt with only their type
	 * and, for barcodes, their text, and other image texts become "". Entries that are not
	 * objects, such as the "" spacers added by handleDuplicata, throw JSONException and are left
	 * out.
	 */
	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> map = new HashMap<>();

		JSONArray articles = new JSONArray();
		for (int i = 0; i < jsonWrapper.getArray().length(); i++) {
			try {
				JSONObject ligne = jsonWrapper.getArray().getJSONObject(i);
				String fonction = GetterUtil.getString(ligne, "fonction");
				if (fonction.matches("Img")) {
					JSONArray params = GetterUtil.getJsonArray(ligne, "params");
					JSONArray paramsRegex = new JSONArray();
					for (int j = 0; j < params.length(); j++) {
						JSONObject currentParam = params.getJSONObject(j);
						String type = currentParam.getString("type");
						JSONObject paramRegex = new JSONObject();
						paramRegex.put("type", type);
						if (type.matches("barCode")) {
							paramRegex.put("text", currentParam.get("text"));
						} else {
							paramRegex.put("text", "");
						}
						paramsRegex.put(paramRegex);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("fonction", "Img");
					jsonObject.put("params", paramsRegex);
					articles.put(jsonObject);
				} else {
					articles.put(ligne);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put(doc.getKeyName(), doc.getKeyValue());
		map.put("vente_uuid_lm", doc.getLmUuid());
		map.put("wrapper", articles);

		return map;
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// Success traces any NF document with document_valide true; failure traces only sales,
		// with false.
		if (doc instanceof NormeNFBehavior) {
			tracerNF(true);
		}
	}

	@Override
    public void onFail() {
		super.onFail();
		if (doc.isVente()) {
			tracerNF(false);
		}
    }

	@Override
	public WrapperType getTypeObjet() {
		return doc.getWrapperType();
	}

	@Override
	public long getIdObjet() {
		return doc.getKeyValue();
	}

	public LMDocument getDoc(){
		return doc;
	}

	protected abstract LMBImpressionTicketModele getTicketModele();

	protected abstract LMBModelParam getModelParam();


	/**
	 * The EDI map is the same map that getParams builds.
	 */
	@Override
	public Map<String, Object> getMapForEDI() {
		return this.getParams();
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	@Override
	public String getRefLmb() {
		return null;
	}
}
