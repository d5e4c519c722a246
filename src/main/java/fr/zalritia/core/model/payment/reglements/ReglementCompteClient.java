/*
 * Payment type for client accounts, plus static helpers that call the contact API's
 * comptes_clients endpoints. creation POSTs a new account, transaction PUTs a debit or credit,
 * search and mouvements POST queries, and compte GETs a balance. Every request goes through
 * executeHttp, and each helper turns the raw listener into its own callback type, wrapping
 * failures in the nested Error. creation and transaction first record an ActionLMB on the document
 * so that an offline failure can mark it degraded. compte called with only a contact runs search
 * first and uses the first account id found.
 */
package fr.zalritia.core.model.payment.reglements;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReglementCompteClient extends Reglement {

	@Override
	public String getReglementIdGL() {
		return "2000";
	}

	protected ReglementCompteClient(Parcel in) {
		super(in);
	}

	public ReglementCompteClient(ReglementMode mode, JSONObject vars) {
		super(mode, vars);
	}

	public ReglementCompteClient(ReglementMode mode, BigDecimal amt) {
		super(mode, amt);
	}

	/**
	 * Parcelable hook the Android framework uses to rebuild instances; createFromParcel goes
	 * through the protected Parcel constructor, which hands off to Reglement.
	 */
	public static final Parcelable.Creator<ReglementCompteClient> CREATOR = new Parcelable.Creator<ReglementCompteClient>() {
		@Override
		public ReglementCompteClient createFromParcel(Parcel in) {
			return new ReglementCompteClient(in);
		}
		@Override
		public ReglementCompteClient[] newArray(int size) {
			return new ReglementCompteClient[size];
		}
	};

	/**
	 * Permet de créer un compte client
	 * @param doc , le document
     */
	public static void creation(final LMDocument doc, final String uuid_transaction, Client client, BigDecimal amount, final TransactionListener respListener){
		// clientToString copes with a null client for logging only; the next line needs a non-null
		// client.
		Log_Dev.reglement.i(ReglementCompteClient.class, "creation", "["+clientToString(client)+", "+String.valueOf(amount)+"]");
		final String param_url_uuid_client = client.getLmUuid();

		String url = ApiUtil.APIs.CONTACT+"/" + param_url_uuid_client +"/comptes_clients";

		JSONObject params = new JSONObject();
		// abs() sends only the magnitude, so -20.00 and 20.00 both post "20.00"; toPlainString
		// keeps the value out of exponent notation.
		Utils.JSONUtils.put(params, "montant", amount.abs().toPlainString());
		Utils.JSONUtils.put(params, "uuid_transaction", uuid_transaction);

		// The action is attached to the document before the request, carrying the URL and the same
		// body, so the failure handler below can flag this exact instance.
		final LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.PORTE_MONNAIE_ACTIVATION);
		actionLMB.addParam("url", url);
		actionLMB.addParams(params);
		doc.addActionLMB(actionLMB);

		executePost(url, params, new httpResponseListenerNew() {
			@Override
			public void onFailed(int code, String message) {
				// Only the custom offline code marks the action degraded; an HTTP error status
				// leaves it unchanged. The same test sets the Error's isDegrade flag.
				if (code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
					doc.setActionDegrade(actionLMB);
				}
				Log_Dev.api.w(ReglementCompteClient.class, "executePost :: onFailed : ", code + " : " + message);
				respListener.onError( new Error(code, message, code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) );
			}

			@Override
			public void onSuccess(HttpResponseNew httpResponse) {
				Log_Dev.api.i(ReglementCompteClient.class, "executePost :: onSuccess", httpResponse.body.toString());
				respListener.onSuccess();
			}
		});

	}

	/**
	 * Permet de faire une transaction
	 * @param doc , le document
     * @param isDebit, true si c'est un debit, false si c'est un credit
     */
	public static void transaction(final LMDocument doc, final String uuid_transaction, final String uuid_client, boolean isDebit, BigDecimal amount, final TransactionListener respListener){
		Log_Dev.reglement.i(ReglementCompteClient.class, "transaction", "["+uuid_client+", "+(isDebit?"debit":"credit")+", "+String.valueOf(amount)+"]");

		// isDebit picks the last path segment, e.g. .../comptes_clients/debiter for a debit and
		// .../crediter for a credit; the sign of amount plays no part because the amount is sent
		// as abs().
		String url = ApiUtil.APIs.CONTACT + "/" + uuid_client + "/comptes_clients/" + ((isDebit)?"debiter":"crediter");

		JSONObject params = new JSONObject();
		Utils.JSONUtils.put(params, "contact_uuid_lm",  uuid_client);
		Utils.JSONUtils.put(params, "montant",  amount.abs().toPlainString());
		Utils.JSONUtils.put(params, "uuid_transaction",  uuid_transaction);
		Utils.JSONUtils.put(params, "uuid_document", doc.getLmUuid());

		final LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.PORTE_MONNAIE_TRANSACTION);
		actionLMB.addParam("url", url);
		actionLMB.addParams(params);
		doc.addActionLMB(actionLMB);

		executePut(url, params, new httpResponseListenerNew() {
			@Override
			public void onFailed(int code, String message) {
				// The degrade check runs before the duplicate check, so an offline failure marks
				// the action whatever the body says.
				if (code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
					doc.setActionDegrade(actionLMB);
				}
				Log_Dev.api.w(ReglementCompteClient.class, "executePost :: onFailed : ", code + " : " + message);

				JSONObject jsonBody = GetterUtil.getJson( message );
				// The failure message is parsed as JSON; a ref_error of
				// DUPLICATE_ELEMENT_FORBIDDEN is reported to the caller as success, so sending the
				// same uuid_transaction again does not surface as an error.
				if(GetterUtil.getString(jsonBody, "ref_error").equals("DUPLICATE_ELEMENT_FORBIDDEN") ){
					respListener.onSuccess();
				}else {
					respListener.onError(new Error(code, message, code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
				}
			}

			@Override
			public void onSuccess(HttpResponseNew httpResponse) {
				Log_Dev.api.i(ReglementCompteClient.class, "executePost :: onSuccess", httpResponse.body.toString());
				respListener.onSuccess();
			}
		});
	}

	/**
	 * Permet de récupérer le solde d'un compte client associé à un contact
	 */
	public static void compte(final String uuid_contact, final SoldeListener callback){

		Log_Dev.reglement.i(ReglementCompteClient.class, "solde", "["+uuid_contact+"]");

		// Error.check runs before any request: an inactive LMB profile gives NO_LMB, a blank
		// contact gives NO_CLIENT, and the method returns without calling the API.
		Error error = Error.check(uuid_contact);
		if(error != null){
			callback.onError(error);
			return;
		}

		search(uuid_contact, new SearchListener() {
			@Override
			public void onResult(List<String> ids) {
				// When several accounts come back, only the first id is used; an empty list
				// becomes NO_ACCOUNT with isDegrade false, since no HTTP failure happened.
				if(!ids.isEmpty()){
					compte(uuid_contact, ids.get(0), callback);
				}else{
					callback.onError(new Error(Error.Type.NO_ACCOUNT, false));
				}
			}

			@Override
			public void onError(Error error) {
				callback.onError(error);
			}
		});

	}

	/**
	 * Only uuid_contact is validated; uuid_compte is placed into the URL as given.
	 */
	public static void compte(final String uuid_contact, String uuid_compte, final SoldeListener callback){

		Log_Dev.reglement.i(ReglementCompteClient.class, "solde", "["+uuid_contact+"]");

		Error error = Error.check(uuid_contact);
		if(error != null){
			callback.onError(error);
			return;
		}

		String url = ApiUtil.APIs.CONTACT + "/" + uuid_contact + "/comptes_clients/" + uuid_compte;

		executeGet(url, new httpResponseListenerNew() {
			@Override
			public void onFailed(int code, String message) {
				Log_Dev.api.w(ReglementCompteClient.class, "solde :: onFailed : ", code + " : " + message);
				callback.onError( new Error(code, message, code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) );
			}

			@Override
			public void onSuccess(HttpResponseNew httpResponse) {
				Log_Dev.api.i(ReglementCompteClient.class, "solde :: onSuccess", httpResponse.body.toString());
				// A body without a solde field yields BigDecimal.ZERO, so a missing field reads as
				// a zero balance rather than an error.
				callback.onResult( GetterUtil.getBigDecimal(httpResponse.body, "solde", BigDecimal.ZERO) );
			}
		});
	}

	/**
	 * Permet de rechercher n'importe quel compte ayant en contact l'uuid contact passé
	 */
	public static void search(final String uuid_contact, final SearchListener callback){
		Log_Dev.reglement.i(ReglementCompteClient.class, "search", "["+uuid_contact+"]");

		Error error = Error.check(uuid_contact);
		if(error != null){
			callback.onError(error);
			return;
		}

		// Search is a POST, with the contact uuid both in the path and in the body.
		String url = ApiUtil.APIs.CONTACT+"/"+uuid_contact+"/comptes_clients/search";

		JSONObject postParams = new JSONObject();
		Utils.JSONUtils.put(postParams, "contact_uuid_lm",  uuid_contact);

		executePost(url, postParams, new httpResponseListenerNew() {
			@Override
			public void onFailed(int code, String message) {
				Log_Dev.api.w(ReglementCompteClient.class, "executePost :: onFailed : ", code + " : " + message);
				callback.onError( new Error(code, message, code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) );
			}

			@Override
			public void onSuccess(HttpResponseNew httpResponse) {
				Log_Dev.api.i(ReglementCompteClient.class, "executePost :: onSuccess", httpResponse.body.toString());
				// Each entry's uuid_lm is collected in the order the server returned it; an empty
				// array gives an empty list, which compte(String, SoldeListener) turns into
				// NO_ACCOUNT.
				JSONArray comptes = Utils.JSONUtils.getJSONArray(httpResponse.body, "comptes_clients");
				List<String> ids = new ArrayList<>();
				for( int i = 0; i<comptes.length(); i++ ){
					ids.add( Utils.JSONUtils.getString(Utils.JSONUtils.getJSONObject(comptes, i), "uuid_lm") );
				}
				callback.onResult(ids);
			}
		});
	}

	public static void mouvements(String uuid_contact, String uuid_compte, final MouvementsListener callback){
		Log_Dev.reglement.i(ReglementCompteClient.class, "mouvements", "["+uuid_contact+"]");

		Error error = Error.check(uuid_contact);
		if(error != null){
			callback.onError(error);
			return;
		}

		String url = ApiUtil.APIs.CONTACT + "/" + uuid_contact + "/comptes_clients/" + uuid_compte + "/transactions";

		JSONObject postParams = new JSONObject();
		Utils.JSONUtils.put(postParams, "contact_uuid_lm",  uuid_contact);
		Utils.JSONUtils.put(postParams, "compte_uuid_lm",  uuid_compte);
		// champs requests the montant, date and code_barre_document fields, and tri sorts by date
		// descending, so the newest movement comes first in the result.
		JSONArray champsST = new JSONArray();
		Utils.JSONUtils.put(champsST, "montant");
		Utils.JSONUtils.put(champsST, "date");
		Utils.JSONUtils.put(champsST, "code_barre_document");
		Utils.JSONUtils.put(postParams, "champs", champsST);
		JSONObject triST = new JSONObject();
		Utils.JSONUtils.put(triST, "date", "desc");
		Utils.JSONUtils.put(postParams, "tri", triST);

		executePost(url, postParams, new httpResponseListenerNew() {
			@Override
			public void onFailed(int code, String message) {
				Log_Dev.api.w(ReglementCompteClient.class, "mouvements :: onFailed : ", code + " : " + message);
				callback.onError( new Error(code, message, code == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) );
			}

			@Override
			public void onSuccess(HttpResponseNew httpResponse) {
				Log_Dev.api.i(ReglementCompteClient.class, "mouvements :: onSuccess", httpResponse.body.toString());
				JSONArray comptes = Utils.JSONUtils.getJSONArray(httpResponse.body, "transactions");
				List<JSONObject> ids = new ArrayList<>();
				// Each transaction is handed on as its raw JSON object, without mapping to a model
				// type.
				for( int i = 0; i<comptes.length(); i++ ){
					ids.add( Utils.JSONUtils.getJSONObject(comptes, i) );
				}
				callback.onResult(ids);
			}
		});
	}


	////////////////////////////////////////////////////////////////////////////
	// /////////////////////////// UTILITAIRES ///////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	private static void executePost( final String url, JSONObject postParams, httpResponseListenerNew listener){
		Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
		executeHttp( HttpMethods.POST, url, postParams,listener);
	}

	private static void executePut( final String url, JSONObject postParams, httpResponseListenerNew listener){
		Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
		executeHttp( HttpMethods.PUT, url, postParams,listener);
	}

	private static void executeGet( final String url, httpResponseListenerNew listener){
		Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
		executeHttp( HttpMethods.GET, url, null,listener);
	}

	/**
	 * A null body becomes an empty JSON object so toString is never called on null; GET does not
	 * send it. 201 is added as an accepted success code so creation responses reach onSuccess, and
	 * every call uses the same signing reference. A method other than POST, PUT or GET sends
	 * nothing and never calls the listener.
	 */
	private static void executeHttp( HttpMethods.OkMethod method, final String url, JSONObject postParams, httpResponseListenerNew listener){

		if(postParams == null){
			postParams = new JSONObject();
		}

		LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, url, listener );
		request.addAcceptedSuccessCode(201);
		request.setRefSign("/contact/comptes_clients");
		if(method == HttpMethods.POST) {
			request.executePost(postParams.toString(), false);
		}
		if(method == HttpMethods.PUT) {
			request.executePut(postParams.toString(), "", false);
		}
		if(method == HttpMethods.GET) {
			request.executeGet();
		}
	}

	private static String clientToString(Client client){
		return client == null ? "null" : client.getNom_complet();
	}

	////////////////////////////////////////////////////////////////////////////
	// /////////////////////////// CALLBACKS   ///////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public interface TransactionListener{

		void onSuccess();
		void onError(Error error);

	}
	public interface SoldeListener{

		void onResult(BigDecimal result);
		void onError(Error error);

	}
	public interface MouvementsListener{

		void onResult(List<JSONObject> result);
		void onError(Error error);

	}
	public interface SearchListener{

		void onResult(List<String> result);
		void onError(Error error);

	}

	////////////////////////////////////////////////////////////////////////////
	// /////////////////////////// ERRORS   //////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	public static class Error{
		/**
		 * Stays null when an HTTP code matches no Type; getLibelle then falls back to error_occur.
		 */
		private Type type;
		private String messageHttp;
		/**
		 * True only when the failure came from the custom offline code.
		 */
		private boolean isDegrade;

		private Error(Type type, boolean isDegrade){
			this.type = type;
			this.isDegrade = isDegrade;
		}

		private Error(int codeHttp, String messageHttp, boolean isDegrade){
			this.isDegrade = isDegrade;
			this.messageHttp = messageHttp;

			// Linear search by codeHttp, e.g. 454 gives DEPASSEMENT_MONTANT_MAXIMUM_DEBIT; an
			// unlisted code such as 500 leaves type null and keeps only messageHttp.
			for (Type t: Type.values()) {
				if(t.codeHttp == codeHttp){
					this.type = t;
					break;
				}
			}
		}

		public String getLibelle(Context context){
			return type != null ? type.getLibelle(context):CommonsCore.getResourceString(context, R.string.error_occur);
		}

		public Type getType() {
			return type;
		}

		public boolean isDegrade() {
			return isDegrade;
		}

		/**
		 * Returns null when the call may go ahead. The profile test comes first, so a blank uuid
		 * under an inactive profile reports NO_LMB.
		 */
		public static Error check(String uuid_contact){
			if(ProfileHolder.isActiveProfileLMB() == false){
				return new Error(Type.NO_LMB, false);
			}else if( Utils.isBlank(uuid_contact) ){
				return new Error(Type.NO_CLIENT, false);
			}else{
				return null;
			}
		}

		public enum Type{

			/**
			 * 1 and 2 lie outside the HTTP status range and are produced by check; the other
			 * values match server statuses through the code constructor.
			 */
			NO_LMB(1),
			NO_CLIENT(2),
			NOT_AUTHORIZED(401),
			NO_ACCOUNT(404),
			ACCOUNT_ALREADY_EXISTS(409),
			DEPASSEMENT_MONTANT_MAXIMUM_CREDIT(453),
			DEPASSEMENT_MONTANT_MAXIMUM_DEBIT(454),
			DEPASSEMENT_SEUIL_SUPERIEUR_COMPTE_CREDIT(455),
			DEPASSEMENT_SEUIL_INFERIEUR_COMPTE_DEBIT(456);

			private int codeHttp;

			Type(int codeHttp){
				this.codeHttp = codeHttp;
			}

			/**
			 * Most types map to a fixed string resource. 453, 454 and 455 instead insert the
			 * configured limit, read at call time and formatted in the current currency.
			 * NOT_AUTHORIZED has no case and falls to error_occur.
			 */
			public String getLibelle(Context context){
				int idS;
				switch (this){
					case NO_LMB:
						idS = R.string.no_lmb;
						break;
					case NO_CLIENT:
						idS = R.string.no_client;
						break;
					case NO_ACCOUNT:
						idS = R.string.no_account;
						break;
					case DEPASSEMENT_MONTANT_MAXIMUM_CREDIT:
						String maxCredit = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_CREDIT.get(), LMBDevise.getCurrentDevise());
						return CommonsCore.getResourceString(context, R.string.error_api_453, maxCredit);
					case DEPASSEMENT_MONTANT_MAXIMUM_DEBIT:
						String maxDebit = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_DEBIT.get(), LMBDevise.getCurrentDevise());
						return CommonsCore.getResourceString(context, R.string.error_api_454, maxDebit);
					case DEPASSEMENT_SEUIL_SUPERIEUR_COMPTE_CREDIT:
						String seuilSCredit = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_SOLDE_MAXIMUM.get(), LMBDevise.getCurrentDevise());
						return CommonsCore.getResourceString(context, R.string.error_api_455, seuilSCredit);
					case DEPASSEMENT_SEUIL_INFERIEUR_COMPTE_DEBIT:
						// Unlike 453 to 455, the 456 message carries no amount.
						idS = R.string.error_api_456;
						break;
					case ACCOUNT_ALREADY_EXISTS:
						idS = R.string.already_account_exists;
						break;
					default:
						idS = R.string.error_occur;
						break;
				}
				return CommonsCore.getResourceString(context, idS);
			}

		}

	}
}
