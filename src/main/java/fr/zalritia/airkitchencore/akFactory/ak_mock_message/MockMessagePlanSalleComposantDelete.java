/*
 * Builds a sample deletion message for a room-plan component, choosing at random the id of a
 * stored component. The id goes under the same key that AKSalleComponentObjectFactory.delete
 * reads.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePlanSalleComposantDelete extends MockMessage {
	@Override
	public JSONObject getMessage() throws JSONException {
		Long id = getRandomId(AKSalleComponentObject.class);
		JSONObject object = new JSONObject();
		object.put("id_plan_salle_composant", id);
		return object;
	}

	@Override
	public String getRefTypeMessage() {
		return "plans_salles_composants.delete";
	}
}
