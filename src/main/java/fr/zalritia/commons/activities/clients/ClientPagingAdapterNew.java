/*
 * Shows local client search results in a paged list of thirty rows per page, with each row
 * supplied by PagingListAdapter as a column map. Both constructors request the first page at once;
 * the second also passes columns, the name "clients" and a filter. Each row turns its map into an
 * LMBClient and shows the name and address. The selected client gets a marker and a coloured name.
 * On LMB profiles the last row carries a button that opens the external directory search, handled
 * by ClientExternePagingAdapterNew. A tap moves the selection and sends the client key to the
 * listener.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;

/**
 * Adapteur de résultats de recherche de clients
 *
 */
public class ClientPagingAdapterNew extends PagingListAdapter {

    private final Activity activity;
    private long selectedClient;
    private final ClientPagingAdapterListeners listener;

    public ClientPagingAdapterNew(Activity activity, AbsListView listview, String orderBy, int selectedClient, ClientPagingAdapterListeners listener) {
        super(listview, orderBy, 30);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.listener = listener;

        getNextPage();
    }

    public ClientPagingAdapterNew(Activity activity, AbsListView listview, String orderBy, String filter, int selectedClient, ClientPagingAdapterListeners listener) {
        // Besides page size and sort order, this form gives the base adapter getColumns(), the
        // name "clients", the filter and null.
        super(listview, 30, getColumns(), "clients", orderBy, filter, null);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.listener = listener;

        getNextPage();
    }

    @Override
    public View generateLine(HashMap<String, Object> item, int position, View view, ViewGroup parent) {

        // A fresh LMBClient is built from the row map on every bind; the click listener below
        // captures this instance.
        final LMBClient client = new LMBClient();
        client.setDatas(item);
        ClientHolder holder;

        if(view == null || view.getTag() == null){
            view = activity.getLayoutInflater().inflate(R.layout.element_liste_client_with_research_externe, parent, false);
            holder = new ClientHolder();
            holder.selected = view.findViewById(R.id.oval_selected);
            holder.txtNomComplet = view.findViewById(R.id.txt_nom_complet_client);
            holder.txtAdresse = view.findViewById(R.id.txt_adresse_client);
            holder.researchExtend = view.findViewById(R.id.annuaire_extend_research);
            view.setTag(holder);
        } else {
            holder = (ClientHolder) view.getTag();
        }

        // Only the last loaded row shows the extend button, and only on an LMB profile: with 30
        // rows loaded, just position 29. The else branch matters because views are recycled and
        // may still show the button from an earlier bind.
        if(position == getCount() - 1 && ProfileHolder.getActive().isLMBProfile()){
            holder.researchExtend.setVisibility(View.VISIBLE);
            holder.researchExtend.setOnClickListener(v -> listener.onAfficheClientExterne());
        } else
            holder.researchExtend.setVisibility(View.GONE);

        holder.txtNomComplet.setText(client.getNameToDisplayRC(activity, false));

        if(client.getCp().isEmpty() && client.getVille().isEmpty()){
            holder.txtAdresse.setVisibility(View.GONE);
        } else {
            holder.txtAdresse.setVisibility(View.VISIBLE);
            holder.txtAdresse.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, client.getCp(), client.getVille()));
        }


        // Marker and name colour come from the same key comparison: the selected name uses
        // RCCommons.getColor(), every other name R.color.noir.
        holder.selected.setVisibility(selectedClient == client.getKeyValue() ? View.VISIBLE : View.GONE);
        holder.txtNomComplet.setTextColor(ContextCompat.getColor(activity,selectedClient == client.getKeyValue() ? RCCommons.getColor() : R.color.noir));

        // PerformedClickListener receives the log element and the client's full name; performClick
        // holds the actual action.
        view.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CLIENT, client.getNom_complet()) {
            @Override
            public void performClick(View view) {
                selectedClient = client.getKeyValue();
                KeyboardUtils.hideKeyboard(activity);
                listener.onClickVoirClient(client.getKeyValue());

                // Redraws all rows so the marker and colour follow the new selection.
                notifyDataSetChanged();
            }
        });

        Appium.setId(view, Appium.AppiumId.CLIENTS_CLIENT_ITEM, position);
        return view;
    }

    @Override
    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return Log_Kpi.KpiMetrics.RECHERCHE_CLIENT_ANNUAIRE;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private static class ClientHolder{
        public View selected;
        TextView txtNomComplet;
        TextView txtAdresse;
        View researchExtend;
    }
}
