/*
 * Imports one CSV file into one table on a background thread. The header row names the columns,
 * and the insert method picks the SQL prefix or the delete path. Afterwards the number of rows
 * handled is checked against the count announced by the back-office. The listener hears onFailed
 * on any exception; otherwise it hears onSuccess, preceded by onFailedVerification when the counts
 * differ.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.os.AsyncTask;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileReader;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;

/**
 * Écrit un fichier CSV du catalogue (en-tête = colonnes) dans sa table, selon la méthode donnée par
 * le back-office, puis vérifie le nombre de lignes traitées.
 */
public class ImportDataFromCSVProcess extends AsyncTask<Void, Void, String> {

    public enum InsertMethod {
        /** Ajoute ou remplace chaque ligne. */
        replace("INSERT OR REPLACE INTO"),
        /** Ajoute les lignes absentes. */
        insert("INSERT OR IGNORE INTO"),
        /** Vide la table puis ajoute les lignes. */
        truncate("INSERT OR REPLACE INTO"),
        /** Supprime les lignes dont la clé (première colonne) est listée. */
        delete(null);

        /**
         * SQL start of each insert statement; null for delete, which takes its own path.
         */
        final String prefix;

        InsertMethod(String prefix) {
            this.prefix = prefix;
        }
    }

    public interface OnImportDataListener {
        void onSuccess();

        void onFailed(String message);

        void onFailedVerification(String message);
    }

    private final File file;
    private final String table;
    private final InsertMethod method;
    /**
     * Row count announced by the back-office; null skips the check.
     */
    private final Long nbrElements;
    private final OnImportDataListener listener;
    /**
     * Rows handled; written in doInBackground and read in onPostExecute.
     */
    private long traites;

    public ImportDataFromCSVProcess(File file, String table, InsertMethod method, Long nbrElements, OnImportDataListener listener) {
        this.file = file;
        this.table = table;
        this.method = method;
        this.nbrElements = nbrElements;
        this.listener = listener;
    }

    /**
     * Opens a new reader on each call, so the header can be read once and the whole file then
     * passed on from its start.
     */
    private CSVReader reader() throws Exception {
        return new CSVReaderBuilder(new FileReader(file)).build();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (method == InsertMethod.delete) {
                String key;
                // For delete, the first header cell names the key column.
                try (CSVReader r = reader()) {
                    key = r.readNext()[0];
                }
                try (CSVReader r = reader()) {
                    traites = DatabaseMaster.getInstance().deleteLiaisonFromCsv(table, key, r);
                }
            } else {
                if (method == InsertMethod.truncate) {
                    // truncate empties the table first, then inserts exactly as replace does.
                    QueryExecutor.rawQuery("DELETE FROM " + table);
                }
                String[] colonnes;
                try (CSVReader r = reader()) {
                    colonnes = r.readNext();
                }
                // L'en-tête donne les colonnes ; insertFromCSV ajoute les "?" et compte l'en-tête.
                try (CSVReader r = reader()) {
                    // Example: for table t with header id,nom and method replace, the statement
                    // starts "INSERT OR REPLACE INTO t (id, nom) VALUES"; a file of a header plus
                    // 50 rows gives traites 50.
                    traites = DatabaseMaster.getInstance().insertFromCSV(table, r,
                            method.prefix + " " + table + " (" + String.join(", ", colonnes) + ") VALUES") - 1;
                }
            }
            return null;
        } catch (Exception e) {
            Log_Dev.edi.e(ImportDataFromCSVProcess.class, "doInBackground", table + " : " + e);
            // The error text is returned so onPostExecute reports it on the UI thread.
            return table + " : " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error != null) {
            listener.onFailed(error);
            return;
        }
        // The count check is skipped for delete and when no count was given; a mismatch is
        // reported, and onSuccess still follows.
        if (nbrElements != null && method != InsertMethod.delete && traites != nbrElements) {
            listener.onFailedVerification(table + " : " + traites + " lignes sur " + nbrElements);
        }
        listener.onSuccess();
    }
}
