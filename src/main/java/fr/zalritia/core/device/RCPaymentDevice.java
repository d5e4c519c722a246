/*
 * Wraps a payment terminal from the tpe library so the app's generic Device model can list,
 * identify, save and operate it. Most methods delegate to the wrapped PaymentDevice, and
 * identification changes are pushed back into that device's JSON. executeOperation inserts a row
 * into payment_device_operations before running an operation and updates that row when the result
 * callback fires. Utils builds fresh wrappers from the RCTpe registry on each call. FirstInitOfDay
 * initialises the favourite terminal through ThreadUtils.createAndStart, skipping when the
 * day-of-year saved in shared preferences under "last_day_init" equals today's.
 */
package fr.zalritia.core.device;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Pair;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.virtual.VirtualDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds two views of one terminal: the parent Device state, built from device.toJSON() in the
 * constructor, and the wrapped PaymentDevice, which most getters and actions forward to.
 */
public class RCPaymentDevice extends Device implements DeviceWithStatut {
    public static final String SQL_TABLE = "peripheriques_tpe";

    private PaymentDevice device;

    /**
     * The device must be non-null, because its toJSON() is read for the super call before the
     * field is assigned.
     */
    public RCPaymentDevice(PaymentDevice device) {
        super(device.toJSON());
        this.device = device;
    }

    public PaymentDevice get() {
        return device;
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        super.setIdentification(identification);
        // After the parent stores the new identification, its JSON is written into the wrapped
        // device with updateJSON. Without this step the device's own JSON would keep the old
        // identification.
        JSONObject jsdk = super.toJSONObject();
        device.updateJSON(jsdk);
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        super.setIdentificationType(type);
        // Same sync as setIdentification: the parent's JSON, now carrying the new type, is written
        // into the wrapped device.
        JSONObject jsdk = super.toJSONObject();
        device.updateJSON(jsdk);
    }

    public void setAutoriserControleCheque(boolean autoriser){
        device.setAutoriserControleCheque(autoriser);
    }

    public boolean getAutoriserControleCheque(){
        return device.getAutoriserControleCheque();
    }

    public boolean hasControleCheque(){
        return device.hasControleCheque();
    }

    public boolean isConnected(){
        return device.isConnected();
    }

    public PaymentDeviceType getType(){
        return device.getType();
    }

    public Connection getConnection(){
        return device.getConnection();
    }

    public boolean isPhysique(){
        return device.isPhysique();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    public PaymentDevice.StatutConnexion getStatutConnexion() {
        return device.getStatutConnexion();
    }

    @Override
    public String getIdentificationValue(){
        // Any exception thrown while reading the identification is turned into an empty string, so
        // callers never see a failure here.
        try {
            return getIdentification();
        }catch (Exception e){
            return "";
        }
    }

    @Override
    public String getUUID(){
        return getUuid();
    }

    @Override
    public String getDeviceName(){
        return getName();
    }

    public boolean isVirtual(){
        // Decided by the runtime class of the wrapped device, not by getType().
        return device instanceof VirtualDevice;
    }

    public Date getLastInitialisationDate(){
        return device.getLastInitialisationDate();
    }

    public boolean needInitialisation(){
        return device.needInitialisation();
    }

    public void setUIListener(TpeHandler.UITpeListener uiTpeListener){
        device.setUIListener(uiTpeListener);
    }

    public void executeOperation(Activity activity, final OperationListener operationListener, PaymentDevice.Operation operation){
        // The UI listener is registered before the operation starts, so the device already has it
        // when it needs to prompt the user.
        if(operationListener instanceof TpeHandler.UITpeListener){
            setUIListener((TpeHandler.UITpeListener) operationListener);
        }

        // Stays -1 if building or inserting the row throws. The idOperationFinal > 0 check below
        // then skips the update, so a logging failure never stops the operation itself from
        // running.
        long idOpTmp = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("name", operation.getType().name());
            values.put("uuid_device", device.getUUID());
            values.put("params", operation.toJSON().toString());
            values.put("date", new Date().toString());
            // "0" is a placeholder. The callback overwrites result with the result JSON and sets
            // success; the success column is not written here.
            values.put("result", "0");
            idOpTmp = DatabaseMaster.getInstance().insert("payment_device_operations", null, values);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The anonymous listener below needs a final copy, because idOpTmp is reassigned inside
        // the try block.
        final long idOperationFinal = idOpTmp;
        device.executeOperation(activity, new OperationListener() {
            @Override
            public void onResult(OperationResult operationResult) {
                // The caller is notified before the database update. An update failure is caught
                // and logged, so it cannot keep the result from reaching the caller.
                operationListener.onResult(operationResult);

                if(idOperationFinal > 0){
                    try {
                        // success is 1 only for OperationResult.Type.SUCCESS; every other type
                        // stores 0.
                        int success = operationResult.type == OperationResult.Type.SUCCESS ? 1 : 0;
                        // The result JSON is quoted with DatabaseUtils.sqlEscapeString. The id is
                        // a long, so it is concatenated as a number.
                        QueryExecutor.rawQuery("UPDATE payment_device_operations SET result = " + DatabaseUtils.sqlEscapeString(operationResult.toJSON().toString()) +
                                ", success = " + success + " WHERE id_operation = " + idOperationFinal);
                    }catch (Exception e){
                        Log_Dev.tpe.e(RCPaymentDevice.class, "saveOperation", e);
                    }
                }
            }
        }, operation);
    }

    public LMBAbstractPrinter getPrinter() {
        // The device's printer JSON is turned into a map and given to a new PrinterModel, which
        // builds the concrete printer.
        PrinterModel printerModel = new PrinterModel();
        printerModel.setDatas(JsonUtils.jsonToMap(device.getPrinterJSON()));
        return printerModel.get();
    }

    /**
     * Options
     */
    public boolean hasOptions() {
        return device.hasOptions();
    }

    public PaymentDevice.Options getOptions() {
        return device.getOptions();
    }

    public List<Pair<String, String>> getInfosToDisplay() {
        return device.getInfosToDisplay();
    }

    public boolean canStopTransaction() {
        return device.canStopTransaction();
    }

    public void tryStopTransaction(Runnable afterStop) {
        device.tryStopTransaction(afterStop);
    }

    @Override
    public String getUuid() {
        return device.getUUID();
    }

    @Override
    public long getIdObject() {
        return device.getIdObject();
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public void saveDevice() {
        // Saves both the parent Device state and the wrapped device.
        super.save();
        device.save();
    }

    public void save(boolean utilisable){
        // Like saveDevice, but passes the utilisable flag on to the wrapped device's save.
        super.save();
        device.save(utilisable);
    }

    public void setName(String name){
        device.updateName(name);
    }

    @Override
    public JSONObject toJSONObject() {
        // Merges the two views. Each parent key is copied into the device JSON, so on a shared key
        // the parent wins. For example, if both hold "name", the returned object has the parent's
        // "name".
        JSONObject jsonObject = super.toJSONObject();
        JSONObject jsdk = device.toJSON();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()){
            String key = keys.next();
            fr.zalritia.tpe.utils.Utils.JSONUtils.put(jsdk, key, fr.zalritia.tpe.utils.Utils.JSONUtils.get(jsonObject, key));
        }

        return jsdk;
    }

    @Override
    public boolean isFavori(){
        return device.isFavori();
    }

    public void setFavori(Context context, PaymentDevice.SetFavoriListener onFavoriListener){
        device.setFavori(context, onFavoriListener);
    }

    public boolean hasAlipay() {
        return device.hasAlipay();
    }

    public boolean hasWeChat() {
        return device.hasWeChat();
    }

    public boolean hasProsodie(){
        return device.hasProsodie();
    }

    public boolean hasCashless() {
        return device.hasCashless();
    }

    public void executeProsodieDemat(
            Activity activity,
            OperationListener operationListener,
            PayCodes.PaymentOperation paymentOperation,
            long amountInCent,
            Currency currency,
            String invoiceRef,
            String id,
            String optionnal1
    ) {
        if (operationListener instanceof TpeHandler.UITpeListener) {
            setUIListener((TpeHandler.UITpeListener) operationListener);
        }
        device.executeProsodieDemat(activity, operationListener, paymentOperation, amountInCent, currency, invoiceRef, id, optionnal1);
    }

    public boolean hasCofinoga(){
        return device.hasCofinoga();
    }

    public boolean hasGax(){
        return device.hasGax();
    }

    @Override
    public boolean setUtilisable() {
        // Always returns false and changes nothing.
        return false;
    }

    /**
     * Each lookup wraps devices from RCTpe in new RCPaymentDevice objects. Instances from separate
     * calls are therefore never the same object, and only values such as the UUID can be compared.
     */
    public static class Utils {

        /**
         * Scans the wrappers in registry order and returns the first whose identification string
         * matches identification.toString(), or null if none does. String.matches treats that
         * argument as a regular expression, so any regex characters in it are read as regex
         * syntax.
         */
        public static RCPaymentDevice get(DeviceIdentification identification){
            for (RCPaymentDevice d : Utils.getPaymentDevices()){
                if(d.getIdentification() != null && d.getIdentification().matches(identification.toString())){
                    return d;
                }
            }
            return null;
        }

        public static boolean isEmpty(){
            // Reads the RCTpe registry directly, without building wrappers.
            return RCTpe.getPaymentDevices().get().isEmpty();
        }

        public static List<RCPaymentDevice> getPaymentDevices(){
            // One new wrapper per registered device, in the registry's order. An empty registry
            // gives an empty list.
            List<RCPaymentDevice> devices = new ArrayList<>();
            for(PaymentDevice d : RCTpe.getPaymentDevices().get()){
                devices.add(new RCPaymentDevice(d));
            }
            return devices;
        }

        public static List<RCPaymentDevice> getPaymentDevicesUtilisables(){
            // Returns every device; no filter is applied.
            return getPaymentDevices();
        }

        public static List<RCPaymentDevice> getPaymentDevicesDisabled(){
            // Always a new empty list.
            return new ArrayList<>();
        }

        public static void setFavori(RCPaymentDevice device){
            RCTpe.setFavori(device.device);
        }

        public static void setFavori(String uuidDevice){
            RCTpe.setFavori(uuidDevice);
        }

        public static RCPaymentDevice getFavori(){
            PaymentDevice device = RCTpe.getFavori();
            if(device != null){
                return new RCPaymentDevice(device);
            }
            return null;
        }

        public static boolean hasFavori(){
            return RCTpe.hasFavori();
        }

        public static RCPaymentDevice getFirst(){
            PaymentDevice paymentDevice = RCTpe.getFirst();
            if(paymentDevice != null){
                return new RCPaymentDevice(paymentDevice);
            }
            return null;
        }

        public static RCPaymentDevice getFirstUtilisable(){
            // Returns the first element of getPaymentDevicesUtilisables(), or null when that list
            // is empty.
            for(RCPaymentDevice d : getPaymentDevicesUtilisables()){
                return d;
            }
            return null;
        }

        public static RCPaymentDevice getByUUID(String uuidDevice){
            PaymentDevice paymentDevice = RCTpe.getByUUID(uuidDevice);
            if(paymentDevice != null){
                return new RCPaymentDevice(paymentDevice);
            }
            return null;
        }

        public static boolean alreadyExistsByAddress(String address){
            return RCTpe.alreadyExistsByAddress(address);
        }

        public static List<RCPaymentDevice> getPaymentDevicesUtilisablesWithGax() {
            // The favourite comes first, but only if it has Gax. The loop then adds the other Gax
            // devices and skips the favourite so it is not listed twice. For example, with A
            // (favourite, Gax), B (Gax) and C (no Gax), the result is [A, B].
            List<RCPaymentDevice> devices = new ArrayList<>();
            RCPaymentDevice favori = getFavori();
            if(favori != null
                    && favori.hasGax()){
                devices.add(favori);
            }
            for(RCPaymentDevice d : Utils.getPaymentDevicesUtilisables()){
                if(d.hasGax()
                        && !d.isFavori()){
                    devices.add(d);
                }
            }
            return devices;
        }

        public static List<RCPaymentDevice> getPaymentDeviceUtilisableWithCofinoga() {
            // Same ordering as the Gax variant, filtered on hasCofinoga(): the favourite first if
            // eligible, then the other eligible devices.
            List<RCPaymentDevice> devices = new ArrayList<>();
            RCPaymentDevice favori = getFavori();
            if(favori != null
                    && favori.hasCofinoga()){
                devices.add(favori);
            }
            for(RCPaymentDevice d : Utils.getPaymentDevicesUtilisables()){
                if(d.hasCofinoga()
                        && !d.isFavori()){
                    devices.add(d);
                }
            }
            return devices;
        }

        public static void stopOperationOnActivePaymentDevice() {
            // Asks every registered device, not just the favourite, to abort after card
            // acquisition, passing the current vendor ID.
            for(RCPaymentDevice d : getPaymentDevices()) {
                d.get().tryAbortAfterCardAcquisition(VendeurHolder.getCurrentID());
            }
        }
    }

    /**
     * Runs at most one initialisation pass per calendar day-of-year. start hands execute to a new
     * thread, and execute hands the terminal operation to a further thread.
     */
    public static class FirstInitOfDay {

        public static void start(final Activity activity, final InitialisationListener listener){
            // When DebugHolder.AF.isMyTablette() is true, nothing runs and the listener is never
            // called.
            if(DebugHolder.AF.isMyTablette()){
                return;
            }
            Log_Dev.tpe.d(FirstInitOfDay.class, "", "start");
            fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(FirstInitOfDay.class, "start", new Runnable() {
                @Override
                public void run() {
                    // The same listener object is cast to OperationListener and
                    // TpeHandler.UITpeListener, so it must implement both; otherwise the cast
                    // throws ClassCastException on the new thread. The vendor ID is read here, on
                    // that thread.
                    execute(activity, (OperationListener) listener, (TpeHandler.UITpeListener) listener, VendeurHolder.getCurrentID(), listener);
                }
            });
        }

        private static void execute(final Activity activity, final OperationListener operationListener, final TpeHandler.UITpeListener uiTpeListener, final String idCaisse, final InitialisationListener listener){
            Log_Dev.tpe.i(FirstInitOfDay.class, "", "execute");
            // -1 is the default when no day has been saved yet. Day-of-year values are 1 to 366,
            // so -1 never matches.
            int prefeference = (int) SharedPrefs.getPref(activity, "last_day_init", -1);
            int actual = getDayOfYear(new Date());
            //Check si l'init a déja été effectué aujourdhui
            if(prefeference == actual){
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : L'init a déjà été faite aujourdhui. " + prefeference + " - " + actual);
                return;
            }

            final RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            if(favori == null){
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Aucun device favori - " + RCTpe.getUuidFavori());
                // doEnd saves today even though nothing ran, so any later call on the same day
                // stops at the check above.
                doEnd(activity);
                return;
            }

            //Check si le terminal à déja été initialisé aujourdhui
            Date lastInit = favori.getLastInitialisationDate();
            // isSameDay also compares only the day-of-year of each date.
            if(isSameDay(new Date(), lastInit)){
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Le terminal " + favori.getName() + " a déjà été initialisé aujourdhui : " + lastInit);
                doEnd(activity);
                return;
            }

            if(!favori.needInitialisation()){
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Le terminal " + favori.getName() + " n'a pas besoin d'initialisation");
                doEnd(activity);
                return;
            }

            Log_Dev.tpe.d(FirstInitOfDay.class, "", "start : lancement de la tache (operationListener ? " + (operationListener != null) + "  -  uiListener ? " + (uiTpeListener != null) + ")");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Lancement initialisation du terminal " + favori.getName());
                    if(listener != null){
                        // The caller learns which terminal is about to be initialised before the
                        // operation starts.
                        listener.onNext(favori);
                    }
                    if(uiTpeListener != null){
                        favori.setUIListener(uiTpeListener);
                    }
                    // On failure, the error label is shown as a question with a single "OK"
                    // button. Only after the user answers is the day saved and the result
                    // forwarded, so an acknowledged failure still counts as the day's init. On
                    // success, both happen at once.
                    OperationListener listener = new OperationListener() {
                        @Override
                        public void onResult(OperationResult operationResult) {
                            if (operationResult.type != OperationResult.Type.SUCCESS) {
                                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Initialisation du terminal " + favori.getName() + " : ERROR > " + operationResult.errorLabel);
                                uiTpeListener.onQuestion(operationResult.errorLabel, "OK", null, new PaymentDevice.Result<Boolean>() {
                                    @Override
                                    public void run(Boolean response) {
                                        doEnd(activity);
                                        operationListener.onResult(operationResult);
                                    }
                                });
                            } else {
                                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Initialisation du terminal " + favori.getName() + " : SUCCESS");
                                doEnd(activity);
                                operationListener.onResult(operationResult);
                            }
                        }
                    };
                    // Goes through executeOperation, so the initialisation is also logged in
                    // payment_device_operations under the cash register ID taken from
                    // VendeurHolder.
                    favori.executeOperation(activity, listener, PaymentDevice.Operation.Initialisation(idCaisse));
                }
            };
            fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(FirstInitOfDay.class, "execute", runnable);
        }

        private static void doEnd(Activity activity) {
            Log_Dev.tpe.i(FirstInitOfDay.class, "", "doEnd : Fin de l'init");
             // Saves today's day-of-year under the same "last_day_init" key that execute checks.
             SharedPrefs.savePref(activity, "last_day_init", getDayOfYear(new Date()));
        }

        private static boolean isSameDay(Date date1, Date date2){
            int dayOfYearDate1 = getDayOfYear(date1);
            int dayOfYearDate2 = getDayOfYear(date2);
            return dayOfYearDate1 == dayOfYearDate2;
        }

        public static int getDayOfYear(Date date){
            // Uses the default time zone and locale. DAY_OF_YEAR starts at 1, so 1 February
            // returns 32.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Called once with the favourite terminal, just before its initialisation starts.
         */
        public interface InitialisationListener {
            void onNext(RCPaymentDevice deviceInFavori);
        }
    }

}
