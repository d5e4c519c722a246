/*
 * Shows a paged list of client credit notes (avoirs) that have a negative amount and are still
 * available, with a total of all available avoirs below it. getContentLayout inflates the layout
 * and keeps the list and total views, then refreshCreanceList builds the SQL from avoirsCols and
 * amtAlias. It hands that query to a CreanceListAdapter that fetches 30 rows per page, and sums
 * montant for the total. Each row's button either opens the client's sheet through openFicheClient
 * when the row has a client name, or copies the avoir code to the clipboard through utiliserAvoir.
 */
package fr.zalritia.commons.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe de gestion de l'affichage de la liste des avoirs client (liste des créances) : couche de contrôle.
 */
public class CreanceClientActivity {

    /**
     * Host activity used for resources, inflation, system services and popups; the inner adapter
     * and listener classes reach it through the outer instance.
     */
    protected final FragmentActivity activity;
    private ListView creanceList;

    public CreanceClientActivity(FragmentActivity activity){
        this.activity = activity;
    }

    public String getPageTitle() {
        return activity.getResources().getString(R.string.titre_creance_client);
    }

    /**
     * Must run before any refresh, because refreshCreanceList dereferences the creanceList and
     * total views assigned here.
     */
    public View getContentLayout(FragmentManager fragmentManager, LayoutInflater inflater, ViewGroup toolbarContainer) {
        View root = inflater.inflate(R.layout.activity_creance_client, toolbarContainer, false);
        this.creanceList = (ListView) root.findViewById(R.id.creance_client_list);
        this.total = (TextView) root.findViewById(R.id.solde_total);
        refreshCreanceList();
        return root;
    }

    private void refreshCreanceList() {
        // The amount column carries the alias amtAlias, so both ORDER BY and generateLine read it
        // under the key "amt".
        String cols = StringUtils.join(avoirsCols, ", ");
        // Keeps only avoirs with a negative montant_ttc that LMBClientAvoir's availability
        // condition accepts.
        final String where = " WHERE montant_ttc < 0 AND "+LMBClientAvoir.getConditionDisponible()+ " AND (clients_avoirs.id_client IS NOT NULL OR clients_avoirs.id_client > 0)";

        // The LEFT JOIN on ventes can yield several rows per avoir; GROUP BY id_client_avoir folds
        // them back to one row each. Ascending order on amt lists the most negative first, so -50
        // comes before -10.
        String rq = "SELECT "+ cols +" FROM clients_avoirs LEFT JOIN ventes ON clients_avoirs.id_client = ventes.id_client"+ where +" GROUP BY clients_avoirs.id_client_avoir ORDER BY "+amtAlias+" ASC";

        creanceList.setVisibility(View.VISIBLE);
        // The adapter's constructor fetches the first page at once, so the list has rows as soon
        // as it is attached.
        CreanceListAdapter adapter = new CreanceListAdapter(creanceList, rq, 30);

        creanceList.setAdapter(adapter);

        // The total covers every available avoir and does not apply the montant_ttc < 0 filter
        // used by the list, so it can differ from the sum of the listed rows.
        double valeurTotal = QueryExecutor.getSum("montant", " FROM clients_avoirs WHERE " + LMBClientAvoir.getConditionDisponible());
        // A negative total is shown in red; zero or positive uses the application colour from
        // RCCommons.getColor.
        total.setTextColor(
                ActivityCompat.getColor(activity,valeurTotal < 0 ? R.color.red : RCCommons.getColor())
        );
        total.setText(
                activity.getResources().getString(R.string.encaissement_partage_total, LMBPriceDisplay.getDisplayablePriceWithTextDevise(new BigDecimal(valeurTotal)))
        );
    }

    /**
     * Assigned in getContentLayout and written on every refresh.
     */
    private TextView total;

    /**
     * Binds each fetched row map to a recycled line view; paging itself is handled by
     * PagingListAdapter with the query and page size given here.
     */
    private class CreanceListAdapter extends PagingListAdapter {

        private CreanceListAdapter(final AbsListView listView, String rq, int numberPerFetch) {
            super(listView, rq, numberPerFetch);
            getNextPage();
        }

        @Override
        public View generateLine(HashMap<String, Object> row, int pos, View view, ViewGroup list) {
            // Set to true only when the row's nom_client is not blank; it decides the placeholder
            // name, the button label and the click action below.
            boolean nom_client = false;
            final CreanceLineHolder holder;
            // On a new view the holder is built and stored as the tag; recycled views reuse it.
            // showLabel keeps the layout's original button text, so a line reused after showing
            // "utiliser" can get it back.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.creance_client_avoir_line, list, false);
                holder = new CreanceLineHolder();
                holder.refTicket = (TextView) view.findViewById(R.id.creance_client_line_tic);
                holder.codeBarre = (TextView) view.findViewById(R.id.creance_client_line_code_barre);
                holder.date = (TextView) view.findViewById(R.id.creance_client_line_date);
                holder.nomClient = (TextView) view.findViewById(R.id.creance_client_line_nom);
                holder.solde = (TextView) view.findViewById(R.id.creance_client_line_solde);
                holder.show = (TextView) view.findViewById(R.id.creance_client_line_show);
                holder.showLabel = holder.show.getText();
                view.setTag(holder);
            } else {
                holder = (CreanceLineHolder) view.getTag();
            }
            String tmp;

            try{
                tmp = GetterUtil.getString(row.get("nom_client"));
                holder.codeBarre.setText(GetterUtil.getString(row.get("code_avoir")));
                holder.date.setText(LMBDateDisplay.getDisplayableDateFormatted((String)row.get("date_creation")));
                holder.nomClient.setText(tmp);
                nom_client = StringUtils.isNotBlank(tmp);
            }catch (NullPointerException npe){
                npe.getMessage();
            }
            // A missing or blank client name shows the placeholder string instead of leaving the
            // recycled line's previous name.
            if(!nom_client){
                holder.nomClient.setText(activity.getResources().getString((R.string.client_nom_nd)));
            }

            // Reads the aliased amount column from avoirsCols.
            BigDecimal montant = GetterUtil.getBigDecimal(row.get("amt"));
            holder.solde.setText(
                    LMBPriceDisplay.getDisplayablePriceWithTextDevise(montant)
            );

            // Zero and positive amounts take the application colour and negative ones red, so
            // -12.50 shows in red.
            if(montant.compareTo(BigDecimal.ZERO)==0){
                holder.solde.setTextColor(
                        ActivityCompat.getColor(activity,RCCommons.getColor())
                );
            }else{
                holder.solde.setTextColor(
                        ActivityCompat.getColor(activity, montant.compareTo(BigDecimal.ZERO)<0 ? R.color.red : RCCommons.getColor())
                );
            }

            // The listener is replaced on every bind because the view may be recycled from a row
            // of the other kind; LMBClient is built from the whole row map.
            if(nom_client){
                LMBClient client = new LMBClient(row);
                holder.show.setText(holder.showLabel);
                holder.show.setOnClickListener(new OpenFicheClientListener(client));
            }else {
                holder.show.setText(activity.getResources().getString(R.string.utiliser));
                // The lambda captures this row, so the code copied is the one bound to the line
                // when it was clicked.
                holder.show.setOnClickListener(v -> utiliserAvoir(GetterUtil.getString(row.get("code_avoir"))));
            }
            return view;
        }

        private String getRefTicket(String typeDoc, String id){
            LMDocument document = DocumentUtils.docTypeToBlankDocument(typeDoc);
            document.setKeyValue(GetterUtil.getLong(id));
            return QueryExecutor.rawSelectValue(select(document));
        }

        private String select(LMDocument document){
            return "SELECT "+ document.getRefColName() +" FROM "+ document.getSQLTable() +" WHERE "+ document.getKeyName() +" = "+ document.getKeyValue();
        }
    }

    /**
     * Copies the code as plain text labelled "barcode" and confirms with a popup; when no
     * clipboard service is returned, an error popup is shown instead.
     */
    protected void utiliserAvoir(String code){
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null) {
            ClipData clip = ClipData.newPlainText("barcode", code);
            clipboard.setPrimaryClip(clip);
            MessagePopupNice.show(
                    activity,
                    activity.getResources().getString(R.string.creances_code_barre_copie),
                    ""
            );
        }
        else {
            MessagePopupNice.show(
                    activity,
                    activity.getResources().getString(R.string.creances_erreur_code_barre_copie),
                    activity.getResources().getString(R.string.error)
            );
        }
    }

    /**
     * Empty in this class, yet it is what OpenFicheClientListener calls; clicking a named client's
     * button does nothing unless this is overridden.
     */
    protected void openFicheClient(Client client) {

    }

    /**
     * Caches a line's child views so rebinding a recycled view skips the findViewById lookups.
     */
    private class CreanceLineHolder {
        TextView refTicket;
        TextView codeBarre;
        TextView nomClient;
        TextView date;
        TextView solde;
        TextView show;
        CharSequence showLabel;
    }

    /**
     * Holds the client bound at bind time, so each line's click opens its own client.
     */
    private class OpenFicheClientListener implements View.OnClickListener {
        private final LMBClient client;

        private OpenFicheClientListener(LMBClient client) {
            this.client = client;
        }

        @Override
        public void onClick(View v) {
            openFicheClient(client);
        }
    }

    /**
     * Shared by the SELECT column list, the ORDER BY clause and the row key read in generateLine.
     */
    private static final String amtAlias = "amt";
    private static final String[] avoirsCols = {
            "ventes.id_client", "clients_avoirs.montant as " + amtAlias, "nom_client", "id_client_avoir", "code_avoir",
            "clients_avoirs.date_creation"
    };
}
