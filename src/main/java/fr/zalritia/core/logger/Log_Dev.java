/*
 * Provides one named logger per type as static instances, all writing to the rc_logs_dev index.
 * Each call formats "Class.method: message" and always prints it to logcat under the tag LM_ plus
 * the type. When the level reaches the shared static fileLevel, the call also builds a JSON entry
 * with level, type, class, method and text, and passes it to InternalLogger.trace for the file and
 * the ELK queue. The String overrides serve the ILog_Dev interface and follow the same path.
 */
package fr.zalritia.core.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Journal des développeurs : un journal par thème (sql, vente, caisse...), chacun écrit dans logcat
 * et dans le fichier de logs (index rc_logs_dev) à partir du niveau configuré.
 */
public class Log_Dev extends InternalLogger implements fr.zalritia.tpe.utils.logging.Log_Dev.ILog_Dev {

    public static final String LOG_DEV_INDEX = "rc_logs_dev";

    /**
     * Every instance uses the rc_logs_dev index and therefore the same daily file. Only the
     * log_type field and the logcat tag tell the types apart.
     */
    public static final Log_Dev general = new Log_Dev("general");
    public static final Log_Dev sql = new Log_Dev("sql");
    public static final Log_Dev start = new Log_Dev("start");
    public static final Log_Dev init = new Log_Dev("init");
    public static final Log_Dev vente = new Log_Dev("vente");
    public static final Log_Dev am = new Log_Dev("am");
    public static final Log_Dev afficheur = new Log_Dev("afficheur");
    public static final Log_Dev afficheur_screen = new Log_Dev("afficheur_screen");
    public static final Log_Dev api = new Log_Dev("api");
    public static final Log_Dev article = new Log_Dev("article");
    public static final Log_Dev caisse = new Log_Dev("caisse");
    public static final Log_Dev client = new Log_Dev("client");
    public static final Log_Dev configuration = new Log_Dev("configuration");
    public static final Log_Dev edi = new Log_Dev("edi");
    public static final Log_Dev effetArticle = new Log_Dev("effetArticle");
    public static final Log_Dev files = new Log_Dev("files");
    public static final Log_Dev nf = new Log_Dev("nf");
    public static final Log_Dev pad = new Log_Dev("pad");
    public static final Log_Dev popup = new Log_Dev("popup");
    public static final Log_Dev printers = new Log_Dev("printers");
    public static final Log_Dev reglement = new Log_Dev("reglement");
    public static final Log_Dev remise = new Log_Dev("remise");
    public static final Log_Dev request = new Log_Dev("request");
    public static final Log_Dev retourArticle = new Log_Dev("retourArticle");
    public static final Log_Dev sauvegarde = new Log_Dev("sauvegarde");
    public static final Log_Dev sso = new Log_Dev("sso");
    public static final Log_Dev ticket = new Log_Dev("ticket");
    public static final Log_Dev tpe = new Log_Dev("tpe");
    public static final Log_Dev tuleap = new Log_Dev("tuleap");
    public static final Log_Dev vendeur = new Log_Dev("vendeur");

    /** Niveau minimal écrit dans le fichier (android.util.Log.VERBOSE..ERROR). */
    public static int fileLevel = Log.INFO;

    /**
     * Type name used in the LM_ logcat tag and in the log_type field.
     */
    private final String type;

    /** Niveau du fichier par nom (verbose, debug, info, warn, error). */
    public static void setFileLevel(String level) {
        // Matching ignores case, e.g. "WARN" gives Log.WARN. String.valueOf turns a null level
        // into "null", which, like "info" or any unknown name, falls to INFO.
        switch (String.valueOf(level).toLowerCase()) {
            case "verbose": fileLevel = Log.VERBOSE; break;
            case "debug": fileLevel = Log.DEBUG; break;
            case "warn": fileLevel = Log.WARN; break;
            case "error": fileLevel = Log.ERROR; break;
            default: fileLevel = Log.INFO;
        }
    }

    /** Revient au niveau par défaut (la configuration log_dev_priority_level a changé). */
    public static void resetLogPriorities() {
        // Only fileLevel is reset. Logcat printing never depends on it.
        fileLevel = Log.INFO;
    }

    private Log_Dev(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getIndex() {
        return LOG_DEV_INDEX;
    }

    /**
     * Message and extras are handled by log, where only Throwable and StackTraceElement extras are
     * kept.
     */
    public void v(Class classe, String method, Object message, Object... extras) {
        log(Log.VERBOSE, classe, method, message, extras);
    }

    public void d(Class classe, String method, Object message, Object... extras) {
        log(Log.DEBUG, classe, method, message, extras);
    }

    public void i(Class classe, String method, Object message, Object... extras) {
        log(Log.INFO, classe, method, message, extras);
    }

    public void w(Class classe, String method, Object message, Object... extras) {
        log(Log.WARN, classe, method, message, extras);
    }

    public void e(Class classe, String method, Object message, Object... extras) {
        log(Log.ERROR, classe, method, message, extras);
    }

    /** Message sans nom de méthode. */
    public void i(Class classe, String message) {
        // The method name is empty, so the text reads "Class.: message".
        log(Log.INFO, classe, "", message);
    }

    public void d(Class classe, String message) {
        log(Log.DEBUG, classe, "", message);
    }

    public void w(Class classe, String message) {
        log(Log.WARN, classe, "", message);
    }

    public void e(Class classe, String message) {
        log(Log.ERROR, classe, "", message);
    }

    /** Les traces de débogage sont-elles écrites ? (pour éviter de préparer un message coûteux) */
    public boolean d() {
        // True only when fileLevel is VERBOSE or DEBUG. Logcat printing happens either way.
        return fileLevel <= Log.DEBUG;
    }

    @Override
    public void i(Class classe, String method, String message) {
        // Calls with a String message resolve to this fixed-arity overload rather than the varargs
        // one, and behave as the varargs form with no extras.
        log(Log.INFO, classe, method, message);
    }

    @Override
    public void d(Class classe, String method, String message) {
        log(Log.DEBUG, classe, method, message);
    }

    @Override
    public void w(Class classe, String method, String message) {
        log(Log.WARN, classe, method, message);
    }

    @Override
    public void e(Class classe, String method, String message) {
        log(Log.ERROR, classe, method, message);
    }

    private void log(int level, Class classe, String method, Object message, Object... extras) {
        StringBuilder text = new StringBuilder();
        // A null class prints as "?" in the text and gives an empty class_path in the entry.
        text.append(classe == null ? "?" : classe.getSimpleName()).append('.').append(method).append(": ").append(toText(message));
        for (Object extra : extras) {
            // Each kept extra goes on its own line, and a Throwable is expanded to its full
            // printed stack trace. Other extra types are dropped.
            if (extra instanceof Throwable || extra instanceof StackTraceElement) {
                text.append('\n').append(toText(extra));
            }
        }
        String tag = "LM_" + type;
        // Logcat receives every call whatever fileLevel is.
        Log.println(level, tag, text.toString());
        // Only levels at or above fileLevel build JSON and reach the file; e.g. with INFO, a d()
        // call prints to logcat but writes nothing.
        if (level >= fileLevel) {
            // The timestamp, device model and version come from getLogJson, and the fields below
            // are added to that object before trace.
            JSONObject json = getLogJson();
            put(json, "level", levelName(level));
            put(json, "log_type", type);
            put(json, "class_path", classe == null ? "" : classe.getName());
            put(json, "method", method);
            put(json, "message", text.toString());
            trace(json);
        }
    }

    private static String toText(Object message) {
        // A Throwable becomes its printed stack trace, including causes. Anything else uses
        // String.valueOf, so null gives "null".
        if (message instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return String.valueOf(message);
    }

    private static String levelName(int level) {
        // Any level outside VERBOSE to WARN, including ASSERT, is named ERROR.
        switch (level) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            default: return "ERROR";
        }
    }
}
