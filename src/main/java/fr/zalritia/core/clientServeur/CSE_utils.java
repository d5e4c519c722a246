package fr.zalritia.core.clientServeur;

import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Passage d'un document entre tablettes : ses colonnes et ses lignes (sous "contenu"). Le maître
 * enregistre les documents reçus d'un pad ; un pad reprend tels quels ceux du maître.
 */
public class CSE_utils {

    public static JSONObject getDocJson(LMDocument doc) {
        return FactoryUtils.DocumentUtils.toJSONWithLines(doc);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LMDocument read(Class docClass, JSONObject json) throws InstantiationException, IllegalAccessException {
        LMDocument doc = (LMDocument) docClass.newInstance();
        doc.setDatas(FactoryUtils.jsonToMap(json));
        doc.setContentList(FactoryUtils.DocumentUtils.parseDocLines(doc, json));
        return doc;
    }

    /** Document reçu d'un pad : enregistré sur le maître (clé et lignes comprises). */
    public static LMDocument docReceiveFromPAD(Class docClass, JSONObject json) throws InstantiationException, IllegalAccessException {
        LMDocument doc = read(docClass, json);
        doc.doSaveOrUpdate(true);
        return doc;
    }

    /** Document reçu du maître : repris tel quel. */
    public static LMDocument docReceiveFromMaster(Class docClass, JSONObject json) throws IllegalAccessException, InstantiationException {
        return read(docClass, json);
    }

    /** Rattache les lignes d'un bon reçu à la clé qu'il a prise localement. */
    @SuppressWarnings("unchecked")
    public static void reworkIds(LMBBonPreparation bdp, long id) {
        for (Object o : bdp.getContentList()) {
            ((LMBMetaContent) o).setParent(bdp);
        }
    }
}
