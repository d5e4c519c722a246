package fr.zalritia.core.device;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.database.ProfileDb;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.garnoTec.NexoGarnoTec;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 61/68: a card operation through RCPaymentDevice down to the Nexo terminal stand-in, journalled in payment_device_operations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentOperationTest {

    private final List<OperationResult> results = new ArrayList<>();

    private void run(RCPaymentDevice rc, PayCodes.PaymentOperation op, long amount) {
        rc.executeOperation(null, results::add, PaymentDevice.Operation.Transaction(op, "1", amount, Currency.EUR, null, null));
        ShadowLooper.idleMainLooper();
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
}
