/*
 * Carries the payer's name, first name, identity document type and number, fixed at construction,
 * and serialises them as one JSON object.
 */
package fr.zalritia.core.model.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identité de la personne qui règle (pièce d'identité demandée pour certains modes).
 */
public class ReglementIdentity {
    private final String nom;
    private final String prenom;
    private final String typePiece;
    private final String numeroPiece;

    public ReglementIdentity(String nom, String prenom, String typePiece, String numeroPiece) {
        this.nom = nom;
        this.prenom = prenom;
        this.typePiece = typePiece;
        this.numeroPiece = numeroPiece;
    }

    /**
     * org.json drops a key whose value is null, so missing fields simply do not appear; a JSON
     * error is printed and the object is returned as filled so far.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("nom", nom);
            json.put("prenom", prenom);
            json.put("type_piece", typePiece);
            json.put("numero_piece", numeroPiece);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
