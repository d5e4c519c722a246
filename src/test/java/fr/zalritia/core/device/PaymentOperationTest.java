package fr.zalritia.core.device;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.nepting.android.NeptingPaymentApp;

import fr.zalritia.core.database.ProfileDb;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.garnoTec.NexoGarnoTec;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 61-68: card operations through RCPaymentDevice down to each terminal family's stand-in, journalled in payment_device_operations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentOperationTest {

    private final List<OperationResult> results = new ArrayList<>();

    private void run(RCPaymentDevice rc, PayCodes.PaymentOperation op, long amount) throws InterruptedException {
        run(null, rc, op, amount);
    }

    /** Runs a transaction as checkout does and waits for its result (terminals answer on their own threads). */
    private OperationResult run(Activity activity, RCPaymentDevice rc, PayCodes.PaymentOperation op, long amount) throws InterruptedException {
        int before = results.size();
        rc.executeOperation(activity, results::add, PaymentDevice.Operation.Transaction(op, "1", amount, Currency.EUR, "T-7", "1"));
        for (int i = 0; i < 250 && results.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return results.size() > before ? results.get(results.size() - 1) : null;
    }

    /** The terminal the registry builds from its stored (or back-office) description. */
    private static RCPaymentDevice device(String json) throws Exception {
        ProfileDb.open();
        return new RCPaymentDevice(RCTpe.instanciate(new JSONObject(json)));
    }

    /** Runs the transaction once approved, then once above the stand-in's limit. */
    private OperationResult[] approvedThenRefused(Activity activity, RCPaymentDevice rc, long amount) throws InterruptedException {
        OperationResult ok = run(activity, rc, PayCodes.PaymentOperation.DEBIT, amount);
        System.setProperty("stub.tpe.plafond", String.valueOf(amount - 1));
        try {
            return new OperationResult[]{ok, run(activity, rc, PayCodes.PaymentOperation.DEBIT, amount)};
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
    }

    @Test
    public void debitApprovedRefusalsAndCreditJournalled() throws Exception {
        ProfileDb.open();
        NexoGarnoTec nexo = new NexoGarnoTec();
        nexo.setConnection(new Connection.CheckConnectionEthernet("127.0.0.1"));
        RCPaymentDevice rc = new RCPaymentDevice(nexo);

        run(rc, PayCodes.PaymentOperation.DEBIT, 1250);
        run(rc, PayCodes.PaymentOperation.CREDIT, 1250);
        System.setProperty("stub.tpe.plafond", "1000");
        try {
            run(rc, PayCodes.PaymentOperation.DEBIT, 1250);
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
        assertEquals(3, results.size());
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        assertEquals(OperationResult.Type.ERROR, results.get(1).type);
        assertEquals("Montant refusé", results.get(1).errorLabel);
        assertEquals(OperationResult.Type.ERROR, results.get(2).type);

        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT success, result FROM payment_device_operations ORDER BY rowid");
        assertEquals(3, rows.size());
        assertEquals(1L, rows.get(0).get("success"));
        assertEquals(0L, rows.get(1).get("success"));
        assertNotEquals("0", rows.get(2).get("result"));
    }

    /** Job 62: Nepting logs in with the merchant id through NepWeb, then the DEBIT comes back accepted with both tickets; a refusal is translated. */
    @Test
    public void neptingDebitWithTickets() throws Exception {
        RCPaymentDevice rc = device("{type:'NEPTING', connexion:{connexion_type:'ETHERNET', address:'127.0.0.1'},"
                + " config_monetique:{merchant_id:'M-42', nepweb_ip:'127.0.0.1', nepweb_port:'8443', nepweb_route:'/nepweb/trx'}}");
        OperationResult[] r = approvedThenRefused(null, rc, 2350);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        assertTrue(r[0].getTicketClient().contains("MONTANT 23.50 EUR"));
        assertTrue(r[0].getTicketMerchant().contains("REF T-7"));
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        assertEquals("Refus d'autorisation", r[1].errorLabel);
    }

    /** Job 63: a PAX A-series terminal hands the amount to the Nepting payment app by intent; GLOBAL_STATUS 1 is success, 2 a refusal. */
    @Test
    public void paxASerieByIntent() throws Exception {
        RCPaymentDevice rc = device("{device_type:'PAX', protocole:'A'}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (long amount : new long[]{1250, -1250}) {
            rc.executeOperation(activity, results::add, PaymentDevice.Operation.Transaction(amount > 0 ? PayCodes.PaymentOperation.DEBIT : PayCodes.PaymentOperation.CREDIT, "1", Math.abs(amount), Currency.EUR, "T-7", "1"));
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.nepting.android.REQUEST", request.getAction());
            assertEquals(amount > 0 ? "Debit" : "Refund", request.getStringExtra("MESSAGE_TYPE"));
            if (amount < 0) System.setProperty("stub.tpe.plafond", "1000");
            RCTpe.onActivityResult(8888, Activity.RESULT_OK, NeptingPaymentApp.answer(request));
            System.clearProperty("stub.tpe.plafond");
        }
        assertEquals(OperationResult.Type.SUCCESS, results.get(0).type);
        assertEquals(OperationResult.Type.ERROR, results.get(1).type);
    }

    /** Job 66: Ingenico Spain binds the payment service of the "comercia" app; result 100 is accepted, a denial comes back as its status message. */
    @Test
    public void ingenicoSpainPaymentService() throws Exception {
        RCPaymentDevice rc = device("{type:'INGENICO_ES'}");
        // The payment app's service, as installed on the terminal.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.alnolix.emea.iberia.ingenicopaymentservice", "IngenicoPaymentService"), new Binder());
        OperationResult[] r = approvedThenRefused(Robolectric.buildActivity(Activity.class).setup().get(), rc, 1990);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        assertEquals("1990", r[0].getExtras().get("Amount"));
        assertEquals("comercia", r[0].getExtras().get("PaymentApp"));
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        assertEquals("101", r[1].getExtras().get("Result"));
    }

    /** Job 67: myPOS opens its payment activity with the amount in units; status 0 is success, TRANSACTION_DECLINED a refusal. */
    @Test
    public void myPosPayment() throws Exception {
        RCPaymentDevice rc = device("{type:'MY_POS'}");
        OperationResult[] r = approvedThenRefused(null, rc, 880);
        assertEquals(OperationResult.Type.SUCCESS, r[0].type);
        assertEquals(OperationResult.Type.ERROR, r[1].type);
        assertTrue(rc.getPrinter() != null || rc.get().hasPrinter());
    }
}
