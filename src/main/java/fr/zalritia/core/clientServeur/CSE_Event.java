/*
 * Groups client-server events for shared objects. Vendeur sends a seller's whole data map as a
 * JSON body; the receiving tablet rebuilds the seller from it and saves it.
 */
package fr.zalritia.core.clientServeur;

import org.json.JSONObject;

import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.JsonUtils;

/** Événements des objets communs (annoncés après leur enregistrement). */
public class CSE_Event {

    /** Vendeur modifié : la tablette qui le reçoit l'enregistre tel quel. */
    public static class Vendeur extends ClientServerExchange.Event {
        private LMBVendeur vendeur;

        /**
         * Needed by ClientServerExchange.receive, which creates the event by reflection before
         * handing it the body.
         */
        public Vendeur() {
        }

        public Vendeur(LMBVendeur vendeur) {
            this.vendeur = vendeur;
        }

        @Override
        protected String generateBody() {
            return new JSONObject(vendeur.getAllDatas()).toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            // A fresh seller is built for each reply, so only what the body carries is kept.
            vendeur = new LMBVendeur();
            vendeur.setDatas(JsonUtils.jsonToMap(fr.zalritia.tpe.utils.Utils.JSONUtils.getJSONObject(reply)));
            vendeur.save(false);
        }
    }
}
