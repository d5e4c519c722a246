/*
 * Measures how long the app takes to create and validate a chosen number of cash sales with random
 * content, and reports progress and timings through onRapportChangeListener as text and CSV.
 * setParam must set the count before start. start writes the first CSV row and takes battery and
 * database readings, then runs the sales loop in a TaskManager task. Each sale gets a random
 * client and an article, is paid in cash and goes through DocValidationProcess, and
 * OnDocValidationVenteMaintenance passes the outcome back to the loop. When the task ends, onEnd
 * writes the timing rows and hands the start readings to end.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class RapportCreateVente extends RapportPerformance {

    private Activity activity;
    /**
     * Start of the run in ms, set by generateVentes and read by onEnd to compute the total time.
     */
    private Long dateDebut;
    /**
     * Sale count from setParam; it stays null until setParam runs, so getTitle would then print
     * "null" in the title.
     */
    private Integer nombreVente;


    /**
     * Reference creation time in ms of one sale, reset to 0 by MakeVentes. Only the first measured
     * time, or a time above 1.5 times the current reference, replaces it, and onEnd writes it as
     * the maximal creation time.
     */
    private long tempRefCreation;

    /**
     * Sales handed to DocValidationProcess in the current run; MakeVentes waits for as many
     * validation results before it returns.
     */
    private int nombreVentesEnValidation;

    public RapportCreateVente(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        generateVentes();
    }

    @Override
    public String getTitle() {
        return "Création de "+nombreVente+" ventes";
    }

    @Override
    public String getCsvVide() {
        // Template with the same row labels as a real run and every value 0; the first three
        // labels match the rows written by generateVentes and onEnd.
        String result = "";

        result += "Nombre total de ventes"+";"+"0"+"\n";
        result += "Temps de creation maximal d'une vente"+" (ms)"+";"+"0"+"\n";
        result += "Temps de creation total des ventes"+" (s)"+";"+"0"+"\n";
        result += "Pourcentage de batterie utilise"+";"+"0"+"\n";
        result += "Taille de la base de donnee utilisee"+" (Kb)"+";"+"0"+"\n";

        return result;
    }

    @Override
    public RapportPerformance setParam(Object... args) {
        // A missing or non-Integer first argument sets the count to 0 and only prints a stack
        // trace, so the run still goes ahead and creates no sale.
        if (args.length>0 && args[0] instanceof Integer){
            this.nombreVente = (int) args[0];
        }else{
            this.nombreVente = 0;
            new Exception("paramètres incorrect").printStackTrace();
        }
        return this;
    }

    private void generateVentes(){
        dateDebut = System.currentTimeMillis();
        // The total-count row is sent before the negative check below, so even a rejected run has
        // it in its CSV.
        String csvTemp = "Nombre total de ventes"+";"+nombreVente+"\n";
        onRapportChangeListener.onChangeCsv(csvTemp);

        // Battery and database size are read before any sale exists, so that end can compare them
        // with the values after the run.
        int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(this.activity);
        Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();

        String result = "";
        result += "Pourcentage de batterie avant la création des ventes : "+percentBatterieLevelStart+"%"+"\n";
        result += "Taille de la base de donnée avant la création des ventes : "+getSizeDatabaseDisplay()+"\n";


        onRapportChangeListener.onAddLine(result);
        int nombreVentes = nombreVente;

        // Only a negative count stops here; a count of 0 still runs the task, whose loop then does
        // nothing.
        if (nombreVentes<0){
            result = "Mettre un nombre de vente positif"+"\n";
            onRapportChangeListener.onChange(result);
            onRapportChangeListener.onFinish();
            return;
        }

        TaskManager tVentes = new TaskManager();
        tVentes.addTask(new CreateVentesTask(nombreVentes));
        tVentes.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onStartTask(TaskManager.ManagedTask task) {

            }

            @Override
            public void onEnd(boolean success) {
                if (success) {
                    // Elapsed time in whole seconds, truncated by long division.
                    long tTotal = (System.currentTimeMillis()-dateDebut)/1000;
                    String csvTemp = "Temps de creation maximal d'une vente (ms);"+tempRefCreation+"\n";
                    csvTemp += "Temps de creation total des ventes (s);"+tTotal+"\n";

                    onRapportChangeListener.onAddLineCsv(csvTemp);
                    String result;
                    // Below 120 s the time is shown in seconds, otherwise in whole minutes by
                    // integer division, e.g. 150 s gives 2 minutes.
                    if (tTotal<120){
                        result = "La création des "+nombreVente+" ventes a pris "+tTotal+" secondes"+"\n";
                    }else{
                        result = "La création des "+nombreVente+" ventes a pris "+tTotal/60+" minutes"+"\n";
                    }
                    onRapportChangeListener.onAddLine(result);
                    // Passes the battery and database readings taken before the run to end.
                    end(activity,percentBatterieLevelStart,sizeDatabaseStart,"ventes");
                }else{
                    onRapportChangeListener.onAddLine("Erreur"+"\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });
        // MakeVentes runs inside this task through CreateVentesTask.
        tVentes.start();
    }

    /**
     * Runs inside the TaskManager task. Each sale is validated through callbacks, so the loop can
     * move to the next sale before the previous one has finished; it returns once every sale sent
     * to validation has reported its success or failure, so that onEnd reports finished sales.
     */
    private void MakeVentes(Integer nombreVentes ){
        // Counters and semaphore start from zero on each run. Each validation outcome adds one
        // permit, and the final acquire takes as many permits as there were sales sent to
        // validation.
        tempRefCreation = 0;
        nombreVentesEnValidation = 0;
        final Semaphore ventesValidees = new Semaphore(0);
        Random rand = new Random();
        float randomVal;
        final Long nombreArticleBase = QueryExecutor.getCountOf("articles","");
        List<EncaissementIcons> reglementModeList = EncaissementIcons.getEncaissementIcons(activity,new LMBVente(),true);
        ReglementMode reglementModeEspece = null;
        // Keeps the first payment mode of the group whose label equals the localized cash label;
        // if several groups match, the last one wins.
        for (EncaissementIcons encaissementIcons : reglementModeList){
            if (encaissementIcons.getLibGroup().equals(CommonsCore.getResourceString(activity,R.string.pay_especes))){
                reglementModeEspece = ((EncaissementIcons.ReglementModeWithStatut) encaissementIcons.getReglementModes().get(0)).getReglementMode();
            }
        }
        // Both checks end the report before any sale is created.
        if (nombreArticleBase==0){
            onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas d'article \n");
            onRapportChangeListener.onFinish();
            return;
        }
        if (reglementModeEspece==null){
            onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas de mode de reglement \n");
            onRapportChangeListener.onFinish();
            return;
        }
        for (int i=0;i<nombreVentes;i++){
            final Long start = System.currentTimeMillis();
            final LMBVente vente = new LMBVente();

            randomVal = rand.nextFloat();
            // Random index in [0, article count), e.g. 50 articles and randomVal 0.42 give
            // floor(21.0) = 21.
            int currentArticleIndex = (int)Math.floor(randomVal * nombreArticleBase);

            // One client, picked in random order. If there is no client, the report ends and
            // MakeVentes returns without waiting on the semaphore.
            List<LMBClient> clients = UIFront.getListOf(new LMBSimpleSelect(LMBClient.class,"",1,"random()","",1));
            if(clients.size() == 0){
                onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas de client \n");
                onRapportChangeListener.onFinish();
                return;
            }else {
                vente.setClient((Client) clients.get(0));
            }

            // Looks for an article whose code_barre1 equals the random index; when none matches,
            // it takes the first article from a select with no condition.
            List<LMBArticle> articles = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class,1,"code_barre1 = "+currentArticleIndex));
            if(articles.size() == 0){
                articles = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class,1,""));
            }
            LMBArticle currentArticle = articles.get(0);

            final int finalI = i;
            // This copy is needed because reglementModeEspece is reassigned above, so the
            // anonymous class cannot capture it.
            final ReglementMode finalReglementModEspece = reglementModeEspece;
            final OnResultAddDocLine onResultAddDocLine;
            // Adds ten units of the article; the rest of the sale is built only after the line has
            // been added, inside ADDED.
            vente.addDocLineStdImpl(currentArticle,BigDecimal.TEN, onResultAddDocLine = new OnResultAddDocLine("RapportCreateVente") {
                @Override
                public void ADDED(LMBDocLineWithCarac articleAdded) {
                    // Cash payment of ten times the article's current price, matching the line
                    // quantity of ten.
                    ReglementEspeces reglementEspeces = new ReglementEspeces(finalReglementModEspece,BigDecimal.TEN.multiply(currentArticle.getCurrentPrice()));
                    Reglements reglements = new Reglements(vente);
                    reglements.addReglement(reglementEspeces);
                    vente.setPayments(reglements);
                    vente.validate();

                    DocValidationProcess.OnDocValidation onValidationListener = new OnDocValidationVenteMaintenance(new OnDocValidationVenteMaintenance.OnValidationListener() {

                        @Override
                        public void onSuccess() {
                            // The sale is saved and sent only after validation has succeeded.
                            vente.saveAndSend(true);
                            Long tCreation = System.currentTimeMillis() - start;
                            // Updates the reference on the first success or when a sale takes more
                            // than 1.5 times the reference: with a reference of 200 ms, a 250 ms
                            // sale is skipped, while a 320 ms sale replaces it and is reported.
                            if (tempRefCreation==0 || tCreation > tempRefCreation* 1.5){
                                tempRefCreation = tCreation;
                                String tempsCreationNewVente = "Temps de création du vente "+finalI+" : "+tempRefCreation+" millisecondes"+"\n";
                                onRapportChangeListener.onAddLine(tempsCreationNewVente);
                            }
                            // Progress uses this sale's loop index, e.g. sale index 4 of 10
                            // reports (4+1)/10 = 0.5.
                            onRapportChangeListener.onMajProgression((float) (finalI+1)/nombreVentes);
                            // Both outcomes release one permit, so a failed sale does not keep the
                            // final acquire waiting.
                            ventesValidees.release();
                        }

                        @Override
                        public void onFailed(String s) {
                            onRapportChangeListener.onAddLine(s);
                            ventesValidees.release();
                        }

                    });

                    // Counted only once the line has been added and the sale goes to validation,
                    // so the acquire below waits only for these sales.
                    nombreVentesEnValidation++;
                    new DocValidationProcess(activity, vente,onValidationListener);
                }

            });

        }
        // Blocks the task thread until each counted sale has released a permit; with no counted
        // sale it returns at once.
        ventesValidees.acquireUninterruptibly(nombreVentesEnValidation);
    }


    /**
     * Turns validation outcomes into one success or failure callback. Each override first runs the
     * base behaviour and then forwards. A validated document counts as success. An unpaid sale, a
     * payment sum mismatch, an error message or a request for an internet connection counts as
     * failure with a message.
     */
    private static class OnDocValidationVenteMaintenance extends DocValidationProcess.OnDocValidation {

        interface OnValidationListener {
            void onSuccess();
            void onFailed(String message);
        }

        private OnValidationListener onValidationListener;

        OnDocValidationVenteMaintenance(OnValidationListener onValidationListener) {
            this.onValidationListener = onValidationListener;
        }

        @Override
        public void onDocNotPayed() {
            super.onDocNotPayed();
            onValidationListener.onFailed("La vente n'a pas été réglé"+"\n");
        }

        @Override
        public void onDocTropPercu() {
            super.onDocTropPercu();
            onValidationListener.onFailed("La somme des réglement est incorrect"+"\n");
        }

        @Override
        public void onToastErrorToDisplay(String error) {
            super.onToastErrorToDisplay(error);
            onValidationListener.onFailed(error);
        }

        @Override
        public void onDocValidated(LMDocument doc) {
            super.onDocValidated(doc);
            onValidationListener.onSuccess();
        }

        @Override
        public void askInternetConnection() {
            super.askInternetConnection();
            onValidationListener.onFailed("Pas de connection internet"+"\n");
        }
    }

    /**
     * Task started by generateVentes; its call hands the count to MakeVentes.
     */
    private class CreateVentesTask extends TaskManager.ManagedTask{

        Integer nombre;

        CreateVentesTask(Integer nombre){
            this.nombre = nombre;
        }

        @Override
        protected void call() {
            MakeVentes(nombre);
        }
    }

}
