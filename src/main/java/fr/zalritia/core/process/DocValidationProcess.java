/*
 * Validates, cancels or closes a sales document, then saves it, prints it and notifies a caller
 * through an OnDocValidation listener. The constructor starts the whole chain at once. It checks
 * payment and signature, runs the article-effect engine, and finalizes the document on a
 * background task. It then updates fidelity points and runs the coupon manager, after which
 * saveAndPrint handles printing, extra effects, marketing animation and the Octo serial post.
 * Steps hand over through callbacks and shared fields: finalizeDocResult must be set before
 * saveAndPrint runs, and couponsManagerProcess must exist before manageCoupons or
 * forceCouponsNoInternet is called.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.os.AsyncTask;

import fr.zalritia.core.R;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.OctoHttpRequest;
import fr.zalritia.core.internet.httpRequest.RetourWebServiceExterneProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.ModulesHolder;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.LMBFideliteHisto;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.wrappers.TicketEffetWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.process.animationMarketing.AMValidationProcess;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All work starts from the constructor, so creating an instance starts validation; a caller keeps
 * the reference only to call manageCoupons or forceCouponsNoInternet later from its listener.
 */
public class DocValidationProcess {
	/**
	 * VALIDATION validates the document. ANNULATION cancels it and skips fidelity and coupons.
	 * CLOTURATION validates it and, for an LMBCommande, also closes the order against delivered
	 * quantities.
	 */
	public enum DocIntention {
		VALIDATION, CLOTURATION, ANNULATION
	}

	/**
	 * Each callback here only logs a warning, so subclasses override just the ones they need;
	 * docValidationProcess is set by the constructor before any callback can fire.
	 */
	public static abstract class OnDocValidation {
		protected DocValidationProcess docValidationProcess;

		public void onDocNotPayed() {
			Log_Dev.vente.w(DocValidationProcess.class, "onDocNotPayed", "");
		}

		public void onDocTropPercu() {
			Log_Dev.vente.w(DocValidationProcess.class, "onDocTropPercu", "");
		}

		public void onToastErrorToDisplay(String message) {
			Log_Dev.vente.w(DocValidationProcess.class, "onToastErrorToDisplay", message);
		}

		public void onAfficheMessage(String message) {
			Log_Dev.vente.w(DocValidationProcess.class, "onAfficheMessage", message);
		}

		/**
		 * Final success callback: a delivery note reaches it from saveAndPrint directly, and every
		 * other document from endOnDocValidated.
		 */
		public void onDocValidated(LMDocument doc) {
			Log_Dev.vente.w(DocValidationProcess.class, "onDocValidated", "");
		}

		public void onRequestSignature(LMDocument doc) {
			Log_Dev.vente.w(DocValidationProcess.class, "onRequestSignature", "");
		}

		/**
		 * Fired when the coupon manager reports no internet; the override can use
		 * docValidationProcess to call manageCoupons to retry or forceCouponsNoInternet to go on,
		 * and the chain waits until one of them is called.
		 */
		public void askInternetConnection() {
			Log_Dev.vente.w(DocValidationProcess.class, "askInternetConnection", "");
		}

		public void setDocValidationProcess(DocValidationProcess docValidationProcess) {
			this.docValidationProcess = docValidationProcess;
		}
	}
	private LMDocument document;
	private Activity activity;
	private OnDocValidation onDocValidation;
	private DocIntention intention;

	/**
	 * Written in onDocFinalized before any path reaches saveAndPrint, which switches on it.
	 */
	private FinalizeDocResult finalizeDocResult;
	/**
	 * Stays null until initCouponsManager runs, so manageCoupons and forceCouponsNoInternet must
	 * not be called before that point.
	 */
	private CouponsManagerProcess couponsManagerProcess;
	/**
	 * When false, an overpaid document (negative amount to pay) is no longer blocked; checkNonPaye
	 * does the same for an underpaid one.
	 */
	private boolean checkTropPercu;
	private boolean checkNonPaye;

	public DocValidationProcess(Activity activity, LMDocument doc, OnDocValidation onDocValidation) {
		this(activity, doc, onDocValidation, DocIntention.VALIDATION);
	}

	public DocValidationProcess(Activity act, LMDocument doc, OnDocValidation onDocValidation, DocIntention intention) {
		this(act, doc, onDocValidation, intention, true, true);
	}

	/**
	 * onDocValidation must be non-null because its back reference is set here, before validate
	 * runs synchronously inside the constructor.
	 */
	public DocValidationProcess(Activity act, LMDocument doc, OnDocValidation onDocValidation, DocIntention intention, boolean checkTropPercu, boolean checkNonPaye) {
		this.activity = act;
		this.document = doc;
		this.onDocValidation = onDocValidation;
		this.intention = intention;
		this.onDocValidation.setDocValidationProcess(this);
		this.checkTropPercu = checkTropPercu;
		this.checkNonPaye = checkNonPaye;

		validate();
	}

	public LMDocument getDocument() {
		return document;
	}

	private void validate() {
		Log_Dev.vente.i(DocValidationProcess.class, "validate", "Début validation du document");

		// Skipped for documents that may be partially paid. Example: toPay 5.00 with checkNonPaye
		// true calls onDocNotPayed and stops; toPay -2.00 with checkTropPercu true calls
		// onDocTropPercu and stops; toPay 0 or a disabled flag lets validation go on.
		if (!document.canBePartiallyPaid()) {
			//On contrôle si le montant réglé correspond au montant dû
			BigDecimal toPay = document.getToPayValue();
			if (toPay.compareTo(BigDecimal.ZERO) > 0 && checkNonPaye) {
				onDocValidation.onDocNotPayed();
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation impossible : vente partiellement réglé");
				return;
			} else if (toPay.compareTo(BigDecimal.ZERO) < 0 && checkTropPercu) {
				onDocValidation.onDocTropPercu();
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation impossible : vente partiellement réglé");
				return;
			}
		}

		boolean isBLC = document instanceof LMBBlc;
		boolean doNeedSignature = document.needSignatureForValidate();
		boolean askForSignatureCommande = RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT.get();
		boolean hasSignature = document.hasAttachedSignature();

		// A delivery note without a signature always stops here; any other document stops only
		// when it needs a signature and the DEMANDER_SIGNATURE_CLIENT setting is on.
		if (!hasSignature && (isBLC || (doNeedSignature && askForSignatureCommande))) {
			Log_Dev.vente.i(DocValidationProcess.class, "validate", "Validation impossible : besoin d'une signature\n" +
					"isBLC : " + isBLC + "\n" +
					"needSignature : " + doNeedSignature + "\n" +
					"askSignatureForCommmande : " + askForSignatureCommande + "\n" +
					"hasSignature : " + hasSignature);
			onDocValidation.onRequestSignature(document);
			return;
		}

		// The article-effect engine runs before finalization; only when it reports true is the doc
		// it hands back finalized, and otherwise validation ends without any listener callback.
		lancementEffetArticle((engineResult, doc, retourNumber, vente) -> {
			if (engineResult) {
				new FinalizeDocAsync(doc, intention, new FinalizeDocListener() {
					@Override
					public void onDocFinalized(FinalizeDocResult result) {
						// Marketing animation tables are emptied once the document is finalized. A
						// cancellation then goes straight to saveAndPrint, skipping fidelity and
						// coupons; every other intention goes through fidelity and then coupons
						// first.
						AMDocContenu.cleanTable();
						AMVenteEntete.cleanTable();
						finalizeDocResult = result;
						if(intention != DocIntention.ANNULATION) {
							updateClientFidelityPoints();
							Log_Dev.vente.d(DocValidationProcess.class, "validate", "Update des point fidélité client en cas d'une " + intention.name() + " de document");
						}
						else {
							saveAndPrint();
						}
					}
				}).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Each of the three branches ends in initCouponsManager: after the background fidelity task
	 * for an LMB client with an active account, after the GL post-ticket reply, or directly; the
	 * trailing block only logs why no ticket was posted.
	 */
	private void updateClientFidelityPoints() {
		Client client = document.getClient();

		if (client instanceof GLClient) {
			Log_Dev.client.i(GLHttpRequest.PostTickDegrade.class, "PostTickDegrade", "Id socle du client : " + document.getContactRefInterne());
			Log_Dev.client.i(GLHttpRequest.PostTickDegrade.class, "PostTickDegrade", "Numéro de fidélité du client : " + document.getDataAsString("numero_fidelite"));
		}

		if (client instanceof LMBClient && client.hasActiveFidelityAccount()) {
			new FidelityProgramApplicationTask((LMBClient) client, document, new Runnable() {
				@Override
				public void run() {
					initCouponsManager();
				}
			}).execute();
		} else if (client != null && client.isFromThisEnseigne() && ApplicationTemplate.isGL() && (client.hasActiveFidelityAccount() || StringUtils.isNotBlank(document.getDataAsString("numero_fidelite")))) {
			// The local detail is written first, so detail_fidelites holds the client id and
			// account number even when the post fails or finds no account; a successful reply
			// replaces it.
			majDetailFid();
			GLHttpRequest.PostTicketRequest.postTicket(document, new GLPostListener());
		} else {
			initCouponsManager();
		}

		if(client != null && ApplicationTemplate.isGL()) {
			if (!client.isFromThisEnseigne()) {
				Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, le client n'est pas dans la bonne enseigne");
			}
			if (!client.hasActiveFidelityAccount() && !StringUtils.isNotBlank(document.getDataAsString("numero_fidelite"))) {
				Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, le client n'est pas fid");
			}
		}
		else if(ApplicationTemplate.isGL()){
			Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, pas de client");
		}
	}

	private void majDetailFid() {
		DetailFidelite.GLDetailFidelite detail = new DetailFidelite.GLDetailFidelite();
		// The client id is read from whichever column getContactRefInterneCol names, not from a
		// fixed key.
		detail.setIdGLClient(document.getDataAsLong(document.getContactRefInterneCol()));
		detail.setNumGLCompte(document.getDataAsString("numero_fidelite"));
		JSONArray detailArray = new JSONArray();
		detailArray.put(detail.toJson());
		document.setData("detail_fidelites",detailArray);
	}

	/**
	 * Every outcome continues to the coupon step so validation never stalls on the GL reply; only
	 * onSuccess overwrites detail_fidelites, with the server's detail.
	 */
	private class GLPostListener implements GLHttpRequest.CompteFidelityRequest.GLPostTicketListener {
		@Override
		public void onFailed(int errorCode, String errorMessage) {
			initCouponsManager();
		}

		@Override
		public void onNoAccount() {
			initCouponsManager();
		}

		@Override
		public void onSuccess(DetailFidelite.GLDetailFidelite detail) {
			JSONArray detailArray = new JSONArray();
			detailArray.put(detail.toJson());
			document.setData("detail_fidelites",detailArray);
			initCouponsManager();
		}
	}

	/**
	 * The coupon process is created and run at once. onDone moves on to saveAndPrint, while
	 * onNoInternet hands control to the listener until manageCoupons or forceCouponsNoInternet is
	 * called.
	 */
	private void initCouponsManager() {
		couponsManagerProcess = new CouponsManagerProcess(document, new CouponsManagerProcess.ManageCouponsListener() {
			@Override
			public void onNoInternet() {
				onDocValidation.askInternetConnection();
			}

			@Override
			public void onDone() {
				saveAndPrint();
			}
		});
		manageCoupons();
	}

	/**
	 * Public so the listener can rerun the coupon process on the same document, for example after
	 * the connection comes back.
	 */
	public void manageCoupons(){
		couponsManagerProcess.runProcess(document);
	}

	public void forceCouponsNoInternet(){
		couponsManagerProcess.forceNoInternet();
	}

	/**
	 * The finalize result selects how the document is persisted. blc saves, sends, notifies and
	 * stops, with no return processing, printing, effects, Octo or LMB JSON. already_validated
	 * uses saveAndSend. send_creation saves and then sends a CREATE event.
	 */
	private void saveAndPrint() {
		switch (finalizeDocResult) {
			case blc:   //Cas particulier des Bons de Livraison : on s'arrête après l'envoi
				document.saveAndSend();
				onDocValidation.onDocValidated(document);
				return;
			case already_validated:
				document.saveAndSend();
				break;
			case send_creation:
				document.save();
				document.send(LMBEvent.Type.CREATE);
				break;
		}

		//Envoi de la vente au ws en cas de retour
		if (document instanceof LMBVente && document.isRetour()) {
			((LMBVente) document).setDetailsRetour();
			RetourWebServiceExterneProcess.getCurrent().processEndVente(activity, onDocValidation, (LMBVente) document);
			Log_Dev.vente.i(DocValidationProcess.class, "validate", "Envoi de la vente au web service en cas de retour");
		}
		preparePrintings();
	}

	/**
	 * Produced by FinalizeDocAsync and read by saveAndPrint to choose how the document is saved
	 * and sent.
	 */
	private enum FinalizeDocResult {
		already_validated, blc, send_creation
	}

	private void preparePrintings() {
		//On n'imprime pas si le document est annulé sans encaissement
		if(!document.isCancelled() && !document.isCancelling() || !document.getReglements().isEmpty()) {
			boolean hasEticket = document.getDataAsInt("eticket") > 0;
			boolean containsDoc = DocQueueBuilder.getInstance().containsToPrint(document);
			boolean isOnWeb = document.hasToBePrint();
			// The document is queued only under active legislation, with no e-ticket (eticket 0 or
			// less) and not already in the print queue, so a rerun does not queue it twice.
			if (Legislation.isActive() && !hasEticket
					&& !containsDoc) {
				//Sans e-ticket, on place le doc dans la file pour impression
				DocQueueBuilder.getInstance().queue(document, isOnWeb, true);
				Log_Dev.printers.i(DocValidationProcess.class, "validate", "Ticket placé dans la file d'attente pour impression");
			}
		}
		Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Effet de ticket supplémentaire : document.isCancelled() : "+document.isCancelled()+" ; document.isCancelling() : "+document.isCancelling());
		// The extra-ticket effect runs only for documents that are not cancelled or cancelling;
		// each JSON ticket it returns is queued on the single printer manager, and the engine is
		// started with no completion callback.
		if(!document.isCancelled() && !document.isCancelling()) {
			Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Lancement de l'effet de ticket supplémentaire.");
			ArticleEffetProcessNew engine = ArticleEffetProcessNew.getInstance();
			engine.pushArticleEffet(new TicketSupplementaire(tickets -> {
				for(JSONObject tiket : tickets){
					Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Impression d'un ticket supplémentaire'. JSON : "+tiket.toString());
					RCSinglePrinterManager.Queue(new TicketEffetWrapper(tiket));
				}
			}));
			engine.startForDocument(activity, LMBArticleEffetAssocie.Declenchement.vente_validation, document, null);
		}
		Log_Dev.vente.i(DocValidationProcess.class, "validate", "Lancement des AM avant l'impression d'un ticket");
		// Marketing animation runs for every document that gets this far, cancelled ones included.
		new AMValidationProcess(document).execute();
		// The Octo serial post applies only to a non-cancelled LMBVente with the octo module
		// active; every other document finishes here.
		if(document.isCancelled() || document.isCancelling() || !(document instanceof LMBVente) || !ModulesHolder.isActif(LMBModule.RefModules.octo)){
			endOnDocValidated();
			return;
		}

		//On envoie les Serials à Octo
		OctoHttpRequest.postArticleSerials((LMBVente) document, new OctoHttpRequest.OctoServiceListener() {
			@Override
			public void onDone() {
				endOnDocValidated();
			}

			@Override
			public void onFail() {
				onDocValidation.onToastErrorToDisplay(activity.getString(R.string.rfid_non_dispo));
				endOnDocValidated();
			}

			@Override
			public void onError() {
				endOnDocValidated();
			}
		});
		Log_Dev.vente.d(DocValidationProcess.class, "validate", "OctoHttpRequest postArticleSerials");

	}

	/**
	 * The same singleton engine is later reused by preparePrintings; here it runs CoffretSmartbox
	 * for the vente_validation trigger, and its callback decides whether finalization goes ahead.
	 */
	private void lancementEffetArticle(ArticleEffetProcessNew.Callback callback) {
		ArticleEffetProcessNew engine = ArticleEffetProcessNew.getInstance();
		engine.pushArticleEffet(new CoffretSmartbox());
		engine.startForDocument(activity, LMBArticleEffetAssocie.Declenchement.vente_validation, document, callback);
	}

	private void endOnDocValidated() {
		//Si on est en LMB alors on envoi le ticket JSON à LMB
		if(ProfileHolder.isActiveProfileLMB() ) {
			LMDocument docToSend = null;
			if(document instanceof LMBVente){
				docToSend = document;
			}
			else if(document instanceof LMBCommande){
				docToSend = ((LMBCommande) document).getRelatedVente();
			}
			if(docToSend != null) {
				// The effectively final copy is required for capture by the anonymous Runnable.
				// The wrapper is built and queued on a new thread, so the listener is notified
				// without waiting for it.
				LMDocument finalToSend = docToSend;
				new Thread(new Runnable() {
					@Override
					public void run() {
						DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(finalToSend, LMBImpression.TypeImpressions.impression, false);
						wrapper.initJsonWrapper(activity);
						MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.CREATE, wrapper));
						Log_Dev.vente.i(DocValidationProcess.class, "validate", "Envoit du ticket JSON a LMB");
					}
				}).start();
			}
		}
		// With no listener, the queued resend mails are sent instead.
		if(onDocValidation != null) {
			onDocValidation.onDocValidated(document);
		} else {
			LMBResendMail.sendQueue(activity);
		}
		Log_Dev.vente.i(DocValidationProcess.class, "validate", "Fin du processus de validation");
	}

	/**
	 * Points earned are computed in the background and written in onPostExecute; the document is
	 * saved and onTaskEnded runs even when no detail is produced.
	 */
	private static class FidelityProgramApplicationTask extends AsyncTask<Void, Void, DetailFidelite.LMBDetailFidelite> {
		private LMDocument doc;
		private LMBClient client;
		private Runnable onTaskEnded;

		private FidelityProgramApplicationTask(LMBClient client, LMDocument doc, Runnable onTaskEnded) {
			this.client = client;
			this.doc = doc;
			this.onTaskEnded = onTaskEnded;
		}

		@Override
		protected DetailFidelite.LMBDetailFidelite doInBackground(Void... voids) {
			// Only a document with a TTC total of zero or more earns points; a negative total, a
			// missing programme or a missing acquisition rule all give null.
			if (doc.getMontantTTC().compareTo(BigDecimal.ZERO) >= 0) {
				LMBFideliteProgramme program = client.getCompteFidelite().getProgramme();

				if (program != null) {
					DetailFidelite.LMBDetailFidelite detailFidelite = new DetailFidelite.LMBDetailFidelite(program);
					FideliteAcquisitionRule fideliteRule = program.getAcquisitionRule();

					if (fideliteRule != null) {
						detailFidelite.setEarnPoints(fideliteRule.getAcquisitionResumeFor(doc).getWonPoints());
						return detailFidelite;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(DetailFidelite.LMBDetailFidelite detailFidelite) {
			BigDecimal montantHT = doc.getMontantHT();
			BigDecimal montantTTC = doc.getMontantTTC();
			// Only the first fidelity discount is read; with none, both discount amounts stay
			// zero.
			List<Remise> remiseFids = doc.getRemises(Remise.Origine.REMISE_FIDELITE);
			BigDecimal montantRemiseFidHT = BigDecimal.ZERO;
			BigDecimal montantRemiseFidTTC = BigDecimal.ZERO;
			if (!remiseFids.isEmpty()) {
				Remise.RemiseFidelite remiseFidelite = (Remise.RemiseFidelite) remiseFids.get(0);
				montantRemiseFidHT = remiseFidelite.getMontantHT();
				montantRemiseFidTTC = remiseFidelite.getMontantTTC();
			}

			String source = doc.getSourceType();
			LMBFideliteCompteClient compteFidelite = client.getCompteFidelite();
			long idVendeur = doc.getIdVendeur();
			if (detailFidelite != null) {
				// Earned points get a history row and are added to the saved account. Used points
				// become burn points, and when non-zero a second row with the negated value is
				// saved; for example 150 used points give -150 labelled CONSO-150.
				LMBFideliteHisto fideliteHisto = new LMBFideliteHisto(compteFidelite, detailFidelite.getEarnPoints(), montantHT, montantTTC, montantRemiseFidHT, montantRemiseFidTTC, idVendeur, source, doc.getKeyValue(), "");
				fideliteHisto.save();
				compteFidelite.addFidelityPoints(detailFidelite.getEarnPoints());
				compteFidelite.save();
				BigDecimal usedPoints = doc.getNbUsedPoints();
				detailFidelite.setBurnPoints(usedPoints);
				if(usedPoints.compareTo(BigDecimal.ZERO) != 0){
					LMBFideliteHisto fideliteHisto2 = new LMBFideliteHisto(compteFidelite, usedPoints.negate(), montantHT, montantTTC, montantRemiseFidHT, montantRemiseFidTTC, idVendeur, source, doc.getKeyValue(), "CONSO-"+usedPoints.toPlainString());
					fideliteHisto2.save();
				}

				// The new balance is read from the account after the earned points were added.
				detailFidelite.setNewSolde(compteFidelite.getNbFidelityPoints());

				JSONArray details = new JSONArray();
				details.put(detailFidelite.toJson());
				Log_Dev.client.d(DocValidationProcess.class, "onPostExecute", "detail fidélité : "+details.toString());
				doc.setData("detail_fidelites", details);
			}
			doc.save();
			onTaskEnded.run();
		}
	}

	/**
	 * Runs in the background. An already validated document returns already_validated before
	 * cancel or validate can run a second time. ANNULATION cancels and returns send_creation
	 * without the delivery-note check. Other intentions validate first, and a delivery note then
	 * yields blc.
	 */
	private static class FinalizeDocAsync extends RCAsyncTask<Void, Void, FinalizeDocResult> {

		private FinalizeDocListener listener;
		private LMDocument document;
		private DocIntention intention;

		FinalizeDocAsync(LMDocument doc, DocIntention intent, FinalizeDocListener listener) {
			super("Validation du document");
			this.document = doc;
			this.intention = intent;
			this.listener = listener;
		}

		@Override
		protected FinalizeDocResult doInBackground(Void... voids) {
			// Extra parameters are refreshed first so the isValidated check and what follows read
			// current values.
			document.refreshExtraParams();
			Log_Dev.vente.d(DocValidationProcess.class, "FinalizeDocAsync.doInBackground", "RefreshExtraParams : OK");
			if (document.isValidated()) {
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Vente déjà validée");
				return FinalizeDocResult.already_validated;
			}

			if(intention == DocIntention.ANNULATION){
				document.cancel();
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Vente annulée");
				return FinalizeDocResult.send_creation;
			}
			else{
				document.validate();
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Document validé");
			}

			if(document instanceof LMBBlc) {
				//Cas particulier des Bons de Livraison
				return FinalizeDocResult.blc;
			}
			// Closing an order sets each line's quantity to its delivered quantity, then marks it
			// validated, cancels linked delivery notes and creates the sale; for example a line
			// ordered at 10 with 7 delivered becomes 7.
			if (document instanceof LMBCommande && intention == DocIntention.CLOTURATION) {
				// The cast assumes an order's content list holds LMBDocLineCdc lines.
				for (LMBDocLineCdc line : ((List<LMBDocLineCdc>) document.getContentList())) {
					line.setQuantity(line.getQteLivree());
				}
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Modification de la quantité commandé par la qté livré");

				document.setValidated();
				((LMBCommande) document).cancelLinkedBlcs();
				DocumentUtils.validateCommandeAndCreateVente((LMBCommande) document, false, true);
				Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation de la commande et création de la vente");
			}
			return FinalizeDocResult.send_creation;
		}

		@Override
		protected void onPostExecute(FinalizeDocResult result) {
			listener.onDocFinalized(result);
		}
	}

	private interface FinalizeDocListener {
		void onDocFinalized(FinalizeDocResult result);
	}

	/**
	 * A blank mail leaves the list untouched. Otherwise the string is parsed as a JSON array and
	 * each element is appended as a string, with unreadable elements skipped; the same list passed
	 * in is returned.
	 */
	private static List<String> addMailsToList(List<String> destMail, String mail) {
		if (StringUtils.isBlank(mail)) {
			return destMail;
		}
		JSONArray json = GetterUtil.getJsonArray(mail);
		for (int i = 0; i < json.length(); i++) {
			try {
				destMail.add(json.getString(i));
			} catch (Exception e) {
			}
		}
		return destMail;
	}
}
