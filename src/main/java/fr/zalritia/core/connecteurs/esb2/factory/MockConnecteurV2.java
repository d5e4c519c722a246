/*
 * Test tool that fakes an incoming back-office message. A MockMessage supplies the event name and
 * the JSON body. send stores them as a row of esb_reception_queue and passes the same message
 * straight to the event dispatcher. Mock subclasses can use getRandomId to point at an existing
 * row and generateRandomAlphaNumeric for fresh text values.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;

/**
 * Faux connecteur pour les essais : un message fabriqué est rangé dans la file de réception
 * (esb_reception_queue) puis traité comme un message du back-office.
 */
public class MockConnecteurV2 {

    public abstract static class MockMessage {
        private static final SecureRandom RANDOM = new SecureRandom();
        private static final String ALPHANUM = "abcdefghijklmnopqrstuvwxyz0123456789";

        public abstract JSONObject getMessage() throws JSONException;

        public abstract String getRefTypeMessage();

        /** Clé d'un objet existant de la classe, tiré au hasard (-1 s'il n'y en a pas). */
        protected Long getRandomId(Class<? extends LMBMetaModel> modelClass) {
            try {
                LMBMetaModel model = modelClass.getDeclaredConstructor().newInstance();
                // Reads every key of the model's table, so the cost grows with the table's size.
                List<Long> ids = QueryExecutor.rawSelectLongs("SELECT " + model.getKeyName() + " FROM " + model.getSQLTable());
                if (ids.isEmpty()) {
                    return -1L;
                }
                // Shuffling and then taking the first element gives each existing key the same
                // chance.
                Collections.shuffle(ids);
                return ids.get(0);
            } catch (ReflectiveOperationException e) {
                return -1L;
            }
        }

        protected String generateRandomAlphaNumeric() {
            StringBuilder sb = new StringBuilder();
            // Always 32 characters, each drawn from 36 choices: lower-case letters and digits.
            for (int i = 0; i < 32; i++) {
                sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return getRefTypeMessage();
        }
    }

    /** Range le message dans la file de réception et le traite ; rend le nombre de messages ignorés. */
    public static int send(MockMessage mock) throws JSONException {
        JSONObject message = mock.getMessage();
        ContentValues values = new ContentValues();
        values.put("ref_msg_type", mock.getRefTypeMessage());
        values.put("message", message.toString());
        values.put("statut", 0);
        // The inserted row's id becomes the message id, so the dispatcher works on the same queue
        // row.
        long id = DatabaseMaster.getInstance().insert("esb_reception_queue", null, values);
        // Dispatches a one-element list and returns the dispatcher's count unchanged.
        return EventDispacher.getInstance().dispachEvents(Collections.singletonList(new LMBMessage(id, mock.getRefTypeMessage(), message)));
    }
}
