/*
 * load runs the subclass query on a background pool, with the client's key as its only argument.
 * Back on the UI thread it swaps in the result, notifies the list and reports the count. Until
 * then the adapter is empty and getCount is 0. Each row is a map of column names: getView reads
 * date, lib and montant, and a click hands the whole row to the subclass.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A tab of the client history (articles, tickets, orders, quotes): rows dated newest first, read
 * from SQL; the number of rows is reported once loaded.
 */
public abstract class HistoClientDatedAdapter extends BaseAdapter {

    public interface OnListLoadedListener {
        void onListLoaded(HistoClientDatedAdapter adapter, int count);
    }

    /**
     * Caps every tab's query, so a count of 200 may stand for more rows.
     */
    protected static final int LIMIT = 200;

    protected final Activity activity;
    protected final Client client;
    protected final OnDataRefresh onDataRefresh;
    private final OnListLoadedListener onListLoadedListener;
    /**
     * Replaced as a whole by load, on the UI thread only, never changed in place.
     */
    protected List<HashMap<String, Object>> rows = new ArrayList<>();

    public HistoClientDatedAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener onListLoadedListener) {
        this.activity = activity;
        this.client = client;
        this.onDataRefresh = onDataRefresh;
        this.onListLoadedListener = onListLoadedListener;
    }

    public abstract String getTitle();

    /**
     * Rows with the columns "date", "lib", "montant" (and "id" of the document); its one ? is the
     * client's id.
     */
    protected abstract String getQuery();

    protected abstract void onRowClicked(HashMap<String, Object> row);

    public void load() {
        ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR.execute(() -> {
            // The key is bound as text, as the only query argument.
            final List<HashMap<String, Object>> result = QueryExecutor.rawSelect(getQuery(), String.valueOf(client.getKeyValue()));
            // The rows change on the UI thread, the same thread that notifies the list and reads
            // it.
            activity.runOnUiThread(() -> {
                rows = result;
                notifyDataSetChanged();
                // The listener is optional; a null one just skips the report.
                if (onListLoadedListener != null) onListLoadedListener.onListLoaded(this, rows.size());
            });
        });
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so their position is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view gets all three texts and its click action set again, so it shows nothing
        // of its previous row.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.histo_client_line, parent, false);
        final HashMap<String, Object> row = rows.get(position);
        ((TextView) view.findViewById(R.id.histo_client_date)).setText(GetterUtil.getString(row.get("date")));
        ((TextView) view.findViewById(R.id.histo_client_lib)).setText(GetterUtil.getString(row.get("lib")));
        ((TextView) view.findViewById(R.id.histo_client_montant)).setText(fr.zalritia.core.display.LMBPriceDisplay.getDisplayablePriceWithDevise(GetterUtil.getBigDecimal(row.get("montant"))));
        view.setOnClickListener(v -> onRowClicked(row));
        return view;
    }
}
