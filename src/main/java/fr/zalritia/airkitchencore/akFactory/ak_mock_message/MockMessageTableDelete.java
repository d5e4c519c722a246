/*
 * Builds a sample table deletion message with a randomly chosen stored table's id under id_table.
 * AKTableFactory.delete reads that key and falls back to -1.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTableDelete extends MockMessage {
	@Override
	public JSONObject getMessage() throws JSONException {
		Long id = getRandomId(AKTableObject.class);
		JSONObject object = new JSONObject();
		object.put("id_table", id);
		return object;
	}

	@Override
	public String getRefTypeMessage() {
		return "table.delete";
	}
}
