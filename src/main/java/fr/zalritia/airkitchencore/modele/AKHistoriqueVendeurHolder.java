/*
 * Vendor history holder for this app, created once on first request and stored in the inherited
 * SINGLETON. It recognises the "COMMANDE" event reference and leaves every other reference to the
 * parent.
 */
package fr.zalritia.airkitchencore.modele;

import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoEventType;

public class AKHistoriqueVendeurHolder extends LMBHistoAbstract.LMBHistoriqueVendeurHolder {

    public static LMBHistoAbstract.HistoriqueVendeurHolder getInstance() {
        // Creates the holder only on the first call and returns that same instance afterwards.
        if (SINGLETON == null) {
            SINGLETON = new AKHistoriqueVendeurHolder();
        }
        return SINGLETON;
    }

    @Override
    public LMBHistoEventType.EventsType getEventTypeByRef(String ref) {
        // A "COMMANDE" reference gets a new EventTypeCommande, and any other reference falls
        // through to the parent's lookup.
        if (ref.equals(AKHistoCommande.EventTypeCommande.REF)) return new AKHistoCommande.EventTypeCommande();

        return super.getEventTypeByRef(ref);
    }
}
