/*
 * Writes log entries as JSON lines to one file per log index, inside a folder named after the
 * current day. Each entry is also queued for Elasticsearch unless the subclass opts out. A
 * subclass supplies the index and fills the entry from getLogJson before calling trace. It may
 * also override the folder check, the ELK choice and the new-file hook. trace is synchronized per
 * instance, and each shared date formatter is locked while it is used.
 */
package fr.zalritia.core.logger;

import android.os.Build;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base des journaux internes : chaque trace est un objet JSON écrit sur une ligne du fichier de
 * log courant, dans un dossier par jour sous le dossier racine du journal.
 */
public abstract class InternalLogger {

    protected static final String TIMESTAMP = "@timestamp";
    /**
     * SimpleDateFormat keeps mutable state, so every use of these shared formatters is wrapped in
     * a synchronized block on the formatter.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
    /**
     * Timestamp with milliseconds and a numeric zone offset such as +0100.
     */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.FRANCE);

    /**
     * Current file. It is null until the first trace, or after invalidateLogFile, which makes the
     * next trace rebuild it.
     */
    protected File logFile;

    /** Index Elasticsearch des traces de ce journal. */
    public abstract String getIndex();

    protected File getRootFile() {
        return new File(AppFileStorage.getAppExternalFolderPath() + "/logs/" + getIndex());
    }

    /** Les traces partent vers ELK (LogSendingProcess) sauf si le journal le refuse. */
    protected boolean elkDestination() {
        return true;
    }

    /**
     * By default this compares the folder name with today's date text, so the first trace after
     * midnight moves to a new folder.
     */
    protected boolean needNewFolder(File folder, String suffix) {
        return !folder.getName().equals(suffix);
    }

    protected void invalidateLogFile() {
        logFile = null;
    }

    protected void onNewFileCreated() {
    }

    protected JSONObject getLogJson() {
        JSONObject json = new JSONObject();
        try {
            synchronized (STAMP) {
                json.put(TIMESTAMP, STAMP.format(new Date()));
            }
            json.put("device_model", Build.MODEL);
            // The version is added only once a context exists.
            if (CommonsCore.getContext() != null) {
                json.put("version", CommonsCore.getRoverCashVersion());
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    protected synchronized void trace(JSONObject json) {
        // Entries given before the context is set, and null entries, are dropped rather than kept
        // for later.
        if (json == null || CommonsCore.getContext() == null) {
            return;
        }
        try {
            String day;
            synchronized (DAY) {
                day = DAY.format(new Date());
            }
            // The folder and file are resolved again only when no file is cached or the day has
            // changed, so the common case just appends.
            if (logFile == null || needNewFolder(logFile.getParentFile(), day)) {
                invalidateLogFile();
                File folder = new File(getRootFile(), day);
                folder.mkdirs();
                logFile = new File(folder, getIndex() + ".log");
                // onNewFileCreated runs only when the file did not exist yet. Reopening today's
                // existing file, e.g. after a restart, does not call it.
                boolean created = !logFile.exists();
                if (created) {
                    logFile.createNewFile();
                    onNewFileCreated();
                }
            }
            // One JSON entry per line, appended. The entry is written to the file before it is
            // queued for ELK, and any exception skips the remaining steps without a trace.
            FileUtils.putContent(logFile, json.toString() + "\n", true);
            if (elkDestination()) {
                LogSendingProcess.getInstance().add(getIndex(), json);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps JSONObject.put so that a JSONException, e.g. for a NaN number, leaves the key out
     * instead of propagating.
     */
    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
