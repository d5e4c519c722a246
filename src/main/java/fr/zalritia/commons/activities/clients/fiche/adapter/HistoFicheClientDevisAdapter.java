/*
 * Lists the client's quotes, newest first, capped at LIMIT. Each row shows the quote reference and
 * total. A tap loads the quote by id and hands it to the refresh callback.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

/**
 * Client history tab: the client's quotes (a tap reopens the quote).
 */
public class HistoFicheClientDevisAdapter extends HistoClientDatedAdapter {

    public HistoFicheClientDevisAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener onListLoadedListener) {
        super(activity, client, onDataRefresh, onListLoadedListener);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.histo_client_devis);
    }

    @Override
    protected String getQuery() {
        // The client id is the query's one ? parameter; the quote reference serves as lib.
        return "SELECT id_devis AS id, date_saisie AS date, ref_devis AS lib, montant_ttc AS montant FROM devis WHERE id_client = ? ORDER BY date_saisie DESC LIMIT " + LIMIT;
    }

    @Override
    protected void onRowClicked(HashMap<String, Object> row) {
        // Loaded through the LMBDevis class directly rather than a ModelBridge model, and sent
        // with code 245 like orders.
        onDataRefresh.onDataRefresh(new LMBRefreshData(245, UIFront.getById(new LMBSimpleSelectById(LMBDevis.class, GetterUtil.getLong(row.get("id"))))));
    }
}
