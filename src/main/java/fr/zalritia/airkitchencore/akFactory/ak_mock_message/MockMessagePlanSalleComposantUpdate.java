/*
 * Builds sample room-plan component update messages that link a randomly chosen stored table, room
 * and component under a fresh sequential id.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKComponentObject;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;
import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePlanSalleComposantUpdate extends MockMessage {

	/**
	 * Seeded once when the class loads, from the plans_salles_composants row count plus one, then
	 * increased after each message; with 4 rows the ids go 5, 6, 7.
	 */
	public static long number = QueryExecutor.getCountOf("plans_salles_composants", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {
		Long id_table = getRandomId(AKTableObject.class);
		Long id_salle = getRandomId(AKSalle.class);
		Long id_component = getRandomId(AKComponentObject.class);
		JSONObject object = new JSONObject();
		object.put("id_plan_salle_composant", number);
		object.put("id_table", id_table);
		object.put("ref_erp", generateRandomAlphaNumeric());
		object.put("id_table_salle", id_salle);
		object.put("id_plan_composant", id_component);
		// Position and parameters are sent as empty strings.
		object.put("position", "");
		object.put("parameters", "");
		number++;
		return object;
	}

	@Override
	public String getRefTypeMessage() {
		return "plans_salles_composants.update";
	}
}
