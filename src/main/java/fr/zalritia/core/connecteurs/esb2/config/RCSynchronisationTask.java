/*
 * Background task that queues a CREATE event for every stored object of each registered model
 * class, and only when the active profile is linked to the back-office. It then calls the listener
 * on the UI thread. Subclasses choose the classes by overriding addObjectsToQueue and calling
 * addToQueue from it.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.profile.ProfileHolder;

/**
 * Envoi au back-office des objets créés sur la caisse (une file d'événements CREATE par classe
 * ajoutée), quand le profil actif est relié à un back-office.
 */
public class RCSynchronisationTask extends AsyncTask<Void, Void, Integer> {

    public interface OnDataSendingTask {
        void onDataSending();
    }

    private final OnDataSendingTask listener;
    private final List<Class<? extends LMBMetaModel>> queue = new ArrayList<>();

    public RCSynchronisationTask(OnDataSendingTask listener) {
        this.listener = listener;
    }

    /**
     * Runs first in doInBackground. As given it adds nothing, so the task queues no events and
     * returns 0.
     */
    protected void addObjectsToQueue() {
    }

    protected void addToQueue(Class<? extends LMBMetaModel> modelClass) {
        queue.add(modelClass);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        addObjectsToQueue();
        int count = 0;
        // For a profile not linked to the back-office nothing is queued and the count stays 0.
        if (ProfileHolder.isActiveProfileLMB()) {
            for (Class<? extends LMBMetaModel> c : queue) {
                for (LMBMetaModel model : UIFront.getListOf(c)) {
                    MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.CREATE, model));
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (listener != null) {
            listener.onDataSending();
        }
    }
}
