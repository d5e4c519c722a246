/*
 * Local search builds a SearchEngine from the search box text and lets the subclass adjust it
 * through alterSearchEngine. Its WHERE clause goes to a paging adapter. The advanced search builds
 * its own clause from field filters and goes through the same showList. Back-office search builds
 * a SearchEngineParam instead, passes it through majParam and uses the external paging adapter.
 * Both adapters report back through the listener methods implemented here, which open a chosen
 * client or switch between back-office results and the empty message.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.query.SearchEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Client search of the directory: the clients of this till matching the text and the filters,
 * then, on request, the clients of the back office.
 */
public abstract class LMBClientRechercheFragment extends ClientRechercheFragmentTemplate<LMBClient> implements ClientPagingAdapterListeners {

    public LMBClientRechercheFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    protected void executeClientSearch() {
        SearchEngine searchEngine = ClientSearchUtils.getClientSearchFilter(edtRecherche.getText().toString(), ClientSearchUtils.DisponibilityParam.ALL);
        alterSearchEngine(searchEngine);
        // The subclass's changes are in the clause only because alterSearchEngine runs before it
        // is generated.
        showList(searchEngine.generateWhereClause());
    }

    private void showList(String where) {
        noInternet.setVisibility(View.GONE);
        // Each search replaces the list's adapter with a new one built on the given clause, and
        // the empty-search display is updated after it.
        lstViewClients.setAdapter(new ClientPagingAdapterNew(getActivity(), lstViewClients, getOrderClause(), where, getIdClient(), this));
        displayEmptySearch();
    }

    @Override
    protected void executeClientExterneSearch() {
        SearchEngineParam params = ClientSearchUtils.getClientSearchEngineParam(edtRecherche.getText().toString(), ClientSearchUtils.DisponibilityParam.ALL);
        majParam(params);
        // The list is shown up front; onAfficheNoClient swaps it back to the empty message if the
        // back office finds nothing.
        lstViewClients.setVisibility(View.VISIBLE);
        txtEmptySearch.setVisibility(View.GONE);
        lstViewClients.setAdapter(new ClientExternePagingAdapterNew(getActivity(), lstViewClients, getIdClient(), params, this));
    }

    /**
     * Advanced search: every field given must match (column like %value%).
     */
    @Override
    public void refreshWith(HashMap<String, ?> paramsClient) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, ?> entry : paramsClient.entrySet()) {
            // Fields are joined with AND, e.g. {nom: "dur", cp: "75"} gives nom LIKE '%dur%' AND
            // cp LIKE '%75%', in HashMap order. An empty map gives an empty clause.
            if (where.length() > 0) where.append(" AND ");
            where.append(entry.getKey()).append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + entry.getValue() + "%"));
        }
        showList(where.toString());
    }

    @Override
    public void onClickVoirClient(long idClient) {
        // A local row reports only its id, so the client is loaded here and kept in clientSelected
        // before it is shown.
        LMBClient client = (LMBClient) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getClient(), idClient));
        clientSelected = client;
        onClientSelectForShow(client);
    }

    @Override
    public void onClickVoirClientExterne(LMBClient client) {
        onClientExterneSelectForShow(client);
    }

    @Override
    public void onAfficheClientExterne() {
        // Reruns the back-office search with the text currently in the box.
        executeClientExterneSearch();
    }

    @Override
    public void onAfficheNoClient() {
        lstViewClients.setVisibility(View.GONE);
        txtEmptySearch.setVisibility(View.VISIBLE);
    }
}
