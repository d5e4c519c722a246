/*
 * Handles incoming order update messages by rebuilding the order from the JSON and, when it is the
 * order currently open, refreshing the shared current-document slot. Unlike the sibling factories
 * it always returns null instead of a result object, so its only effect is on that open document.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBCommandeFactory;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;

import org.json.JSONObject;

public class AKCommandeFactory extends LMBCommandeFactory {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        AKCommande commande = new AKCommande();
        updateCommande(jsonObject, commande);

        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc instanceof LMBCommande && currentDoc.getKeyValue() == commande.getKeyValue()) {
            DocHolder.getInstance().clearCurrentDoc();
            // A validated order is not put back, so after validation the slot stays empty and the
            // refresh shows no open order.
            if (!commande.isValidated()) DocHolder.getInstance().setCurrentDocument(commande);
            SystemRefreshManager.getInstance().notifyDocEncours();
        }
        return null;
    }

}
