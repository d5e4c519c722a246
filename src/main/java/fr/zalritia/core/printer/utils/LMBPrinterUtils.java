/*
 * Maps rows of the printer table to printer objects, caching one object per UUID in instances so
 * that a printer's connection and queue survive repeated lookups. Every lookup re-reads the table
 * through models(), so favourite changes and deletions are seen immediately. save and delete keep
 * the table and the cache in step. searchDevices runs the search helper of every printer family
 * and keeps the running helpers in searching so that a later call can stop them.
 */
package fr.zalritia.core.printer.utils;

import android.content.Context;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBAdvantechPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.printers.LMBIngenicoPrinter;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Imprimantes enregistrées (table imprimantes), choix de la favorite, recherche d'imprimantes.
 * Une même imprimante enregistrée donne toujours la même instance, qui garde sa connexion et sa
 * file d'impression.
 */
public class LMBPrinterUtils {

    /** Exécuteur des tâches d'impression et d'affichage. */
    public static final Executor PRINTER_POOL = createPool();

    private static Executor createPool() {
        // Four fixed threads with an unbounded queue: extra tasks wait instead of being rejected.
        // The 30-second timeout together with allowCoreThreadTimeOut lets idle threads end.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Cache of printer objects by UUID; every access synchronises on the map itself.
     */
    private static final Map<String, LMBAbstractPrinter> instances = new HashMap<>();
    private static List<LMBAbstractPrinter.AbstractPrinterUtils> searching = new ArrayList<>();

    public interface DeviceSearchListener {
        Object getParams();

        void onDeviceFound(LMBAbstractPrinter printer);

        default void onPreExecute() {
        }

        default void onFinish() {
        }
    }

    /** Lignes de la table imprimantes ; aucune tant que la base du profil n'est pas ouverte. */
    private static List<PrinterModel> models() {
        try {
            // A RuntimeException while reading the table is logged and turned into an empty list,
            // so lookups then return null or an empty list instead of failing.
            return UIFront.getListOf(PrinterModel.class);
        } catch (RuntimeException e) {
            Log_Dev.printers.w(LMBPrinterUtils.class, "models", "Imprimantes illisibles : " + e.getMessage());
            return new ArrayList<>();
        }
    }

    private static LMBAbstractPrinter instanceFor(PrinterModel model) {
        synchronized (instances) {
            LMBAbstractPrinter printer = instances.get(model.getUUID());
            if (printer == null) {
                // model.get() may return null; that result is not cached, so the row is tried
                // again on the next lookup.
                printer = model.get();
                // The object is stored under its own UUID, while lookups use the row's UUID.
                if (printer != null) instances.put(printer.getUUID(), printer);
            }
            return printer;
        }
    }

    /** Toutes les imprimantes enregistrées. */
    public static List<LMBAbstractPrinter> getPairedPrinterDevices() {
        List<LMBAbstractPrinter> printers = new ArrayList<>();
        for (PrinterModel model : models()) {
            LMBAbstractPrinter printer = instanceFor(model);
            if (printer != null) printers.add(printer);
        }
        return printers;
    }

    public static List<LMBAbstractPrinter> getUsablePrinterDevices() {
        return getPairedPrinterDevices();
    }

    public static LMBAbstractPrinter get(String uuid) {
        // A null uuid returns null without reading the table.
        if (uuid == null) return null;
        for (PrinterModel model : models()) {
            if (uuid.equals(model.getUUID())) return instanceFor(model);
        }
        return null;
    }

    public static LMBAbstractPrinter getFavoriPrinter() {
        for (PrinterModel model : models()) {
            // When several rows are flagged favourite, the first in table order wins.
            if (model.isFavori()) return instanceFor(model);
        }
        return null;
    }

    /**
     * uuid must not be null, because equals is called on it.
     */
    private static PrinterModel getModel(String uuid) {
        for (PrinterModel model : models()) {
            if (uuid.equals(model.getUUID())) return model;
        }
        return null;
    }

    /** Enregistre l'imprimante (création ou mise à jour de sa ligne). */
    public static void save(LMBAbstractPrinter printer) {
        PrinterModel model = getModel(printer.getUUID());
        // Evaluated before the new row is saved, so the very first printer saved becomes the
        // favourite.
        boolean first = models().isEmpty();
        if (model == null) {
            model = new PrinterModel();
            // The favourite flag is set only when the row is created; an update leaves the
            // existing flag as it is.
            model.setData(PrinterModel.FAVORI, first ? 1 : 0);
        }
        JSONObject json = printer.toJSON();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // JSONObject.NULL is written as a Java null, so a field cleared in the printer's JSON
            // is cleared in the row.
            model.setData(key, json.opt(key) == JSONObject.NULL ? null : json.opt(key));
        }
        model.save();
        synchronized (instances) {
            // Replaces any cached object with the one just saved, so later lookups return this
            // instance.
            instances.put(printer.getUUID(), printer);
        }
        Log_Dev.printers.i(LMBPrinterUtils.class, "save", "Imprimante enregistrée : " + printer.getDisplayableName());
    }

    public static void delete(LMBAbstractPrinter printer) {
        PrinterModel model = getModel(printer.getUUID());
        if (model != null) model.delete();
        synchronized (instances) {
            instances.remove(printer.getUUID());
        }
        // Restarts the displayer manager so it stops using the deleted printer.
        LMBDisplayerManager.restart();
    }

    /** Choisit l'imprimante favorite par son uuid (les autres perdent le statut). */
    public static void setFavori(String uuid) {
        for (PrinterModel model : models()) {
            // A null uuid clears the flag on every row.
            int favori = model.getUUID() != null && model.getUUID().equals(uuid) ? 1 : 0;
            // Only rows whose flag actually changes are saved.
            if (model.getDataAsInt(PrinterModel.FAVORI) != favori) {
                model.setData(PrinterModel.FAVORI, favori);
                model.save();
            }
        }
        LMBDisplayerManager.restart();
    }

    public static void setFavori(LMBAbstractPrinter printer) {
        // An unknown printer is saved first, so its row exists before the flag is set.
        if (getModel(printer.getUUID()) == null) {
            save(printer);
        }
        setFavori(printer.getUUID());
    }

    /** Outils de recherche de chaque famille d'imprimantes. */
    public static List<LMBAbstractPrinter.AbstractPrinterUtils> getPrinterUtils() {
        List<LMBAbstractPrinter.AbstractPrinterUtils> utils = new ArrayList<>();
        utils.add(new LMBEpsonPrinter.EpsonPrinterUtils());
        utils.add(new LMBSunmiPrinter.SunmiPrinterUtils());
        utils.add(new LMBSeikoPrinter.SeikoPrinterUtils());
        utils.add(new LMBIngenicoPrinter.IngenicoPrinterUtils());
        utils.add(new LMBAdvantechPrinter.AdvantechUtils());
        utils.add(new LMBEmulatorPrinter.EmulatorPrinterUtils());
        // Order of the families, which is also the order in which searchDevices starts them.
        return utils;
    }

    public static void searchDevices(Context context, DeviceSearchListener listener) {
        // Any search still running is stopped before the new helpers replace it.
        stopSearchDevices();
        searching = getPrinterUtils();
        for (LMBAbstractPrinter.AbstractPrinterUtils utils : searching) {
            try {
                utils.searchDevices(context, listener);
            } catch (Exception | LinkageError e) {
                Log_Dev.printers.w(LMBPrinterUtils.class, "searchDevices", utils.getClass().getSimpleName() + " : " + e.getMessage());
            }
        }
    }

    public static void stopSearchDevices() {
        for (LMBAbstractPrinter.AbstractPrinterUtils utils : searching) {
            utils.stopSearchDevices();
        }
        // The list is emptied so that a second stop call does nothing.
        searching = new ArrayList<>();
    }
}
