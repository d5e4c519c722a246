/*
 * Pairs a ticket model reference with a copy count. It converts lists of these pairs to and from a
 * JSON object of the form {"modeles":[{"ref":...,"qty":...}]}, and resolves the reference against
 * the register's ticket models when printing.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nombre d'exemplaires à imprimer avec un modèle de ticket donné (repéré par sa référence).
 */
public class DocModeleQty {

    private static final String MODELES = "modeles";
    private static final String REF = "ref";
    private static final String QTY = "qty";

    public final String refModele;
    public final int qty;

    public DocModeleQty(String refModele, int qty) {
        this.refModele = refModele;
        this.qty = qty;
    }

    /** Le modèle de caisse enregistré sous cette référence, sinon le modèle de caisse courant. */
    public LMBImpressionTicketModele getModele() {
        TicketModelManager manager = TicketModelManager.getInstance();
        for (LMBImpressionTicketModele modele : TicketModelManager.getAllTicketModel(manager.getCaisseTicketModelType())) {
            // Linear scan over the models of the register's model type. A null reference never
            // matches, so it always falls through to the current model.
            if (refModele != null && refModele.equals(modele.getRefModele())) return modele;
        }
        return manager.getTicketModele();
    }

    public static List<DocModeleQty> initFromJson(JSONObject json) {
        List<DocModeleQty> list = new ArrayList<>();
        // A null object or a missing "modeles" array gives an empty list, not an error.
        JSONArray array = json == null ? null : json.optJSONArray(MODELES);
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Skips entries that are not objects and entries whose qty is zero, negative or
            // absent, because optInt returns 0 for a missing key.
            if (o != null && o.optInt(QTY) > 0) list.add(new DocModeleQty(o.optString(REF), o.optInt(QTY)));
        }
        return list;
    }

    public static JSONObject getJsonFromList(List<DocModeleQty> list) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (list != null) {
                for (DocModeleQty d : list) {
                    // org.json drops a key whose value is null, so an entry with a null refModele
                    // is written without "ref".
                    array.put(new JSONObject().put(REF, d.refModele).put(QTY, d.qty));
                }
            }
            // The array is attached only after the loop, so a JSONException raised inside the loop
            // returns an object with no "modeles" key.
            json.put(MODELES, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
