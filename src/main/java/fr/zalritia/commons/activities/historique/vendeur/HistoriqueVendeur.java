/*
 * Builds a page with a seller spinner above a list of actions. getContentLayout loads every
 * seller, preselects the current one and keeps the list view in a field. Each selection calls
 * fill, so getContentLayout must run before it. fill first writes pending traces to the database.
 * It then reads the newest LIMIT rows of each history table for that seller, merges them newest
 * first, keeps LIMIT of them and draws one line per event.
 */
package fr.zalritia.commons.activities.historique.vendeur;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBHistoArticle;
import fr.zalritia.core.model.LMBHistoCommande;
import fr.zalritia.core.model.LMBHistoEventAction;
import fr.zalritia.core.model.LMBHistoVendeur;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * What a seller did (lines changed, sales, orders, articles, logins...), newest first, from the
 * history tables; the seller is chosen in the list (the current one first).
 */
public class HistoriqueVendeur {

    /**
     * Each of these tables is queried for the same date, id_histo_event_action and id_vendeur
     * columns.
     */
    private static final String[] TABLES = {LMBHistoVente.SQL_TABLE, LMBHistoCommande.SQL_TABLE, LMBHistoArticle.SQL_TABLE, LMBHistoVendeur.SQL_TABLE};
    /**
     * The cap applies to each table's query and again to the merged list.
     */
    private static final int LIMIT = 200;

    private final Activity activity;
    private LinearLayout list;

    public HistoriqueVendeur(Activity activity) {
        this.activity = activity;
    }

    public String getPageTitle() {
        return activity.getString(R.string.historique_vendeur);
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.historique_vendeur, parent, false);
        list = view.findViewById(R.id.histo_vendeur_liste);
        Spinner spinner = view.findViewById(R.id.histo_vendeur_spinner);
        final List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
        List<String> pseudos = new ArrayList<>();
        // Stays 0, the first seller, when there is no current seller or it is not in the list.
        int courant = 0;
        for (int i = 0; i < vendeurs.size(); i++) {
            pseudos.add(vendeurs.get(i).getPseudo());
            // Sellers are matched by key value, not by object identity.
            if (VendeurHolder.getCurrentVendeur() != null && vendeurs.get(i).getKeyValue() == VendeurHolder.getCurrentVendeur().getKeyValue()) courant = i;
        }
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, pseudos));
        spinner.setSelection(courant);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int position, long id) {
                fill(vendeurs.get(position).getKeyValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> p) {
            }
        });
        return view;
    }

    private void fill(long idVendeur) {
        // The traced actions still waiting in memory are written first, so the list is complete.
        fr.zalritia.core.model.LMBHistoAbstract.LMBHistoriqueVendeurHolder.saveInDatabase();
        list.removeAllViews();
        List<HashMap<String, Object>> events = new ArrayList<>();
        for (String table : TABLES) {
            // idVendeur is a long, so it is concatenated as a number. Each table gives at most 200
            // rows, so up to 800 rows are merged.
            events.addAll(QueryExecutor.rawSelect("SELECT date, id_histo_event_action FROM " + table
                    + " WHERE id_vendeur = " + idVendeur + " ORDER BY date DESC LIMIT " + LIMIT));
        }
        // The date text is compared with b before a, so the latest text comes first, whichever
        // table a row came from.
        Collections.sort(events, (a, b) -> GetterUtil.getString(b.get("date")).compareTo(GetterUtil.getString(a.get("date"))));
        // For example, 800 merged rows are cut to the newest 200 by that text order.
        for (HashMap<String, Object> event : events.subList(0, Math.min(LIMIT, events.size()))) {
            View line = activity.getLayoutInflater().inflate(R.layout.historique_vendeur_line, list, false);
            ((TextView) line.findViewById(R.id.histo_vendeur_date)).setText(GetterUtil.getString(event.get("date")));
            // The action's label: the string named after its tag, else the label of its row.
            LMBHistoEventAction action = LMBHistoEventAction.getByID(GetterUtil.getLong(event.get("id_histo_event_action")));
            // The label is looked up as a string resource named after the action's tag. An unknown
            // action gives an empty label.
            String lib = action == null ? "" : CommonsCore.getResourceString(activity, "histo_event_action_" + action.getDataAsString("tag_lib"));
            ((TextView) line.findViewById(R.id.histo_vendeur_action)).setText(lib.isEmpty() && action != null ? action.toString() : lib);
            list.addView(line);
        }
        // An empty list shows one message line instead of rows.
        if (events.isEmpty()) {
            TextView vide = new TextView(activity);
            vide.setText(R.string.aucune_action);
            list.addView(vide);
        }
    }

    public void onBackPressed() {
        // Back closes the hosting activity.
        activity.finish();
    }
}
