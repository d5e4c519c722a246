/*
 * Holds a list of return origins, each made of a source sale barcode, a source line uuid and a
 * quantity. It converts this list to and from JSON of the form {origines: [{code_barre,
 * uuid_ligne, qte}]}, so output from toJSON reads back through fromJSON.
 */
package fr.zalritia.core.model.document.details;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Origine d'une quantité retournée : pour chaque vente source (code barre du ticket), l'uuid de la
 * ligne d'origine et la quantité reprise.
 */
public class DetailsQte {

    public static class Origine {
        public final String codeBarreVente;
        public final String uuidLigne;
        public final BigDecimal qte;

        public Origine(String codeBarreVente, String uuidLigne, BigDecimal qte) {
            this.codeBarreVente = codeBarreVente;
            this.uuidLigne = uuidLigne;
            this.qte = qte;
        }
    }

    private final List<Origine> origines = new ArrayList<>();

    public void addOrigine(String codeBarreVente, String uuidLigne, BigDecimal qte) {
        origines.add(new Origine(codeBarreVente, uuidLigne, qte));
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public List<Origine> getOrigines() {
        return origines;
    }

    public void clear() {
        origines.clear();
    }

    public boolean isEmpty() {
        return origines.isEmpty();
    }

    /**
     * Gives the distinct barcodes in first-seen order: origins A, B, A give [A, B].
     */
    public List<String> getListCodeBarreVente() {
        List<String> list = new ArrayList<>();
        for (Origine o : origines) {
            if (!list.contains(o.codeBarreVente)) {
                list.add(o.codeBarreVente);
            }
        }
        return list;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Origine o : origines) {
                JSONObject jo = new JSONObject();
                jo.put("code_barre", o.codeBarreVente);
                jo.put("uuid_ligne", o.uuidLigne);
                // toPlainString avoids exponent notation, so a quantity of 1E+1 is written as 10.
                jo.put("qte", o.qte.toPlainString());
                array.put(jo);
            }
            json.put("origines", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static DetailsQte fromJSON(JSONObject json) {
        DetailsQte details = new DetailsQte();
        JSONArray array = GetterUtil.getJsonArray(json, "origines");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (jo != null) {
                details.addOrigine(GetterUtil.getString(jo, "code_barre"), GetterUtil.getString(jo, "uuid_ligne"), GetterUtil.getBigDecimal(jo, "qte"));
            }
        }
        return details;
    }
}
