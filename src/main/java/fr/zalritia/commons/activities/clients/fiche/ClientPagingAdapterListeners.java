/*
 * Local rows report only an id, which the receiver must load; back-office rows hand over the
 * LMBClient object itself.
 */
package fr.zalritia.commons.activities.clients.fiche;

import fr.zalritia.core.model.clients.LMBClient;

/**
 * What the client lists report: a client of this till or of the back office chosen, the search
 * extended to the back office, or nothing found there.
 */
public interface ClientPagingAdapterListeners {

    void onClickVoirClient(long idClient);

    void onClickVoirClientExterne(LMBClient client);

    void onAfficheClientExterne();

    void onAfficheNoClient();
}
