/*
 * Collects log entries into an Elasticsearch bulk body and sends them every minute from a daemon
 * timer once start is called. add stores each entry as an index action line followed by the
 * document. send takes the whole queue and posts it through ElasticHttpRequest.bulk, and end
 * either puts a failed batch back at the head of the queue or drops it. The sending flag keeps at
 * most one batch in flight.
 */
package fr.zalritia.core.logger;

import fr.zalritia.core.internet.httpRequest.ElasticHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Envoi périodique des traces des journaux vers Elasticsearch (API bulk), quand un serveur ELK est
 * configuré. Les traces en attente sont gardées en mémoire (au plus MAX_PENDING).
 */
public class LogSendingProcess {

    /**
     * One minute, used both as the first delay and as the interval.
     */
    private static final long PERIOD = 60_000;
    private static final int MAX_PENDING = 5000;

    private static LogSendingProcess instance;

    private final List<String> pending = new ArrayList<>();
    private Timer timer;
    private boolean sending;

    public static synchronized LogSendingProcess getInstance() {
        if (instance == null) {
            instance = new LogSendingProcess();
        }
        return instance;
    }

    synchronized void add(String index, JSONObject json) {
        // When 5000 entries are already waiting, the oldest one is dropped so that add keeps the
        // newest entries.
        if (pending.size() >= MAX_PENDING) {
            pending.remove(0);
        }
        // Each entry is two lines: the bulk action naming the index, then the document; e.g. index
        // rc_logs_dev gives {"index":{"_index":"rc_logs_dev"}} followed by the JSON text.
        pending.add("{\"index\":{\"_index\":\"" + index + "\"}}\n" + json.toString());
    }

    public synchronized void start() {
        // A second start keeps the running timer. After stop, start creates a new one.
        if (timer != null) {
            return;
        }
        timer = new Timer("LogSendingProcess", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                send();
            }
        }, PERIOD, PERIOD);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void send() {
        final List<String> batch;
        synchronized (this) {
            // The tick is skipped while a batch is in flight, when nothing is waiting, or when no
            // server url is set. In each case the entries stay queued.
            if (sending || pending.isEmpty() || StringUtils.isBlank(ELK_Datas.getInstance().getUrl())) {
                return;
            }
            // The queue is copied and cleared under the lock, so entries added during the network
            // call wait for the next tick.
            batch = new ArrayList<>(pending);
            pending.clear();
            sending = true;
        }
        ElasticHttpRequest.bulk(StringUtils.join(batch, "\n"), new ElasticHttpRequest.BulkListener() {
            @Override
            public void done(boolean createdAll) {
                // If not every document was created, the whole batch is retried. An illegal format
                // drops the batch, and an error response retries it.
                end(createdAll ? null : batch);
            }

            @Override
            public void doneWithError() {
                end(batch);
            }

            @Override
            public void illegalFormat() {
                end(null);
            }
        });
    }

    /** Un envoi qui échoue remet ses traces en tête de la file. */
    private synchronized void end(List<String> toRetry) {
        if (toRetry != null) {
            // Retried entries go back before any entries added in the meantime, keeping their
            // order. The size limit is not applied on this path, so the queue can briefly hold
            // more than MAX_PENDING.
            pending.addAll(0, toRetry);
        }
        sending = false;
    }
}
