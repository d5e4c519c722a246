/*
 * Serialises a document to JSON with its lines and characteristics, and rebuilds one from that
 * JSON by instantiating a given class. getDocJson produces the shape read expects.
 * docReceiveFromPAD saves the rebuilt document, while docReceiveFromMaster returns it unsaved.
 * reworkIds re-links a preparation slip's lines to the slip.
 */
package fr.zalritia.core.clientServeur;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.tpe.utils.Utils;

/**
 * Passage d'un document entre tablettes : ses colonnes, ses lignes (sous "contenu") et ses
 * caractéristiques (sous "caracs" : couverts, type de commande...). Le maître
 * enregistre les documents reçus d'un pad ; un pad reprend tels quels ceux du maître.
 */
public class CSE_utils {

    public static JSONObject getDocJson(LMDocument doc) {
        JSONObject json = FactoryUtils.DocumentUtils.toJSONWithLines(doc);
        if (doc instanceof LMDocumentWithCarac) {
            JSONArray caracs = new JSONArray();
            // Each characteristic becomes an {id_carac, valeur} object, the shape read parses
            // back.
            for (Object o : ((LMDocumentWithCarac<?, ?>) doc).getListOfCaracs()) {
                JSONObject carac = new JSONObject();
                Utils.JSONUtils.put(carac, "id_carac", ((ModelCarac) o).getIdCarac());
                Utils.JSONUtils.put(carac, "valeur", ((ModelCarac) o).getValue());
                caracs.put(carac);
            }
            Utils.JSONUtils.put(json, "caracs", caracs);
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LMDocument read(Class docClass, JSONObject json) throws InstantiationException, IllegalAccessException {
        // The class needs an accessible no-argument constructor; otherwise newInstance throws one
        // of the declared exceptions.
        LMDocument doc = (LMDocument) docClass.newInstance();
        doc.setDatas(FactoryUtils.jsonToMap(json));
        // Lines come from the same JSON and are parsed with the document itself passed in, after
        // its columns are set.
        doc.setContentList(FactoryUtils.DocumentUtils.parseDocLines(doc, json));
        JSONArray caracs = json.optJSONArray("caracs");
        // Without a caracs array, or for a document without characteristics, the instance keeps
        // whatever list it was created with.
        if (caracs != null && doc instanceof LMDocumentWithCarac) {
            LMDocumentWithCarac withCarac = (LMDocumentWithCarac) doc;
            // The list is reset before filling, so only the received characteristics remain.
            withCarac.setListCaracs(new ArrayList<>());
            for (int i = 0; i < caracs.length(); i++) {
                JSONObject carac = Utils.JSONUtils.getJSONObject(caracs, i);
                // Each characteristic is looked up by id through UIFront.getById. A missing
                // id_carac reads as 0 and a missing valeur as an empty string, the optLong and
                // optString defaults.
                withCarac.setCaracValue(UIFront.getById(LMBCaracteristique.class, carac.optLong("id_carac")), carac.optString("valeur"));
            }
        }
        return doc;
    }

    /** Document reçu d'un pad : enregistré sur le maître (clé et lignes comprises). */
    public static LMDocument docReceiveFromPAD(Class docClass, JSONObject json) throws InstantiationException, IllegalAccessException {
        LMDocument doc = read(docClass, json);
        // doSaveOrUpdate is called with true right after read, so the rebuilt document is
        // persisted as received.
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
        // Sets each line's parent to this slip, so the lines point to the local instance.
        for (Object o : bdp.getContentList()) {
            ((LMBMetaContent) o).setParent(bdp);
        }
    }
}
