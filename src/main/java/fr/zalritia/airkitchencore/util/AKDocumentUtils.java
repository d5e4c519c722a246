/*
 * Turns an accepted quote into a sale: marks the quote accepted, queues its update, creates the
 * sale from it and records the quote-to-sale link.
 */
package fr.zalritia.airkitchencore.util;

import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.document.DocLiaisons;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.profile.ProfileHolder;

public class AKDocumentUtils {

    public static AKVente acceptDevisAndDoVente(LMBDevis lmbDevis){
        lmbDevis.setAccepted();
        MetaFront.queueUpdateOperation(lmbDevis, false);
        // The LMB profile also gets a queued UPDATE event for the quote.
        if (ProfileHolder.isActiveProfileLMB()) {
            MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.UPDATE, lmbDevis));
        }
        AKVente vente = AKVente.createVenteFrom(lmbDevis);
        DocLiaisons.DevisVente.createDevVenteLiaisonBetween(lmbDevis, vente);
        return vente;
    }
}
