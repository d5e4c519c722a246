/*
 * Base for a configured payment terminal. It keeps identity, connection and options, and persists
 * them as JSON through constructJSONObject and toJSON. executeOperation installs the caller's
 * listener and amount on the device's TpeHandler, then calls the startExecute step that a subclass
 * overrides. Results reach the caller only through that handler, so every step must end by calling
 * success or error on it. Saving goes through RCTpe.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

/**
 * Terminal de paiement enregistré dans la caisse. Chaque famille (Nepting, PAX, Ingenico, ...) en
 * dérive et implémente les étapes startExecute* ; la réponse du terminal passe par le TpeHandler.
 */
public abstract class PaymentDevice {

    /**
     * Public and shared by every instance; the pattern gives year to second as 14 digits with no
     * separators.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);

    /**
     * Keys of the persisted JSON. LAST_INIT holds milliseconds since the epoch, with 0 meaning
     * never.
     */
    protected static final String UUID_KEY = "uuid";
    protected static final String NAME = "name";
    protected static final String DEVICE_NAME = "device_name";
    protected static final String TYPE = "type";
    protected static final String CONNECTION = "connexion";
    protected static final String CONTROLE_CHEQUE = "autoriser_controle_cheque";
    protected static final String LAST_INIT = "last_initialisation";

    public enum StatutConnexion {
        CONNECTE, DECONNECTE, INCONNU
    }

    public enum TenderType {
        GAX, COFINOGA
    }

    /** Donnée libre passée au terminal avec une transaction. */
    public static class Extra {
        public final String key;
        public final String value;

        public Extra(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Returns the value of the first extra whose key matches, or null when extras is null or
         * nothing matches. Null entries are skipped, but key itself must not be null.
         */
        public static String get(Extra[] extras, String key) {
            if (extras != null) {
                for (Extra e : extras) {
                    if (e != null && key.equals(e.key)) return e.value;
                }
            }
            return null;
        }
    }

    /** Réponse asynchrone de l'utilisateur ou du terminal. */
    public abstract static class Result<T> {
        public abstract void run(T result);

        /**
         * Does nothing by default; subclasses override it where the waiting side can be cancelled.
         */
        public void cancel() {
        }
    }

    public interface SetFavoriListener {
        void onSuccess();

        void onFailure();

        Context getContext();
    }

    /** Options réglables d'un terminal (affichées dans la configuration des périphériques). */
    public static class Options {
        private final List<Pair<String, Boolean>> options = new ArrayList<>();

        public void add(String label, boolean value) {
            options.add(new Pair<>(label, value));
        }

        /**
         * Returns the live list, so changes made by the caller show in these options.
         */
        public List<Pair<String, Boolean>> get() {
            return options;
        }
    }

    /** Opération demandée au terminal, avec ses paramètres. */
    public static class Operation {

        public enum Type {
            INITIALISATION, CONFIGURATION, TRANSACTION, PRELECTURE, CONTROLE_CHEQUE, TRANSACTION_PROSODIE, ACTIVATION_PROSODIE
        }

        public enum TypeSuccess {
            TRANSACTION, CONFIGURATION, INITIALISATION, PRELECTURE, CONTROLE_CHEQUE
        }

        private final Type type;
        public String idCaisse;
        /**
         * Defaults for factories that do not set them: DEBIT here and EUR for the currency.
         */
        public PayCodes.PaymentOperation paymentOperation = PayCodes.PaymentOperation.DEBIT;
        /**
         * Amount in the currency's minor units, e.g. 1050 for 10.50 EUR.
         */
        public long montant;
        public Currency currency = Currency.EUR;
        public String code;
        public String data;
        public boolean abortOperation;
        public TenderType tenderType;
        public String cmc7;
        public boolean rechargement;
        /**
         * Empty by default so readers can loop without a null check; Transaction replaces it with
         * its varargs array.
         */
        public Extra[] extras = new Extra[0];

        /**
         * Private, so operations are built only through the static factories, each of which sets
         * the fields its type needs.
         */
        private Operation(Type type, String idCaisse) {
            this.type = type;
            this.idCaisse = idCaisse;
        }

        public Type getType() {
            return type;
        }

        public static Operation Initialisation(String idCaisse) {
            return new Operation(Type.INITIALISATION, idCaisse);
        }

        public static Operation Configuration(String idCaisse) {
            return new Operation(Type.CONFIGURATION, idCaisse);
        }

        public static Operation Transaction(PayCodes.PaymentOperation paymentOperation, String idCaisse, long montant, Currency currency, String code, String data, Extra... extras) {
            Operation o = new Operation(Type.TRANSACTION, idCaisse);
            o.paymentOperation = paymentOperation;
            o.montant = montant;
            o.currency = currency;
            o.code = code;
            o.data = data;
            o.extras = extras;
            return o;
        }

        /**
         * abortOperation and tenderType are passed on unchanged to startExecutePrelecture.
         */
        public static Operation Prelecture(String idCaisse, boolean abortOperation, TenderType tenderType) {
            Operation o = new Operation(Type.PRELECTURE, idCaisse);
            o.abortOperation = abortOperation;
            o.tenderType = tenderType;
            return o;
        }

        public static Operation ControleCheque(String cmc7, long montant, Currency currency, String idCaisse) {
            Operation o = new Operation(Type.CONTROLE_CHEQUE, idCaisse);
            o.cmc7 = cmc7;
            o.montant = montant;
            o.currency = currency;
            return o;
        }

        public static Operation TransactionProsodie(PayCodes.PaymentOperation paymentOperation, String idCaisse, long montant, String code) {
            Operation o = new Operation(Type.TRANSACTION_PROSODIE, idCaisse);
            o.paymentOperation = paymentOperation;
            o.montant = montant;
            o.code = code;
            return o;
        }

        public static Operation ActivationProsodie(long montant, String code, String idCaisse, boolean rechargement) {
            Operation o = new Operation(Type.ACTIVATION_PROSODIE, idCaisse);
            o.montant = montant;
            o.code = code;
            o.rechargement = rechargement;
            return o;
        }

        /**
         * Builds the line logged by executeOperation: type, amount in minor units, currency symbol
         * and code. data and extras are left out, and tender and cmc7 are added only when set.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            Utils.JSONUtils.put(json, "type", type.name());
            Utils.JSONUtils.put(json, "id_caisse", idCaisse);
            Utils.JSONUtils.put(json, "operation", paymentOperation.name());
            Utils.JSONUtils.put(json, "montant", montant);
            Utils.JSONUtils.put(json, "devise", currency == null ? null : currency.symbol);
            Utils.JSONUtils.put(json, "code", code);
            if (tenderType != null) Utils.JSONUtils.put(json, "tender", tenderType.name());
            if (cmc7 != null) Utils.JSONUtils.put(json, "cmc7", cmc7);
            return json;
        }
    }

    private final PaymentDeviceType type;
    /**
     * Created on first use by getHandler and then kept for every later operation.
     */
    private TpeHandler handler;
    protected Connection connection;
    protected String uuid;
    protected String name;
    protected String deviceName;
    protected long idObject;
    private boolean autoriserControleCheque;
    private Date lastInitialisationDate;
    /** JSON d'origine : les clés propres à chaque famille y restent d'un enregistrement à l'autre. */
    private JSONObject datas = new JSONObject();

    /**
     * A new terminal gets a random uuid and its type's label as name until constructJSONObject
     * loads stored values.
     */
    protected PaymentDevice(PaymentDeviceType type) {
        this.type = type;
        this.uuid = UUID.randomUUID().toString();
        this.name = type.getLabel();
    }

    /**
     * Converts to minor units by moving the point by the currency's decimals and truncating.
     * 12.345 EUR gives 1234.5, then 1234; 500 ISK stays 500.
     */
    public static long montantC3FromMontant(BigDecimal montant, Currency currency) {
        return montant.movePointRight(currency.decimals).longValue();
    }

    /**
     * Inverse conversion without rounding: 1050 with EUR gives 10.50.
     */
    public static BigDecimal montantFromMontantC3(long montantC3, Currency currency) {
        return BigDecimal.valueOf(montantC3).movePointLeft(currency.decimals);
    }

    /* ---------------- JSON ---------------- */

    public void constructJSONObject(JSONObject json) {
        // Keeps the whole input so toJSON can write back keys this class does not read.
        datas = Utils.JSONUtils.copy(json);
        String u = Utils.JSONUtils.getString(json, UUID_KEY);
        // A blank or missing uuid keeps the current one, which for a new instance is the random
        // uuid made at construction.
        if (!Utils.isBlank(u)) uuid = u;
        // Missing keys keep the current values, which act as defaults.
        name = Utils.JSONUtils.getString(json, NAME, name);
        deviceName = Utils.JSONUtils.getString(json, DEVICE_NAME, deviceName);
        idObject = json.optLong("id", idObject);
        autoriserControleCheque = json.optBoolean(CONTROLE_CHEQUE, autoriserControleCheque);
        long last = json.optLong(LAST_INIT, 0);
        // 0 or a missing key means never initialised.
        lastInitialisationDate = last > 0 ? new Date(last) : null;
        // Without a connexion key the connection is left as it is; getConnection builds one from
        // the address keys if it is still null.
        if (json.has(CONNECTION)) {
            connection = Connection.fromJSON(Utils.JSONUtils.getJSONObject(json, CONNECTION));
        }
    }

    public JSONObject toJSON() {
        // Starts from the stored JSON so family-specific keys survive, then overwrites the common
        // keys. The type is written under both type and device_type.
        JSONObject json = Utils.JSONUtils.copy(datas);
        Utils.JSONUtils.put(json, UUID_KEY, uuid);
        Utils.JSONUtils.put(json, NAME, name);
        Utils.JSONUtils.put(json, DEVICE_NAME, deviceName);
        Utils.JSONUtils.put(json, TYPE, type.name());
        Utils.JSONUtils.put(json, "device_type", type.name());
        Utils.JSONUtils.put(json, "id", idObject);
        Utils.JSONUtils.put(json, CONTROLE_CHEQUE, autoriserControleCheque);
        // A null date is written as 0, which constructJSONObject reads back as null.
        Utils.JSONUtils.put(json, LAST_INIT, lastInitialisationDate == null ? 0 : lastInitialisationDate.getTime());
        // getConnection builds a connection from the address keys when none is set yet, so the
        // saved JSON normally carries one.
        if (getConnection() != null) {
            Utils.JSONUtils.put(json, CONNECTION, getConnection().toJSON());
        }
        return json;
    }

    /** Reprend des clés venues d'ailleurs (identification du périphérique) puis enregistre. */
    public void updateJSON(JSONObject json) {
        // Starts from the current state, lets every key of json overwrite it, reloads all fields
        // from the result and saves. For example, a json holding only device_name changes that
        // name and keeps everything else.
        JSONObject merged = toJSON();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Utils.JSONUtils.put(merged, key, json.opt(key));
        }
        constructJSONObject(merged);
        save();
    }

    public JSONObject getPrinterJSON() {
        return new JSONObject();
    }

    /* ---------------- Identité ---------------- */

    public PaymentDeviceType getType() {
        return type;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void updateName(String name) {
        this.name = name;
        save();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getIdObject() {
        return idObject;
    }

    /**
     * Resolves the string with the handler's context, creating the handler if needed.
     */
    public String getString(int resId) {
        return Utils.getString(getHandler().getContext(), resId);
    }

    /**
     * Rows for the device screen. The type is always shown. The terminal name appears when not
     * blank, the connection type with its address when a connection exists, and the last
     * initialisation when known.
     */
    public List<Pair<String, String>> getInfosToDisplay() {
        List<Pair<String, String>> infos = new ArrayList<>();
        infos.add(new Pair<>("Type", type.getLabel()));
        if (!Utils.isBlank(deviceName)) infos.add(new Pair<>("Terminal", deviceName));
        if (getConnection() != null) infos.add(new Pair<>(getConnection().getType().name(), getAddress()));
        if (lastInitialisationDate != null) infos.add(new Pair<>("Initialisation", Utils.dateAndTimeFormatter.format(lastInitialisationDate)));
        return infos;
    }

    /* ---------------- Connexion ---------------- */

    protected void createConnection() {
        // Reads address first, then adresse_ip. When both are blank or missing, the terminal is
        // treated as built in (direct); otherwise it is reached over the network.
        String address = Utils.JSONUtils.getString(datas, "address", Utils.JSONUtils.getString(datas, "adresse_ip"));
        connection = Utils.isBlank(address) ? new Connection.ConnectionDirect() : new Connection.CheckConnectionEthernet(address);
    }

    public Connection getConnection() {
        // Built lazily on first use, so a device loaded without a connexion key still gets a
        // connection from its address keys.
        if (connection == null) {
            createConnection();
        }
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getAddress() {
        return getConnection() == null ? "" : getConnection().getAddress();
    }

    public boolean isBluetooth() {
        return getConnection() != null && getConnection().getType() == Connection.Type.BLUETOOTH;
    }

    public boolean isEthernet() {
        return getConnection() != null && getConnection().getType() == Connection.Type.ETHERNET;
    }

    public boolean isUSB() {
        return getConnection() != null && getConnection().getType() == Connection.Type.USB;
    }

    public boolean isConnected() {
        return getConnection() != null && getConnection().isConnected();
    }

    /**
     * INCONNU only when no connection can be obtained. Otherwise the connection's own check runs,
     * which for Ethernet may block up to 1.5 s.
     */
    public StatutConnexion getStatutConnexion() {
        if (getConnection() == null) return StatutConnexion.INCONNU;
        return isConnected() ? StatutConnexion.CONNECTE : StatutConnexion.DECONNECTE;
    }

    /** Un terminal physique a une liaison réelle (Bluetooth, USB, réseau) à vérifier. */
    public boolean isPhysique() {
        // Direct is the only connection type treated as non-physical.
        return getConnection() != null && getConnection().getType() != Connection.Type.DIRECT;
    }

    /* ---------------- Capacités ---------------- */

    public boolean hasControleCheque() {
        // All capability flags answer false in this class. The matching default steps
        // startExecutePrelecture, startExecuteControleCheque and startExecuteProsodie only report
        // an error through the handler.
        return false;
    }

    public void setAutoriserControleCheque(boolean autoriser) {
        // Saves at once, as updateName and setLastInitialisationDateNow do; setDeviceName and
        // setConnection do not save.
        this.autoriserControleCheque = autoriser;
        save();
    }

    public boolean getAutoriserControleCheque() {
        return autoriserControleCheque;
    }

    public boolean hasPrinter() {
        return false;
    }

    public boolean hasOptions() {
        return false;
    }

    public Options getOptions() {
        return new Options();
    }

    public boolean hasAlipay() {
        return false;
    }

    public boolean hasWeChat() {
        return false;
    }

    public boolean hasProsodie() {
        return false;
    }

    public boolean hasCashless() {
        return false;
    }

    public boolean hasCofinoga() {
        return false;
    }

    public boolean hasGax() {
        return false;
    }

    public boolean canStopTransaction() {
        return false;
    }

    /**
     * Without stop support the callback runs at once, on the calling thread.
     */
    public void tryStopTransaction(Runnable afterStop) {
        if (afterStop != null) afterStop.run();
    }

    /** Demande d'abandon envoyée après lecture de carte ; sans effet pour les terminaux qui ne le gèrent pas. */
    public void tryAbortAfterCardAcquisition(String idCaisse) {
        Log_Dev.d(getClass(), "tryAbortAfterCardAcquisition", idCaisse);
    }

    /* ---------------- Initialisation ---------------- */

    public Date getLastInitialisationDate() {
        return lastInitialisationDate;
    }

    protected void setLastInitialisationDateNow() {
        lastInitialisationDate = new Date();
        save();
    }

    public boolean needInitialisation() {
        return false;
    }

    /* ---------------- Favori / enregistrement ---------------- */

    public boolean isFavori() {
        // Compares with the favourite uuid kept by RCTpe. uuid is on the left because construction
        // always sets it.
        return uuid.equals(RCTpe.getUuidFavori());
    }

    public void setFavori(Context context, SetFavoriListener listener) {
        // Reports success as soon as RCTpe has recorded the favourite; context is not used here.
        RCTpe.setFavori(this);
        if (listener != null) listener.onSuccess();
    }

    public void save() {
        save(true);
    }

    public void save(boolean utilisable) {
        // save() passes true for utilisable; the flag goes to RCTpe along with the device.
        RCTpe.savePaymentDevices(this, utilisable);
    }

    public void onDeleted() {
        Log_Dev.i(getClass(), "onDeleted", name);
    }

    /* ---------------- Exécution ---------------- */

    protected TpeHandler createHandler() {
        return new TpeHandler();
    }

    public TpeHandler getHandler() {
        // Created through createHandler, which a family can override to supply its own handler;
        // that one handler then serves every later operation on this device.
        if (handler == null) {
            handler = createHandler();
        }
        return handler;
    }

    public void setUIListener(TpeHandler.UITpeListener listener) {
        getHandler().setListener(listener);
    }

    public void executeOperation(Activity activity, final OperationListener listener, final Operation operation) {
        final TpeHandler h = getHandler();
        // Installs a wrapper listener together with the amount in major units. An amount of 1050
        // in EUR gives 10.50, and a null currency counts as EUR for this conversion only. The
        // wrapper records the initialisation date before forwarding the result to the caller's
        // listener, which may be null.
        h.set(new OperationListener() {
            @Override
            public void onResult(OperationResult result) {
                // Only an INITIALISATION operation updates the date. A CONFIGURATION run through
                // the default startExecuteConfiguration also reports TypeSuccess.INITIALISATION,
                // but leaves the date unchanged.
                if (result.type == OperationResult.Type.SUCCESS && operation.getType() == Operation.Type.INITIALISATION) {
                    setLastInitialisationDateNow();
                }
                if (listener != null) listener.onResult(result);
            }
        }, montantFromMontantC3(operation.montant, operation.currency == null ? Currency.EUR : operation.currency));
        Log_Dev.i(getClass(), "executeOperation", operation.toJSON().toString());
        // Only exceptions thrown while starting a step are caught here. They end the operation
        // through h.error, using the message or, when there is none, the exception text. Failures
        // that come later must be reported to the handler by the step itself.
        try {
            switch (operation.getType()) {
                case INITIALISATION:
                    startExecuteInitialisation(activity, operation.idCaisse);
                    break;
                case CONFIGURATION:
                    startExecuteConfiguration(activity, operation.idCaisse);
                    break;
                case TRANSACTION:
                    startExecuteTransaction(activity, operation.paymentOperation, operation.montant, operation.currency,
                            operation.code, operation.data, operation.extras);
                    break;
                case PRELECTURE:
                    startExecutePrelecture(activity, operation.idCaisse, operation.abortOperation, operation.tenderType);
                    break;
                case CONTROLE_CHEQUE:
                    startExecuteControleCheque(activity, operation.cmc7, operation.montant, operation.currency, operation.idCaisse);
                    break;
                case TRANSACTION_PROSODIE:
                // Both Prosodie kinds go to one step, which receives the whole operation so it can
                // tell them apart.
                case ACTIVATION_PROSODIE:
                    startExecuteProsodie(activity, operation);
                    break;
            }
        } catch (Exception e) {
            Log_Dev.e(getClass(), "executeOperation", e.toString());
            h.error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public void executeProsodieDemat(Activity activity, OperationListener operationListener, PayCodes.PaymentOperation paymentOperation,
                                     long amountInCent, Currency currency, String invoiceRef, String id, String optionnal1) {
        // id becomes idCaisse, invoiceRef becomes code and optionnal1 is stored as data. The
        // operation then goes through executeOperation like any other and ends in
        // startExecuteProsodie.
        Operation operation = Operation.TransactionProsodie(paymentOperation, id, amountInCent, invoiceRef);
        operation.currency = currency;
        operation.data = optionnal1;
        executeOperation(activity, operationListener, operation);
    }

    protected void startExecuteInitialisation(Activity activity, String idCaisse) {
        // Default: reports success at once without contacting a terminal.
        getHandler().success(Operation.TypeSuccess.INITIALISATION);
    }

    protected void startExecuteConfiguration(Activity activity, String idCaisse) {
        // Defaults to the initialisation step, so the success it reports carries
        // TypeSuccess.INITIALISATION.
        startExecuteInitialisation(activity, idCaisse);
    }

    /** Relance une transaction sur l'opération en cours (même handler, même appelant). */
    public void startTransaction(Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency, String code, String data, Extra... extras) {
        // Skips handler.set, so the listener and amount installed by the current executeOperation
        // still receive the result.
        startExecuteTransaction(activity, operation, montant, currency, code, data, extras);
    }

    protected abstract void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency,
                                                    String code, String data, Extra... extras);

    protected void startExecutePrelecture(Activity activity, String idCaisse, boolean abortOperation, TenderType tenderType) {
        // The default reports an error through the handler, so the caller's listener still
        // receives a result.
        getHandler().error("Opération non prise en charge par ce terminal");
    }

    protected void startExecuteControleCheque(Activity activity, String cmc7, long montant, Currency currency, String idCaisse) {
        getHandler().error("Opération non prise en charge par ce terminal");
    }

    protected void startExecuteProsodie(Activity activity, Operation operation) {
        getHandler().error("Opération non prise en charge par ce terminal");
    }

    /** Réponse d'une application de paiement lancée par startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
