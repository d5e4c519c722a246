/*
 * Runs client directory searches for the phone screen by turning either free text or
 * field-to-value pairs into an SQL where clause. Both search overloads end in executeSearch, which
 * puts a new paging adapter built on that clause onto the list view.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;

import fr.zalritia.airkitchen.activities.phone.adapter.AKPAnnuairePagingAdapter;
import fr.zalritia.commons.activities.clients.AnnuaireTemplateNew;
import fr.zalritia.core.model.clients.ClientSearchUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AKPhoneAnnuaireTemplate extends AnnuaireTemplateNew {

    public AKPhoneAnnuaireTemplate(Activity activity, ListView listViewClientsList, View noResultLayout, AnnuaireListener listener) {
        super(activity, listViewClientsList, noResultLayout, listener);
    }

    @Override
    public void search(String query) {
        // Free text goes through the shared client filter with disponibility ALL, so clients are
        // not limited by availability.
        String where = ClientSearchUtils.getClientSearchFilter(query, ClientSearchUtils.DisponibilityParam.ALL).generateWhereClause();
        executeSearch(where);
    }

    @Override
    public void search(HashMap<String, String> mapString) {
        // Each entry becomes key like '%value%', with the value escaped, joined by AND; for
        // example a single entry nom and Du gives nom like '%Du%'. An empty map gives an empty
        // clause.
        Iterator<Map.Entry<String, String>> iterator = mapString.entrySet().iterator();
        StringBuilder where = new StringBuilder();
        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry e = iterator.next();

            if (index > 0) {
                where.append(" AND ");
            }

            where.append(e.getKey()
                    + " like "
                    + DatabaseUtils.sqlEscapeString("%" + e.getValue().toString() + "%"));
            // Removes each entry as it is read, so the caller's map is empty once the search runs.
            iterator.remove();
            index++;
        }

        executeSearch(where.toString());
    }

    private void executeSearch(String where) {
        // A fresh adapter per search replaces the previous results, and the list is made visible
        // in case it had been hidden.
        AKPAnnuairePagingAdapter clientsAdapter = new AKPAnnuairePagingAdapter(activity, listView, noResult, where);
        listView.setAdapter(clientsAdapter);
        listView.setVisibility(View.VISIBLE);
    }

}
