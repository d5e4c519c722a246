/*
 * Converts preparation-zone messages into AKPreparationZone objects. Update copies every JSON
 * field into the zone's data and makes sure its printers appear as a list, while delete builds a
 * zone holding only its key. Both wrap the object in a result tagged with the action for the
 * caller to apply.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AKPreparationZoneFactory implements LMBFactory<AKPreparationZone> {
    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        AKPreparationZone zoneObject = new AKPreparationZone();
        zoneObject.setDatas(FactoryUtils.jsonToMap(jsonObject));

        // Without a printer list, fall back to the single printer uuid
        JSONArray imprimantes = GetterUtil.getJsonArray(zoneObject.getData("uuid_imprimantes"));
        // Example: data with uuid_imprimante "p1" and no uuid_imprimantes ends with
        // uuid_imprimantes ["p1"]; when both are empty the data is left as received.
        if (imprimantes.length() == 0) {
            String uuid = zoneObject.getDataAsString("uuid_imprimante");
            if (!uuid.isEmpty()) {
                imprimantes.put(uuid);
                zoneObject.setData("uuid_imprimantes", imprimantes);
            }
        }

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, zoneObject);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        AKPreparationZone zoneObject = new AKPreparationZone();
        // A missing id_preparation_zone yields key -1 rather than an error.
        zoneObject.setKeyValue(GetterUtil.getLong(jsonObject, "id_preparation_zone", -1L));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, zoneObject);
    }
}
