/*
 * Produces a SQL text dump of the given tables on a background thread. For each table with rows it
 * builds one INSERT OR IGNORE statement holding all rows, preceded by a DELETE for tables in
 * erasedTables, and appends it to the result. The listener receives table and row names and
 * progress counts from the worker thread, and the full text through onPostExecute. progressMax
 * starts at the table count and drops by one for each empty table skipped.
 */
package fr.zalritia.core.database;

import android.os.AsyncTask;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBDumpDB extends AsyncTask<Void, Void, String> {

    private List<String> tables = new ArrayList<>();
    private List<String> disabledTables = new ArrayList<>(Arrays.asList("android_metadata", "esb_reception_queue", "esb_emission_queue", "pays", "pays_etats", "villes", "taxes", "livraison_modes", "liaison_types", "devises", "civilites", "catalogue_liaisons_types", "articles_valorisation", "annuaire_formes_juridiques", "taxes_articles", "sqlite_sequence", "params_ventes_taxes", "code_barre_index"));
    /**
     * Tables whose dump begins with a DELETE, so loading the dump replaces their rows instead of
     * merging into them.
     */
    private List<String> erasedTables = new ArrayList<>(Arrays.asList("taxes"));
    private DumpDBListener listener;
    private int progressMax;
    private int progress;

    public LMBDumpDB(List<String> tables, DumpDBListener listener){
        this.listener = listener;
        this.tables = tables;
        this.progressMax = tables.size();
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder dumpQuery = new StringBuilder();
        for(String t : tables){
            // Empty tables are skipped without a dumpingTable call; each non-empty table is
            // queried again inside dumpTable.
            if(QueryExecutor.rawSelect("SELECT * FROM "+t).size() <= 0){
                progressMax--;
                continue;
            }

            listener.dumpingTable(t);
            dumpQuery.append(dumpTable(t));
            progress++;
            listener.onProgress(progress, progressMax);
        }

        return dumpQuery.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
    }

    private String dumpTable(String tablename){

        // For this table, COMPANY_LOGO and MAGASIN_LOGO are first set from their _HTTP variables
        // through MappingManager, and only then are the rows read.
        if(tablename.equals("entreprise_configurations")){
            MappingManager instance = MappingManager.getInstance();
            instance.setVariableValue(RoverCashVariableInstance.COMPANY_LOGO, instance.getVariableValue(RoverCashVariableInstance.COMPANY_LOGO_HTTP));
            instance.setVariableValue(RoverCashVariableInstance.MAGASIN_LOGO, instance.getVariableValue(RoverCashVariableInstance.MAGASIN_LOGO_HTTP));
        }

        String query = "";

        try {
            List<HashMap<String, Object>> tab = QueryExecutor.rawSelect("SELECT * FROM "+tablename);
            if(tab.size() > 0){

                List<String> columns = new ArrayList<>();
                List<HashMap<String, Object>> ret = QueryExecutor.rawSelect("pragma table_info(" + tablename + ")");
                for (HashMap<String, Object> h : ret) {
                    columns.add(h.get("name").toString());
                }

                // Column list in table_info order, backquoted; for columns id and nom it gives
                // (`id`, `nom`).
                String mess = "(`"+ StringUtils.join(columns, "`, `") +"`)";

                if(erasedTables.contains(tablename)) {

                    query += "DELETE FROM `" + tablename + "`; \n";
                }
                query += "INSERT OR IGNORE INTO `" + tablename + "` " + mess + " VALUES \n";


                // direct records that a row has already been written, so each later row is
                // preceded by ",\n"; virgule does the same for the values within a row.
                boolean direct = false;
                int totalSize = tab.size();
                int currentSize = 0;
                for(HashMap<String, Object> h : tab){
                    currentSize++;
                    listener.dumpingTable(tablename+" "+currentSize+"/"+totalSize);
                    if(direct){
                        query += ",\n";
                    } else {
                        direct = true;
                    }

                    query += "(";
                    boolean virgule = false;
                    for(String s : columns){

                        if(virgule){
                            query += ", ";
                        } else {
                            virgule = true;
                        }

                        Object o = h.get(s);
                        if(o == null){
                            query += "NULL";
                        } else {
                            // Strings are single-quoted with embedded quotes doubled, so l'eau
                            // becomes 'l''eau'; numbers and other objects are written with
                            // toString, unquoted.
                            if(o instanceof String){
                                o = "'"+o.toString().replaceAll("'", "''")+"'";
                            }
                            query += o.toString();
                        }
                    }
                    query += ")";
                }

                query += ";\n";
            }
        } catch (Exception e) {
            //Erreur dans la génération c'est gênant
            Log_Dev.sql.e(LMBDumpDB.class, "dumpTable", tablename + " : " + e.getMessage());
            // On any failure the partial text for this table is discarded, so the dump goes on
            // without that table.
            query = "";
        }

        return query;
    }


    public interface DumpDBListener{
        void dumpingTable(String table);
        void onResult(String result);
        void onProgress(int progression, int progressMax);
    }
}
