/*
 * Shows every inventory inside a host activity and starts new ones. getContentLayout inflates the
 * screen, wires the "new" button and fills the list through afficheInventaires. A tap on a line,
 * or a newly created inventory, goes through open, which starts the detail activity class given by
 * the host with the inventory id. afficheInventaires empties and refills the same list each time.
 * The host can call it again, for example when coming back from a detail screen, but only after
 * getContentLayout, because that method sets the list.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The inventories (newest first, validated or in progress); "new inventory" starts one; a tap
 * opens an inventory in the detail screen.
 */
public class InventairesActivity {

    private final Activity activity;
    /**
     * The activity that shows one inventory; it receives the id under EXTRA_ID_INVENTAIRE.
     */
    private final Class detailActivityClass;
    private LinearLayout list;

    public InventairesActivity(Activity activity, Class detailActivityClass) {
        this.activity = activity;
        this.detailActivityClass = detailActivityClass;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.inventaires, parent, false);
        list = view.findViewById(R.id.inventaires_liste);
        // A new inventory is inserted with only its creation date and opened at once. If the
        // insert returns no id, -1 is passed instead.
        view.findViewById(R.id.inventaires_btn_nouveau).setOnClickListener(v -> {
            ContentValues values = new ContentValues();
            values.put("date_creation", LMBDateFormatters.getFormatterForRequest().format(new Date()));
            Long id = QueryExecutor.rawInsert("inventaires", values);
            open(id != null ? id : -1);
        });
        afficheInventaires();
        return view;
    }

    private void open(long idInventaire) {
        Intent intent = new Intent(activity, detailActivityClass);
        intent.putExtra(InventaireDetailActivity.EXTRA_ID_INVENTAIRE, idInventaire);
        activity.startActivity(intent);
    }

    public void afficheInventaires() {
        list.removeAllViews();
        // nb_lignes counts the lines of each inventory in a subquery. An inventory with no lines
        // shows 0.
        List<HashMap<String, Object>> inventaires = QueryExecutor.rawSelect("SELECT inventaires.id_inventaire, inventaires.date_creation, inventaires.date_validation, "
                + "(SELECT COUNT(*) FROM inv_lines WHERE inv_lines.id_inventaire = inventaires.id_inventaire) AS nb_lignes "
                + "FROM inventaires ORDER BY inventaires.date_creation DESC");
        for (HashMap<String, Object> inventaire : inventaires) {
            final long id = GetterUtil.getLong(inventaire.get("id_inventaire"));
            String validation = GetterUtil.getString(inventaire.get("date_validation"));
            View line = activity.getLayoutInflater().inflate(R.layout.inventaire_line, list, false);
            ((TextView) line.findViewById(R.id.inventaire_line_date)).setText(GetterUtil.getString(inventaire.get("date_creation")));
            ((TextView) line.findViewById(R.id.inventaire_line_statut)).setText(validation.isEmpty()
                    ? activity.getString(R.string.inventaire_en_cours)
                    : activity.getString(R.string.inventaire_valide_le, validation));
            ((TextView) line.findViewById(R.id.inventaire_line_nb)).setText(activity.getString(R.string.nb_articles, GetterUtil.getString(inventaire.get("nb_lignes"))));
            line.setOnClickListener(v -> open(id));
            list.addView(line);
        }
    }
}
