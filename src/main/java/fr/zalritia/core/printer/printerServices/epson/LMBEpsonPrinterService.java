/*
 * Drives an Epson printer through the ePOS2 SDK. One shared SDK Printer object collects commands:
 * instanciateForPrint empties its buffer, then the reader methods queue text, feeds, barcodes,
 * images and the cut. sendPrint pushes that buffer to the target, and the result comes back later
 * through a receive listener. Cheque operations on hybrid models queue their own commands and
 * flush them at once with no listener. Two flags set by connectService and disconnectService hold
 * the connection state, and a failed send clears the connected flag so the next connectService
 * connects again.
 */
package fr.zalritia.core.printer.printerServices.epson;

import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Service des imprimantes Epson (SDK ePOS2) : le ticket décodé est mis en commandes du SDK
 * (texte, codes-barres, images, coupe) puis envoyé à la cible (TCP:, BT: ou USB:).
 */
public class LMBEpsonPrinterService implements LMBPrinterService<LMBEpsonPrinter>, PrinterReader {

    /**
     * Timeout given to connect, sendData and readMicrData.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Series and language arguments passed to the SDK Printer constructor.
     */
    private static final int SERIES_TM_M30 = 1;
    private static final int LANG_ANK = 0;

    protected final LMBEpsonPrinter printer;
    /**
     * Created lazily and reused for every command, so everything queued for a ticket stays in this
     * one buffer until it is sent or cleared.
     */
    private Printer ePrinter;
    /**
     * Set only after a successful connect, and cleared by disconnectService or by a failed
     * sendData.
     */
    private boolean connected = false;
    /**
     * True only while connect runs, and reset before any callback fires, so only another thread
     * can observe it as true.
     */
    private boolean connecting = false;

    public LMBEpsonPrinterService(LMBEpsonPrinter printer) {
        this.printer = printer;
    }

    /** Cible ePOS de l'imprimante. */
    protected String getTarget() {
        // The stored target is passed to connect unchanged; USBService builds it instead from the
        // USB prefix and the print name.
        return printer.getTarget();
    }

    /**
     * If the SDK constructor throws, the field stays null, so the next call tries again.
     */
    private Printer getEPrinter() throws Epos2Exception {
        if (ePrinter == null) {
            ePrinter = new Printer(SERIES_TM_M30, LANG_ANK, CommonsCore.getContext());
        }
        return ePrinter;
    }

    /**
     * Connects synchronously and answers through exactly one callback: onAlreadyConnected when the
     * flag is set, onConnected on success, or onDisconnected with the SDK exception. The p
     * argument is not used, because the service always works with its own printer.
     */
    @Override
    public void connectService(LMBEpsonPrinter p, LMBConnectionCallback callback) {
        if (connected) {
            callback.onAlreadyConnected();
            return;
        }
        connecting = true;
        try {
            // Blocks for up to TIMEOUT, and connected is set only once connect returns.
            getEPrinter().connect(getTarget(), TIMEOUT);
            connected = true;
            connecting = false;
            callback.onConnected();
        } catch (Epos2Exception e) {
            connecting = false;
            Log_Dev.printers.w(LMBEpsonPrinterService.class, "connectService", getTarget() + " : " + e.getErrorStatus());
            callback.onDisconnected(e);
        }
    }

    /**
     * A disconnect error is only printed; the flag is still cleared and the callback, when given,
     * is still told, so the service always counts as disconnected afterwards.
     */
    @Override
    public void disconnectService(LMBEpsonPrinter p, LMBDisconnectionCallback callback) {
        try {
            // Skipped when no SDK Printer was ever created.
            if (ePrinter != null) ePrinter.disconnect();
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
        connected = false;
        if (callback != null) callback.onDisconnected();
    }

    @Override
    public boolean isServiceConnected() {
        return connected;
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }

    /**
     * Sends whatever is queued. The result arrives later in onPtrReceive, where code 0 means done
     * and any other code means failure. A synchronous sendData error instead fails at once, clears
     * the buffer and marks the service disconnected.
     */
    private void send(final LMBPrintingCallback callback) {
        try {
            // The listener is replaced on every send, so only the latest callback receives a
            // result.
            getEPrinter().setReceiveEventListener(new ReceiveListener() {
                @Override
                public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId) {
                    // Emptied before the callback so the next job starts from an empty buffer
                    // whatever the outcome.
                    printerObj.clearCommandBuffer();
                    if (code == 0) callback.onDone();
                    else callback.onFailed("Epson : erreur " + code);
                }
            });
            getEPrinter().sendData(TIMEOUT);
        } catch (Epos2Exception e) {
            getEPrinterQuietly().clearCommandBuffer();
            // Without this, connectService would answer onAlreadyConnected and never reconnect.
            connected = false;
            callback.onFailed("Epson : erreur " + e.getErrorStatus());
        }
    }

    /**
     * Turns the checked SDK exception into IllegalStateException for callers that cannot declare
     * it, such as the error handlers and instanciateForPrint.
     */
    private Printer getEPrinterQuietly() {
        try {
            return getEPrinter();
        } catch (Epos2Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void sendPrint(LMBEpsonPrinter p, LMBPrintingCallback callback) {
        // Sends what the reader methods have queued since instanciateForPrint; nothing is added
        // here.
        send(callback);
    }

    @Override
    public void openDrawer(LMBEpsonPrinter p, LMBPrintingCallback callback) {
        try {
            // The pulse is appended to the buffer, so any ticket commands still in it go out with
            // it.
            getEPrinter().addPulse(Printer.DRAWER_2PIN, Printer.PULSE_100);
        } catch (Epos2Exception e) {
            callback.onFailed("Epson : erreur " + e.getErrorStatus());
            // If queuing the pulse fails, nothing is sent.
            return;
        }
        send(callback);
    }

    // ---------------------------------------------------------------------------------------
    // Chèques (modèles hybrides : lecture de la ligne magnétique, impression au verso, éjection)
    // ---------------------------------------------------------------------------------------

    /** Envoie tout de suite les commandes d'une opération sur chèque. */
    private void flush() throws Epos2Exception {
        // With no listener, the asynchronous result is dropped, so a cheque step counts as
        // successful as soon as sendData does not throw.
        getEPrinter().setReceiveEventListener(null);
        getEPrinter().sendData(TIMEOUT);
    }

    /**
     * Empties the buffer so the failed cheque commands are not sent with the next job, then shows
     * the SDK error status.
     */
    private void checkError(CheckControlCallback callback, Epos2Exception e) {
        getEPrinterQuietly().clearCommandBuffer();
        callback.onMessage("Epson : erreur " + e.getErrorStatus());
    }

    @Override
    public void simpleConnectCheck(final IConnectCheck iConnectCheck, final CheckControlCallback callback) {
        // Reduces the connection result to a boolean: a connected printer reports whether cheque
        // reading is enabled, so it can still end with false.
        connectService(printer, new LMBConnectionCallback() {
            @Override
            public void onConnected() {
                iConnectCheck.onEnd(printer.isLectureCheque());
            }

            @Override
            public void onDisconnected(Exception e) {
                callback.onMessage(CommonsCore.getResourceString(fr.zalritia.core.R.string.printer_cant_connect));
                iConnectCheck.onEnd(false);
            }
        });
    }

    @Override
    public void simpleReadCheck(IReadCheck iReadCheck, CheckControlCallback callback) {
        try {
            // The value returned by readMicrData reaches onRead only if flush also succeeds; a
            // failure in either step skips onRead.
            String micr = getEPrinter().readMicrData(TIMEOUT);
            flush();
            iReadCheck.onRead(micr);
            iReadCheck.onEnd(IReadCheck.ResultReadCheck.SUCCESS);
        } catch (Epos2Exception e) {
            checkError(callback, e);
            // A timeout ends with FAIL_NOTIFY and any other error with FAIL, so the caller can
            // treat an expired wait apart from other errors.
            iReadCheck.onEnd(e.getErrorStatus() == Epos2Exception.ERR_TIMEOUT ? IReadCheck.ResultReadCheck.FAIL_NOTIFY : IReadCheck.ResultReadCheck.FAIL);
        }
    }

    @Override
    public void simplePrintCheck(IPrintCheck iPrintCheck, BigDecimal totalAmount, String altID, String memTitle, Date date, String memo, CheckControlCallback callback) {
        // Refused without touching the printer when cheque printing is off.
        if (!printer.isImpressionCheque()) {
            iPrintCheck.onEnd(false);
            return;
        }
        try {
            Printer p = getEPrinter();
            // Switches to slip paper for the cheque lines and back to receipt paper before
            // flushing, so the next ticket prints on the roll.
            p.selectPaperType(Printer.PAPER_SLIP);
            p.addText(LMBPriceDisplay.getDisplayablePriceWithDevise(totalAmount) + "\n");
            p.addText(memTitle + "\n");
            p.addText(altID + " " + LMBDateDisplay.getDisplayableDateAndTime(date, false) + "\n");
            // Only the memo line is optional; a null memTitle or altID is printed as the text null
            // by string concatenation.
            if (memo != null && !memo.isEmpty()) p.addText(memo + "\n");
            p.selectPaperType(Printer.PAPER_RECEIPT);
            flush();
            iPrintCheck.onEnd(true);
        } catch (Epos2Exception e) {
            checkError(callback, e);
            iPrintCheck.onEnd(false);
        }
    }

    @Override
    public void simpleEjectCheck(IEjectCheck iEjectCheck, CheckControlCallback callback) {
        try {
            getEPrinter().ejectPaper();
            flush();
            iEjectCheck.onEnd(true);
        } catch (Epos2Exception e) {
            checkError(callback, e);
            iEjectCheck.onEnd(false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // PrinterReader : le ticket devient des commandes du SDK
    // ---------------------------------------------------------------------------------------

    @Override
    public void instanciateForPrint() {
        // Drops any commands left from an earlier unsent job so they are not printed with this
        // ticket.
        getEPrinterQuietly().clearCommandBuffer();
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        // Accents are removed when the printer cannot show symbols. Only CENTER is applied, by
        // padding to the line length; other alignments and the styles are not applied.
        String text = printer.isSymbolDisplayable() ? content : StringsUtils.removeAccents(content);
        if (align == JsonWrapperReader.TextAlign.CENTER) {
            text = JsonWrapperReader.pad(text, getLineLenght(), JsonWrapperReader.TextAlign.CENTER);
        }
        try {
            getEPrinter().addText(text + "\n");
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
    }

    @Override
    public void jump(int lineNumber) {
        try {
            // Queues lineNumber blank lines.
            getEPrinter().addFeedLine(lineNumber);
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addBarcode(String barcodeValue) {
        try {
            // CODE128 with the readable text below it, module width 2, and a height taken from the
            // printer's layout parameters.
            getEPrinter().addBarcode(barcodeValue, Printer.BARCODE_CODE128, Printer.HRI_BELOW, Printer.PARAM_UNSPECIFIED, 2, printer.getBarcodeHeight());
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        // A null bitmap is skipped without notice.
        if (bitmap == null) return;
        try {
            // Prints the whole bitmap from its origin in one colour, using dithering.
            getEPrinter().addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCut() {
        try {
            // Feeds paper before cutting.
            getEPrinter().addCut(Printer.CUT_FEED);
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLineLenght() {
        // These layout values come from the printer's display parameters, which are built on first
        // use.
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

    /** Imprimante Epson en USB : la cible est faite du nom USB de l'appareil. */
    public static class USBService extends LMBEpsonPrinterService {

        public USBService(LMBEpsonPrinter printer) {
            super(printer);
        }

        @Override
        protected String getTarget() {
            // Made of the USB: prefix and the printer's print name rather than the stored target.
            return LMBAbstractPrinter.CONNEXION_TYPE.USB.prefix + printer.getNameForPrint();
        }
    }
}
