/*
 * Builds sample preparation-zone update messages with fixed size and display values and a
 * sequential id that also numbers the label.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;
import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePreparationZoneUpdate extends MockMessage {

    /**
     * Seeded from the preparations_zones row count plus one when the class loads and shared by all
     * instances; with 2 rows the ids go 3, 4 and so on.
     */
    public static long number = QueryExecutor.getCountOf("preparations_zones", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id_preparation_zone", number);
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
        return "preparation_zone.update";
    }

}
