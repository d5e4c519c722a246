/*
 * An immutable history row. Both public constructors pack four or five column strings into a list
 * and delegate to the private one, which replaces a null date with an empty string. Callers use
 * idDoc to find a row, doc to offer actions and searchType to hide them.
 */
package fr.zalritia.commons.activities.historique;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;

import java.util.Arrays;
import java.util.List;

/**
 * One row of the history: its columns (e.g. seller, reference, client, amount for a ticket;
 * reference, quantity, label, amount for an article), the document it belongs to and its date.
 */
public class HistoLine {

    public final HistoQueryManager.SearchType searchType;
    public final List<String> colonnes;
    public final LMDocument doc;
    public final long idDoc;
    private final String date;

    public HistoLine(Context context, HistoQueryManager.SearchType searchType, String col1, String col2, String col3, String col4, LMDocument doc, long idDoc, String date) {
        // The list from Arrays.asList has a fixed size: the column count is set by the constructor
        // used.
        this(searchType, Arrays.asList(col1, col2, col3, col4), doc, idDoc, date);
    }

    public HistoLine(Context context, HistoQueryManager.SearchType searchType, String col1, String col2, String col3, String col4, String col5, LMDocument doc, long idDoc, String date) {
        this(searchType, Arrays.asList(col1, col2, col3, col4, col5), doc, idDoc, date);
    }

    private HistoLine(HistoQueryManager.SearchType searchType, List<String> colonnes, LMDocument doc, long idDoc, String date) {
        this.searchType = searchType;
        this.colonnes = colonnes;
        this.doc = doc;
        this.idDoc = idDoc;
        // A null date becomes empty, so getDate never returns null to sorting or display.
        this.date = date != null ? date : "";
    }

    /**
     * Date as stored (yyyy-MM-dd HH:mm:ss), so it sorts as text.
     */
    public String getDate() {
        return date;
    }
}
