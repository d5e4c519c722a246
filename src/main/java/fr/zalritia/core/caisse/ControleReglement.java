/*
 * Immutable payment record expected at a cash check; toJSON gives its export form with snake_case
 * keys.
 */
package fr.zalritia.core.caisse;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Règlement enregistré (hors espèces) attendu dans la caisse, contrôlé un par un.
 */
public class ControleReglement {
    private final String uuidReglement;
    private final long reglementID;
    private final long reglementTypeID;
    private final BigDecimal montant;
    private final long idDevise;
    private final String codeBarre;
    private final String operateur;

    public ControleReglement(String uuidReglement, long reglementID, long reglementTypeID, BigDecimal montant, long idDevise, String codeBarre, String operateur) {
        this.uuidReglement = uuidReglement;
        this.reglementID = reglementID;
        this.reglementTypeID = reglementTypeID;
        this.montant = montant;
        this.idDevise = idDevise;
        this.codeBarre = codeBarre;
        this.operateur = operateur;
    }

    public String getUuidReglement() { return uuidReglement; }
    public long getReglementID() { return reglementID; }
    public BigDecimal getMontant() { return montant; }
    public long getIdDevise() { return idDevise; }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid_reglement", uuidReglement);
            json.put("id_reglement", reglementID);
            json.put("id_reglement_type", reglementTypeID);
            // toPlainString never uses exponent notation, so 1E+1 is written as "10"; montant must
            // not be null.
            json.put("montant", montant.toPlainString());
            json.put("id_devise", idDevise);
            // On Android, JSONObject.put with a null value removes the key, so a null barcode or
            // operator is simply absent.
            json.put("code_barre_reglement", codeBarre);
            json.put("operateur_reglement", operateur);
        } catch (JSONException e) {
            // On error, the stack trace is printed and the object is returned partly filled.
            e.printStackTrace();
        }
        return json;
    }
}
