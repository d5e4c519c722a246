/*
 * Narrows the history to the client held by ClientUtils.getStoredClient. Sales are filtered on
 * id_client, and the base layout and ticket popup are kept.
 */
package fr.zalritia.commons.activities.phone;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * Phone history of the client stored by the client card: its sales, newest first.
 */
public class PHistoriqueClient extends PHistorique {

    @Override
    protected List<? extends LMDocument> getDocuments() {
        Client client = ClientUtils.getStoredClient();
        // With no stored client, the filter falls back to id_client = -1 instead of failing on
        // null.
        LMBSimpleSelect select = new LMBSimpleSelect(ModelBridge.getInstance().getVente(), LIMIT, "id_client = " + (client != null ? client.getKeyValue() : -1));
        select.setOrderByClause("date_saisie DESC");
        return UIFront.getListOf(select);
    }
}
