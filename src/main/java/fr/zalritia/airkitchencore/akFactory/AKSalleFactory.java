/*
 * Converts room messages into AKSalle objects. Update copies the JSON fields unchanged, and delete
 * builds a key-only room and calls deleteAllComposant on it before returning it tagged as deleted.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class AKSalleFactory implements LMBFactory<AKSalle> {
    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        AKSalle salle = new AKSalle();
        salle.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, salle);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        AKSalle salle = new AKSalle();
        salle.setKeyValue(GetterUtil.getLong(jsonObject, "id_salle"));
        // The key is set first because deleteAllComposant runs on this instance, which carries
        // nothing but that key.
        salle.deleteAllComposant();
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, salle);
    }
}
