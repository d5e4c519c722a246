/*
 * Holds the ordered payment list of one document and derives amounts from it: the sum of payments,
 * the remainder to pay against the document total, and the part paid from the client account.
 * Adding or removing a payment saves the owning document each time, while JSON loading and copying
 * fill the list directly without saving. Payments travel as a JSON array of each payment's own
 * JSON, which Reglement.fromJSON turns back into the right subclass.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.printer.wrappers.LMBGieTicketWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Règlements d'un document. Le reste à payer est le total TTC du document moins la somme des
 * règlements (un rendu de monnaie est un règlement négatif).
 */
public class Reglements {

    /**
     * May be null, in which case totals start from zero and nothing is saved.
     */
    private LMDocument document;
    private final List<Reglement> reglements = new ArrayList<>();

    public Reglements(LMDocument document) {
        this.document = document;
    }

    public void setDocument(LMDocument document) {
        this.document = document;
    }

    public List<Reglement> getList() {
        // Returns the live list, so changes made through it skip the document save.
        return reglements;
    }

    public boolean isEmpty() {
        return reglements.isEmpty();
    }

    /**
     * Ajoute le règlement et enregistre le document.
     */
    public void addReglement(Reglement reglement) {
        reglements.add(reglement);
        if (document != null) {
            // The save runs after every single change, so adding three payments saves the document
            // three times.
            document.doSaveOrUpdate();
        }
    }

    public void removeReglement(Reglement reglement) {
        reglements.remove(reglement);
        if (document != null) {
            document.doSaveOrUpdate();
        }
    }

    public BigDecimal getMontantReglements() {
        BigDecimal total = BigDecimal.ZERO;
        for (Reglement reglement : reglements) {
            total = total.add(reglement.getAmount());
        }
        return total;
    }

    public BigDecimal getToPayValue() {
        BigDecimal total = document == null ? BigDecimal.ZERO : document.getMontantTTC();
        // Example: a total of 50 with payments of 60 and a change of -10 gives 50 - 50 = 0. A
        // negative result means the document is overpaid.
        return total.subtract(getMontantReglements());
    }

    /**
     * Montant réglé par des règlements liés au compte du client (avoirs, porte-monnaie).
     */
    public BigDecimal getLinkedPaymentsAmt() {
        BigDecimal total = BigDecimal.ZERO;
        for (Reglement reglement : reglements) {
            // The instanceof test also catches ReglementAvoir.AvoirUse, the subclass for credit
            // notes known to the register.
            if (reglement instanceof ReglementAvoir || reglement instanceof ReglementCompteClient) {
                total = total.add(reglement.getAmount());
            }
        }
        return total;
    }

    /**
     * Tickets à imprimer pour les règlements par titres (GIE) : aucun sans titre de ce type.
     */
    public List<LMBGieTicketWrapper> getReglementsExtraGIETickets() {
        List<LMBGieTicketWrapper> tickets = new ArrayList<>();
        for (Reglement reglement : reglements) {
            if (reglement.hasExtra("gie_ticket")) {
                // Without a document, the ticket gets key 0.
                tickets.add(new LMBGieTicketWrapper(document == null ? 0 : document.getKeyValue(), GetterUtil.getJsonArray(reglement.getExtra("gie_ticket"))));
            }
        }
        return tickets;
    }

    public JSONArray toJSON() {
        JSONArray array = new JSONArray();
        for (Reglement reglement : reglements) {
            array.put(reglement.toJSON());
        }
        return array;
    }

    public static Reglements fromJSON(LMDocument document, String json) {
        Reglements ret = new Reglements(document);
        JSONArray array = GetterUtil.getJsonArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Array entries that are not JSON objects are skipped without notice.
            if (jo != null) {
                ret.reglements.add(Reglement.fromJSON(jo));
            }
        }
        return ret;
    }

    /**
     * Copie des règlements d'un document pour un autre (mêmes uuids : ce sont les mêmes
     * règlements).
     */
    public static Reglements copy(LMDocument from, LMDocument to) {
        // The JSON round trip gives new objects with the same uuids and does not save the target
        // document.
        return fromJSON(to, from.getReglements().toJSON().toString());
    }

    public static boolean isPositive(BigDecimal montant) {
        // Zero counts as positive.
        return montant.signum() >= 0;
    }

    public static BigDecimal absolute(BigDecimal montant) {
        return montant.abs();
    }
}
