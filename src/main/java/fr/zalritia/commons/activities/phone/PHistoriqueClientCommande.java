/*
 * Lists the stored client's orders instead of sales. Instead of a popup, the tapped order becomes
 * the current document and the screen returns RESULT_OK, so the caller can resume it.
 */
package fr.zalritia.commons.activities.phone;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * The orders of the client stored by the client card, newest first; a tap resumes the order.
 */
public class PHistoriqueClientCommande extends PHistorique {

    @Override
    protected List<? extends LMDocument> getDocuments() {
        Client client = ClientUtils.getStoredClient();
        // Same fallback as the client sales history: no stored client gives id_client = -1.
        LMBSimpleSelect select = new LMBSimpleSelect(ModelBridge.getInstance().getCommande(), LIMIT, "id_client = " + (client != null ? client.getKeyValue() : -1));
        select.setOrderByClause("date_saisie DESC");
        return UIFront.getListOf(select);
    }

    @Override
    protected void onDocumentClicked(LMDocument document) {
        // The current document is set before finishing, so the caller's onActivityResult can read
        // it from DocHolder.
        DocHolder.getInstance().setCurrentDoc(document);
        setResult(RESULT_OK);
        finish();
    }
}
