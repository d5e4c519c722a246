/*
 * Builds a sample preparation-zone deletion message carrying a randomly chosen stored zone's id
 * under id_preparation_zone. AKPreparationZoneFactory.delete reads that key and uses -1 when it is
 * absent.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePreparationZoneDelete extends MockMessage {

    @Override
    public JSONObject getMessage() throws JSONException {
        Long id = getRandomId(AKPreparationZone.class);
        JSONObject object = new JSONObject();
        object.put("id_preparation_zone", id);
        return object;
    }

    @Override
    public String getRefTypeMessage() {
        return "preparation_zone.delete";
    }

}
