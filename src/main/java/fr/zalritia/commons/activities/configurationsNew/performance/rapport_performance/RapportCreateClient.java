/*
 * Measures the creation of a given number of test clients and reports results to the inherited
 * listener as text lines and CSV rows. setParam sets the count. start records the start time,
 * battery level and database size, then queues a CreateClientsTask on a TaskManager. The task runs
 * MakeClients, which saves the clients one at a time while updating tempRefCreation and the
 * progress. The TaskManager end callback writes the timing rows and passes the baseline values to
 * the inherited end.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

public class RapportCreateClient extends RapportPerformance{

    private Integer nombreClient;
    private Long dateDebut;
    /**
     * Reference creation time in ms of one client, written by MakeClients and read in onEnd.
     */
    private Long tempRefCreation = 0L;
    private Context context;

    public RapportCreateClient(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        generateClients();
    }

    @Override
    public String getTitle() {
        return "Création de " + nombreClient + " clients";
    }

    @Override
    public String getCsvVide(){
        String csv = "Nombre total de clients;0\n";
        csv += "Temps de creation maximal d'un client (ms);0\n";
        csv += "Temps de creation total des clients (s);0\n";
        csv += "Pourcentage de batterie utilise;0\n";
        csv += "Taille de la base de donnee utilisee (Kb);0\n";
        return csv;
    }

    @Override
    public RapportPerformance setParam(Object... params) {
        // A missing or non-Integer first argument sets the count to 0 and prints a stack trace.
        // Negative counts pass here and are rejected in generateClients.
        if (params.length > 0 && params[0] instanceof Integer) {
            nombreClient = (Integer) params[0];
        } else {
            nombreClient = 0;
            new Exception("paramètres incorrect").printStackTrace();
        }
        return this;
    }

    private void generateClients() {
        // Timing starts before the baseline reads, so those reads are part of the total.
        dateDebut = System.currentTimeMillis();
        String csv1 = "Nombre total de clients;" + nombreClient + "\n";
        onRapportChangeListener.onChangeCsv(csv1);
        //INFOS PILE + BDD
        int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
        Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();

        String chaine1 = "Pourcentage de batterie avant la création des clients :" + " " + percentBatterieLevelStart + "%\n";
        chaine1 += "Taille de la base de donnée avant la création des clients : " + getSizeDatabaseDisplay() + "\n";
        onRapportChangeListener.onAddLine(chaine1);

        // Checked after the baseline lines are sent, so those lines are still reported.
        if (nombreClient < 0) {
            onRapportChangeListener.onChange("Mettre un nombre de client positif\n");
            onRapportChangeListener.onFinish();
            return;
        }

        TaskManager taskManager = new TaskManager();

        CreateClientsTask createClientsTask = new CreateClientsTask(nombreClient);
        taskManager.addTask(createClientsTask);

        taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask task) {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onEnd(boolean successful) {
                if(successful){
                    long dateFinCreationClient = System.currentTimeMillis();
                    long timeMiliInterval2 = dateFinCreationClient - dateDebut;
                    // Truncated to whole seconds. Under 120 s the time is shown in seconds,
                    // otherwise in whole minutes: 130 s gives 2 minutes.
                    long timeInterval2 = timeMiliInterval2 / 1000;

                    String csv2 = "Temps de creation maximal d'un client (ms);" + String.valueOf(tempRefCreation) + "\n";
                    csv2 += "Temps de creation total des clients (s);" + timeInterval2 + "\n";
                    onRapportChangeListener.onAddLineCsv(csv2);
                    String chaine2 = (timeInterval2 < 120) ? "La création des " + String.valueOf(nombreClient) + " clients a pris " + timeInterval2 + " secondes\n" : "La création des " + String.valueOf(nombreClient) + " clients a pris " + timeInterval2 / 60 + " minutes\n";
                    onRapportChangeListener.onAddLine(chaine2);
                    end(context, percentBatterieLevelStart, sizeDatabaseStart, "clients");
                }else{
                    onRapportChangeListener.onAddLine("Erreur\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });
        taskManager.start();
    }



    private void MakeClients(Integer nombreClient) {
        tempRefCreation = 0L;
        String chaine = "";

        for (int i = 0; i < nombreClient; i++) {
            Long debutTempCreationClient = System.currentTimeMillis();
            LMBClient client = new LMBClient();
            // Every client is a particular with the same last name; only the first name differs,
            // as in Jean_0, Jean_1 and so on.
            client.setParticular();

            client.setNom("Dupond");
            client.setPrenom("Jean_" + i);
            client.setActif(true);

            // The save lies inside the timed span, so each measured time covers building and
            // saving the client.
            client.saveAndSend();
            Long timeCreationClient = System.currentTimeMillis() - debutTempCreationClient;
            // The first client always sets the reference; later ones replace it only when they are
            // more than 1.5 times slower. From 8 ms, 12 ms is ignored and 13 ms is logged.
            if (tempRefCreation == 0 || timeCreationClient > tempRefCreation * 1.5) {
                tempRefCreation = timeCreationClient;
                chaine = "Temps de création du client " + i + " : " + tempRefCreation + " millisecondes\n";
                onRapportChangeListener.onAddLine(chaine);
            }
            // Fraction done, from 0 to 1: the 5th of 20 clients gives 0.25.
            onRapportChangeListener.onMajProgression((float) (i + 1) / (float) nombreClient);
        }
    }

    /**
     * Lets the TaskManager run MakeClients with the count copied at construction.
     */
    private class CreateClientsTask extends TaskManager.ManagedTask {

        private Integer nombreClient;

        CreateClientsTask(Integer nombreClient){
            this.nombreClient = nombreClient;
        }

        @Override
        protected void call() {
            MakeClients(nombreClient);
        }
    }
}
