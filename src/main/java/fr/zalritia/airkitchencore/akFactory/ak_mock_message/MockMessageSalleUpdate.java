/*
 * Builds sample room update messages with fixed layout values and a sequential id reused in the
 * label.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;
import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageSalleUpdate extends MockMessage {

	/**
	 * Starts at the tables_salles row count plus one and grows by one per message, so with 0 rows
	 * the first room is "Salle 1".
	 */
	public static long number = QueryExecutor.getCountOf("tables_salles", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id_salle", number);
		object.put("lib", "Salle " + number);
		object.put("actif", 1);
		object.put("ordre", 1);
		object.put("zoom", 1);
		object.put("largeur", 300);
		object.put("hauteur", 150);
		object.put("uriimage", "");
		number++;
		return object;
	}

	@Override
	public String getRefTypeMessage() {
		return "salle.update";
	}
}
