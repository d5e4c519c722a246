/*
 * Measures how long it takes to create a given number of test articles and reports the figures
 * through the inherited onRapportChangeListener, as readable lines and as semicolon-separated CSV
 * rows. setParam must be called first to set the count. start then records the start time, battery
 * level and database size, queues a CreateArticleTask on a TaskManager and returns. The task runs
 * MakeArticles, which saves the articles one by one while updating tempRefCreation and the
 * progress. When the TaskManager reports the end, the listener writes the timing rows and hands
 * the starting battery and size values to the inherited end.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RapportCreateArticle extends RapportPerformance {

    /**
     * Number of articles to create; it must be set by setParam before start, since
     * generateArticles compares it with 0.
     */
    private Integer nombreArticle;
    private Long dateDebut;
    /**
     * Reference creation time of one article in ms, written by MakeArticles and read in onEnd for
     * the CSV row labelled maximal.
     */
    private Long tempRefCreation = 0L;
    private Context context;


    public RapportCreateArticle(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        generateArticles();
    }

    @Override
    public String getTitle() {
        return "Création de " + nombreArticle + " articles";
    }

    /**
     * Template with every row set to 0, using the same row labels that the run later fills with
     * real values.
     */
    @Override
    public String getCsvVide(){
        String csv = "Nombre total d'articles;0\n";
        csv += "Temps de creation maximal d'un article (ms);0\n";
        csv += "Temps de creation total des articles (s);0\n";
        csv += "Pourcentage de batterie utilise;0\n";
        csv += "Taille de la base de donnee utilisee (Kb);0\n";
        return csv;
    }

    @Override
    public RapportPerformance setParam(Object... params) {
        // A missing or non-Integer first argument sets the count to 0 and only prints a stack
        // trace. A negative Integer is accepted here and rejected later in generateArticles.
        // Returns this so calls can be chained.
        if (params.length > 0 && params[0] instanceof Integer) {
            nombreArticle = (Integer) params[0];
        } else {
            nombreArticle = 0;
            new Exception("paramètres incorrect").printStackTrace();
        }
        return this;
    }


    private void generateArticles() {
        // Without a listener nothing is measured or created.
        if(onRapportChangeListener == null )
            return;

        // The clock starts before the battery and database reads, so the total time reported in
        // onEnd includes them as well as the task.
        dateDebut = System.currentTimeMillis();
        String csv1 = "Nombre total d'articles;" + nombreArticle + "\n";
        onRapportChangeListener.onChangeCsv (csv1);

        //INFOS PILE + BDD
        int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
        Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();

        String chaine0 = "Pourcentage de batterie avant la création des articles :" + " " + percentBatterieLevelStart + "%\n";
        chaine0 += "Taille de la base de donnée avant la création des articles : " + getSizeDatabaseDisplay() + "\n";
        onRapportChangeListener.onAddLine(chaine0);

        // The negative check comes after the baseline lines, so those lines are still reported
        // before the run stops.
        if (nombreArticle < 0) {
            onRapportChangeListener.onChange("Mettre un nombre d'article positif\n");
            onRapportChangeListener.onFinish();
            return;
        }

        TaskManager taskManager = new TaskManager();

        CreateArticleTask createArticleTask = new CreateArticleTask(nombreArticle);
        taskManager.addTask(createArticleTask);

        taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask task) {

            }
            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onEnd(boolean successful) {
                if (successful == true) {

                    long dateFinCreationArticle = System.currentTimeMillis();
                    long timeMiliInterval1 = dateFinCreationArticle - dateDebut;
                    // Integer division truncates: 2999 ms gives 2 s.
                    long timeInterval1 = timeMiliInterval1 / 1000;

                    String csv2 = "Temps de creation maximal d'un article (ms);" + String.valueOf(tempRefCreation) + "\n";
                    csv2 += "Temps de creation total des articles (s);" + timeInterval1 + "\n";
                    onRapportChangeListener.onAddLineCsv(csv2);

                    // Below 120 s the time is shown in seconds, otherwise in whole minutes: 150 s
                    // gives 2 minutes.
                    String chaine = (timeInterval1 < 120) ? "La création des " + String.valueOf(nombreArticle) + " articles a pris " + timeInterval1 + " secondes\n" : "La création des " + String.valueOf(nombreArticle) + " articles a pris " + timeInterval1 / 60 + " minutes\n";
                    onRapportChangeListener.onAddLine(chaine);
                    end(context, percentBatterieLevelStart, sizeDatabaseStart, "articles");

                } else {
                    onRapportChangeListener.onAddLine("Erreur\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });

        taskManager.start();

    }


    private void MakeArticles(Integer nombreArticle) {
        tempRefCreation = 0L;
        String chaine = "";
        Random random = new Random();
        // The current article count is the running number used in label, barcode and reference:
        // with 40 existing articles the first new one is Article 40, barcode 40, REF40.
        Long nombre = QueryExecutor.getCountOf("articles", "");

        List<Long> listeIdCatalogue = QueryExecutor.rawSelectLongs("SELECT id_catalogue_categorie FROM catalogue_categories WHERE actif != 'false' AND actif != 0");//récupération de la liste des id des catégories actives

        // Each article needs a category, so with no active category none is created and the run is
        // finished here.
        if (listeIdCatalogue.size() == 0) {
            onRapportChangeListener.onAddLine ("Impossible de créer des articles : pas de catégories\n");
            onRapportChangeListener.onFinish();
            return;
        }


        // Le tarif par default :
        ArticleTarif tarif = new ArticleTarif(DocHolder.getInstance().getCurrentIdTarif(), BigDecimal.ONE, BigDecimal.ONE, new ArrayList<>());

        for (int i = 0; i < nombreArticle; i++) {
            Long debutTempCreationArticle = System.currentTimeMillis();
            LMBArticle article = new LMBArticle();

            article.setLibelle("Article " + nombre);

            // Picks a random active category: nextFloat lies in [0, 1), so the floored product
            // gives an index from 0 to size - 1.
            article.setData("id_catalogue_categorie", listeIdCatalogue.get((int) Math.floor(random.nextFloat() * listeIdCatalogue.size())));

            article.setCodeBarre1(GetterUtil.getString(nombre));
            article.setReference1("REF" + nombre);
            article.setPuHT(BigDecimal.ONE);
            article.upsertTVA(new LMBTaxe());

            // The same ArticleTarif object, built before the loop, is passed to every article.
            article.putArticleTarif(tarif);

            // The save lies inside the timed span, so each measured time covers building and
            // saving the article.
            article.saveAndSend();

            nombre++;
            Long timeCreationArticle = Long.valueOf(System.currentTimeMillis()) - debutTempCreationArticle;
            // The first article always sets the reference; later ones replace it only when they
            // are more than 1.5 times slower. With 10 ms as reference, 14 ms is ignored and 16 ms
            // becomes the new reference and is logged.
            if (tempRefCreation == 0 || timeCreationArticle > tempRefCreation * 1.5) {
                tempRefCreation = timeCreationArticle;
                chaine = "Temps de création de l'article " + i + " : " + tempRefCreation + " millisecondes\n";
                onRapportChangeListener.onAddLine(chaine);
            }
            // Progress as a fraction from 0 to 1: the 3rd of 10 articles gives 0.3.
            onRapportChangeListener.onMajProgression((float) (i + 1) / (float) nombreArticle);
        }
    }

    /**
     * Wraps MakeArticles so the TaskManager can run it, with the count copied at construction.
     */
    private class CreateArticleTask extends TaskManager.ManagedTask {
        Integer nombreArticle;

        CreateArticleTask(Integer nombreArticle){
            this.nombreArticle = nombreArticle;
        }

        @Override
        protected void call() {
            MakeArticles(nombreArticle);
        }
    }
}
