/*
 * Turns order messages into local orders. update fills a new order and its lines from the JSON and
 * saves it directly, so it returns no result to write. delete returns a result that removes the
 * order by its key.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.document.LMBCommande;

/** Commandes venues du back-office : la commande et ses lignes sont écrites telles que reçues. */
public class LMBCommandeFactory implements LMBFactory<LMBCommande> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        updateCommande(jsonObject, new LMBCommande());
        return null;
    }

    /**
     * Subclasses can pass their own LMBCommande instance. Lines are parsed after setDatas, so
     * parseDocLines sees the order's fields when it links each line.
     */
    protected void updateCommande(JSONObject jsonObject, LMBCommande commande) {
        commande.setDatas(FactoryUtils.jsonToMap(jsonObject));
        commande.setContentList(FactoryUtils.DocumentUtils.parseDocLines(commande, jsonObject));
        commande.doSaveOrUpdate(false);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBCommande commande = new LMBCommande();
        // An order message without its key field gives key -1.
        commande.setKeyValue(jsonObject.optLong(commande.getKeyName(), -1L));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, commande);
    }
}
