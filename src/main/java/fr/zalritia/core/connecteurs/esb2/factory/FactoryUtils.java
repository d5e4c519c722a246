/*
 * Helpers for reading back-office messages. One turns a JSON object into a column map for
 * setDatas; the others read or write a document together with its lines. toJSONWithLines and
 * parseDocLines use the same "contenu" key, so each reads what the other writes.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

/** Outils de lecture des messages du back-office. */
public class FactoryUtils {

    /**
     * Key under which a document's lines travel in a message.
     */
    public static final String CONTENU = "contenu";

    /** Les valeurs null du JSON deviennent null (et non JSONObject.NULL). */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        return JsonUtils.jsonToMap(json);
    }

    public static class DocumentUtils {

        /**
         * Lignes d'un document transmises avec lui, sous "contenu" (ou sous le nom de sa table de
         * lignes) ; chaque ligne est reliée au document.
         */
        @SuppressWarnings("unchecked")
        public static <T extends LMBMetaContent> List<T> parseDocLines(LMBMetaModelWithContent<T> doc, JSONObject json) {
            List<T> lines = new ArrayList<>();
            JSONArray array = json.optJSONArray(CONTENU);
            // When "contenu" is absent or not an array, optJSONArray gives null and the lines are
            // read under the name of the document's line table instead.
            if (array == null) {
                array = Utils.JSONUtils.getJSONArray(json, doc.getContentTableName());
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jLine = Utils.JSONUtils.getJSONObject(array, i);
                // Each line is built by the document itself from its JSON; the cast to T is
                // unchecked.
                T line = (T) doc.fromJsonObject(jLine);
                // Only standard document lines get a back-link to their document; other line types
                // are added as built.
                if (line instanceof LMBDocLineStandard && doc instanceof LMDocument) {
                    ((LMBDocLineStandard) line).setDocument((LMDocument) doc);
                }
                lines.add(line);
            }
            return lines;
        }

        /** Le document avec ses lignes sous "contenu", dans la forme que parseDocLines relit. */
        public static JSONObject toJSONWithLines(LMBMetaModelWithContent<?> doc) {
            JSONObject json = doc.toJson();
            JSONArray lines = new JSONArray();
            for (Object line : doc.getContentList()) {
                // Each line is written from its persistence map, so its keys are column names.
                lines.put(new JSONObject(((LMBMetaContent) line).getMapForPersistency()));
            }
            Utils.JSONUtils.put(json, CONTENU, lines);
            return json;
        }
    }
}
