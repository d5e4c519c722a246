/*
 * Base for the phone client list. PagingListAdapter loads the clients table 30 rows at a time,
 * ordered by nom_complet, with the filter given. Each row builds an LMBClient from its column map
 * and shows the display name and postcode with town. The subclass decides what choosing a client
 * does.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.HashMap;

/**
 * Phone directory list: the clients matching the filter, 30 per page, sorted by name; a tap
 * chooses the client for the sale.
 */
public abstract class PAnnuairePagingAdapter extends PagingListAdapter {

    protected final Activity activity;
    private final View emptyView;

    public PAnnuairePagingAdapter(Activity activity, AbsListView view, View emptyView, String filtre) {
        super(view, 30, getColumns(), "clients", "nom_complet ASC", filtre, null);
        this.activity = activity;
        this.emptyView = emptyView;
        // Asks for the first page at once, so the list fills as soon as the adapter is built.
        getNextPage();
    }

    @Override
    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return Log_Kpi.KpiMetrics.RECHERCHE_CLIENT_ANNUAIRE;
    }

    protected abstract void initSelectClientListener(LMBClient clientToSelected);

    @Override
    public View generateLine(HashMap<String, Object> item, int position, View view, ViewGroup parent) {
        final LMBClient client = new LMBClient();
        client.setDatas(item);
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.p_element_liste_client, parent, false);
        }
        ((TextView) view.findViewById(R.id.txt_nom_complet_client)).setText(client.getNameToDisplayRC(activity, false));
        ((TextView) view.findViewById(R.id.txt_adresse_client)).setText(client.getCp() + " " + client.getVille());
        // A new listener is set on every bind, so a recycled row selects the client it now shows.
        view.setOnClickListener(v -> initSelectClientListener(client));
        if (emptyView != null) {
            // The empty view follows the adapter's count each time a row is generated.
            emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
