/*
 * Drives a payment terminal through the Nepting client library for the app's PaymentDevice model.
 * Settings are read from and written to the config_monetique JSON object, and missing credentials
 * or endpoint parts are asked for through dialogs. Once settings are complete, a connected
 * terminal is located and a client is created to log in. One NeptingHandler is handed to every
 * client and forwards its callbacks to whichever listener is current: an InitialisationCallback
 * for setup or a TransactionCallback for a payment. A transaction needs a logged-in client;
 * without one it runs initialisation first, and the login result starts the transaction. Library
 * log records go to a rotating file and to an ELK logger.
 */
package fr.zalritia.tpe.nepting;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.InputType;

import com.alnolix.de.jlog.OneLineFormatter;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.nepting.allpos.controller.AllPosClient;
import com.nepting.common.client.callback.ActionType;
import com.nepting.common.client.callback.UICallback;
import com.nepting.common.client.callback.UIRequest;
import com.nepting.common.client.controller.NepClient;
import com.nepting.common.client.helper.NepClientHelper;
import com.nepting.common.client.model.ClientType;
import com.nepting.common.client.model.ConnectedTerminal;
import com.nepting.common.client.model.Connectivity;
import com.nepting.common.client.model.ExtendedResult;
import com.nepting.common.client.model.LoadBalancingAlgorithm;
import com.nepting.common.client.model.LoginRequest;
import com.nepting.common.client.model.LoginResponse;
import com.nepting.common.client.model.NeptingResponse;
import com.nepting.common.client.model.TerminalInformation;
import com.nepting.common.client.model.TransactionRequest;
import com.nepting.common.client.model.TransactionResponse;
import com.nepting.common.client.model.TransactionType;
import com.nepting.mpos.controller.MPosClient;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.ELKLogger;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NeptingDevice extends PaymentDevice {

    /**
     * Two preset endpoints, each split into host, port and path. The configuration form proposes
     * the qualification set in debug builds and the other set otherwise, and only when the stored
     * value is blank.
     */
    private static final String URL_NEPWEB_IP_QUALIF = "qualif.nepting.com";
    private static final String URL_NEPWEB_PORT_QUALIF = "443";
    private static final String URL_NEPWEB_ROUTE_QUALIF = "/nepweb/ws?wsdl";
    private static final String URL_NEPWEB_IP_NEPSA = "nepsa1.nepting.com";
    private static final String URL_NEPWEB_PORT_NEPSA = "443";
    private static final String URL_NEPWEB_ROUTE_NEPSA = "/nepweb/trx?wsdl";


    /**
     * Keys inside the config_monetique JSON object. AUTH_TYPE is only written, never read, and its
     * value is LOGIN_PASSWORD or MERCHANT_ID depending on whether a merchant id is set.
     */
    protected static final String AUTH_TYPE = "auth_type";
    protected static final String LOGIN = "login";
    protected static final String LOGIN_PASSWORD = "login_password";
    protected static final String PASS = "pass";

    protected static final String MERCHANT_ID = "merchant_id";

    protected static final String URL_NEPWEB_IP = "nepweb_ip";
    protected static final String URL_NEPWEB_PORT = "nepweb_port";
    protected static final String URL_NEPWEB_ROUTE = "nepweb_route";

    /**
     * Login and password form one way to authenticate. A non-blank merchantID takes precedence
     * over them when the login request is built.
     */
    protected String login;
    protected String pass;

    protected String merchantID;

    /**
     * Joined as ip + ":" + port + route into the single URL sent with the login request; for
     * example "h", "443" and "/r" give "h:443/r".
     */
    protected String url_nepweb_ip;
    protected String url_nepweb_port;
    protected String url_nepweb_route;

    /**
     * Detected once by initTerminal and then kept. Null means no terminal was found, and login
     * then goes through the path that sends the connection address instead of a terminal.
     */
    protected ConnectedTerminal terminal;
    /**
     * Null until initialisation creates a client. It is set back to null after a failed login so
     * that the next call builds a new client.
     */
    protected NepClient client;

    /**
     * The ELK handler attached by the latest getLogger call; sendLogs does nothing while it is
     * null.
     */
    protected ELKHandler elkHandler;
    /**
     * The single UICallback passed to every client. Replacing its listener redirects the client's
     * later callbacks without rebuilding the client.
     */
    protected NeptingHandler neptingHandler = new NeptingHandler();

    public NeptingDevice() {
        super(PaymentDeviceType.NEPTING);
    }

    /**
     * Reads the six settings from config_monetique after the base class has read its own fields;
     * toJSON writes the same keys back.
     */
    @Override
    public void constructJSONObject(JSONObject json) {
        super.constructJSONObject(json);
        JSONObject configMonetique = Utils.JSONUtils.getJSONObject(json, "config_monetique");
        login = Utils.JSONUtils.getString(configMonetique, LOGIN);
        pass = Utils.JSONUtils.getString(configMonetique, PASS);
        merchantID = Utils.JSONUtils.getString(configMonetique, MERCHANT_ID);
        url_nepweb_ip = Utils.JSONUtils.getString(configMonetique, URL_NEPWEB_IP);
        url_nepweb_port = Utils.JSONUtils.getString(configMonetique, URL_NEPWEB_PORT);
        url_nepweb_route = Utils.JSONUtils.getString(configMonetique, URL_NEPWEB_ROUTE);
    }

    /**
     * Runs detection only while terminal is null, so a found terminal is reused for later logins.
     * When a terminal is found, a blank deviceName takes the terminal's label. A Bluetooth device
     * with no address gets the address of the paired device sharing that label. save runs once if
     * either value changed. Returns true in every case, leaving terminal null when nothing
     * matched.
     */
    protected boolean initTerminal() {
        if (terminal == null) {
            Log_Dev.i(getClass(), "initTerminal");
            terminal = getConnectedTerminal();
            boolean canSave = false;
            if (terminal != null) {
                if (Utils.isBlank(deviceName)) {
                    Log_Dev.i(getClass(), "initTerminal", "New device name : " + terminal.getLabel());
                    deviceName = terminal.getLabel();
                    canSave = true;
                }
                // An empty address means the Bluetooth connection is not yet bound to a device, so
                // the paired device is looked up by the terminal label.
                if (isBluetooth() && getAddress().length() == 0) {
                    BluetoothDevice device = Utils.BluetoothUtils.getPairedDeviceByName(terminal.getLabel());
                    if (device != null) {
                        setConnection(new Connection.CheckConnectionBluetooth(device));
                        Log_Dev.i(getClass(), "initTerminal", "New Bluetooth address : " + device.getAddress());
                        canSave = true;
                    }
                }
                if (canSave) {
                    save();
                }
            } else {
                Log_Dev.i(getClass(), "initTerminal", "KO");
            }
        }
        return true;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        JSONObject configMonetique = Utils.JSONUtils.getJSONObject(json, "config_monetique");
        Utils.JSONUtils.put(configMonetique, LOGIN, login);
        Utils.JSONUtils.put(configMonetique, PASS, pass);
        Utils.JSONUtils.put(configMonetique, MERCHANT_ID, merchantID);
        Utils.JSONUtils.put(configMonetique, URL_NEPWEB_IP, url_nepweb_ip);
        Utils.JSONUtils.put(configMonetique, URL_NEPWEB_PORT, url_nepweb_port);
        Utils.JSONUtils.put(configMonetique, URL_NEPWEB_ROUTE, url_nepweb_route);
        // auth_type is derived rather than stored: a blank merchantID writes login_password, and
        // anything else writes merchant_id.
        Utils.JSONUtils.put(configMonetique, AUTH_TYPE, Utils.isBlank(merchantID) ? LOGIN_PASSWORD : MERCHANT_ID);
        Utils.JSONUtils.put(json, "config_monetique", configMonetique);
        return json;
    }

    /**
     * Bluetooth terminals take their address from getIp, and USB terminals use the label for both
     * arguments. Any other connectivity leaves connection as it was.
     */
    @Override
    protected void createConnection() {
        if (terminal.getConnectivity() == Connectivity.BT) {
            this.connection = new Connection.CheckConnectionBluetooth(terminal.getIp());
        }
        if (terminal.getConnectivity() == Connectivity.USB) {
            this.connection = new Connection.CheckConnectionUSB(terminal.getLabel(), terminal.getLabel());
        }
    }

    /**
     * Skips straight to initialisation when the settings are complete. Otherwise the user picks an
     * auth mode, where index 0 is login/password and 1 is merchant id. The user then edits a form
     * holding that mode's fields plus the three endpoint fields. Confirming stores the values and
     * reruns initialisation, which checks needConfiguration again.
     */
    @Override
    protected void startExecuteConfiguration(final Activity activity, final String caisse) {
        if (!needConfiguration()) {
            startExecuteInitialisation(activity, caisse);
            return;
        }
        List<String> items = Arrays.asList("Login/Password", "Id Marchant");
        getHandler().choice(items, true, new Result<Integer>() {
            @Override
            public void run(Integer index) {
                // A null index from the choice dialog is treated the same as a cancel.
                if (index != null) {
                    final int choice = index;
                    List<String> label = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    String caption = "";
                    if (choice == 0) {
                        caption += "<u>Attention</u><br/>";
                        caption += "Le login est sensible à la casse.<br/>";
                        caption += "Au bout de 5 tentatives invalides, le compte sera bloqué et vous devrez le débloquer sur votre back-office Nepting.";
                        label.add("Login");
                        label.add("Pass");
                        // Debug builds prefill sample values; other builds show the stored value
                        // or an empty string.
                        values.add(Utils.isDebug() ? "demo_login" : Utils.isBlank(login) ? "" : login);
                        values.add(Utils.isDebug() ? "YOUR_PASSWORD" : Utils.isBlank(pass) ? "" : pass);
                        types.add(InputType.TYPE_CLASS_TEXT);
                        types.add(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        label.add("Id Marchant");
                        values.add(Utils.isDebug() ? "YOUR_MERCHANT_ID" : Utils.isBlank(merchantID) ? "" : merchantID);
                        types.add(InputType.TYPE_CLASS_NUMBER);
                    }
                    label.add("nepweb_ip");
                    label.add("nepweb_port");
                    label.add("nepweb_route");
                    // Endpoint fields keep a stored value, and a blank one falls back to the
                    // preset for the build type.
                    values.add(Utils.isBlank(url_nepweb_ip) ? Utils.isDebug() ?
                            URL_NEPWEB_IP_QUALIF : URL_NEPWEB_IP_NEPSA : url_nepweb_ip);
                    values.add(Utils.isBlank(url_nepweb_port) ? Utils.isDebug() ?
                            URL_NEPWEB_PORT_QUALIF : URL_NEPWEB_PORT_NEPSA : url_nepweb_port);
                    values.add(Utils.isBlank(url_nepweb_route) ? Utils.isDebug() ?
                            URL_NEPWEB_ROUTE_QUALIF : URL_NEPWEB_ROUTE_NEPSA : url_nepweb_route);
                    types.add(InputType.TYPE_CLASS_TEXT);
                    types.add(InputType.TYPE_CLASS_NUMBER);
                    types.add(InputType.TYPE_CLASS_TEXT);

                    getHandler().input(caption, label.toArray(new String[label.size()]),
                            values.toArray(new String[values.size()]),
                            types.toArray(new Integer[types.size()]), new Result<String[]>() {
                                @Override
                                public void run(String[] resultats) {
                                    // With choice 1 the answers are [merchant id, ip, port,
                                    // route], so 2 - 1 = 1 picks ip. With choice 0 they are
                                    // [login, pass, ip, port, route], and 2 - 0 = 2 picks ip.
                                    if (choice == 0) {
                                        login = resultats[0];
                                        pass = resultats[1];
                                    } else {
                                        merchantID = resultats[0];
                                    }
                                    // The merchant id form has one field less than the login/password form
                                    url_nepweb_ip = resultats[2 - choice];
                                    url_nepweb_port = resultats[3 - choice];
                                    url_nepweb_route = resultats[4 - choice];
                                    startExecuteInitialisation(activity, caisse);
                                }

                                @Override
                                public void cancel() {
                                    // Cancelling either dialog pushes pending logs and ends the
                                    // operation with the cancelling message.
                                    sendLogs();
                                    getHandler().error(getString(R.string.cancelling));
                                }
                            });
                    getHandler().setCancelable(true);
                } else {
                    cancel();
                }
            }

            @Override
            public void cancel() {
                sendLogs();
                getHandler().error(getString(R.string.cancelling));
            }
        });
    }


    /**
     * Installs a TransactionCallback holding the payment arguments before anything else. A login
     * started from here therefore reports to it, and it starts the transaction once login
     * succeeds. With a client already present, the request is sent straight away. DEBIT maps to a
     * debit and every other operation to a credit, and the app currency is copied into the
     * library's currency model.
     */
    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation paymentOperation,
                                           long montantC3, Currency devise, String ticketID, final String caisse,
                                           final Extra... extras) {
        neptingHandler.setListener(new TransactionCallback(paymentOperation, montantC3, devise, ticketID));
        if (client == null) {
            Log_Dev.i(getClass(), "startExecuteTransaction", "Client is null");
            startExecuteInitialisation(activity, caisse);
        } else {
            Log_Dev.i(getClass(), "startExecuteTransaction", "Login/Pass OK - Client OK");
            TransactionType type = paymentOperation == PayCodes.PaymentOperation.DEBIT ? TransactionType.DEBIT : TransactionType.CREDIT;
            com.nepting.common.client.model.Currency neptingDevise = new com.nepting.common.client.model.Currency(devise.symbol, devise.decimals, devise.codeInt);
            TransactionRequest transactionRequest = new TransactionRequest(type, montantC3, neptingDevise, false, ticketID);
            // A failed start fires no callback, so it is printed and reported to the handler as an
            // error here.
            try {
                client.startTransaction(transactionRequest);
            } catch (Exception e) {
                e.printStackTrace();
                // Dropping the listener keeps any later callback from reaching this transaction's
                // callback.
                neptingHandler.setListener(null);
                getHandler().error(getString(R.string.echec_erreur_inconnue));
            }
        }
    }

    @Override
    public void onDeleted() {
        // Closes the client and pushes logs after the base removal steps; closeAll already sends
        // logs once, so sendLogs runs twice.
        super.onDeleted();
        closeAll();
        sendLogs();
    }

    /**
     * True when neither auth mode is complete or any endpoint part is blank. For example,
     * merchantID "123" with a blank login satisfies auth. A blank merchantID with a login but a
     * blank pass does not.
     */
    private boolean needConfiguration() {
        return (Utils.isBlank(merchantID) && (Utils.isBlank(login) || Utils.isBlank(pass)))
                || Utils.isBlank(url_nepweb_ip) || Utils.isBlank(url_nepweb_port) || Utils.isBlank(url_nepweb_route);
    }

    /**
     * Falls back to configuration when settings are missing, detects the terminal, then sends a
     * login request. The request's answer arrives later through neptingHandler, so this method
     * returns before login completes.
     */
    @Override
    public void startExecuteInitialisation(Activity activity, String caisse) {
        if (needConfiguration()) {
            startExecuteConfiguration(activity, caisse);
            return;
        }
        if (!initTerminal()) {
            Log_Dev.e(getClass(), "startExecuteInitialisation", "Impossible de detecter le terminal");
            getHandler().error(getString(R.string.echec_erreur_inconnue));
            return;
        }
        Log_Dev.i(getClass(), "startExecuteInitialisation", "Terminal : " + terminal);
        // An existing listener is kept so that a TransactionCallback waiting for login is not
        // replaced. Only a standalone initialisation gets an InitialisationCallback.
        if (neptingHandler.listener == null) {
            neptingHandler.setListener(new InitialisationCallback());
        }
        String supplierName = login;
        // In debug builds, the supplier name sent with login is the current date formatted by the
        // shared formatter instead of the login.
        if (Utils.isDebug()) {
            supplierName = PaymentDevice.formatter.format(new Date());
        }
        String[] urls = {this.url_nepweb_ip + ":" + this.url_nepweb_port + this.url_nepweb_route};
        LoginRequest loginRequest;
        // Without a detected terminal, an AllPosClient is used and the request carries the
        // connection address. With a terminal, the client type comes from the terminal and the
        // request carries the terminal itself.
        if (terminal == null) {
            if (client == null) {
                Log_Dev.i(getClass(), "startExecuteInitialisation", "Client = new AllPosClient");
                client = new AllPosClient(neptingHandler, getLogger(), RCTpe.getContext(), true);
            }
            if (Utils.isBlank(merchantID)) {
                loginRequest = new LoginRequest(this.login, this.pass, null, urls, LoadBalancingAlgorithm.FIRST_ALIVE, connection.getAddress(), supplierName);
            } else {
                loginRequest = new LoginRequest(merchantID, urls, LoadBalancingAlgorithm.FIRST_ALIVE, connection.getAddress());
                loginRequest.setSupplierName(supplierName);
            }
            client.login(loginRequest);
        } else {
            // An existing client is reused, so changing client type requires client to be null
            // first, as InitialisationCallback arranges before swapping types. An MPosClient also
            // needs start() after construction.
            if (client == null) {
                if (terminal.getClientType() == ClientType.MPOS) {
                    Log_Dev.i(getClass(), "startExecuteInitialisation", "Client = new MPosClient");
                    client = new MPosClient(neptingHandler, getLogger(), true, RCTpe.getContext());
                    ((MPosClient) client).start();
                } else {
                    Log_Dev.i(getClass(), "startExecuteInitialisation", "Client = new AllPosClient");
                    client = new AllPosClient(neptingHandler, getLogger(), RCTpe.getContext(), true);
                }
            }
            if (Utils.isBlank(merchantID)) {
                loginRequest = new LoginRequest(this.login, this.pass, null, urls, LoadBalancingAlgorithm.FIRST_ALIVE, terminal, supplierName);
            } else {
                loginRequest = new LoginRequest(merchantID, urls, LoadBalancingAlgorithm.FIRST_ALIVE, terminal.getIp());
                loginRequest.setConnectedTerminal(terminal);
            }
            client.login(loginRequest);
        }
    }

    /**
     * Only an AllPosClient has a shutdown step here; any failure is printed and ignored.
     */
    private void shutdown() {
        Log_Dev.i(getClass(), "shutdown");
        try {
            if (client instanceof AllPosClient) {
                ((AllPosClient) client).shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logoff() {
        Log_Dev.i(getClass(), "logoff");
        // Any exception is swallowed, including the one thrown for a null client, so closeAll
        // always goes on to shutdown and sendLogs.
        try {
            client.logoff();
        } catch (Exception e) {
        }
    }

    private void closeAll() {
        Log_Dev.i(getClass(), "closeAll");
        logoff();
        shutdown();
        sendLogs();
    }

    /**
     * A response with an extended code succeeds only for AcceptedOffline or AcceptedOnline.
     * Without a code, success means an empty extended result list: a null code with [] succeeds,
     * while a null code with [52] fails.
     */
    private boolean isSuccessful(NeptingResponse r) {
        ExtendedResult result = r.getExtendedResultCode();
        if (result != null) {
            return result == ExtendedResult.AcceptedOffline || result == ExtendedResult.AcceptedOnline;
        }
        List<Integer> resultList = r.getExtendedResultList();
        return resultList.isEmpty();
    }

    /**
     * Maps an extended code to a French message, falling back to the enum name for unlisted codes.
     * Without a code, the first entry of the result list decides: 0, 39, 41 and 52 have their own
     * message. Any other value gives the generic error text with that code appended.
     */
    private String translateError(NeptingResponse r) {
        Log_Dev.w(getClass(), "translateError", r.toString());
        ExtendedResult result = r.getExtendedResultCode();
        if (result != null) {
            switch (result) {
                case CurrencyNotManaged:
                    return "La devise n'est pas supportée par le contrat";
                case PanLengthIncorrect:
                    return "Longueur du PAN incorrecte";
                case LuhnKeyIncorrect:
                    return "Longueur de la clé de Luhn incorrecte";
                case EndOfValidityError:
                    return "Date de fin de validité expirée";
                case BinForbidden:
                    return "BIN interdit";
                case BinRefused:
                    return "BIN refusé";
                case CardForbidden:
                    return "Carte interdite";
                case CardRefused:
                    return "Carte refusée";
                case AuthorizationIncident:
                    return "Incident d\'autorisation";
                case AuthorizationRefused:
                    return "Refus d\'autorisation";
                case AuthorizationForbidden:
                    return "Carte interdite suite à autorisation";
                case AMOUNT_TOO_HIGH:
                    return "Montant trop élevé";
                case AMOUNT_TOO_LOW:
                    return "Montant trop faible";
                case TrsToReverseNotFound:
                    return "Transaction à annuler non trouvée";
                case TrsAlreadyVoided:
                    return "Transaction à annuler déjà annulée";
                case EffectiveDateNotReached:
                    return "Date de validité non atteinte";
                case UserAbort:
                    return "Abandon";
                case MerchantAbort:
                    return "Abandon caisse";
                case CvvInvalid:
                    return "Cryptogramme invalide";
                case CardRemoved:
                    return "Carte arrachée";
                case OfflineTrs:
                    return "Transaction dégradée";
                case ForeignCard:
                    return "Carte étrangère";
                case AidUnknown:
                    return "AID inconnu";
                case DueDateAfterEndOfValidity:
                    return "Date requise après la date de fin validité";
                case ContextError:
                    return "Information contextuelle incorrecte";
                case TransactionNotAllowed:
                    return "Transaction non permise";
                case BinUnknown:
                    return "BIN inconnu";
                case InvalidMerchantTransactionID:
                    return "Identifiant de transaction invalide";
                case InvalidMerchantPrivateData:
                    return "Identifiant invalide";

                case THREE_D_AUTHENTICATION_NEEDED:
                    return "3DSecure nécessaire";
                case INCORRECT_PASSWORD:
                    return "Mot de passe incorrect";
                case LOCKED_ACCOUNT:
                    return "Compte bloqué";
                case SESSION_TIMEOUT:
                    return "Jeton temporaire expiré";
                case AUTHENTICATION_ERROR:
                    return "Erreur technique d'authentification";
                case UNKNOWN_ACCOUNT:
                    return "Compte commerçant inconnu";
                case NO_ACCESS:
                    return "Niveau de privilège requis insuffisant";
                case EXPIRED_PASSWORD:
                    return "La date de validité du mot de passe a expiré";
                case UNKNOWN_TERMINAL:
                    return "Terminal inconnu";
                case UNKNOWN_TERMINAL_MODEL:
                    return "Modèle de terminal inconnu";
                case INACTIVE_TERMINAL:
                    return "Terminal inactif";
                case STORE_UNKNOWN:
                    return "Ilot inconnu";
                case STORE_EMPTY:
                    return "Ilot non renseigné";
                case UnknownKey:
                    return "Clé cryptographique inconnue";
                case MAC_ERROR:
                    return "Problème d\'intégrité de message entre le terminal et le serveur";
                case SignError:
                    return "Erreur de signature";
                case Sys_Already:
                    return "Objet existant déjà dans le système";
                case Sys_Forbidden:
                    return "Opération demandée interdite";
                case Sys_Inactive:
                    return "Activation de contrat en échec";
                case SYS_NOTHING:
                    return "Pas de résultat";
                case SYS_ERROR:
                    return "Erreur technique";
                case SYS_FATAL:
                    return "Erreur grave";

                case SYS_ACCEPTED:
                    return "Accepté";
                case SYS_MANDATORY_PARAMETER_MISSING:
                    return "Un paramètre non optionnel est manquant";
                case SYS_BAD_REQUEST:
                    return "Le format de la requête est incorrect";
                case SYS_CHANGES_DONE:
                    return "L\'opération n\'a pas aboutie mais des informations ont été modifiées en base";
                case SYS_REFUSED:
                    return "L\'opération a été refusé par le serveur";
                case SYS_UPDATE_NEEDED:
                    return "Un nouveau login est nécessaire avant de répéter l'opération";
                case Sys_Timeout:
                    return "Pas de réponse dans le délai imparti";
                case Sys_ConnectionError:
                    return "Échec de connexion au terminal";
                case Sys_CommunicationError:
                    return "Échec de dialogue avec le terminal";
                case Sys_Busy:
                    return "Transacton déjà en cours";
                case Sys_NepsaConnectionError:
                    return "Échec de connexion au serveur Nepting";
                case Reference_NotFound:
                    return "Dossier non trouvé";
                case Reference_NotClosed:
                    return "Dossier non clôturé";
                case AcceptedOffline:
                    return "Accepté sans appel";
                case AcceptedOnline:
                    return "Accepté avec appel";
                case Sys_NepsaTimeoutCompletion:
                    return "Pas de réponse dans le délai imparti lors de l'enregistrement de la transaction";
                case OfflineRequirementsNotMet:
                    return "Prérequis mode dégradé non atteint";
                default:
                    return result.name();
            }
        } else {
            List<Integer> neptingList = r.getExtendedResultList();
            if (!neptingList.isEmpty()) {
                int simpleResult = neptingList.get(0);
                switch (simpleResult) {
                    case 0:
                        return "Échec avec erreur inconnue";
                    case 39:
                        return "Carte muette";
                    case 41:
                        return "Carte non gérée";
                    case 52:
                        return "Transaction duppliquée";
                }
                // Reached only when the first code has no dedicated message. A list such as [7,
                // 12] is then logged as "{ 7 , 12 }", while the returned text shows only 7.
                if (neptingList.size() > 1) {
                    String error = "{ ";
                    error += Utils.StringUtils.join(" , ", neptingList);
                    error += " }";
                    Log_Dev.w(getClass(), "translateError", "Erreurs Nepting :\n" + error);
                }
                return getString(R.string.error_occur) + "\n<br/>Code Nepting : " + simpleResult;
            }
        }
        // A response with no extended code and an empty list ends here with the generic text.
        return getString(R.string.error_occur);
    }

    /**
     * Lists the terminals visible to the library and picks one: first by exact label match on
     * deviceName, otherwise by the connectivity of this device's connection. Returns null when
     * nothing fits.
     */
    private ConnectedTerminal getConnectedTerminal() {
        Log_Dev.i(getClass(), "getConnectedTerminal",
                "[" + this.deviceName + " : " + getConnection().getType().name() + "]");
        ConnectedTerminal terminal = null;

        // Bluetooth maps to BT, Ethernet to IP, and anything else to USB.
        Connectivity connectivity = null;
        if (isBluetooth()) {
            connectivity = Connectivity.BT;
        } else if (isEthernet()) {
            connectivity = Connectivity.IP;
        } else {
            connectivity = Connectivity.USB;
        }

        List<ConnectedTerminal> terminals = NepClientHelper.getConnectedTerminalList(RCTpe.getContext());
        Log_Dev.i(getClass(), "getConnectedTerminal", "Terminals detected " + terminals.size());
        List<ConnectedTerminal> connectivityTerminals = new ArrayList<ConnectedTerminal>();
        for (ConnectedTerminal t : terminals) {
            // A non-null deviceName, even an empty one, accepts only an exact label match and
            // never fills the connectivity list. An unmatched name therefore ends with no
            // terminal.
            if (this.deviceName != null) {
                if (this.deviceName.equals(t.getLabel())) {
                    terminal = t;
                    Log_Dev.i(getClass(), "getConnectedTerminal", "Found terminal : " + terminal.getLabel());
                    return terminal;
                }
            } else {
                if (t.getConnectivity() == connectivity) {
                    connectivityTerminals.add(t);
                }
            }
        }
        Log_Dev.i(getClass(), "getConnectedTerminal", "No terminal matching deviceName : " + deviceName);
        // Without a name, a single terminal of the right connectivity is taken as is. Several
        // Bluetooth terminals are narrowed to the first whose label names a paired device. Several
        // terminals of another connectivity give no terminal.
        if (connectivityTerminals.size() == 1) {
            terminal = connectivityTerminals.get(0);
            Log_Dev.i(getClass(), "getConnectedTerminal",
                    "Found 1 terminal matching connectivity : " + terminal.getLabel());
        } else if (isBluetooth() && !connectivityTerminals.isEmpty()) {
            Log_Dev.i(getClass(), "getConnectedTerminal", "Searching in Bluetooth terminals");
            for (ConnectedTerminal t : connectivityTerminals) {
                BluetoothDevice device = Utils.BluetoothUtils.getPairedDeviceByName(t.getLabel());
                if (device != null) {
                    terminal = t;
                    Log_Dev.i(getClass(), "getConnectedTerminal", "Found terminal connected : " + terminal.getLabel());
                    break;
                } else {
                    Log_Dev.i(getClass(), "getConnectedTerminal", "Found terminal not connected : " + t.getLabel());
                }
            }
        }
        if (terminal == null) {
            Log_Dev.i(getClass(), "getConnectedTerminal", "Found no terminal");
        }
        return terminal;
    }

    /**
     * Forwards each client callback to the current listener and drops it when none is set, in
     * which case postUIRequest returns null.
     */
    protected class NeptingHandler implements UICallback {

        private NeptingCallback listener;

        public void setListener(NeptingCallback listener) {
            this.listener = listener;
        }

        @Override
        public String postUIRequest(UIRequest m) {
            String result = null;
            if (listener != null) {
                result = listener.postUIRequest(m);
            }
            return result;
        }

        @Override
        public void loginEnded(LoginResponse r) {
            if (listener != null) {
                listener.loginEnded(r);
            }
        }

        @Override
        public void transactionEnded(TransactionResponse resp) {
            if (listener != null) {
                listener.transactionEnded(resp);
            }
        }

        @Override
        public void getTerminalInformationEnded(TerminalInformation resp) {
            if (listener != null) {
                listener.getTerminalInformationEnded(resp);
            }
        }

        @Override
        public void fetchLocalTransactionListEnded(int from) {
            if (listener != null) {
                listener.fetchLocalTransactionListEnded(from);
            }
        }
    }

    /**
     * Base for both listeners. It turns the client's blocking UI requests into app dialogs, waits
     * for the answer, and logs the callbacks a subclass doesn't handle. canRetry belongs to each
     * instance, so each operation gets a single retry.
     */
    private abstract class NeptingCallback implements UICallback {

        /**
         * Hands the dialog answer from the UI callback to the client thread blocked in
         * awaitForResponse. It holds at most three answers, and add throws when the queue is full;
         * clearing it before each question keeps it drained.
         */
        private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(3);

        protected boolean canRetry = true;

        /**
         * Blocks for up to timer milliseconds and returns the answer, or null on timeout or
         * interruption. It is synchronized so that only one caller waits on a callback at a time.
         */
        protected final synchronized String awaitForResponse(final long timer) {
            Log_Dev.d(NeptingDevice.this.getClass(), "awaitForResponse", "Timer : " + timer);
            String output = null;
            try {
                output = queue.poll(timer, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            return output;
        }

        @Override
        public String postUIRequest(final UIRequest m) {
            String message = m.getMessage();
            Log_Dev.d(NeptingDevice.this.getClass(), "postUIRequest", "Message : " + message + " - Type : " + m.getActionType());
            ActionType type = m.getActionType();
            // Questions and menus block the caller until answered. One label gives an acknowledge
            // dialog, two labels give a two-button question, and more labels give a list. Every
            // cancel answers with an empty string.
            if (type == ActionType.QUESTION || type == ActionType.MENU) {
                queue.clear();
                String[] labels = m.getLabelList();
                final String label1 = labels[0];
                if (labels.length == 1) {
                    getHandler().question(message, label1, null, new Result<Boolean>() {
                        @Override
                        public void run(Boolean aBoolean) {
                            queue.add(label1);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                } else if (labels.length == 2) {
                    final String label2 = labels[1];
                    getHandler().question(message, label1, label2, new Result<Boolean>() {
                        @Override
                        public void run(Boolean aBoolean) {
                            // True picks the first label, and false or null picks the second.
                            String answer = aBoolean != null && aBoolean ? label1 : label2;
                            queue.add(answer);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                } else {
                    final List<String> myListe = Arrays.asList(labels);
                    getHandler().choice(myListe, false, new Result<Integer>() {
                        @Override
                        public void run(Integer index) {
                            // A null index selects the first entry instead of failing.
                            index = index == null ? 0 : index;
                            final String answer = myListe.get(index);
                            queue.add(answer);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                }
            } else if (type == ActionType.MESSAGE) {
                // Messages are shown without waiting and return null at once; any other action
                // type is reported as an error.
                getHandler().displayMessage(message);
                return null;
            } else {
                getHandler().error("ActionType error");
                return null;
            }

            // The wait uses the timeout carried by the request, so the client decides how long a
            // dialog may stay open.
            return awaitForResponse(m.getTimeoutMs());
        }

        @Override
        public void transactionEnded(TransactionResponse resp) {
            Log_Dev.d(NeptingDevice.this.getClass(), "transactionEnded", resp.toString());
        }

        @Override
        public void getTerminalInformationEnded(TerminalInformation information) {
            Log_Dev.d(NeptingDevice.this.getClass(), "getTerminalInformationEnded", information.getModel());
        }

        @Override
        public void fetchLocalTransactionListEnded(int from) {
            Log_Dev.d(NeptingDevice.this.getClass(), "fetchLocalTransactionListEnded", from + "");
        }
    }

    /**
     * Keeps the payment arguments so that a successful login, including one from a retry, can
     * start the transaction with them.
     */
    protected class TransactionCallback extends NeptingCallback {

        private PayCodes.PaymentOperation paymentOperation;
        private long montantC3;
        private Currency devise;
        private String ticketID;

        protected TransactionCallback(PayCodes.PaymentOperation paymentOperation, long montantC3, Currency devise, String ticketID) {
            this.paymentOperation = paymentOperation;
            this.montantC3 = montantC3;
            this.devise = devise;
            this.ticketID = ticketID;
        }

        @Override
        public void loginEnded(LoginResponse r) {
            Log_Dev.d(NeptingDevice.this.getClass(), "TransactionCallback.loginEnded", r.toString());
            if (isSuccessful(r)) {
                // Starts the transaction with a null activity and an empty caisse, reusing the
                // arguments given to startExecuteTransaction.
                startTransaction(null, paymentOperation, montantC3, devise, ticketID, "");
            } else {
                ExtendedResult extendedResultCode = r.getExtendedResultCode();
                // One retry on a connection error or an update-needed response reruns
                // initialisation. The listener stays this same instance, so the new login result
                // returns here with canRetry already false.
                if (canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else if (canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else {
                    // Other failures drop the listener, show the translated error, close the
                    // client, and clear it so that the next transaction logs in again.
                    neptingHandler.setListener(null);
                    getHandler().error(translateError(r));
                    closeAll();
                    client = null;
                }
            }
        }

        @Override
        public void transactionEnded(TransactionResponse resp) {
            Log_Dev.d(NeptingDevice.this.getClass(), "TransactionCallback.transactionEnded", resp.toString());
            // Tickets are copied onto the handler's result before success or error is reported, so
            // they are kept in both cases.
            extrasOnTransactionEnded(resp);
            sendLogs();
            if (isSuccessful(resp)) {
                neptingHandler.setListener(null);
                getHandler().success(Operation.TypeSuccess.TRANSACTION);
            } else {
                ExtendedResult extendedResultCode = resp.getExtendedResultCode();
                if (canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else if (canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else {
                    // A failed transaction leaves the client logged in; only the listener is
                    // dropped.
                    neptingHandler.setListener(null);
                    getHandler().error(translateError(resp));
                }
            }
        }

        private void extrasOnTransactionEnded(TransactionResponse resp) {
            String customerTicket = resp.getCustomerTicket();
            if (!Utils.isBlank(customerTicket)) {
                Log_Dev.d(NeptingDevice.class, "extrasOnTransactionEnded", "Ticket client recu du tpe PAX");
                getHandler().getResult().setTicketClient(RCTpe.printTicket(customerTicket));
            }
            String merchantTicket = resp.getMerchantTicket();
            if (!Utils.isBlank(merchantTicket)) {
                Log_Dev.d(NeptingDevice.class, "extrasOnTransactionEnded", "Ticket marchand recu du tpe PAX");
                getHandler().getResult().setTicketMerchant(RCTpe.printTicket(merchantTicket));
            }
        }
    }

    /**
     * Handles the login result of a standalone initialisation. The listener is left in place
     * afterwards, and the next startExecuteTransaction replaces it.
     */
    private class InitialisationCallback extends NeptingCallback {

        @Override
        public void loginEnded(final LoginResponse r) {
            Log_Dev.d(NeptingDevice.this.getClass(), "InitialisationCallback.loginEnded", r.toString());
            if (isSuccessful(r)) {
                sendLogs();
                getHandler().successConfiguration();
            } else {

                ExtendedResult extendedResultCode = r.getExtendedResultCode();

                if (canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else if (canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED) {
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else {
                    // Past the first retries, the client is closed and cleared. A
                    // POSMATE_CONNECTION_ERROR with a known terminal then gets one attempt with
                    // the other client type, MPOS becoming ALLPOS and the reverse, rebuilt from
                    // the same connectivity and label. This needs canRetry, so it only happens
                    // when no earlier retry was used.
                    closeAll();
                    client = null;
                    if (terminal != null && extendedResultCode == ExtendedResult.POSMATE_CONNECTION_ERROR && canRetry) {
                        canRetry = false;
                        ClientType clientType = terminal.getClientType() == ClientType.MPOS ? ClientType.ALLPOS : ClientType.MPOS;
                        terminal = new ConnectedTerminal(terminal.getConnectivity(), clientType, terminal.getLabel());
                        startExecuteInitialisation(null, null);
                    } else if (canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED) {
                        canRetry = false;
                        startExecuteInitialisation(null, null);
                    } else {
                        getHandler().error(translateError(r));
                    }
                }
            }
        }
    }

    /**
     * Produces one line per record: a one-character level, a millisecond timestamp in brackets,
     * the record's sequence number between underscores, and the formatted message, as in "I [time]
     * _12_ text".
     */
    private static class MyOneLineFormatter extends Formatter {
        @Override
        public synchronized String format(LogRecord record) {
            final StringBuffer sb = new StringBuffer();
            sb.append(OneLineFormatter.getLevelToChar(record.getLevel()));
            sb.append(' ');
            // The timestamp is taken at formatting time, not from the record.
            String date = "[" + Utils.dateAndTimeMillisFormatter.format(new Date()) + "]";
            sb.append(date).append(" _").append(record.getSequenceNumber()).append("_ ").append(formatMessage(record));
            sb.append('\n');
            return sb.toString();
        }
    }

    /**
     * The "Nepting" logger is shared by name. Each call attaches a new rotating file handler and a
     * new ELK handler to it, and elkHandler is left pointing at the latest one.
     */
    private Logger getLogger() {
        Logger LOGGER = Logger.getLogger("Nepting");
        try {
            String dir;
            if (JC3ApiUtilsAndroid.isExternalStorageWritable()) {
                dir = JC3ApiUtilsAndroid.getExternalHomeDirectory(RCTpe.getContext());
            } else {
                dir = JC3ApiUtilsAndroid.getInternalHomeDirectory(RCTpe.getContext());
            }
            String filePath = dir + File.separator + "nepting.log";
            // Rotates over five files of up to 1,000,000 bytes each and appends to existing files.
            // Because the count is above one, java.util.logging adds the generation number to the
            // file name.
            FileHandler handler = new FileHandler(filePath, 1000000, 5, true);
            handler.setFormatter(new MyOneLineFormatter());
            LOGGER.addHandler(handler);
        } catch (Exception e) {
            Log_Dev.e(NeptingDevice.class, "getLogger", e.getMessage());
            e.printStackTrace();
        }
        // Kept in its own try so that a file-handler failure doesn't stop the ELK handler from
        // being attached.
        try {
            elkHandler = new ELKHandler(this);
            LOGGER.addHandler(elkHandler);
        } catch (Exception e) {
            Log_Dev.e(NeptingDevice.class, "getLogger", e.getMessage());
            e.printStackTrace();
        }
        return LOGGER;
    }

    protected void sendLogs() {
        if (elkHandler != null) {
            elkHandler.send();
        }
    }

    /**
     * Reports that initialisation is needed in every case.
     */
    @Override
    public boolean needInitialisation() {
        return true;
    }

    /**
     * Records nothing, and being final it keeps subclasses from storing a date here.
     */
    @Override
    public final void setLastInitialisationDateNow() {
    }

    /**
     * Bridges java.util.logging to ELKLogger. Records are added as they arrive, flush and close
     * both delegate to its flush, and send is the step that sendLogs triggers.
     */
    private static class ELKHandler extends Handler {

        private ELKLogger elk;

        private ELKHandler(PaymentDevice parent) {
            elk = new ELKLogger(parent);
            setFormatter(new MyOneLineFormatter());
        }

        @Override
        public void publish(LogRecord record) {
            // Only the raw record message is forwarded; the formatter set in the constructor is
            // not applied here.
            elk.add(record.getMessage());
        }

        @Override
        public void flush() {
            elk.flush();
        }

        @Override
        public void close() throws SecurityException {
            flush();
        }

        public void send() {
            elk.send();
        }
    }
}
