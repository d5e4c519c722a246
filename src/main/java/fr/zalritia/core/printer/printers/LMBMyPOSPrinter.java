/*
 * Drives a printer built into a myPOS terminal by collecting print commands in memory and handing
 * them to the terminal through Android broadcasts. The printer object lazily creates one inner
 * service that acts both as the connection service, which always reports itself connected, and as
 * the reader that builds the ticket. Callers must first call instanciateForPrint to start an empty
 * command list, then add text, images, barcodes and blank lines, then call sendPrint. sendPrint
 * sends the list as JSON and waits for the terminal's result broadcast to complete or fail the
 * printing callback. Device search reports no device and finishes at once.
 */
package fr.zalritia.core.printer.printers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.mypos.smartsdk.print.PrinterCommand;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

public class LMBMyPOSPrinter extends LMBBasicPrinter{

    /**
     * Created on the first executeGetService call and reused afterwards, so one command list and
     * one receiver belong to each printer object.
     */
    private LMBMyPOSService service;

    /**
     * The connection type is fixed to built-in, whatever model name is given.
     */
    public LMBMyPOSPrinter(String model) {
        super(LMBAbstractPrinter.CONNEXION_TYPE.BUILTIN, model);
    }

    public LMBMyPOSPrinter(PrinterModel printerModel) {
        super(printerModel);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.MyPos();
    }

    @Override
    public LMBPrinterService executeGetService() {
        if(service == null){
            service = new LMBMyPOSService();
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The cast succeeds for the LMBMyPOSService built by executeGetService, which implements
        // PrinterReader.
        return (PrinterReader) getService();
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public String getDisplayableTypeName() {
        return "";
    }

    public class LMBMyPOSService implements LMBPrinterService, PrinterReader{

        /**
         * Null until instanciateForPrint runs; every add method appends here, so building a ticket
         * before that call throws a NullPointerException.
         */
        private List<PrinterCommand> commands;
        /**
         * Used by printLine when it gets a null alignment; it stays null until setAlignement is
         * called, and translateAlignment then treats it as left.
         */
        private JsonWrapperReader.TextAlign currentAlign;
        /**
         * Registered with the context on the first sendPrint and kept for later prints; only its
         * callback is swapped.
         */
        private MyPOSPrinterResultReceiver broadcastReceiver;

        @Override
        public boolean isServiceConnecting() {
            return false;
        }

        @Override
        public boolean isServiceConnected() {
            return true;
        }

        @Override
        public void connectService(LMBAbstractPrinter printer, LMBConnectionCallback callback){
            // There is nothing to open, so the callback fires synchronously before this method
            // returns.
            callback.onConnected();
        }

        @Override
        public void disconnectService(LMBAbstractPrinter printer, LMBDisconnectionCallback callback){
            callback.onDisconnected();
        }

        @Override
        public void sendPrint(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
            // Registering only once avoids stacking receivers that would each answer the same
            // PRINTING_DONE broadcast.
            if(broadcastReceiver==null){
                broadcastReceiver = new MyPOSPrinterResultReceiver();
                CommonsCore.getContext().registerReceiver(broadcastReceiver, new IntentFilter("com.mypos.broadcast.PRINTING_DONE"));
            }
            // Each sendPrint overwrites the callback, so the next result broadcast is reported to
            // the most recent caller.
            broadcastReceiver.setCallback(callback);
            // The list is serialized as it stands and sendPrint does not clear it, so a new ticket
            // needs another instanciateForPrint.
            String list = new Gson().toJson(commands);
            Intent intent = new Intent("com.mypos.action.PRINT");
            intent.putExtra("commands", list);
            intent.putExtra("bottom_space", false);
            CommonsCore.getContext().sendBroadcast(intent);
        }

        @Override
        public void instanciateForPrint() {
            // Starts a fresh, empty ticket and drops any commands from a previous one.
            commands = new ArrayList<>();
        }

        @Override
        public int getLineLenght() {
            return LMBMyPOSPrinter.this.getLineLenght();
        }

        @Override
        public int getReaderTitleTextSize() {
            return LMBMyPOSPrinter.this.getReaderTitleTextSize();
        }

        @Override
        public int getReaderTitleWidth() {
            return LMBMyPOSPrinter.this.getTitleWidth();
        }

        @Override
        public void addBarcode(String barcode) {
            try {
                // The height is the printer's barcode height times 1.5, truncated to an int; for
                // example, 60 gives 90. The width is limited to the maximum logo width. The image
                // gets one blank line above and below, and if creation returns null or throws,
                // nothing is added.
                Bitmap barcodeBimap = BarcodeUtils.createBarCode(barcode, BarcodeFormat.CODE_128, (int) ((float) LMBMyPOSPrinter.this.getBarcodeHeight() * 1.5f), LMBMyPOSPrinter.this.getMaxLogoWidth());
                if (barcodeBimap != null) {
                    jump(1);
                    commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, barcodeBimap));
                    jump(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            try {
                Bitmap smallBitmap;
                // The maximum logo width is passed as both size limits; on any exception the image
                // is left out of the ticket.
                smallBitmap = BitmapUtils.resize(Bitmap.createBitmap(bitmap), LMBMyPOSPrinter.this.getMaxLogoWidth(), LMBMyPOSPrinter.this.getMaxLogoWidth());
                commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, smallBitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void addCut() {
            String cutlign = "";
            // Repeats "- " lineLength/2 times with integer division: 32 gives 16 pairs, or 32
            // characters, and 33 also gives 32, so the dashed line never exceeds the line length.
            for(int i=0; i< getLineLenght()/2; i++) {
                cutlign+="- ";
            }
            // Always left aligned, whatever the current alignment is.
            printLine(cutlign, JsonWrapperReader.TextAlign.LEFT, null);
        }

        @Override
        public void setAlignement(JsonWrapperReader.TextAlign align) {
            this.currentAlign = align;
        }

        /**
         * Adds one TEXT command and drops the styles. A null align falls back to currentAlign, and
         * if that is also null, translateAlignment yields left.
         */
        @Override
        public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
            // Styles non gérés.
            commands.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, line).setAlignment(translateAlignment(align==null ? currentAlign : align)));
        }

        @Override
        public void jump(int nblines) {
            // Each blank line is its own TEXT command holding "\n" with the current alignment; a
            // zero or negative count adds nothing.
            for(int i=0; i< nblines; i++) {
                printLine("\n", null, null);
            }
        }

        @Override
        public int getBottomSpace() {
            return LMBMyPOSPrinter.this.getBottomSpace();
        }

        @Override
        public void openDrawer(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
            // Reports done right after the broadcast, without waiting for any reply from the
            // terminal.
            CommonsCore.getContext().sendBroadcast(new Intent("com.mypos.action.OPAN_CASH_DRAWER"));
            callback.onDone();
        }

        /**
         * Null and any value not listed below map to left.
         */
        private PrinterCommand.Alignment translateAlignment(JsonWrapperReader.TextAlign align){
            if(align==null){
                return PrinterCommand.Alignment.ALIGN_LEFT;
            }
            switch (align){
                case LEFT:
                    return PrinterCommand.Alignment.ALIGN_LEFT;
                case CENTER:
                    return PrinterCommand.Alignment.ALIGN_CENTER;
                case RIGHT:
                    return PrinterCommand.Alignment.ALIGN_RIGHT;
                default:
                    return PrinterCommand.Alignment.ALIGN_LEFT;
            }
        }

        private class MyPOSPrinterResultReceiver extends BroadcastReceiver {

            /**
             * Set by sendPrint before each print broadcast; onReceive uses whichever callback was
             * set last.
             */
            private LMBPrintingCallback callback;

            private void setCallback(LMBPrintingCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("printer_status", -1);
                // Status 0 completes the callback; any other status, or a missing extra (-1),
                // fails it.
                switch (status) {
                    case 0:
                        callback.onDone();
                        break;
                    default:
                        callback.onFailed("myPOS : erreur " + status);
                        break;
                }
            }
        }
    }


    /**
     * Reports no device and calls onFinish immediately; stopping does nothing.
     */
    public static class MyPOSPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils{

        @Override
        public void stopSearchDevices() {
        }

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            deviceSearchListener.onFinish();
        }
    }
}
