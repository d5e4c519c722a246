/*
 * Builds sample table update messages placed in a randomly chosen stored room, using one counter
 * for the id, label, seat count and coordinates. manageCoordonnees reads the counter, so it must
 * run before number is incremented for the point to match the id.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.TableCoordonnes;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTableUpdate extends MockMessage {

	/**
	 * Seeded from the tables row count plus one; with 7 rows the first table is id 8, "Table 8",
	 * with 8 seats, at (8, 8).
	 */
	public static long number = QueryExecutor.getCountOf("tables", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {
		Long id_salle = getRandomId(AKSalle.class);
		JSONObject object = new JSONObject();
		object.put("id_table", number);
		object.put("lib", "Table " + number);
		object.put("nb_couverts", number);
		object.put("ordre", 1);
		object.put("actif", 1);
		object.put("id_salle", id_salle);
		manageCoordonnees(object);
		object.put("forme", 0);
		object.put("uuid_lm", generateRandomAlphaNumeric());
		number++;
		return object;
	}

	/**
	 * Writes a one-point coordinates array whose two axes both equal the current counter,
	 * converted from long by GetterUtil.getInt.
	 */
	private void manageCoordonnees(JSONObject object) throws JSONException {
		List<TableCoordonnes> coos = new ArrayList<>();
		coos.add(new TableCoordonnes(GetterUtil.getInt(Long.valueOf(number)), GetterUtil.getInt(Long.valueOf(number))));
		object.put("coordonnees", TableCoordonnes.toJsonArray(coos));
	}

	@Override
	public String getRefTypeMessage() {
		return "table.update";
	}
}
