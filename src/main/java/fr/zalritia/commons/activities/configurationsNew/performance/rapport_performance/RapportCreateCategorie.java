/*
 * Measures the creation of a given number of test categories spread over a given number of tree
 * levels, and reports results to the inherited listener as text lines and CSV rows. setParam sets
 * both counts. start records the baseline time, battery level and database size, then runs a
 * CreateCategorieTask through a TaskManager. MakeCategories splits the total across levels with
 * getListNbrCategByLevel and creates level 0 as roots. It attaches each deeper category to a
 * random active category of the level above, then calls CategArticleUtils.recalculerTout. The
 * TaskManager end callback writes the timing rows and passes the baseline values to the inherited
 * end.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RapportCreateCategorie extends RapportPerformance {

    private Integer nombreCategorie;
    private Integer nombreNiveau;
    private Long dateDebut;
    /**
     * Reference creation time in ms of one category, written by MakeCategories and read in onEnd.
     */
    private Long tempRefCreation = 0L;
    private Context context;

    public RapportCreateCategorie(Context context){
        this.context = context;
    }

    @Override
    public void start() {
        generateCategories();

    }

    @Override
    public String getTitle() {
        return "Création de " + nombreCategorie + " categories";
    }

    /**
     * Zero-valued template with the same row labels that the run fills in.
     */
    @Override
    public String getCsvVide(){
        String csv = "Nombre total de categories;0\n";
        csv +=       "Nombre total de niveaux;0\n";
        csv +=       "Temps de creation maximal d'une categorie (ms);0\n";
        csv +=       "Temps de creation total des categories (s);0\n";
        csv +=       "Pourcentage de batterie utilise;0\n";
        csv +=       "Taille de la base de donnee utilisee (Kb);0\n";
        return csv;
    }
    @Override
    public RapportPerformance setParam(Object... params) {
        // Both arguments are kept only when they are Integers and the category count is at least
        // the level count, so every level can get one category. Otherwise both are set to 0 and a
        // stack trace is printed. For example, (10, 3) is kept and (2, 3) gives (0, 0).
        if (params.length > 1 && params[0] instanceof Integer && params[1] instanceof Integer && (Integer) params[0] >= (Integer) params[1]) {
            nombreCategorie = (Integer) params[0];
            nombreNiveau = (Integer) params[1];
        } else {
            nombreCategorie = 0;
            nombreNiveau = 0;
            new Exception("paramètres incorrect").printStackTrace();
        }
        return this;
    }


    private void generateCategories() {
        // Without a listener nothing is measured or created.
        if(onRapportChangeListener == null )
            return;

        // Timing starts before the baseline reads, so those reads count in the total.
        dateDebut = System.currentTimeMillis();

        String csv = "Nombre total de categories;" + nombreCategorie + "\n";
        csv +=       "Nombre total de niveaux;" + nombreNiveau + "\n";
        onRapportChangeListener.onChangeCsv(csv);

        //INFOS PILE + BDD

        int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
        Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();

        String chaine = "Pourcentage de batterie avant la création des categories :" + " " + percentBatterieLevelStart + "%\n";
        chaine += "Taille de la base de donnée avant la création des categories : " + getSizeDatabaseDisplay() + "\n";
        onRapportChangeListener.onAddLine(chaine);

        // Checked after the baseline lines are sent, so those lines still appear.
        if (nombreCategorie < 0) {
            onRapportChangeListener.onChange("Mettre un nombre de categorie positif\n");
            onRapportChangeListener.onFinish();
            return;
        }

        TaskManager taskManager = new TaskManager();

        CreateCategorieTask createCategorieTask = new CreateCategorieTask(nombreCategorie, nombreNiveau);
        taskManager.addTask(createCategorieTask);

        taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask task) {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onEnd(boolean successful) {
                if (successful == true){

                    long dateFinCreationCategorie = System.currentTimeMillis();
                    long timeMiliInterval3 = dateFinCreationCategorie - dateDebut ;
                    // Truncated to whole seconds. Below 120 s the time is shown in seconds,
                    // otherwise in whole minutes: 200 s gives 3 minutes.
                    long timeInterval3 = timeMiliInterval3 / 1000 ;

                    String csv2 =       "Temps de creation maximal d'une categorie (ms);" + String.valueOf(tempRefCreation) + "\n";
                    csv2 +=             "Temps de creation total des categories (s);" + timeInterval3 + "\n";
                    onRapportChangeListener.onAddLineCsv(csv2);

                    String chaine3 = (timeInterval3 < 120) ? "La création des "+ String.valueOf(nombreCategorie) +" categories a pris " + timeInterval3 + " secondes\n" :
                            "La création des "+ String.valueOf(nombreCategorie) +" categories a pris " + timeInterval3 / 60 +" minutes\n";

                    onRapportChangeListener.onAddLine(chaine3);
                    end(context, percentBatterieLevelStart, sizeDatabaseStart,"categories");
                } else{
                    onRapportChangeListener.onAddLine("Erreur\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });

        taskManager.start();

    }


    private void MakeCategories(Integer nombreCategorie, Integer nombreNiveau) {
        tempRefCreation = 0L;
        String chaine = "";
        Random random = new Random();

        // One entry per level giving how many categories to create there; the entries sum to
        // nombreCategorie.
        List<Integer> listeCategorieParNiveau = getListNbrCategByLevel(nombreCategorie, nombreNiveau);

        // Counts categories over all levels, for the progress and for the number in the timing
        // line.
        int indexCategorie = 0;

        for (int indexNiveau = 0; indexNiveau < listeCategorieParNiveau.size(); indexNiveau++) {
            List<LMBCategArticle> listCatParent;

            if (indexNiveau != 0) {
                // Parents are the active categories stored at depth indexNiveau - 1, read back
                // from the database after the previous level was saved.
                listCatParent = UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, "actif != 'false' AND actif != 0 AND profondeur = " + (indexNiveau - 1)));

                // With no parent available the method stops here, leaving the deeper levels
                // uncreated and skipping recalculerTout.
                if (listCatParent.size() == 0) {
                    onRapportChangeListener.onAddLine("Impossible de créer des catégories enfant : pas de catégories parent\n");
                    return;
                }
            } else {
                listCatParent = new ArrayList<>();
            }

            for (int i = 0; i < listeCategorieParNiveau.get(indexNiveau); i++) {
                Long debutTempCreationCategorie = System.currentTimeMillis();
                LMBCategArticle categParent = new LMBCategArticle();

                // i restarts on each level, so a label is unique only together with its level, as
                // in Categorie_2-Niveau_1.
                categParent.setLibelle("Categorie_" + i + "-Niveau_" + indexNiveau);

                if (indexNiveau == 0) {
                    // -1 is the parent given to every level-0 category.
                    categParent.setCategParent(-1L);
                } else {
                    // Random index into the parent list: nextFloat lies in [0, 1), so the floored
                    // product is between 0 and size - 1.
                    int childPosition = (int)Math.floor(random.nextFloat() * listCatParent.size());
                    if(childPosition > listCatParent.size()){
                        childPosition--;
                    }
                    categParent.setCategParent(listCatParent.get(childPosition).getKeyValue());
                }
                // Tree bounds are left at -1 here; recalculerTout runs only after all levels are
                // saved.
                categParent.setArbreGauche(-1);
                categParent.setArbreDroit(-1);
                categParent.setActif(true);

                // Incremented before saving, so the first category is numbered 1 in the timing
                // line and the progress reaches 1 after the last one.
                indexCategorie++;
                categParent.saveAndSend();
                Long timeCreationCategorie = System.currentTimeMillis() - debutTempCreationCategorie;

                // The first creation always sets the reference; later ones replace it only when
                // they are more than 1.5 times slower. From 20 ms, 29 ms is ignored and 31 ms is
                // logged.
                if (tempRefCreation == 0 || timeCreationCategorie > tempRefCreation * 1.5) {
                    tempRefCreation = timeCreationCategorie;
                    chaine = "Temps de création de la categorie " + indexCategorie + " : " + tempRefCreation + " millisecondes\n";
                    onRapportChangeListener.onAddLine(chaine);
                }

                onRapportChangeListener.onMajProgression((float) indexCategorie / (float) nombreCategorie);
            }
        }

        // Called once after every level has been created, with callbacks that do nothing.
        CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnded() {

            }
        });

    }


    /**
     * Each level starts with one category, then one is added to a random level until the sum
     * equals nombreCategorie. With 5 categories and 3 levels the list starts as [1, 1, 1], and two
     * random increments give, for example, [1, 3, 1]. Returns null when there are more levels than
     * categories.
     */
    private static List<Integer> getListNbrCategByLevel(int nombreCategorie, int nombreNiveau) {

        if(nombreNiveau > nombreCategorie){
            return null;
        }
        List<Integer> tempListReturn = new ArrayList<>();

        for(int i = 0 ; i < nombreNiveau ; i++){
            tempListReturn.add(i, 1);
        }

        Random random = new Random();
        while(Maths.getSumInt(tempListReturn) < nombreCategorie){
            int indexAleatoire = (int) Math.floor(random.nextFloat() * nombreNiveau);
            Integer nbrCatByIndex = tempListReturn.get(indexAleatoire);
            if(nbrCatByIndex != null){
                // Removing and then adding at the same index replaces the entry with its count
                // plus one.
                tempListReturn.remove(indexAleatoire);
                tempListReturn.add(indexAleatoire, ++nbrCatByIndex);
            }
        }

        return tempListReturn;
    }

    /**
     * Lets the TaskManager run MakeCategories with the counts copied at construction.
     */
    private class CreateCategorieTask extends TaskManager.ManagedTask {
        private Integer nombreCategorie;
        Integer nombreNiveau;

        CreateCategorieTask(Integer nombreCategorie, Integer nombreNiveau){
            this.nombreCategorie = nombreCategorie;
            this.nombreNiveau = nombreNiveau;
        }

        @Override
        protected void call() {
            MakeCategories(nombreCategorie, nombreNiveau);
        }
    }
}
