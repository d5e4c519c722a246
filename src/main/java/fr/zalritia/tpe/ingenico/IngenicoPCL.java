/*
 * Drives a payment terminal through the PCL service over Bluetooth, Ethernet or USB. Configuration
 * selects and activates a terminal: a paired Bluetooth device, one picked from a UDP broadcast
 * scan, or a USB companion. It then starts a PCLConnection, which starts and binds PclService and
 * registers a state receiver. Execution activates the same terminal again and restarts the
 * connection. Once the service is bound, a worker thread waits for the CONNECTED state broadcast,
 * calls doTransaction and reports the outcome to the TpeHandler. The terminal, usbDevice and
 * companionName values set during configuration are read again in startExecute.
 */
package fr.zalritia.tpe.ingenico;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;

import com.alnolix.pclservice.PclBinder;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.alnolix.pclutilities.PclUtilities;
import com.alnolix.pclutilities.PclUtilities.IpTerminal;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.Utils.BluetoothUtils;
import fr.zalritia.tpe.utils.Utils.JSONUtils;
import fr.zalritia.tpe.utils.Utils.ThreadUtils;
import fr.zalritia.tpe.utils.Utils.USBUtils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IngenicoPCL extends Ingenico {

    /**
     * JSON key under which toJSON saves the chosen IP terminal's MAC; retroCompatibilite copies
     * the older "mac_address" key into it.
     */
    private static final String MAC_ADDRESS = "macAddress";

    protected IngenicoPCL(IngenicoDevice device) {
        super(device);
    }

    /**
     * Rewrites the legacy key inside the passed object only; no terminal is rebuilt here, so
     * terminal stays null until configuration or findTerminal sets it.
     */
    protected IngenicoPCL(IngenicoDevice device, JSONObject json) {
        super(device);
        log("construct", json.toString());
        retroCompatibilite(json);
    }

    /** INTERFACES **/
    public interface ResultTerminalsIP {
        /**
         * Called on the scan's worker thread, not the UI thread, with a list that is never null
         * but may be empty.
         */
        void onResult(List<IpTerminal> terminals);
    }

    public interface ResultTerminalsUSB {
        /**
         * Delivered on a worker thread with whatever device.getUsbDevices() returns.
         */
        void onResult(List<UsbDevice> terminals);
    }

    /** TPEHANDLER **/
    @Override
    public String getType() {
        return "PCL";
    }

    @Override
    public void startInitialisation(TpeHandler handler, String options) {
        // Nothing is contacted during initialisation; success is reported at once and the real
        // work happens in startConfiguration.
        log("startInitialisation");
        handler.successConfiguration();
    }

    @Override
    public JSONObject toJSON(JSONObject json) {
        // Only an IP terminal has a MAC to save, so Bluetooth and USB setups leave json unchanged.
        if(terminal != null){
            JSONUtils.put(json, MAC_ADDRESS, terminal.getMac());
        }
        return json;
    }

    @Override
    public void onDeleted() {
        log("onDeleted");
        // Stopping the connection also stops and unbinds the process-wide PclService, so another
        // terminal sharing it loses it too.
        if(myPclConnection != null){
            myPclConnection.stop();
        }
    }

    /**
     * Returns null when no IP terminal has been selected, as in a Bluetooth or USB setup where
     * terminal was never assigned.
     */
    @Override
    public Connection createConnection() {
        //FIXME est ce vraiment sensé de retourner une connexion ethernet à toutes les plateformes ?
        return terminal != null ? new Connection.CheckConnectionEthernet(terminal.getIp()) : null;
    }

    /**
     * One PCLConnection is created lazily per instance and reused. A true result only means the
     * service was already bound or binding was accepted; the terminal may not be connected yet.
     */
    private boolean startConnexion() {
        if(myPclConnection == null){
            myPclConnection = new PCLConnection(this);
        }
        return  myPclConnection.start();
    }

    //Configuration
    @Override
    public void startConfiguration(final TpeHandler handler, String code) {
        // The Bluetooth branch runs synchronously on the caller's thread and fails early unless a
        // device paired under the stored name exists.
        if (device.isBluetooth()) {
            BluetoothDevice btDevice = BluetoothUtils.getPairedDeviceByName(device.getName());
            if (btDevice == null) {
                handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe));
                return;
            }
            // A nonzero return from ActivateCompanion means the paired Bluetooth terminal could
            // not be selected. The device must already be paired under its stored name.
            if (getPclUtils().ActivateCompanion(btDevice.getAddress()) != 0) {
                handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe));
                return;
            }
            if (startConnexion()) {
                device.setConnection(new Connection.CheckConnectionBluetooth(btDevice));
                handler.successConfiguration();
            } else {
                handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) +"(PCL Service)");
            }
        } else if (device.isEthernet()) {
            // The Ethernet branch returns at once; the broadcast scan runs on a worker thread and
            // the user's choice drives onChooseTerminal.
            handler.displayMessage(R.string.searching);
            getTerminalsIP(new ResultTerminalsIP() {
                @Override
                public void onResult(final List<IpTerminal> terminals) {
                    if (!terminals.isEmpty()) {
                        List<String> choices = new ArrayList<>();
                        for (IpTerminal t : terminals) {
                            // Labels are shown in scan order, so the index returned by
                            // handler.choice maps directly back into terminals.
                            choices.add(t.getName() + " (" + t.getIp() + ")");
                        }
                        handler.choice(choices, true, new PaymentDevice.Result<Integer>() {
                            @Override
                            public void run(Integer result) {
                                // A null index is treated as a cancellation and ends configuration
                                // with an error.
                                if (result != null) {
                                    onChooseTerminal(terminals.get(result));
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void cancel() {
                                handler.error(Utils.getString(R.string.cancelling));
                            }
                        });
                    } else {
                        handler.error(Utils.getString(handler.getContext(), R.string.no_tpe_detected));
                    }
                }

                // The activation result is not checked here, unlike startExecute, where a nonzero
                // return aborts the payment; the name is copied to the device before the
                // connection is started.
                private void onChooseTerminal(IpTerminal terminal) {
                    IngenicoPCL.this.terminal = terminal;
                    if (!IngenicoPCL.this.terminal.isActivated()) {
                        getPclUtils().activateIpTerminal(IngenicoPCL.this.terminal);
                    }
                    device.updateName(terminal.getName());
                    device.setDeviceName(terminal.getName());
                    if (startConnexion()) {
                        Log_Dev.i(getClass(), "successConfiguration");
                        device.setConnection(new Connection.CheckConnectionEthernet(IngenicoPCL.this.terminal.getIp()));
                        handler.successConfiguration();
                    } else {
                        handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
                    }
                }
            });

        } else if (device.isUSB()) {
            // Lookup order: the UsbDevice kept from a previous configuration, then a paired device
            // found by the stored address, and only then a full scan with a user choice.
            if(usbDevice != null){
                onChooseTerminal(handler, usbDevice);
                return;
            }
            String MAC_Address = device.getAddress();
            if (!Utils.isBlank(MAC_Address)) {
                UsbDevice usbDevice = USBUtils.getPairedDeviceByAddress(MAC_Address);
                if(usbDevice != null){
                    onChooseTerminal(handler, usbDevice);
                    return;
                }
            }
            handler.displayMessage(R.string.searching);
            getTerminalsUSB(new ResultTerminalsUSB() {
                @Override
                public void onResult(final List<UsbDevice> terminals) {
                    if (!terminals.isEmpty()) {
                        List<String> choices = new ArrayList<>();
                        for (UsbDevice t : terminals) {
                            // The companion returned inside this loop is discarded; only the
                            // device name is used for the choice label.
                            getPclUtils().getUsbCompanion(t);
                            String deviceName = t.getDeviceName();
                            choices.add(deviceName);
                        }

                        handler.choice(choices, true, new PaymentDevice.Result<Integer>() {
                            @Override
                            public void run(Integer result) {
                                if (result != null) {
                                    onChooseTerminal(handler, terminals.get(result));
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void cancel() {
                                handler.error(Utils.getString(R.string.cancelling));
                            }
                        });
                    } else {
                        handler.error(Utils.getString(handler.getContext(), R.string.no_tpe_detected));
                    }
                }
            });
        }
    }

    /**
     * The selected UsbDevice is kept on the instance so later configurations can skip the search.
     * The companion's name must be stored before startExecute, which activates by that name.
     */
    private void onChooseTerminal(TpeHandler handler, UsbDevice usbDevice){
        IngenicoPCL.this.usbDevice = usbDevice;

        PclUtilities.UsbCompanion compagnoEfts = getPclUtils().getUsbCompanion(this.usbDevice);

        if (compagnoEfts == null) {
            handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
            return;
        }

        companionName = compagnoEfts.getName();
        // A failed activate() gives the generic error message, not the PCL Service one, and leaves
        // companionName set.
        if(!compagnoEfts.activate()){
            handler.error(Utils.getString(R.string.erreur));
            return;
        }

        device.updateName(compagnoEfts.getName());
        device.setDeviceName(compagnoEfts.getName());
        if(startConnexion()){
            Log_Dev.i(getClass(), "successConfiguration", "USB");
            device.setConnection(new Connection.CheckConnectionUSB(device.getName(), device.getAddress()));
            handler.successConfiguration();
        } else {
            handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe)+"(PCL Service)");
        }
    }
    
    /**
     * Blocks the calling thread during the Ethernet search and activation; the transaction itself
     * runs later on a separate thread once the service is bound.
     */
    @Override
    public void startExecute(final TpeHandler handler, final PayCodes.PaymentOperation paymentOperation, final long montantC3, final Currency currency, String invoice, String type, PaymentDevice.Extra... extras) {
        handler.displayMessage(R.string.config_tpe_connexion);
        if (device.isEthernet()) {
            String fromDeviceName = device.getDeviceName();
            // Each pass runs a blocking broadcast scan that stops at the first name match.
            // LockableObject.start then blocks until the retry question is answered: Retry
            // releases true and loops, while Cancel or a null answer releases false and abandons
            // the payment.
            while (terminal == null) {
                if ((terminal = findTerminal(fromDeviceName)) == null) {
                    if (!(Boolean) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            //POPUP
                            handler.question(Utils.getString(R.string.tpe_not_connected), Utils.getString(R.string.retry), Utils.getString(R.string.cancel), new PaymentDevice.Result<Boolean>() {
                                @Override
                                public void run(Boolean result) {
                                    lockTask.release(result != null && result);
                                }
                            });
                        }
                    })) {
                        //ANNULE : ABANDON du PAIEMENT
                        handler.error(Utils.getString(R.string.tpe_connexion_impossible));
                        return;
                    }
                }
            }
            log("Activate " + device.getDeviceName() + "...");
            // Activation is repeated before every payment; any nonzero status aborts with a PCL
            // error before the service is touched.
            if (getPclUtils().activateIpTerminal(terminal) != 0) {
                handler.error(Utils.getString(R.string.tpe_erreur_pcl));
                return;
            }
            log(device.getDeviceName() + " activated");
        } else if (device.isBluetooth()) {
            String btDeviceAddress = device.getAddress();
            log("Activate " + device.getDeviceName() + "...");
            if (getPclUtils().ActivateCompanion(btDeviceAddress) != 0) {
                handler.error(Utils.getString(R.string.tpe_erreur_pcl));
                return;
            }
            log(device.getDeviceName() + " activated");
        }else if(device.isUSB()){
            log("Activate " + companionName + "...");
            // Uses companionName saved by the USB onChooseTerminal, so a USB payment depends on
            // configuration having run in this instance.
            if (getPclUtils().activateUsbCompanion(companionName) != 0) {
                handler.error(Utils.getString(R.string.tpe_erreur_pcl));
                return;
            }
            log(device.getDeviceName() + " activated");
        }

        // Restarting is required even when already bound: start() calls connectPcl again and makes
        // this connection the current one.
        if(!startConnexion()){
            handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
            return;
        }
        log("Activated companion", getPclUtils().getActivatedCompanion());

        // The runnable fires immediately if pclService is already bound; otherwise it waits for
        // onServiceConnected.
        myPclConnection.onConnected(new Runnable() {
            @Override
            public void run() {
                String operation = paymentOperation.name();
                ThreadUtils.createAndStart(IngenicoPCL.class, "start."+operation, new Runnable() {
                    public void run() {
                        TransactionIn tin = new TransactionIn();
                        TransactionOut tout = new TransactionOut();
                        // The sign of the amount is dropped; direction comes only from the
                        // operation. For example, montantC3 of -1250 with DEBIT sends "1250" as a
                        // debit, and any operation other than DEBIT becomes a credit.
                        tin.setAmount(String.valueOf(Math.abs(montantC3)));
                        tin.setCurrencyCode(currency.code);

                        TransactionIn.OperationType opType = paymentOperation == PayCodes.PaymentOperation.DEBIT ? TransactionIn.OperationType.OPERATION_DEBIT : TransactionIn.OperationType.OPERATION_CREDIT;
                        tin.setOperation(opType.toString());
                        // First deadline is 30000 - 10000 = 20000 ms after this point, polled
                        // every 200 ms until the CONNECTED broadcast sets inited.
                        long approximateTimeOut = 30000;
                        long timeOutDelta = approximateTimeOut - 10000;
                        long timeout = System.currentTimeMillis() + timeOutDelta;
                        while (!myPclConnection.inited) {
                            Utils.sleep(200);
                            if (System.currentTimeMillis() > timeout) {
                                // Answering Wait releases false and pushes the deadline 5000 ms
                                // further. Cancel releases true, and a null answer releases false
                                // and so also waits again.
                                boolean cancelled = (Boolean) LockableObject.start(new LockableObject.ILocked() {
                                    @Override
                                    public void run(final LockableObject lockTask) {
                                        //POPUP
                                        handler.question(Utils.getString(R.string.tpe_pas_de_reponse), Utils.getString(R.string.wait), Utils.getString(R.string.cancel), new PaymentDevice.Result<Boolean>() {
                                            @Override
                                            public void run(Boolean result) {
                                                lockTask.release(result != null && !result);
                                            }
                                        });
                                    }
                                });
                                if (!cancelled) {
                                    //attend x seconds supplementaires
                                    timeout = System.currentTimeMillis() + 5000;
                                } else {
                                    // If the terminal connected while the question was open, the
                                    // user is asked whether to go on. Yes or a null answer
                                    // releases false and breaks out to the transaction; No
                                    // releases true and the payment fails.
                                    if (myPclConnection.inited) {
                                        boolean shouldStop = (Boolean) LockableObject.start(new LockableObject.ILocked() {
                                            @Override
                                            public void run(final LockableObject lockTask) {
                                                handler.question(Utils.getString(R.string.question_init), Utils.getString(R.string.capital_oui),
                                                        Utils.getString(R.string.capital_non), new PaymentDevice.Result<Boolean>() {
                                                            @Override
                                                            public void run(Boolean result) {
                                                                lockTask.release(result != null && !result);
                                                            }
                                                        });
                                            }
                                        });
                                        if (!shouldStop) {
                                            break;
                                        }
                                    }
                                    handler.error(Utils.getString(R.string.tpe_connexion_impossible));
                                    return;
                                }
                            }
                        }
                        handler.displayMessage(R.string.config_tpe_instructions);

                        // Blocks this worker thread until the terminal answers; the result is read
                        // from tout.
                        myPclConnection.pclService.doTransaction(tin, tout);
                        String error = tout.getC3Error();
                        // Result mapping: "0000" is success, "0001" shows the cancelled message, a
                        // blank code shows the connection message, and any other code appears as
                        // "Error : " followed by the code.
                        if (error.equals("0000")) {
                            // These diagnostic values go only to standard error and are not passed
                            // to the handler.
                            System.err.println("FFU : " + tout.getFFU());
                            System.err.println("UserData : " + tout.getUserData());
                            System.err.println("cardType : " + getCardType(tout));
                            handler.success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                        } else {
                            String message = "Error : "+error;
                            if(error.equals("0001")){
                                message = Utils.getString(handler.getContext(), R.string.sys_canceled);
                            }
                            if (Utils.isBlank(error)) {
                                message = Utils.getString(R.string.tpe_pcl_connexion_impossible);
                            }
                            handler.error(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Created by startConnexion and kept across payments; stopped only by onDeleted or when
     * another instance's connection starts.
     */
    private PCLConnection myPclConnection;

    /**
     * Owns the binding to PclService, the state broadcast receiver and the inited flag that the
     * payment thread polls.
     */
    private static class PCLConnection {

        /**
         * Process-wide owner of the service: starting a different connection first stops this one,
         * so only one is active at a time.
         */
        private static PCLConnection current;
        private PclService pclService;
        private PclServiceConnection pclServiceConnection;
        private IngenicoPCL device;
        private StateReceiver stateReceiver;
        /**
         * Set by StateReceiver on the first CONNECTED broadcast and read from the payment thread;
         * only stop() clears it, a DISCONNECTED broadcast does not.
         */
        private boolean inited = false;

        private PCLConnection(IngenicoPCL device){
            this.device = device;
        }

        /**
         * Relies on start() having returned true, which guarantees pclServiceConnection exists,
         * either from this start or from an earlier binding.
         */
        private void onConnected(Runnable onStarted){
            pclServiceConnection.setListener(onStarted);
        }

        private boolean start(){
            // Stopping the previous owner also unregisters its receiver and stops the service, so
            // a fresh start or bind follows for this one.
            if(current != null && current != this){
                current.stop();
                current = null;
            }
            current = this;

            log( "PCLConnection.start");
            // When already bound, only the PCL link is reconnected; the binding and
            // pclServiceConnection from the earlier start are reused.
            if(pclService != null){
                pclService.connectPcl();
                initStateReceiver();
                return true;
            } else {
                // The extras tell the service where its pairing file lives, to log, and whether to
                // treat the terminal as IP over SSL.
                Intent service = new Intent(RCTpe.getContext(), PclService.class);
                service.putExtra("PACKAGE_NAME", RCTpe.getPackageName());
                service.putExtra("FILE_NAME", "paired_device.txt");
                service.putExtra("ENABLE_LOG", true);
                service.putExtra("IS_IP_TERMINAL", device.device.isEthernet());
                service.putExtra("IS_SSL", true);

                // startService returns null when the service cannot be found, and in that case no
                // binding is tried.
                if (RCTpe.getContext().startService(service) != null) {
                    pclServiceConnection = new PclServiceConnection();
                    // BIND_AUTO_CREATE keeps the service alive while bound; pclService is only
                    // filled later in onServiceConnected.
                    boolean bounded = RCTpe.getContext().bindService(service, pclServiceConnection, Context.BIND_AUTO_CREATE);
                    log( "PCLConnection.start.startService", bounded ? "OK" : "KO");
                    if(bounded) {
                        initStateReceiver();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Clears inited first so a waiting payment thread cannot see a stale connected state, then
         * disconnects, unregisters, stops and unbinds.
         */
        private void stop(){
            inited = false;
            log( "PCLConnection", "stop");
            if(pclService != null){
                log( "pclService.disconnectPcl()", pclService.disconnectPcl());
                pclService = null;
            }
            releaseStateReceiver();


            // stopService matches by component, so a new Intent without extras is enough to stop
            // the running service.
            Intent service = new Intent(RCTpe.getContext(), PclService.class);
            log( "pclService.stopService()", RCTpe.getContext().stopService(service));

            if(pclServiceConnection != null){
                RCTpe.getContext().unbindService(pclServiceConnection);
                pclServiceConnection = null;
            }
        }

        /**
         * Registration happens at most once per connection; a second start while still registered
         * does nothing, which avoids a duplicate receiver.
         */
        protected void initStateReceiver() {
            log("initStateReceiver", stateReceiver != null ? "Already registered" : "Start register");
            if (stateReceiver == null) {
                stateReceiver = new StateReceiver();
                IntentFilter filter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
                RCTpe.getContext().registerReceiver(stateReceiver, filter);
                log("initStateReceiver", "OK");
            }
        }

        private void releaseStateReceiver(){
            log( "releaseStateReceiver", stateReceiver != null);
            if(stateReceiver != null){
                RCTpe.getContext().unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }

        /**
         * Hands the bound service to the outer connection and runs one pending callback when the
         * binding completes.
         */
        private class PclServiceConnection implements ServiceConnection {

            private Runnable onStarted;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                log("PclServiceConnecion", "onServiceConnected : "+name);
                PclBinder pclBinder = (PclBinder) binder;
                // The binder is cast to the library's PclBinder type, which only works for an
                // in-process local binding.
                pclService = pclBinder.getService();
                // The callback is cleared after running so a reconnection of the service does not
                // start a second transaction.
                if(onStarted != null){
                    onStarted.run();
                    onStarted = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // pclService is kept after a disconnect, so the next start() takes the connectPcl
                // path.
                log("PclServiceConnecion", "onServiceDisconnected : "+name);
            }

            /**
             * Runs at once when already bound; otherwise stores the runnable and replaces any
             * earlier one not yet run.
             */
            private void setListener(Runnable onStarted) {
                if(pclService != null){
                    onStarted.run();
                } else {
                    this.onStarted = onStarted;
                }
            }
        }

        private class StateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newState = intent.getStringExtra("state");
                log("StateReceiver", "onReceived : "+newState);
                // Only the first CONNECTED after a stop counts; DISCONNECTED is logged but leaves
                // inited unchanged.
                if (newState.equals("CONNECTED") && !inited) {
                    log( "onStateReceiver.Connected");
                    inited = true;
                } else if (newState.equals("DISCONNECTED")) {
                    log( "onStateReceiver.Disconnected");
                }
            }
        }

        /**
         * Both helpers log under the owning payment device through the outer class's static log.
         */
        private void log(String msg){
            PCLConnection.this.log(msg, "");
        }
        private void log(String msg, Object data){
            IngenicoPCL.log(device.device, msg, data);
        }
    }


    /**
     * The IP terminal chosen during configuration or found by name in startExecute; null for
     * Bluetooth and USB setups.
     */
    private PclUtilities.IpTerminal terminal;

    ///////////////////////////////////////
    //////////// Static Utils /////////////
    ///////////////////////////////////////

    private interface OnFindTerminal {
        boolean onFind(IpTerminal terminal);
    }

    /**
     * Scans until a terminal with exactly deviceName answers, then picks it from the returned
     * list; null when none matched within the scan.
     */
    private static IpTerminal findTerminal(final String deviceName) {
        for (IpTerminal t : getTerminalsIP(new OnFindTerminal() {
            @Override
            public boolean onFind(IpTerminal terminal) {
                return terminal.getName().equals(deviceName);
            }
        })) {
            if (t.getName().equals(deviceName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * A lancer en dehors du Thread UI
     */
    private static List<IpTerminal> getTerminalsIP(OnFindTerminal onFind) {
        // Blocking scan, to be run off the UI thread. It listens for terminal broadcasts and
        // decodes each one with the library's non-public decoder.
        Method decodeBroadcastNetworkResponse;
        try {
            // If the decoder cannot be reached by reflection, the library's own getIPTerminals is
            // used instead, and any failure there gives an empty list.
            decodeBroadcastNetworkResponse = getPclUtils().getClass().getDeclaredMethod("decodeBroadcastNetworkResponse", byte[].class, int.class, byte[].class, int.class, byte[].class, int.class);
            decodeBroadcastNetworkResponse.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.e(IngenicoPCL.class, "getTerminalsIP", e.getMessage());
            List<IpTerminal> terminals = new ArrayList<>();
            try {
                IngenicoC3.getPclUtils().setLogCat(true);
                terminals.addAll(IngenicoC3.getPclUtils().getIPTerminals());
            } catch (Exception pclException) {
                // Ignore exception
            }
            return terminals;
        }
        List<IpTerminal> terminals = new ArrayList<>();
        DatagramSocket socket = null;
        try {
            // The buffer and packet are reused for every receive; the decoder is given the
            // packet's current length, so leftover bytes are ignored.
            byte[] inputBuffer = new byte[512];
            DatagramPacket packet = new DatagramPacket(inputBuffer, 512);
            // Listens on UDP port 65003 with a 4000 ms timeout. There are ten attempts, and each
            // timeout or duplicate uses one, so a scan with no replies ends after about 40
            // seconds.
            socket = new DatagramSocket(65003);
            socket.setSoTimeout(4000);

            for (int i = 0; i < 10; i++) {
                try {
                    socket.receive(packet);
                } catch (Exception e) {
                    Log_Dev.i(IngenicoPCL.class, "getTerminalsIP", "[" + i + "] Time Out : " + e.getMessage());
                    continue;
                }

                byte[] name = new byte[128];
                byte[] mac = new byte[6];
                // Packets the decoder rejects are skipped; name and MAC are filled into the fixed
                // 128-byte and 6-byte arrays.
                if (!(Boolean) decodeBroadcastNetworkResponse.invoke(getPclUtils(), packet.getData(), packet.getLength(), name, 128, mac, 6)) {
                    continue;
                }
                // trim removes the zero padding the decoder leaves after a shorter name in the
                // 128-byte array.
                String nameS = new String(name, "UTF-8").trim();
                String macS = byteArrayToStringMacAddress(mac);
                String ip = packet.getAddress().toString().substring(1);
                IpTerminal terminal = getPclUtils().new IpTerminal(nameS, macS, ip, 0);

                // New
                if (!terminals.contains(terminal)) {
                    Log_Dev.i(IngenicoPCL.class, "getTerminalsIP", "[" + i + "] Nouveau terminal détecté : " + nameS + "(" + ip + " - " + macS + ")");
                    terminals.add(terminal);
                    // Each new terminal gives attempts back, so the scan keeps going while new
                    // terminals appear. With one found at i=0, i becomes -1 and the loop resumes
                    // at 0; a second found at i=3 makes i 1, and the loop resumes at 2.
                    i -= terminals.size();
                    // With a matcher that accepts this terminal, the scan stops and returns the
                    // list found so far.
                    if (onFind != null && onFind.onFind(terminal)) {
                        return terminals;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return terminals;
    }

    /**
     * Asynchronous form of the full scan with no early stop; the listener always receives the
     * complete list when the scan ends.
     */
    public static void getTerminalsIP(final ResultTerminalsIP listener) {
        ThreadUtils.createAndStart(IngenicoPCL.class, "getTerminalsIP", new Runnable() {
            @Override
            public void run() {
                listener.onResult(getTerminalsIP((OnFindTerminal) null));
            }
        });

    }

    /**
     * Runs on a worker thread for the same threading as the IP scan, although the listing comes
     * from the payment device.
     */
    private void getTerminalsUSB(final ResultTerminalsUSB listener) {
        ThreadUtils.createAndStart(IngenicoPCL.class, "getTerminalsUSB", new Runnable() {
            @Override
            public void run() {
                listener.onResult(device.getUsbDevices());
            }
        });
    }

    /**
     * Copies the older "mac_address" value under the current key and leaves the old key in place.
     */
    private void retroCompatibilite(JSONObject json) {
        if (json.has("mac_address")) {
            JSONUtils.put(json, MAC_ADDRESS, JSONUtils.get(json, "mac_address"));
        }
    }

    /**
     * Formats each byte as two uppercase hex digits and removes the trailing colon; bytes {0x0A,
     * 0xFF} become "0A:FF". It expects a non-empty array and is only called with the 6-byte MAC.
     */
    private static String byteArrayToStringMacAddress(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte ba : a) {
            sb.append(String.format("%02X:", ba));
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Reads the library's non-public cCardType bytes by reflection and decodes them with the
     * platform default charset; returns null if the field cannot be read.
     */
    private static String getCardType(TransactionOut tout) {
        String res = null;
        try {
            Field f = TransactionOut.class.getDeclaredField("cCardType");
            f.setAccessible(true);
            byte[] t = (byte[]) f.get(tout);
            res = new String(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
