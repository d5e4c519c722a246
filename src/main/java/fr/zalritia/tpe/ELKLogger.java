/*
 * Buffers exchange lines for one terminal in two stages. add appends to lines, flush moves them to
 * pending, and send writes pending to the terminal's file in append mode. All three methods lock
 * the same instance.
 */
package fr.zalritia.tpe;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fr.zalritia.tpe.utils.logging.Log_Dev;

/**
 * Journal d'échanges d'un terminal : les lignes sont gardées en mémoire et ne partent qu'à send(),
 * qui les ajoute au fichier "tpe_logs/<uuid>.log" du dossier de l'application.
 */
public class ELKLogger {

    private final PaymentDevice device;
    private final List<String> lines = new ArrayList<>();
    private final List<String> pending = new ArrayList<>();

    public ELKLogger(PaymentDevice device) {
        this.device = device;
    }

    public synchronized void add(String line) {
        lines.add(line);
    }

    public synchronized void flush() {
        pending.addAll(lines);
        lines.clear();
    }

    public synchronized void send() {
        flush();
        // Without a context, or with nothing to write, the lines stay in pending for a later send.
        if (pending.isEmpty() || RCTpe.getContext() == null) {
            return;
        }
        File dir = new File(RCTpe.getContext().getFilesDir(), "tpe_logs");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, device.getUUID() + ".log"), true)) {
            for (String l : pending) {
                w.write(l);
                w.write('\n');
            }
            // Cleared only after every line is written, so after an IOException the lines are
            // tried again on the next send.
            pending.clear();
        } catch (IOException e) {
            Log_Dev.e(ELKLogger.class, "send", e.toString());
        }
    }
}
