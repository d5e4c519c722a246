/*
 * Holds the activity, list view, no-result view and listener that a directory subclass works with.
 * The subclass supplies both searches and reports a choice through onClientSelected.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * A client directory shown in a list: the app runs the search (by text, or by fields) and fills
 * the list; the listener is told when a client was chosen.
 */
public abstract class AnnuaireTemplateNew {

    public interface AnnuaireListener {
        void onClientSelected();
    }

    protected final Activity activity;
    protected final ListView listView;
    protected final View noResult;
    protected final AnnuaireListener listener;

    public AnnuaireTemplateNew(Activity activity, ListView listView, View noResult, AnnuaireListener listener) {
        this.activity = activity;
        this.listView = listView;
        this.noResult = noResult;
        this.listener = listener;
    }

    public abstract void search(String query);

    /**
     * Each value is keyed by a field name; how the fields are matched is left to the subclass.
     */
    public abstract void search(HashMap<String, String> fields);
}
