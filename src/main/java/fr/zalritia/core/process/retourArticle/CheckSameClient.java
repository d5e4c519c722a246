package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

class CheckSameClient {

    interface ICheckSameClient {
        void onNewClient();

        public void onDifferentClient();

        void onNothingToDo();
    }

    /**
     * Exactly one listener callback fires per call. No client on both sides, or none on the return
     * document, gives onNothingToDo; no source client but a return client gives onNewClient.
     */
    static void start(LMDocument documentSource, LMDocument documentRetour, ICheckSameClient listener) {
        long idClientSource = documentSource.getIdClient();
        String refClientSource = GetterUtil.getString(documentSource.getContactRefInterne(), "");
        String fideliteClientSource = GetterUtil.getString(documentSource.getDataAsString("numero_fidelite"), "");
        // A side counts as empty only when the id is not positive and both the ref and the loyalty
        // number are blank. Any one of the three makes it a real client.
        boolean clientSourceEmpty = idClientSource <= 0 && StringUtils.isBlank(refClientSource) && StringUtils.isBlank(fideliteClientSource);

        long idClientRetour = documentRetour.getIdClient();
        String refClientRetour = GetterUtil.getString(documentRetour.getContactRefInterne(), "");
        String fideliteClientRetour = GetterUtil.getString(documentRetour.getDataAsString("numero_fidelite"), "");
        boolean clientRetourEmpty = idClientRetour <= 0 && StringUtils.isBlank(refClientRetour) && StringUtils.isBlank(fideliteClientRetour);

        if (clientSourceEmpty) {
            if (clientRetourEmpty) {
                // rien à faire
                listener.onNothingToDo();
            } else {
                // nouveau client
                listener.onNewClient();
            }
        } else {
            if (clientRetourEmpty) {
                // rien à faire
                listener.onNothingToDo();
            } else {
                // client identique si:
                //      - le client du document actuel et le client du doc source ont un idClient identique
                //      OU
                //      - le client du document actuel et le client du doc source ont une REF identique
                //      OU
                //      - le client du document actuel et le client du doc source ont une carte fidélité identique

                boolean sameIdClient = idClientSource > 0 && idClientRetour > 0 && idClientSource == idClientRetour;
                boolean sameRefClient = StringUtils.isNotBlank(refClientSource) && StringUtils.isNotBlank(refClientRetour) && refClientSource.equals(refClientRetour);
                boolean sameNumeroFidelityClient = StringUtils.isNotBlank(fideliteClientSource) && StringUtils.isNotBlank(fideliteClientRetour) && fideliteClientSource.equals(fideliteClientRetour);

                // onDifferentClient fires only when none of the three identifiers matches.
                boolean differentClient = !sameIdClient && !sameRefClient && !sameNumeroFidelityClient;

                if (differentClient) {
                    // sinon différent
                    listener.onDifferentClient();
                } else {
                    // rien à faire
                    listener.onNothingToDo();
                }

            }
        }
    }


}
