/*
 * Lets an object supply the event to broadcast for a given kind of change.
 */
package fr.zalritia.core.clientServeur;

import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.model.LMBEvent;

/** Objet dont les changements sont annoncés aux autres tablettes. */
public interface CSEventMaker {
    ClientServerExchange.Event getCSE(LMBEvent.Type eventType);
}
