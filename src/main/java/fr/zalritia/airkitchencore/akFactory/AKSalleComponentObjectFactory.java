/*
 * Converts room-plan component messages into AKSalleComponentObject instances. Update copies every
 * JSON field into the object's data as is, and delete builds an object carrying only its key. Each
 * returns a result tagged insert-or-update or deleted.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class AKSalleComponentObjectFactory implements LMBFactory<AKSalleComponentObject> {
    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        AKSalleComponentObject salle = new AKSalleComponentObject();
        salle.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, salle);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        AKSalleComponentObject comp = new AKSalleComponentObject();
        // Uses the getLong overload without a default, unlike the zone and table factories, which
        // fall back to -1.
        comp.setKeyValue(GetterUtil.getLong(jsonObject, "id_plan_salle_composant"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, comp);
    }
}
