/*
 * Drives the built-in printer of Sunmi terminals through one shared instance. connectService binds
 * the vendor service and keeps the handle it returns, and every later print, feed, cut and LCD
 * call goes through that handle. A job runs beforePrint, which sets the printer whose settings the
 * reader getters use, then instanciateForPrint to start a raw byte buffer, then the content calls,
 * then sendPrint, which sends that buffer and reports the outcome through a SunmiPrinterCallback.
 * Text, bitmap, feed, alignment and cut calls go straight to the service rather than into the
 * buffer.
 */
package fr.zalritia.core.printer.printerServices.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.sunmi.peripheral.printer.ILcdCallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Singleton permettant de gérer l'imprimante interne aux POS Sunmi
 */

public class LMBSunmiInnerPrinterService implements LMBPrinterService<LMBSunmiPrinter>, PrinterReader {

    /**
     * Created on the first getInstance call and then returned to every caller, so all the fields
     * below are shared by every user of the service.
     */
    private static LMBSunmiInnerPrinterService INSTANCE;
    protected LMBSunmiPrinter printer;
    /**
     * Raw command buffer read by getCommands and sent by sendCmds; instanciateForPrint and
     * openDrawer each replace it with a new one.
     */
    private ByteArrayOutputStream outputStream;
    /**
     * Set when the bind succeeds and cleared on disconnection; null means not connected, which
     * isServiceConnected and displayLcdBitmap check.
     */
    private SunmiPrinterService woyouService;
    /**
     * Kept together with the context so that disconnectService unbinds with the same callback and
     * context it bound; disconnectService therefore relies on connectService having run first.
     */
    private InnerPrinterCallback innerPrinterCallback;
    private Context context;

    private LMBSunmiInnerPrinterService() {
    }

    public static LMBSunmiInnerPrinterService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LMBSunmiInnerPrinterService();
        }
        return INSTANCE;
    }

    @Override
    public void connectService(LMBSunmiPrinter printer, final LMBConnectionCallback callback) {

        context = CommonsCore.getContext().getApplicationContext();

        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService service) {
                woyouService = service;
                callback.onConnected();
            }

            @Override
            protected void onDisconnected() {
                // The handle is cleared before the caller is notified, so isServiceConnected
                // already returns false inside the caller's onDisconnected.
                woyouService = null;
                callback.onDisconnected(new Exception());
            }
        };

        try {
            // If binding throws, the error is only printed and the caller's callback is never
            // invoked, so it receives neither onConnected nor onDisconnected.
            InnerPrinterManager.getInstance().bindService(context.getApplicationContext(), innerPrinterCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnectService(LMBSunmiPrinter printer, final LMBDisconnectionCallback callback) {
        try {
            // With no service the LCD command is skipped, but the unbind below still runs.
            if (woyouService != null) {
                try {
                    // Commande 4 : extinction de l'écran LCD
                    woyouService.sendLCDCommand(4);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnecting() {
        // Binding progress is not tracked, so this reports false even while a bind is pending.
        return false;
    }

    @Override
    public boolean isServiceConnected() {
        return woyouService != null;
    }

    @Override
    public boolean beforePrint(LMBSunmiPrinter printer, final LMBPrintingCallback callback) {
        // The reader getters, printLine and printBitmap read this field, so beforePrint must run
        // before any of them.
        this.printer = printer;
        return true;
    }

    @Override
    public void sendPrint(final LMBSunmiPrinter printer, final LMBPrintingCallback callback) {
        sendCmds(callback);
    }

    private void sendCmds(final LMBPrintingCallback callback) {
        try {
            // Sends only the bytes currently in the buffer; the outcome arrives later through
            // SunmiPrinterCallback, and on a RemoteException the error is printed and the caller
            // is never told.
            woyouService.sendRAWData(getCommands(), new SunmiPrinterCallback(callback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void instanciateForPrint() {
        // Starts a fresh buffer, dropping any previous one, and writes the reset, French character
        // set and init bytes first so the raw data sent by sendPrint begins with them.
        outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(PrinterCommands.RESET_CONFIG);
            /* force French Encoding*/
            outputStream.write(PrinterCommands.SET_INTER_FRANCE);
            outputStream.write(EscPos.init().getBytes());
            outputStream.write(EscPos.textFrance().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] getCommands() {
        return outputStream.toByteArray();
    }

    @Override
    public void openDrawer(LMBSunmiPrinter printer, final LMBPrintingCallback callback) {
        // The caller is told the result once, by the print callback or the not-connected branch.

        // Commande d'ouverture du tiroir-caisse
        byte[] cmd = {0x10, 20, 0, 0, 0};
        // Replaces the print buffer, so anything instanciateForPrint wrote is dropped and only the
        // init bytes plus the drawer command are sent.
        outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(EscPos.init().getBytes());
            outputStream.write(cmd);

            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isServiceConnected()) {
            sendCmds(callback);
        } else {
            callback.onFailed("Imprimante non connectée");
        }

    }

    @Override
    public void addCut() {
        try {
            // jump feeds the requested number of lines.
            jump(4);
            // The four-line feed is issued before the cut so the cut falls below the last printed
            // line.
            woyouService.cutPaper(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getReaderTitleTextSize() {
        return this.printer.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return this.printer.getTitleWidth();
    }

    @Override
    public int getLineLenght() {
        return this.printer.getLineLenght();
    }

    @Override
    public int getBottomSpace() {
        return this.printer.getBottomSpace();
    }

    @Override
    public void addBarcode(String data) {
        // The CODE_128 bitmap is sized from the printer's barcode height and width and then goes
        // through printBitmap, so a barcode wider than the max logo width is reduced like any
        // other bitmap.
        Bitmap barcode = BarcodeUtils.createBarCode(data, BarcodeFormat.CODE_128, this.printer.getBarcodeHeight(), this.printer.getBarcodeWidth());
        this.printBitmap(barcode);
    }

    @Override
    public void jump(int linenb) {
        try {
            // Unlike the other methods this catches every Exception, so a call made with no
            // service connected only prints the error.
            woyouService.lineWrap(linenb, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign left) {
        try {
            // CENTER maps to 1 and LEFT to 0; any other value, RIGHT or null included, maps to 2,
            // and the initial 1 is overwritten on every branch.
            int alignement = 1;
            if (left == JsonWrapperReader.TextAlign.CENTER) {
                alignement = 1;
            } else if (left == JsonWrapperReader.TextAlign.LEFT) {
                alignement = 0;
            } else {
                alignement = 2;
            }
            woyouService.setAlignment(alignement, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> textStyle) {
        try {
            String text = content;
            // Accents are stripped when the printer cannot show symbols; the text and the newline
            // are sent as separate calls so each printLine ends its own line.
            if (!printer.isSymbolDisplayable()) {
                text = StringsUtils.removeAccents(text);
            }
            woyouService.printText(text, null);
            woyouService.printText("\n", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(final Bitmap bmp) {
        try {
            Bitmap newBmp = bmp;
            // For example, if the max logo width were 384, a 500-pixel bitmap would be reduced
            // using the title width while a 300-pixel one would print unchanged; a one-line feed
            // follows either way.
            if (bmp.getWidth() > printer.getMaxLogoWidth()) {
                newBmp = BitmapUtils.reduceBitmap(bmp, this.printer.getTitleWidth());
            }
            woyouService.printBitmap(newBmp, null);
            woyouService.lineWrap(1, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fonction spécifique à l'imprimante Sunmi afin d'afficher un bitmap sur l'écran intégré à l'imprimante
     * /!\ Le service doit être connecté /!\
     */

    public void displayLcdBitmap(Bitmap bitmap, final LineDisplayerCallback callback) {
        try {
            // A missing service fails at once; otherwise the result comes from the LCD callback,
            // and a RemoteException is only printed, leaving the callback uncalled.
            if (woyouService == null) {
                callback.onFailed();
            } else {
                woyouService.sendLCDBitmap(bitmap, new ILcdCallback.Stub() {
                    @Override
                    public void onRunResult(boolean isSuccess) throws RemoteException {
                        if (isSuccess) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
