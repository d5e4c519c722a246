/*
 * Identifies a customer from a loyalty card number and hands the result to an OnClientFound
 * listener. The number can be typed, read by a hardware or camera scanner, or read from a payment
 * terminal. Every popup entry path ends in loadClientFromFid, which calls
 * SearchClientFidelite.run. That method queries GLClientByCarte in GL builds; otherwise it
 * searches the local database on a background thread and falls back to an external search.
 * Terminal reads via runCofinoga or runGax call run again with the card's DF71 and a type resolved
 * from configuration. SelectClientAfterIdentify is a ready-made listener that sets the found
 * client on the current sale.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayClientIdentification;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayConsumerIdentificationRequest;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.SQLUtils;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing BarCodeListener lets the popup receive hardware scanner reads through
 * onBarCodeScanned. Subclasses change how a number is searched by overriding loadClientFromFid.
 */
public class PopupIdentifyClient extends PopupCardAction implements BarCodeListener {

    /**
     * Uses the carte_fidelite string as the title and an empty string as the second base argument.
     */
    public PopupIdentifyClient(Activity activity, OnClientFound listener) {
        super(activity, activity.getResources().getString(R.string.carte_fidelite), "", listener);
        Log_Dev.client.d(getClass(), "PopupIdentifyClient", "test point 2");
    }

    /**
     * Lets the caller choose the title; PopupIdentifyClientLyfPay uses this to pass its own fixed
     * title.
     */
    public PopupIdentifyClient(Activity activity, String title, OnClientFound listener) {
        super(activity, title, "", listener);
        Log_Dev.client.d(getClass(), "PopupIdentifyClient", "test point 3");
    }

    @Override
    protected void initCards() {
        cards = PopupCardAction.Card.get(activity, listener);
    }

    @Override
    public void initOtherContent(){
        super.initOtherContent();

        Log_Dev.client.d(getClass(), "initOtherContent", "test point 1");
        edtBarcode.setHint(R.string.saisir_numero_fid);
        // A numeric input type makes the soft keyboard offer digits only. Numbers from a scan are
        // not limited this way, because they never pass through this field.
        edtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtBarcode.setOnEditorActionListener((v, actionId, event) -> {
            // Without a key event, this listener starts a search only when the action id is
            // IME_ACTION_DONE, and reports other actions as unhandled.
            if (event == null && actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            // The search runs on the Done action or on an Enter key-down. An Enter key-up arrives
            // with a non-null event whose action is not ACTION_DOWN, so it returns false and one
            // Enter press starts only one search.
            if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // isBlank also rejects spaces only, while the validate button below checks
                // isEmpty, so a field holding only spaces is refused here but searched from the
                // button.
                if (StringUtils.isBlank(edtBarcode.getText().toString())) {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT);
                    return false;
                }
                KeyboardUtils.hideKeyboard(activity, edtBarcode);
                // The dialog closes before the search starts, so the outcome reaches the user only
                // through the listener. The validate button path leaves the dialog open.
                alertDialog.dismiss();
                loadClientFromFid(edtBarcode.getText().toString());
                return true;
            } else {
                return false;
            }
        });
        new LMLogSaisie(edtBarcode, Log_User.Element.POPUP_CARTE_SAISIR_NUMERO_FID);

        viewScanner.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_SCANNER) {
            @Override
            public void performClick(View v) {
                // The camera result is routed to onBarCodeScanned by method reference, so camera
                // scans and hardware scanner reads follow the same path.
                ScannerUtils.startCamera(activity, PopupIdentifyClient.this::onBarCodeScanned);
            }
        });

        btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_VALIDER) {

            @Override
            public void performClick(View v) {
                if (edtBarcode.getText().toString().isEmpty()) {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.empty_search), Toast.LENGTH_SHORT);
                } else {
                    loadClientFromFid(edtBarcode.getText().toString());
                }
            }
        });

        // Registers this popup as the BarCodeListener, so scanner reads made while it is open go
        // to onBarCodeScanned.
        new ScannerUtils(this).start(activity);

        // Scans captured by initDummyForScan also end in loadClientFromFid, the same as typed and
        // camera-read numbers.
        initDummyForScan(new Scanned() {
            @Override
            public void result(String result) {
                loadClientFromFid(result);
            }
        });
    }

    @Override
    public void onBarCodeScanned(String barcode) {
        loadClientFromFid(barcode);
    }

    /**
     * Typed or scanned numbers carry no terminal data, so df71 and model are passed as null. As a
     * result, onGaxTypeLoaded is never called from this path.
     */
    protected void loadClientFromFid(String fid) {
        Log_Dev.client.d(getClass(), "loadClientFromFid", "test point 4");
        SearchClientFidelite.run(activity, fid, null, null, listener);
    }

    /**
     * Static search helpers that any caller holding an OnClientFound can use. The popup does not
     * have to be open.
     */
    public static class SearchClientFidelite {
        /**
         * @param model type client GAX déduit de la carte, transmis au listener s'il est renseigné
         */
        public static void run(Activity activity, String numeroFidelite, String df71, String model, OnClientFound listener) {
            // GL builds show a progress HUD and query GLClientByCarte. Every callback except
            // onAfficheMessage dismisses the HUD. onAfficheMessage only shows a toast and leaves
            // the HUD up until a final callback arrives.
            if (ApplicationTemplate.isGL()) {
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity);
                progress.showTest(activity, false, activity.getString(R.string.recherche_client_, numeroFidelite));
                GLClientByCarte.get(activity, numeroFidelite, df71, new LMBHttpRequestNew.SearchClientListener() {
                    @Override
                    public void onDummyClient(Client client, LMBHttpRequestNew.Origine origine) {
                        progress.dismiss();
                        listener.onDummyFound(client, origine);

                        // The dummy client is delivered first, then the type; model is non-blank
                        // only when run was reached from a terminal read in startPrelecture.
                        if (StringUtils.isNotBlank(model)) {
                            listener.onGaxTypeLoaded(model);
                        }
                    }

                    @Override
                    public void onNotFound(String errMessage) {
                        progress.dismiss();
                        // An empty server message is replaced by the carte_client_inconnue
                        // resource, so the listener always gets readable text.
                        if (errMessage.isEmpty()) errMessage = activity.getString(R.string.carte_client_inconnue);
                        listener.onNotFound(errMessage);
                    }

                    @Override
                    public void onClientFound(Client client) {
                        // Because && short-circuits, isClientRH and its cast are evaluated only
                        // for clients from another enseigne. Such a client, unless it is RH, is
                        // replaced by a dummy built from the card number, with a toast. That dummy
                        // is still delivered through onClientInfoLoaded, not through onDummyFound.
                        if (!client.isFromThisEnseigne() && !((GLClient) client).isClientRH() ) {
                            RCToast.makeText(activity, activity.getString(R.string.carte_mauvaise_enseigne), Toast.LENGTH_SHORT);
                            client = GLClientByCarte.instanciateDummyClient(numeroFidelite);
                        }
                        progress.dismiss();
                        listener.onClientInfoLoaded(client);
                    }

                    @Override
                    public void onAfficheMessage(String message) {
                        RCToast.makeText(activity, message, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                // getClientByFid can block while it waits for the external search, so it runs on a
                // new thread. Its listener callbacks are therefore made on that background thread,
                // not on the caller's thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        getClientByFid(numeroFidelite, listener);

                    }
                };
                thread.start();
            }
        }

        public static void getClientByFid(String numeroFidelite, OnClientFound listener) {
            Log_Dev.client.d(ClientUtils.class, "getClientByFid", "Début recherche interne");
            String fidelite = SQLUtils.sqlEscapeString(numeroFidelite);

            // Joins clients to fidelite_comptes on id_client and matches
            // numero_fidelite_programme. If several accounts match, only the first returned row is
            // used.
            List<LMBClient> clients = UIFront.getListOf(LMBClient.class, "SELECT * FROM clients as c " +
                    " JOIN fidelite_comptes as cc ON cc.id_client = c.id_client" +
                    " WHERE cc.numero_fidelite_programme = " + fidelite);
            Client client;
            if (clients.size() <= 0) {
                Log_Dev.client.d(ClientUtils.class, "getClientByFid", "Début recherche externe");
                // LockableObject.start blocks until lockTask.release is called. The released value
                // becomes the client, which is null when the external search finds nothing.
                client = (LMBClient) LockableObject.start(new LockableObject.ILocked() {
                    @Override
                    public void run(LockableObject lockTask) {
                        SearchEngineParam engineParam = new SearchEngineParam();
                        engineParam.addFiltre("numero_fidelite_programme", SQLUtils.sqlEscapeString(numeroFidelite));
                        ClientUtils.rechercheExterne(engineParam, true, new ClientUtils.ClientExterneListener() {
                            @Override
                            public void onResult(List<LMBClient> clientExternes) {
                                Log_Dev.client.d(ClientUtils.class, "getClientByFid", "résultat requête clients externe : " + clientExternes);
                                // Only the first external result is used. An empty list releases
                                // null, which makes the check below report onNotFound.
                                if (clientExternes.isEmpty()) {
                                    Log_Dev.client.d(ClientUtils.class, "getClientByFid", "Pas de client externe trouvé");
                                    lockTask.release(null);
                                } else {
                                    LMBClient c = clientExternes.get(0);
                                    Log_Dev.client.d(ClientUtils.class, "getClientByFid", "Client externe trouvé : " + c.toString());
                                    lockTask.release(c);
                                }
                            }
                        });
                    }
                });
            } else {
                client = clients.get(0);
                Log_Dev.client.d(ClientUtils.class, "getClientByFid", "Client interne trouvé : " + client.toString());
            }
            if (client == null) {
                // This branch passes a fixed French message, while the GL branch uses a resource
                // string.
                listener.onNotFound("Carte client inconnue");
                return;
            }
            listener.onClientInfoLoaded(client);
        }

        /**
         * If the module is inactive, if client management is off, or if getTypeFromCode does not
         * recognise the code, nothing happens. There is no toast, no progress and no listener
         * callback.
         */
        public static void runLyfPay(Activity activity, String code, PopupCardAction.OnClientFound listener) {
            boolean actif = ModuleLyfPay.isActif();
            boolean gestionClient = ModuleLyfPay.gestionClient();

            if (actif && gestionClient && LyfPayClientIdentification.getTypeFromCode(code) != null) {
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity);
                progress.showTest(activity, false, activity.getString(R.string.recherche_du_client));

                LyfPayConsumerIdentificationRequest request = new LyfPayConsumerIdentificationRequest();
                request.search(code, new LyfPayConsumerIdentificationRequest.ConsumerListener() {
                    @Override
                    public void onFound(JSONObject json) {
                        // The consumer's readable id is looked up as a third-party client
                        // reference of type LYFPAY. A blank id calls the outer onNotFound
                        // (client_pas_identifie). A null client calls the inner onNotFound, which
                        // gives the message that the client does not exist.
                        String readableId = LyfPayConsumerIdentificationRequest.getReadableId(json);
                        if (StringUtils.isNotBlank(readableId)) {
                            LMBClient.LMBClientTiers.getClientByRefClientTiers("LYFPAY", readableId, new LMBClient.LMBClientTiers.ClientResult() {
                                @Override
                                public void onResult(Client client) {
                                    if (client != null) {
                                        progress.dismiss();

                                        // The payment token is stored as volatile data on the
                                        // current document before the listener is notified. It is
                                        // therefore already set when onClientInfoLoaded runs. A
                                        // blank token is not stored, and the client is still
                                        // delivered.
                                        String token = LyfPayConsumerIdentificationRequest.getPaymentToken(json);
                                        if (StringUtils.isNotBlank(token)) {
                                            DocHolder.getInstance().getNonNullCurrentDoc().setDataVolatile("lyfpay_payment_token", token);
                                        }

                                        listener.onClientInfoLoaded(client);
                                    } else {
                                        onNotFound();
                                    }
                                }

                                @Override
                                public void onNotFound() {
                                    progress.dismiss();
                                    listener.onNotFound("Le client LyfPay n'existe pas sur RoverCash");
                                }
                            });
                        } else {
                            onNotFound();
                        }
                    }

                    @Override
                    public void onNotFound() {
                        progress.dismiss();
                        listener.onNotFound(activity.getString(R.string.client_pas_identifie));
                    }
                });
            }
        }

        /**
         * Uses the devices that accept COFINOGA and passes abortOperation false to the pre-read.
         */
        public static void runCofinoga(Activity activity, OnClientFound listener){
            List<RCPaymentDevice> devices = RCPaymentDevice.Utils.getPaymentDeviceUtilisableWithCofinoga();
            onDevicesCompatibles(activity, devices, PaymentDevice.TenderType.COFINOGA, false, listener);
        }

        /**
         * Same flow as runCofinoga, but for GAX-capable devices and with abortOperation true.
         */
        public static void runGax(Activity activity, OnClientFound listener){
            List<RCPaymentDevice> devices = RCPaymentDevice.Utils.getPaymentDevicesUtilisablesWithGax();
            onDevicesCompatibles(activity, devices, PaymentDevice.TenderType.GAX, true, listener);
        }

        /**
         * With no device, only a toast is shown and the listener is never called. With exactly one
         * device, the pre-read starts at once. With several, the user picks one in
         * SelectDevicePopup. That popup needs the activity to implement NFC.ActivityListenable, or
         * the cast throws ClassCastException.
         */
        private static void onDevicesCompatibles(Activity activity, List<RCPaymentDevice> devices, PaymentDevice.TenderType model, boolean abortOperation, OnClientFound listener){
            if(devices.isEmpty()){
                RCToast.makeText(activity, activity.getString(R.string.aucun_terminal_compatible), Toast.LENGTH_SHORT);
            } else if(devices.size() == 1){
                startPrelecture(activity, devices.get(0), abortOperation, model, listener);
            } else {
                SelectDevicePopup<RCPaymentDevice> selectDevicePopup = new SelectDevicePopup<>((NFC.ActivityListenable) activity, devices, new SelectDevicePopup.OnDeviceSelectedListener<RCPaymentDevice>() {
                    @Override
                    public void onDeviceSelected(RCPaymentDevice deviceSelected) {
                        startPrelecture(activity, deviceSelected, abortOperation, model, listener);
                    }
                });
                selectDevicePopup.show();
            }
        }

        /**
         * A successful pre-read restarts SearchClientFidelite.run with the card number, DF71 and
         * resolved type, so terminal reads follow the same search as typed numbers. Any other
         * result only shows error_occur and does not call the listener.
         */
        private static void startPrelecture(final Activity activity, RCPaymentDevice device, boolean abortOperation, PaymentDevice.TenderType model, OnClientFound listener){
            OperationListener operationListener = new OperationListener() {
                @Override
                public void onResult(OperationResult result) {
                    if (result.type == OperationResult.Type.SUCCESS) {
                        SearchClientFidelite.run(activity, result.getNumeroFidelite(), result.getDF71(), loadGaxType(result.getCardType(), result.getGaxCode()), listener);
                    } else {
                        RCToast.makeText(activity, activity.getResources().getString(R.string.error_occur), Toast.LENGTH_SHORT);
                    }
                }
            };

            // The UI listener is set before executeOperation, so the terminal's prompts appear in
            // a built-in UI named after the device. The operation carries the current seller id.
            device.setUIListener(new UIBuiltIn(activity, device.getName()));
            device.executeOperation(activity, operationListener,
                    PaymentDevice.Operation.Prelecture(VendeurHolder.getCurrentID(), abortOperation, model));
        }

        /**
         * Only GAX cards with a non-blank code are checked against the
         * IDENTIFICATION_CLIENT_GAX_BIN entries. The method returns the first non-blank type whose
         * code matches, and null otherwise. Example with gaxCode "A" and entries
         * {"code":"A","type":""} then {"value":"A","type":"X"}: the first matches but its type is
         * blank, so the loop goes on; the second matches through value and returns "X".
         */
        private static String loadGaxType(CardType cardType, String gaxCode){
            if (cardType == CardType.gax && !StringUtils.isBlank(gaxCode)) {
                JSONArray rcBINs = RoverCashVariableInstance.IDENTIFICATION_CLIENT_GAX_BIN.get();

                for (int i = 0; i < rcBINs.length(); i++) {
                    JSONObject rcBIN = Utils.JSONUtils.getJSONObject(rcBINs, i);
                    // Entries that cannot be read as objects are skipped instead of stopping the
                    // loop.
                    if (rcBIN != null) {
                        String rcCode = Utils.JSONUtils.getString(rcBIN, "code");
                        if (StringUtils.isBlank(rcCode)) {
                            // Ancienne version du paramètrage a base du champs value
                            rcCode = Utils.JSONUtils.getString(rcBIN, "value");
                        }

                        if(gaxCode.equals(rcCode)){
                            String type = Utils.JSONUtils.getString(rcBIN, "type");
                            if(StringUtils.isNotBlank(type)){
                                return type;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * A LyfPay variant that has no cards and a fixed title. Every number it receives is searched
     * through runLyfPay instead of the loyalty search.
     */
    public static class PopupIdentifyClientLyfPay extends PopupIdentifyClient{

        public PopupIdentifyClientLyfPay(Activity activity, OnClientFound listener) {
            super(activity, "Client LyfPay", listener);
        }

        @Override
        protected void initCards() {
            cards = new ArrayList<>();
        }

        @Override
        protected void loadClientFromFid(String fid) {
            SearchClientFidelite.runLyfPay(activity, fid, listener);
        }
    }

    /**
     * A default OnClientFound that sets the result on the current sale through ListenerUtils and
     * shows failures as toasts.
     */
    public static class SelectClientAfterIdentify implements OnClientFound {
        private Activity activity;
        private ListenerUtils.SelectClientListener listener;

        public SelectClientAfterIdentify(Activity activity, ListenerUtils.SelectClientListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onClientInfoLoaded(Client client) {
            ListenerUtils.setClientForCurrentVente(activity, client, listener);
        }

        @Override
        public void onDummyFound(Client client, LMBHttpRequestNew.Origine origine) {
            // Only mauvaise_enseigne and erreur show a message. Any other origin falls through
            // silently, and in every case the dummy client is still set on the sale below.
            switch (origine) {
                case mauvaise_enseigne:
                    RCToast.makeText(activity, activity.getString(R.string.carte_mauvaise_enseigne), Toast.LENGTH_SHORT);
                    Log_Dev.client.i(PopupIdentifyClient.class, "onDummyFound", "La carte n'appartient pas à la bonne enseigne");
                    break;
                case erreur:
                    RCToast.makeText(activity, activity.getString(R.string.service_id_client_indispo), Toast.LENGTH_SHORT);
                    Log_Dev.client.w(PopupIdentifyClient.class, "onDummyFound", "Service identification client indisponible");
                    break;
            }

            onClientInfoLoaded(client);
        }

        @Override
        public void onNotFound(String errMessage) {
            // Not-found results only show a toast. The sale's current client is left unchanged.
            RCToast.makeText(activity, errMessage, Toast.LENGTH_SHORT);
        }

        @Override
        public void onGaxTypeLoaded(String gaxType) {
            // The type is written only on documents with characteristics that have no value for it
            // yet, so an existing type is never overwritten. The marketing animation check runs
            // again only when a value has just been written.
            if (DocHolder.getInstance().getCurrentDoc() instanceof LMDocumentWithCarac) {
                LMDocumentWithCarac doc = (LMDocumentWithCarac) DocHolder.getInstance().getCurrentDoc();
                LMBCaracteristique gl_type_client_carac = GLClient.getGlTypeClientCarac();
                if (!doc.hasValueFor(gl_type_client_carac)) {
                    doc.setCaracValue(gl_type_client_carac, gaxType);
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "AccueilPanierFragment onGaxTypeLoaded");
                }
            }
        }

    }

}
