/*
 * Client history panel for the tablet, built on the shared fragment and adding three behaviours.
 * It picks which history adapters appear as menu headers, depending on whether the client is
 * external and on the quote-management right. It shows the quote button only while the quote
 * history is selected. When a quote is started, it puts a new empty LMBDevis and the client into
 * DocHolder, then opens VenteActivity.
 */
package fr.zalritia.airkitchen.tablet.annuaire;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.commons.activities.clients.fiche.FicheClientHistoFragment;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoClientDatedAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientArticlesAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientCommandeAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientDevisAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientTicketsAdapter;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AKFicheClientHistoFragment extends FicheClientHistoFragment {

    public AKFicheClientHistoFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        super(activity, container, onDataRefresh, client, isExterne);
    }

    @Override
    protected void genererDevis() {
        // The intent carries no extras, so the new quote and its client are handed over through
        // the shared DocHolder, and both are set before startActivity.
        DocHolder.getInstance().setCurrentDocument(new LMBDevis());
        DocHolder.getInstance().setCurrentClient(client);
        activity.startActivity(new Intent(activity, VenteActivity.class));
    }

    @Override
    protected List<HistoClientDatedAdapter> getMenuHeaderComponents() {
        // The order is articles, tickets, orders, then quotes. Articles and quotes are added only
        // for a non-external client, and quotes also need manageDevis(). For example, an external
        // client gets exactly two entries: tickets and orders.
        List<HistoClientDatedAdapter> components = new ArrayList<>();
        if(!isExterne) {
            components.add(new HistoFicheClientArticlesAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        }
        components.add(new HistoFicheClientTicketsAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        components.add(new HistoFicheClientCommandeAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));

        if (!isExterne && ActionAccess.getInstance().manageDevis()) {
            components.add(new HistoFicheClientDevisAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        }
        return components;
    }

    @Override
    protected void onSelectedItem(HistoClientDatedAdapter selectedItem) {
        // The button is tied to this condition on every selection. It applies only when the
        // selected adapter is the quote history and the current seller has
        // canAdminEnregistrerDevisClient(); selecting articles, tickets or orders turns the
        // condition false.
        ViewUtils.setViewsVisibleOnCondition(selectedItem instanceof HistoFicheClientDevisAdapter && VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient(), btnGenererDevis);
    }
}
