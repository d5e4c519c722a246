/*
 * Lists the client's orders, newest first, capped at LIMIT. Each row shows the order reference and
 * total. A tap loads the order by id and hands it to the refresh callback.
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
 * Client history tab: the client's orders (a tap reopens the order).
 */
public class HistoFicheClientCommandeAdapter extends HistoClientDatedAdapter {

    public HistoFicheClientCommandeAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener onListLoadedListener) {
        super(activity, client, onDataRefresh, onListLoadedListener);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.histo_client_commandes);
    }

    @Override
    protected String getQuery() {
        // The client id is the query's one ? parameter; the order reference serves as lib.
        return "SELECT id_commande AS id, date_saisie AS date, ref_commande AS lib, montant_ttc AS montant FROM commandes WHERE id_client = ? ORDER BY date_saisie DESC LIMIT " + LIMIT;
    }

    @Override
    protected void onRowClicked(HashMap<String, Object> row) {
        // Sends code 245, the same code the quotes tab sends, with the order loaded through
        // ModelBridge's order model.
        onDataRefresh.onDataRefresh(new LMBRefreshData(245, UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getCommande(), GetterUtil.getLong(row.get("id"))))));
    }
}
