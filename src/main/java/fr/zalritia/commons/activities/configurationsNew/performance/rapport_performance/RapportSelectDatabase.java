/*
 * Times how long the database takes to load categories, articles, clients and sales, each through
 * a select built with 1000 and an empty condition, and reports each timing as a text line and a
 * CSV row. start runs getElement inside a TaskManager task. Each step counts the whole table
 * first, times only the select, then moves the progress on by a quarter. The task's onEnd finishes
 * the report and adds an error line first when the task failed.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.task.TaskManager;

import java.util.List;

public class RapportSelectDatabase extends RapportPerformance {

    private Context context;

    public RapportSelectDatabase(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        TaskManager tSelectDatabase = new TaskManager();
        tSelectDatabase.addTask(new SelectDatabase());
        tSelectDatabase.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onStartTask(TaskManager.ManagedTask task) {

            }

            @Override
            public void onEnd(boolean success) {
                // Both outcomes finish the report; only a failure adds the error line.
                if (success) {
                    onRapportChangeListener.onFinish();
                } else {
                    onRapportChangeListener.onAddLine("Erreur" + "\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });
        tSelectDatabase.start();
    }

    /**
     * Called only from SelectDatabase, so it runs on the task rather than the thread that called
     * start. All four steps follow the same count, time, report and progress pattern.
     */
    private void getElement() {

        //Categories
        long nombreCategories = QueryExecutor.getCountOf("catalogue_categories", "");
        // The count is taken before the timer starts, so it is not part of the measured time.
        Long tRef = System.currentTimeMillis();
        List<LMBCategArticle> categories = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, 1000, ""));
        tRef = System.currentTimeMillis() - tRef;
        // Converts milliseconds to seconds with one decimal: 1234 ms gives 12.34, rounded to 12,
        // then 1.2 s.
        float tRefSecondes = (float) Math.round((float) (tRef / 100.0f)) / 10;
        // Reports how many rows the select returned next to the table's full count.
        onRapportChangeListener.onAddLine("Récupération de " + categories.size() + " categories sur " + nombreCategories + " en " + tRefSecondes + "s" + "\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + categories.size() + " categories sur " + nombreCategories + " (s)" + ";" + tRefSecondes + "\n");

        // Progress rises by a quarter after each of the four tables, reaching 1 after sales.
        onRapportChangeListener.onMajProgression(0.25f);

        //Article
        long nombreArticles = QueryExecutor.getCountOf("articles", "");
        tRef = System.currentTimeMillis();
        List<LMBArticle> articles = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, 1000, ""));
        tRef = System.currentTimeMillis() - tRef;
        // Same one-decimal rounding as for categories.
        tRefSecondes = (float) Math.round((float) (tRef / 100.0f)) / 10;
        onRapportChangeListener.onAddLine("Récupération de " + articles.size() + " articles sur " + nombreArticles + " en " + tRefSecondes + "s" + "\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + articles.size() + " articles sur " + nombreArticles + " (s)" + ";" + tRefSecondes + "\n");

        onRapportChangeListener.onMajProgression(0.5f);

        //Client
        long nombreClient = QueryExecutor.getCountOf("clients", "");
        tRef = System.currentTimeMillis();
        List<LMBClient> clients = UIFront.getListOf(new LMBSimpleSelect(LMBClient.class, 1000, ""));
        tRef = System.currentTimeMillis() - tRef;
        tRefSecondes = (float) Math.round((float) (tRef / 100.0f)) / 10;
        onRapportChangeListener.onAddLine("Récupération de " + clients.size() + " clients sur " + nombreClient + " en " + tRefSecondes + "s" + "\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + clients.size() + " clients sur " + nombreClient + " (s)" + ";" + tRefSecondes + "\n");

        onRapportChangeListener.onMajProgression(0.75f);

        //Ventes
        long nombreVentes = QueryExecutor.getCountOf("ventes", "");
        tRef = System.currentTimeMillis();
        List<LMBVente> ventes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, 1000, ""));
        tRef = System.currentTimeMillis() - tRef;
        tRefSecondes = (float) Math.round((float) (tRef / 100.0f)) / 10;
        onRapportChangeListener.onAddLine("Récupération de " + ventes.size() + " ventes  sur " + nombreVentes + " en " + tRefSecondes + "s" + "\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + ventes.size() + " ventes  sur " + nombreVentes + " (s)" + ";" + tRefSecondes + "\n");

        onRapportChangeListener.onMajProgression(1);
    }

    @Override
    public String getCsvVide() {
        // Zero-valued rows, one per table, in the same order in which getElement writes its rows.
        String result = "";

        result += "Temps de recuperation de " + 0 + " categories sur " + 0 + " (s)" + ";" + "0" + "\n";
        result += "Temps de recuperation de " + 0 + " articles sur " + 0 + " (s)" + ";" + "0" + "\n";
        result += "Temps de recuperation de " + 0 + " clients sur " + 0 + " (s)" + ";" + "0" + "\n";
        result += "Temps de recuperation de " + 0 + " ventes sur " + 0 + " (s)" + ";" + "0" + "\n";

        return result;
    }

    @Override
    public String getTitle() {
        return "Récupération de divers éléments en base de donnée";
    }

    @Override
    public RapportPerformance setParam(Object... args) {
        return this;
    }

    /**
     * Task started by start; its call runs getElement.
     */
    private class SelectDatabase extends TaskManager.ManagedTask {

        @Override
        protected void call() {
            getElement();
        }
    }
}
