/*
 * Wraps the Seiko SDK's PrinterManager. As a PrinterReader it records each ticket step as a
 * Command lambda in a list, and sendPrint replays that list on the manager in order. The manager
 * is created lazily with the app context and connected synchronously to the printer's model id and
 * address, on the caller's thread. The printer given to the constructor, not the one passed to
 * each method, supplies the settings.
 */
package fr.zalritia.core.printer.printerServices;

import android.graphics.Bitmap;

import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Service des imprimantes thermiques Seiko : PrinterManager est connecté au modèle et à
 * l'adresse de l'imprimante ; le ticket est gardé en commandes puis envoyé d'un bloc.
 */
public class LMBSeikoPrinterService implements LMBPrinterService<LMBSeikoPrinter>, PrinterReader {

    /**
     * A deferred SDK call; it declares PrinterException so that run can stop the replay at the
     * first failure.
     */
    private interface Command {
        void run(PrinterManager manager) throws PrinterException;
    }

    private final LMBSeikoPrinter printer;
    private PrinterManager manager;
    private List<Command> commands = new ArrayList<>();
    private boolean connecting = false;

    public LMBSeikoPrinterService(LMBSeikoPrinter printer) {
        this.printer = printer;
    }

    /**
     * Created on first use and then kept; disconnectService also goes through here, so a
     * disconnect before any connect creates a manager.
     */
    private PrinterManager getManager() {
        if (manager == null) {
            manager = new PrinterManager(CommonsCore.getContext());
        }
        return manager;
    }

    @Override
    public void connectService(LMBSeikoPrinter p, LMBConnectionCallback callback) {
        if (isServiceConnected()) {
            callback.onAlreadyConnected();
            return;
        }
        connecting = true;
        try {
            // connect blocks until it succeeds or throws; a failure is logged with the SDK error
            // code and passed on as the exception.
            getManager().connect(printer.getModelId(), printer.getAddress());
            connecting = false;
            callback.onConnected();
        } catch (PrinterException e) {
            connecting = false;
            Log_Dev.printers.w(LMBSeikoPrinterService.class, "connectService", printer.getAddress() + " : " + e.getErrorCode());
            callback.onDisconnected(e);
        }
    }

    @Override
    public void disconnectService(LMBSeikoPrinter p, LMBDisconnectionCallback callback) {
        try {
            getManager().disconnect();
        } catch (PrinterException e) {
            // A disconnect error is only logged, and the callback still runs.
            e.printStackTrace();
        }
        if (callback != null) callback.onDisconnected();
    }

    @Override
    public boolean isServiceConnected() {
        // A null manager means it was never used, which counts as not connected without creating
        // one.
        return manager != null && manager.isConnect();
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }

    /**
     * Runs the steps in order, and the first PrinterException stops the rest and reports its error
     * code. Steps that already ran are not undone.
     */
    private void run(List<Command> toRun, LMBPrintingCallback callback) {
        try {
            for (Command command : toRun) {
                command.run(getManager());
            }
            callback.onDone();
        } catch (PrinterException e) {
            callback.onFailed("Seiko : erreur " + e.getErrorCode());
        }
    }

    @Override
    public void sendPrint(LMBSeikoPrinter p, LMBPrintingCallback callback) {
        // Swaps in a fresh list before running, so steps added afterwards start a new ticket and a
        // failed send is not replayed by the next call.
        List<Command> toRun = commands;
        commands = new ArrayList<>();
        run(toRun, callback);
    }

    @Override
    public void openDrawer(LMBSeikoPrinter p, LMBPrintingCallback callback) {
        List<Command> toRun = new ArrayList<>();
        // Goes through the SDK outside the ticket list, so a ticket being built is left intact.
        toRun.add(m -> m.openDrawer(1, 200));
        run(toRun, callback);
    }

    @Override
    public void instanciateForPrint() {
        // Drops any steps that have not been sent yet.
        commands = new ArrayList<>();
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        String text = printer.isSymbolDisplayable() ? content : StringsUtils.removeAccents(content);
        // Only centred lines are padded, through JsonWrapperReader.pad at the printer's line
        // width; other alignments send the text unpadded.
        final String line = align == JsonWrapperReader.TextAlign.CENTER ? JsonWrapperReader.pad(text, getLineLenght(), align) : text;
        // Recorded only: the text reaches the printer when sendPrint replays this step.
        commands.add(m -> m.sendText(line + "\n"));
    }

    /**
     * Empty here: the only alignment applied is the padding printLine adds to centred lines.
     */
    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
    }

    @Override
    public void jump(final int lineNumber) {
        commands.add(m -> m.feedLine(lineNumber));
    }

    @Override
    public void addBarcode(String barcodeValue) {
        // The value is converted when the step is recorded, not when it is replayed.
        final String data = LMBSeikoPrinter.LMBSeikoCode128CodeSetB.convertToCode128CodeSetB(barcodeValue);
        commands.add(m -> m.printBarcode(PrinterManager.BARCODE_CODE128, data));
    }

    @Override
    public void printBitmap(final Bitmap bitmap) {
        // A null bitmap adds no step; otherwise the bitmap is held by reference until sendPrint
        // replays it.
        if (bitmap == null) return;
        commands.add(m -> m.sendBitmap(bitmap));
    }

    @Override
    public void addCut() {
        // The cut happens only when sendPrint reaches this step.
        commands.add(m -> m.cutPaper(0));
    }

    @Override
    public int getLineLenght() {
        // These sizes are read from the printer settings on every call.
        return printer.getLineLenght();
    }

    @Override
    public int getReaderTitleTextSize() {
        return printer.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return printer.getTitleWidth();
    }

    @Override
    public int getBottomSpace() {
        return printer.getBottomSpace();
    }
}
