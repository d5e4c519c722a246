/*
 * Builds a sample room deletion message naming a randomly chosen stored room under id_salle, which
 * AKSalleFactory.delete reads before calling deleteAllComposant.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageSalleDelete extends MockMessage {
	@Override
	public JSONObject getMessage() throws JSONException {
		Long id = getRandomId(AKSalle.class);
		JSONObject object = new JSONObject();
		object.put("id_salle", id);
		return object;
	}

	@Override
	public String getRefTypeMessage() {
		return "salle.delete";
	}
}
