/*
 * At cart time the effect always validates. When the sale is validated, it builds the list of
 * extra tickets from the tickets param and hands it to the listener given to the constructor.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * À la validation de la vente, l'article fait imprimer un ticket de plus (bon, contremarque) :
 * params {"tickets": [ {lignes du ticket}, ... ]}, un par unité vendue.
 */
public class TicketSupplementaire extends ArticleEffetFilter implements ArticleEffetFilter.OnVenteValidation, OnAjoutPanier {

    public interface TicketsListener {
        void onTickets(List<JSONObject> tickets);
    }

    /**
     * May be null, in which case no tickets are handed out but the effect still validates.
     */
    private final TicketsListener listener;

    public TicketSupplementaire(TicketsListener listener) {
        this.listener = listener;
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.impression_ticket_supp;
    }

    @Override
    public void onAjoutPanier() {
        // Nothing is checked when the article is added, so adding it is never blocked.
        validate(null);
    }

    @Override
    public void onVenteValidation() {
        JSONArray modeles = GetterUtil.getJsonArray(getJsonParams(), "tickets");
        List<JSONObject> tickets = new ArrayList<>();
        // The whole list of models is repeated once per unit sold: a quantity of 3 with two models
        // gives six tickets. A null, zero or negative quantity gives one pass.
        int nb = quantity == null ? 1 : Math.max(1, quantity.intValue());
        for (int n = 0; n < nb; n++) {
            for (int i = 0; i < modeles.length(); i++) {
                JSONObject ticket = modeles.optJSONObject(i);
                // Entries that are not JSON objects are skipped. The same JSONObject instances are
                // added again on each pass, not copied.
                if (ticket != null) {
                    tickets.add(ticket);
                }
            }
        }
        // The listener is called only when at least one ticket was built.
        if (listener != null && !tickets.isEmpty()) {
            listener.onTickets(tickets);
        }
        validate(null);
    }
}
