/*
 * Drives card and wallet payments through RCPaymentDevice the way checkout does, and checks the
 * OperationResult each terminal type hands back, plus the rows journalled in
 * payment_device_operations. Terminals answer on their own threads or through activities, services
 * and broadcasts, so the helpers start an operation, collect every result in one shared list and
 * idle the Robolectric main looper until a new result shows up. A refusal is provoked by setting
 * the system property stub.tpe.plafond below the amount; the helpers clear it in finally so the
 * next operation is not refused too. Some tests bind fake services, start activities by intent or
 * reset static singletons, and each test clears whatever global state it set before ending.
 */
package fr.zalritia.core.device;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Binder;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.c3net.C3NetAgent;
import com.alnolix.fr.jc3api.concert.JC3ApiConcertCmde;
import com.alnolix.fr.jc3api.concert.JC3ApiConcertCmdeP6;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceDll;
import com.alnolix.fr.jc3api.pclpay.JC3ApiInterfacePclPayment;
import com.alnolix.pclservice.PclBinder;
import com.alnolix.pclservice.PclIpTerminal;
import com.alnolix.pclservice.PclService;
import com.nepting.android.NeptingPaymentApp;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.ProfileDb;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayClientIdentification;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayDebitRequest;
import fr.zalritia.core.marketPlace.modules.lyfPay.LyfPayPaymentRequest;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.garnoTec.NexoGarnoTec;
import fr.zalritia.tpe.garvimex.GarviMexDevice;
import fr.zalritia.tpe.garvimex.LMGarviMexSDK;
import fr.zalritia.tpe.operationResult.OperationResult;

import io.garvimex.daemon.CashlessDaemon;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import lyfpay.LyfPayStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Card operations through RCPaymentDevice down to each terminal family's stand-in, journalled in payment_device_operations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentOperationTest {

    /**
     * Shared by all operations of one test, in the order results arrive; tests index into it, so
     * each result's position follows from how many operations ran before.
     */
    private final List<OperationResult> results = new ArrayList<>();

    /**
     * Used where the terminal needs no activity to start a screen or bind a service.
     */
    private void run(RCPaymentDevice rc, PayCodes.PaymentOperation op, long amount) throws InterruptedException {
        run(null, rc, op, amount);
    }

    /** Runs a transaction as checkout does and waits for its result (terminals answer on their own threads). */
    private OperationResult run(Activity activity, RCPaymentDevice rc, PayCodes.PaymentOperation op, long amount) throws InterruptedException {
        // The size before the call tells a new result apart from earlier ones in the shared list.
        int before = results.size();
        // The amount is in hundredths: 2350 comes back on tickets as 23.50, and "T-7" is the
        // reference printed on them.
        rc.executeOperation(activity, results::add, PaymentDevice.Operation.Transaction(op, "1", amount, Currency.EUR, "T-7", "1"));
        // Polling ends as soon as one more result arrives, or after the 5 s cap.
        waitFor(() -> results.size() > before);
        // On time-out this returns null instead of failing, so the caller's assertion is the one
        // that reports it.
        return results.size() > before ? results.get(results.size() - 1) : null;
    }

    /** Idles the main looper until done, for at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s cap.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the condition turned true or the time ran out.
        ShadowLooper.idleMainLooper();
    }

    /** Runs op with the stand-ins' limit set below its amount. */
    private static <T> T aboveLimit(long limit, Callable<T> op) throws Exception {
        // Amounts above this value are refused; the property is process-wide, which is why it is
        // always cleared in finally.
        System.setProperty("stub.tpe.plafond", String.valueOf(limit));
        try {
            return op.call();
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
    }

    /** The terminal the registry builds from its stored (or back-office) description. */
    private static RCPaymentDevice device(String json) throws Exception {
        // The profile database is opened before the terminal is built, since operations are
        // journalled there.
        ProfileDb.open();
        // The description is plain JSON; the tests write it with unquoted keys and single quotes,
        // which org.json accepts.
        return new RCPaymentDevice(RCTpe.instanciate(new JSONObject(json)));
    }

    /** Runs the transaction once approved, then once above the stand-in's limit. */
    private OperationResult[] approvedThenRefused(Activity activity, RCPaymentDevice rc, long amount) throws Exception {
        // First run with no limit set, so the terminal approves it.
        OperationResult ok = run(activity, rc, PayCodes.PaymentOperation.DEBIT, amount);
        // A limit of amount − 1 puts the same amount just above it: 2350 with limit 2349 is
        // refused.
        return new OperationResult[]{ok, aboveLimit(amount - 1, () -> run(activity, rc, PayCodes.PaymentOperation.DEBIT, amount))};
    }

    @Test
    public void debitApprovedRefusalsAndCreditJournalled() throws Exception {
        // Opened first because RCPaymentDevice writes each operation into
        // payment_device_operations.
        ProfileDb.open();
        NexoGarnoTec nexo = new NexoGarnoTec();
        nexo.setConnection(new Connection.CheckConnectionEthernet("127.0.0.1"));
        RCPaymentDevice rc = new RCPaymentDevice(nexo);

        // Expected to succeed: no limit is set.
        run(rc, PayCodes.PaymentOperation.DEBIT, 1250);
        // The credit comes back as an error labelled "Montant refusé".
        run(rc, PayCodes.PaymentOperation.CREDIT, 1250);
        // 1250 is above the limit 1000, so this debit is refused.
        System.setProperty("stub.tpe.plafond", "1000");
        try {
            run(rc, PayCodes.PaymentOperation.DEBIT, 1250);
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
        // Three operations, three results, in call order.
        assertEquals(3, results.size());
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        assertEquals(OperationResult.Type.ERROR, results.get(1).type);
        assertEquals("Montant refusé", results.get(1).errorLabel);
        assertEquals(OperationResult.Type.ERROR, results.get(2).type);

        // Ordering by rowid gives insertion order, matching the order of the three runs.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT success, result FROM payment_device_operations ORDER BY rowid");
        assertEquals(3, rows.size());
        // SQLite integers come back as Long, hence 1L and 0L.
        assertEquals(1L, rows.get(0).get("success"));
        assertEquals(0L, rows.get(1).get("success"));
        // The refused debit's row keeps a result code other than "0".
        assertNotEquals("0", rows.get(2).get("result"));
    }

    /** Nepting logs in with the merchant id through NepWeb, then the DEBIT comes back accepted with both tickets; a refusal is translated. */
    @Test
    public void neptingDebitWithTickets() throws Exception {
        // Merchant id and the address, port and route of the authorisation server all come from
        // config_monetique.
        RCPaymentDevice rc = device("{type:'NEPTING', connexion:{connexion_type:'ETHERNET', address:'127.0.0.1'},"
                + " config_monetique:{merchant_id:'M-42', nepweb_ip:'127.0.0.1', nepweb_port:'8443', nepweb_route:'/nepweb/trx'}}");
        // 2350 is approved, then refused with the limit set to 2349.
        OperationResult[] r = approvedThenRefused(null, rc, 2350);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        // 2350 hundredths print as 23.50 on the customer ticket, and the merchant ticket carries
        // the reference.
        assertTrue(r[0].getTicketClient().contains("MONTANT 23.50 EUR"));
        assertTrue(r[0].getTicketMerchant().contains("REF T-7"));
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        assertEquals("Refus d'autorisation", r[1].errorLabel);
    }

    /** An initialisation after a payment only logs in again; it does not debit the last payment once more. */
    @Test
    public void neptingInitialisationAfterPayment() throws Exception {
        RCPaymentDevice rc = device("{type:'NEPTING', connexion:{connexion_type:'ETHERNET', address:'127.0.0.1'},"
                + " config_monetique:{merchant_id:'M-42', nepweb_ip:'127.0.0.1', nepweb_port:'8443', nepweb_route:'/nepweb/trx'}}");
        // One debit first, so that a later initialisation could replay it if it reused the last
        // operation.
        run(null, rc, PayCodes.PaymentOperation.DEBIT, 2350);
        rc.executeOperation(null, results::add, PaymentDevice.Operation.Initialisation("1"));
        // Index 1 is the initialisation's result, since the debit's result sits at index 0.
        waitFor(() -> results.size() > 1);
        // CONFIGURATION as typeSuccess shows the initialisation only logged in; a repeated debit
        // would report a transaction instead.
        assertEquals(PaymentDevice.Operation.TypeSuccess.CONFIGURATION, results.get(1).typeSuccess);
    }

    /** A PAX A-series terminal hands the amount to the Nepting payment app by intent; GLOBAL_STATUS 1 is success, 2 a refusal. */
    @Test
    public void paxASerieByIntent() throws Exception {
        // This terminal type starts the payment app by intent for a result, so an activity is
        // needed.
        RCPaymentDevice rc = device("{device_type:'PAX', protocole:'A'}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A positive amount is run as a DEBIT, a negative one as a CREDIT of its absolute value.
        for (long amount : new long[]{1250, -1250}) {
            rc.executeOperation(activity, results::add, PaymentDevice.Operation.Transaction(amount > 0 ? PayCodes.PaymentOperation.DEBIT : PayCodes.PaymentOperation.CREDIT, "1", Math.abs(amount), Currency.EUR, "T-7", "1"));
            // The intent the terminal started for a result is taken back here to check its action
            // and message type.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.nepting.android.REQUEST", request.getAction());
            assertEquals(amount > 0 ? "Debit" : "Refund", request.getStringExtra("MESSAGE_TYPE"));
            // For the refund only, the limit 1000 is set below 1250 so the answer is a refusal.
            if (amount < 0) System.setProperty("stub.tpe.plafond", "1000");
            // The answer is computed from the request and fed back under request code 8888, as the
            // activity would.
            RCTpe.onActivityResult(8888, Activity.RESULT_OK, NeptingPaymentApp.answer(request));
            // Cleared at once so the next loop round runs with no limit.
            System.clearProperty("stub.tpe.plafond");
        }
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        assertEquals(OperationResult.Type.ERROR, results.get(1).type);
    }

    /** Backing out of the payment app (no result intent) ends the operation as cancelled. */
    @Test
    public void paxBackOutCancels() throws Exception {
        RCPaymentDevice rc = device("{device_type:'PAX', protocole:'A'}");
        rc.executeOperation(Robolectric.buildActivity(Activity.class).setup().get(), results::add, PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.DEBIT, "1", 1250, Currency.EUR, "T-7", "1"));
        // RESULT_CANCELED with a null intent must give CANCEL, not an error; no waiting is needed
        // because results.get(0) is read right after.
        RCTpe.onActivityResult(8888, Activity.RESULT_CANCELED, null);
        assertEquals(OperationResult.Type.CANCEL, results.get(0).type);
    }

    /** Ingenico Spain binds the payment service of the "comercia" app; result 100 is accepted, a denial comes back as its status message. */
    @Test
    public void ingenicoSpainPaymentService() throws Exception {
        // This terminal binds an external payment service; without a registered component the bind
        // would find nothing.
        RCPaymentDevice rc = device("{type:'INGENICO_ES'}");
        // The payment app's service, as installed on the terminal.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.alnolix.emea.iberia.ingenicopaymentservice", "IngenicoPaymentService"), new Binder());
        // 1990 is approved, then refused with the limit at 1989.
        OperationResult[] r = approvedThenRefused(Robolectric.buildActivity(Activity.class).setup().get(), rc, 1990);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        // Extras are strings; the amount keeps the hundredths form, 1990, not 19.90.
        assertEquals("1990", r[0].getExtras().get("Amount"));
        assertEquals("comercia", r[0].getExtras().get("PaymentApp"));
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        // A refusal keeps its result code, 101, in the extras.
        assertEquals("101", r[1].getExtras().get("Result"));
    }

    /** The payment service's process restarts after an accepted debit: the debit is not sent again and stays accepted. */
    @Test
    public void ingenicoSpainServiceRestartAfterDebit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RCPaymentDevice rc = device("{type:'INGENICO_ES'}");
        ComponentName service = new ComponentName("com.alnolix.emea.iberia.ingenicopaymentservice", "IngenicoPaymentService");
        shadowOf(app).setComponentNameAndServiceForBindService(service, new Binder());
        OperationResult r = run(Robolectric.buildActivity(Activity.class).setup().get(), rc, PayCodes.PaymentOperation.DEBIT, 1990);
        // Kept to check that the reconnect below does not replace it with a new transaction.
        String id = r.getExtras().get("TransactionId");
        // The only binding the debit made.
        ServiceConnection bound = shadowOf(app).getBoundServiceConnections().get(0);
        // The service process goes away after the debit has been accepted.
        bound.onServiceDisconnected(service);
        // Reconnect only if the till still holds the binding, as the system would do.
        if (shadowOf(app).getBoundServiceConnections().contains(bound)) bound.onServiceConnected(service, new Binder()); // as the system does for a binding still held
        // Expected to run the full 5 s: a new TransactionId would mean the debit was sent again.
        waitFor(() -> !id.equals(r.getExtras().get("TransactionId")));
        // The same id, on the same result object, shows no second debit reached the service.
        assertEquals(id, r.getExtras().get("TransactionId"));
        assertEquals(OperationResult.Type.SUCCESS, r.type);
    }

    /** myPOS opens its payment activity with the amount in units; status 0 is success, TRANSACTION_DECLINED a refusal. */
    @Test
    public void myPosPayment() throws Exception {
        // This terminal needs no activity argument; null is passed as activity.
        RCPaymentDevice rc = device("{type:'MY_POS'}");
        // 880 is approved, then refused with the limit at 879.
        OperationResult[] r = approvedThenRefused(null, rc, 880);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        // Either the wrapper has a printer or the device itself reports one.
        assertTrue(rc.getPrinter() != null || rc.get().hasPrinter());
    }

    /** Backing out of the myPOS payment screen (no result intent) ends the operation as cancelled. */
    @Test
    public void myPosBackOutCancels() throws Exception {
        RCPaymentDevice rc = device("{type:'MY_POS'}");
        // No waiting after the call: the cancel below must arrive before the terminal's own
        // answer.
        rc.executeOperation(null, results::add, PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.DEBIT, "1", 880, Currency.EUR, "T-7", "1"));
        // Request code 1 with no intent is how backing out of the payment screen reaches RCTpe.
        RCTpe.onActivityResult(1, Activity.RESULT_CANCELED, null); // before the stand-in's own answer
        // The cancel comes back labelled "Annulé".
        assertEquals("Annulé", results.get(0).errorLabel);
    }

    /** Debits through the SDK's binder to the daemon's wallet; above the balance refused; balance read back. */
    @Test
    public void garviMexWalletThroughDaemon() throws Exception {
        // The wallet terminal talks to a daemon through an SDK binder and reads the card over NFC.
        RCPaymentDevice rc = device("{type:'GARVIMEX'}");
        Application app = RuntimeEnvironment.getApplication();
        // The till's bind to the daemon's SDK component gets the real daemon binder from a started
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("io.garvimex.daemon", "SDK"), Robolectric.setupService(CashlessDaemon.class).onBind(null));
        // Both the NFC feature and an enabled adapter are set, so the terminal finds NFC
        // available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Activity till = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting balance 3000: a 1250 debit leaves 1750, a 2000 debit is then above it, and the
        // balance read gives 1750.
        System.setProperty("stub.garvimex.solde", "3000");
        try {
            // Amount 0 stands for the balance request rather than a debit.
            for (long amount : new long[]{1250, 2000, 0}) {
                // The SDK is a connected singleton: until the new screen sets its own callback, a tag would answer the last operation.
                if (LMGarviMexSDK.getInstance() != null) LMGarviMexSDK.getInstance().setCashlessCallback(null);
                // Each operation starts the terminal's own activity, read back below from the
                // till's started intents.
                if (amount > 0) rc.executeOperation(till, results::add, PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.DEBIT, "1", amount, Currency.EUR, "T-7", "1"));
                else ((GarviMexDevice) rc.get()).getSolde(till, null, results::add);
                // The activity is built from the intent the till started, which sets the SDK's
                // callback for this operation.
                Robolectric.buildActivity(GarviMexDevice.GarviMexActivity.class, shadowOf(till).getNextStartedActivity()).setup();
                // The tag is only sent once the SDK is bound and connected.
                waitFor(() -> LMGarviMexSDK.getInstance() != null && LMGarviMexSDK.getInstance().isConnected());
                int n = results.size();
                // The tag is sent again, at most 10 times, until a result comes back; one
                // broadcast can land before the reader is listening.
                for (int i = 0; i < 10 && results.size() == n; i++) { // the tag, held to the daemon's USB reader until the till answers
                    app.sendBroadcast(new Intent(LMGarviMexSDK.ACTION_USB_TAG_DISCOVERED).putExtra("tag_id", "04A1B2C3"));
                    waitFor(() -> results.size() > n);
                }
            }
        } finally {
            System.clearProperty("stub.garvimex.solde");
            // The SDK singleton is cleared by reflection so later tests do not reuse its
            // connection.
            java.lang.reflect.Field f = LMGarviMexSDK.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // One result per operation: debit, refused debit, balance.
        assertEquals(3, results.size());
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        assertEquals(OperationResult.Type.ERROR, results.get(1).type);
        // The 2000 debit is above the remaining 1750.
        assertEquals("Solde insuffisant sur la carte", results.get(1).errorLabel);
        // 3000 − 1250 = 1750, reported as the text "1750.0".
        assertEquals("1750.0", results.get(2).getExtras().get(GarviMexDevice.SOLDE));
    }

    /** A C3 debit over C3NET/TCP to the agent at the C3NET address parameter; answer computed from the request. */
    @Test
    public void c3NetCommandToAgent() throws Exception {
        // The agent is AutoCloseable, so it is shut down when the block ends.
        try (C3NetAgent agent = new C3NetAgent()) {
            JC3ApiParams params = new JC3ApiParams();
            // The client reaches the agent only through this address parameter.
            params.setC3NetAddress(agent.getAddress());
            JC3ApiC3Cmde cmd = new JC3ApiC3Cmde();
            cmd.setcTermNum("00000007");
            // 4250 hundredths, printed below as 42.50; the currency code is sent and printed as
            // given.
            cmd.setcAmount(4250);
            cmd.setcCurrency("978");
            cmd.setcOperationEnum(JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT);
            // The interface is built with a null context.
            JC3ApiC3Rspn ok = new JC3ApiInterfaceNet(null, params).processC3Cmde(cmd);
            // The same command with the limit 4000 below 4250 is refused.
            JC3ApiC3Rspn ko = aboveLimit(4000, () -> new JC3ApiInterfaceNet(null, params).processC3Cmde(cmd));
            // Error code 0 means the agent accepted the debit.
            assertEquals(0, ok.getcC3ErrorInt());
            // The authorisation number, trimmed, is exactly six digits.
            assertTrue(ok.getcNumAuto().trim().matches("\\d{6}"));
            // The ticket repeats amount, terminal number and the same authorisation number on
            // separate lines.
            assertTrue(ok.getCustomerTicket().contains("MONTANT 42.50 978\nTERMINAL 00000007\nAUTORISATION " + ok.getcNumAuto().trim()));
            // The refusal comes back as this formatted error text.
            assertEquals("C3 error [0311/0005] : Payment refused", ko.getStrError());
        }
    }

    /** A PCL payment the PCL layer cannot carry out (no PCL library here) ends as an internal error, not as a blank answer. */
    @Test
    public void pclPaymentFailureIsAnError() {
        JC3ApiParams params = new JC3ApiParams();
        // The library path points at the temp directory, where no PCL library is found.
        params.setPclDllPath(System.getProperty("java.io.tmpdir"));
        // The override forces the library-based interface, built from the instance's protected
        // params_ and logger_.
        JC3ApiInterfacePclPayment api = new JC3ApiInterfacePclPayment(null, params) {
            @Override
            public PclApiInterface getPclApiInterface() {
                return new PclApiInterfaceDll(null, params_, logger_);
            }
        };
        JC3ApiC3Cmde cmd = new JC3ApiC3Cmde();
        cmd.setcTermNum("00000007");
        cmd.setcAmount(4250);
        cmd.setcCurrency("978");
        cmd.setcOperationEnum(JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT);
        // The failure is reported as error code 1000, not as an empty answer.
        assertEquals(1000, api.processC3Cmde(cmd).getcC3ErrorInt());
    }

    /** The Concert protocol 6 cancellation keeps the command's common field and private field, with TYPE "A". */
    @Test
    public void concertP6CancelCommand() {
        // A cancellation is built from a P6 command with its common field and private field.
        JC3ApiConcertCmde cancel = new JC3ApiConcertCmdeP6("0100004250100978", "REF-7".getBytes()).makeCancelCmde();
        // The frame is the common field with 'A' in place of its thirteenth character, then the
        // private field padded with spaces to ten characters.
        assertEquals("010000425010A978REF-7     ", new String(cancel.getFrame()));
    }

    /** Ingenico over PCL/IP: terminal found by its announcement, TransactionIn sent through the bound PCL service. */
    @Test
    public void ingenicoPclOverIp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For the IP connection the address is the terminal's hardware address; the IP comes from
        // the terminal's announcement on loopback.
        RCPaymentDevice rc = device("{type:'INGENICO', device_name:'ICT250-7', connexion:{connexion_type:'ETHERNET', address:'00:11:22:33:44:55'}}");
        // The PCL service is created and handed to the till's bind through PclBinder.
        PclService pcl = Robolectric.setupService(PclService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PclService.class), new PclBinder(pcl));
        // The terminal announces its name and address; it is closed when the block ends.
        try (PclIpTerminal terminal = new PclIpTerminal("ICT250-7", "00:11:22:33:44:55", InetAddress.getLoopbackAddress())) {
            // The port the PCL side connects to comes from this property.
            System.setProperty("stub.pcl.port", String.valueOf(terminal.getPort()));
            rc.executeOperation(null, results::add, PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.DEBIT, "1", 1990, Currency.EUR, "T-7", "1"));
            // The debit asks the system to start the PCL service; this waits for that request.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            // Delivering the start request by hand is what the system would do for the till.
            pcl.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1); // the system starts the service the till asked for
            // The first debit's result.
            waitFor(() -> !results.isEmpty());
            // The second debit of 1990 is above the limit 1000.
            aboveLimit(1000, () -> run(null, rc, PayCodes.PaymentOperation.DEBIT, 1990));
        } finally {
            System.clearProperty("stub.pcl.port");
            // Runs whether or not the block threw, after the port property is cleared.
            rc.get().onDeleted();
        }
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        // The refusal comes back as "Error : 0051".
        assertEquals("Error : 0051", results.get(1).errorLabel);
    }

    /** Configuring a Bluetooth terminal no longer paired under its name ends in an error. */
    @Test
    public void ingenicoPclBluetoothNotPaired() throws Exception {
        // No Bluetooth device is paired under this name in the test environment.
        RCPaymentDevice rc = device("{type:'INGENICO', device_name:'ICT250-7', connexion:{connexion_type:'BLUETOOTH', address:'00:11:22:33:44:55'}}");
        // A configuration, not a transaction, so no amount is sent.
        rc.executeOperation(null, results::add, PaymentDevice.Operation.Configuration("1"));
        waitFor(() -> !results.isEmpty());
        assertEquals(OperationResult.Type.ERROR, results.get(0).type);
    }

    /** LyfPay debits to the API at the profile's back-office address; the bill maps to PaymentListener callbacks. */
    @Test
    public void lyfPayDebitRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server receives the debit requests; its start address becomes the profile's
        // back-office address below.
        LyfPayStandIn lyf = new LyfPayStandIn();
        // Copy-on-write because callbacks may arrive on another thread while the loop reads the
        // size.
        List<String> calls = new CopyOnWriteArrayList<>();
        LyfPayPaymentRequest.PaymentListener listener = new LyfPayPaymentRequest.PaymentListener() {
            public void onValidated(String uuid, HashMap<String, Object> datas) { calls.add("validated " + datas.get("bill")); }
            public void onFailed(String code) { calls.add("failed " + code); }
            public void onPending(String uuid) { calls.add("pending"); }
            public void onRefused() { calls.add("refused"); }
        };
        try {
            // The active profile supplies the address the debit request is sent to.
            ProfileHolder.getInstance().setProfileActive(app, new RoverCashProfile("lyf", "Test", lyf.start(), 0), ProfileDb.open());
            // Sent as the creditor's identification value.
            RoverCashVariableInstance.LYFPAY_UUID.set("POS-42");
            RoverCashVariableInstance.LYFPAY_ACCEPT_TRD.set(true);
            // Three requests: an approved one, the same code above the limit, and an empty code.
            for (String code : new String[]{"LYF7K2Q9Z", "LYF7K2Q9Z", ""}) {
                int n = calls.size();
                // n is 1 only after the first callback, so the limit applies from the second
                // request on; 12.50 is 1250, above 1000.
                if (n == 1) System.setProperty("stub.tpe.plafond", "1000");
                // The amount goes as a BigDecimal in euros and is sent as 1250 hundredths.
                new LyfPayDebitRequest(app, "T-7", new LyfPayClientIdentification(code), new BigDecimal("12.50"), LMBDevise.EUR, listener).execute();
                waitFor(() -> calls.size() > n);
            }
        } finally {
            System.clearProperty("stub.tpe.plafond");
            lyf.stop();
            DemoProfile.forget();
        }
        // The first recorded request, the one that was validated.
        JSONObject sent = lyf.requests.get(0);
        assertEquals("POS-42", sent.getJSONObject("creditor").getString("identificationValue"));
        assertEquals("READABLE_ID", sent.getJSONObject("debtor").getString("identificationType"));
        // 12.50 becomes 1250 in the eligible amounts.
        assertEquals(1250, sent.getJSONObject("technicalData").getJSONArray("eligibleAmounts").getJSONObject(0).getInt("amount"));
        // The bill text holds escaped newlines, so the search uses \\n.
        assertTrue(calls.get(0), calls.get(0).contains("\"status\":\"VALIDATED\"") && calls.get(0).contains("T-7\\n12.50 EUR\\nPAYE"));
        // The second request is refused at the limit; the empty code fails with "Débiteur
        // inconnu".
        assertEquals(List.of("refused", "failed Débiteur inconnu"), calls.subList(1, 3));
    }
}
