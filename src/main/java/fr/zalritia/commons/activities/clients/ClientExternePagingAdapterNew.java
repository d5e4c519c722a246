/*
 * Shows clients found by the external directory search in a list that loads pages on demand,
 * fifteen clients at a time. The constructor sets the page size, caps the page count and asks for
 * the first page. Each page request stores the zero-based index and sends a one-based page number
 * to ClientUtils.rechercheExterne, which reports back through onResult. onResult tells the
 * listener when the very first page is empty, then hands the clients to the base adapter. Each row
 * shows the name, postcode and city, plus a marker on the selected client; tapping a row moves the
 * selection, flags the client as external and notifies the listener.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.ui.adapter.UnlimitedAsyncBaseAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.List;

/**
 * Adapteur de résultats de recherche de clients
 *
 */
public class ClientExternePagingAdapterNew extends UnlimitedAsyncBaseAdapter<LMBClient> implements ClientUtils.ClientExterneListener{

    private final Activity activity;
    private long selectedClient;
    private SearchEngineParam searchEngineParam;
    private final ClientPagingAdapterListeners listener;
    private Log_Kpi logKpi;
    private int requestedPage;

    public ClientExternePagingAdapterNew(Activity activity, AbsListView listview, int selectedClient, SearchEngineParam searchEngineParam, ClientPagingAdapterListeners listener) {
        super(listview, 15);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.searchEngineParam = searchEngineParam;
        this.listener = listener;
        // Keeps the search page size equal to the 15 given to the base adapter, so one server page
        // fills one adapter page.
        searchEngineParam.setMaxParPage(15);
        forcePageMax(1000); // Existe-t'il une limite ?
        // The first page is requested as soon as the adapter exists; its clients arrive later
        // through onResult.
        getNextPage();
    }

    @Override
    public View generateLine(LMBClient item, int position, View view, ViewGroup parent) {

        ClientHolder holder;

        // A recycled view without a tag has no holder to reuse, so it is inflated again rather
        // than cast.
        if(view == null || view.getTag() == null){
            view = activity.getLayoutInflater().inflate(R.layout.element_liste_client, parent, false);

            holder = new ClientHolder();
            holder.selected = view.findViewById(R.id.oval_selected);
            holder.txtNomComplet = view.findViewById(R.id.txt_nom_complet_client);
            holder.txtAdresse = view.findViewById(R.id.txt_adresse_client);
            view.setTag(holder);
        } else {
            holder = (ClientHolder) view.getTag();
        }


        holder.txtNomComplet.setText(item.getNameToDisplayRC(activity, false));

        // The address line is hidden only when postcode and city are both empty; otherwise both
        // are joined through the spaced text resource.
        if(item.getCp().isEmpty() && item.getVille().isEmpty()){
            holder.txtAdresse.setVisibility(View.GONE);
        } else {
            holder.txtAdresse.setVisibility(View.VISIBLE);
            holder.txtAdresse.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, item.getCp(), item.getVille()));
        }


        if(selectedClient == item.getKeyValue()){
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }


        // The tap stores the new selection first, so notifyDataSetChanged redraws every row and
        // the marker moves to the tapped client.
        view.setOnClickListener(view1 -> {
            selectedClient = item.getKeyValue();
            KeyboardUtils.hideKeyboard(activity);
            // The client is flagged as external before the listener receives it.
            item.setExterne(true);
            listener.onClickVoirClientExterne(item);

            notifyDataSetChanged();
        });

        Appium.setId(view, Appium.AppiumId.CLIENTS_CLIENT_ITEM, position);
        return view;
    }

    @Override
    protected void getNextPage(int page) {
        requestedPage = page;
        // The adapter counts pages from 0 while the search counts from 1: page 0 asks for page 1,
        // page 2 asks for page 3.
        searchEngineParam.setPage(page+1);
        ClientUtils.rechercheExterne(searchEngineParam, true, this);
    }

    @Override
    public void onResult(List<LMBClient> clients) {
        // Only an empty first page means no client at all; an empty later page just ends the list.
        // Posting to the main looper runs the listener on the UI thread, whatever thread delivers
        // the result.
        if(clients.isEmpty() && requestedPage == 0){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAfficheNoClient();
                }
            });
        }
        // The base adapter receives every list, even an empty one.
        super.onResult(clients);
    }

    @Override
    protected void startLogKpi() {
        logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.RECHERCHE_CLIENT_ANNUAIRE_EXTERNE);
    }

    private static class ClientHolder{
        public View selected;
        TextView txtNomComplet;
        TextView txtAdresse;
    }

}
