/*
 * initView inflates the tab strip and list, asks the subclass for the tab adapters, starts each
 * loading and selects the first. Each adapter loads in the background and then calls
 * onListLoadedListener, which rebuilds the strip so the row counts are current. Choosing a tab
 * swaps the list's adapter and rebuilds the strip so the chosen tab is marked. refresh reloads
 * every tab's rows in place.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoClientDatedAdapter;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.model.clients.Client;

import java.util.List;

/**
 * History page of the client card: one tab per kind of document the app lists (articles, tickets,
 * orders, quotes), each with its number of rows; the app adds its actions (generate a quote).
 */
public abstract class FicheClientHistoFragment extends LMBRefreshFragments {

    protected final Client client;
    protected final boolean isExterne;
    protected View btnGenererDevis;
    private ListView listView;
    private LinearLayout tabs;

    /**
     * Subclasses must pass this to the adapters they create, or the tab counts stay at their first
     * value. It ignores which adapter reported and rebuilds every tab.
     */
    protected final HistoClientDatedAdapter.OnListLoadedListener onListLoadedListener = (adapter, count) -> refreshTabs();

    private List<HistoClientDatedAdapter> components;

    public FicheClientHistoFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        super(activity, container, onDataRefresh);
        this.client = client;
        this.isExterne = isExterne;
    }

    protected abstract void genererDevis();

    protected abstract List<HistoClientDatedAdapter> getMenuHeaderComponents();

    protected abstract void onSelectedItem(HistoClientDatedAdapter selectedItem);

    @Override
    public Integer getIdFragment() {
        // This fragment has no id.
        return null;
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fiche_client_histo, container, false);
        tabs = view.findViewById(R.id.fiche_client_histo_tabs);
        listView = view.findViewById(R.id.fiche_client_histo_liste);
        btnGenererDevis = view.findViewById(R.id.fiche_client_histo_generer_devis);
        btnGenererDevis.setOnClickListener(v -> genererDevis());
        components = getMenuHeaderComponents();
        for (HistoClientDatedAdapter component : components) {
            component.load();
        }
        refreshTabs();
        // With no tabs, the list is left without an adapter.
        if (!components.isEmpty()) select(components.get(0));
        return view;
    }

    private void refreshTabs() {
        // A load can report before initView has inflated the strip.
        if (tabs == null) return;
        tabs.removeAllViews();
        for (final HistoClientDatedAdapter component : components) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.fiche_client_histo_tab, tabs, false);
            // A tab titled T with 12 rows reads "T (12)"; it shows 0 until that tab's load has
            // reported.
            tab.setText(component.getTitle() + " (" + component.getCount() + ")");
            // The marked tab is the one whose adapter is the list's current adapter, compared by
            // identity.
            tab.setSelected(listView.getAdapter() == component);
            tab.setOnClickListener(v -> select(component));
            tabs.addView(tab);
        }
    }

    private void select(HistoClientDatedAdapter component) {
        listView.setAdapter(component);
        // The strip is rebuilt after the adapter is set, so the new tab is marked. The subclass
        // hears of the choice last.
        refreshTabs();
        onSelectedItem(component);
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        // components is null until initView has run, so a refresh before that reloads nothing.
        if (components != null) {
            for (HistoClientDatedAdapter component : components) component.load();
        }
    }
}
