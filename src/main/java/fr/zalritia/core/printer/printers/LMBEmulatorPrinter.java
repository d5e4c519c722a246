/*
 * Emulates a printer on screen: instead of bytes, each print call draws into a Builder that keeps
 * text lines and one bitmap growing downward. The inner LMBEmulatorService creates the Builder in
 * beforePrint, so the drawing methods may only be called after it; sendPrint then encodes the
 * bitmap as a base64 PNG, stores it in EmulatorPrinterUtils, opens the popup activity and reports
 * onDone. Connection succeeds asynchronously, the drawer only logs, and the check operations
 * answer with fixed results. EmulatorPrinterUtils announces a single emulator printer when a debug
 * flag or a matched tablet allows it.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrinterServiceAF;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LMBEmulatorPrinter extends LMBBasicPrinter implements PrinterReader {

    private LMBEmulatorService service;
    /**
     * Replaced by beforePrint at the start of every print job and null before the first one, so
     * callers must not draw before beforePrint.
     */
    private Builder builder;

    public LMBEmulatorPrinter() {
        super(CONNEXION_TYPE.EMULATOR, "EmulatorPrinter");
    }

    public LMBEmulatorPrinter(PrinterModel printerModel) {
        super(printerModel);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Emulator();
    }

    @Override
    public LMBPrinterService executeGetService() {
        if (service == null) {
            service = new LMBEmulatorService();
        }
        return service;
    }

    /**
     * Doit retourner true si l'imprimante accepte d'ouvrir le tiroir par une commande
     */
    @Override
    public boolean AcceptsDrawer() {
        return true;
    }

    @Override
    public void openDrawer(LMBPrintingCallback callback) {
        Log_Dev.caisse.d(LMBEmulatorPrinter.class, "openDrawer", "Ouverture du tiroir caisse");
        // No hardware is involved, so the callback completes at once after logging.
        callback.onDone();
    }

    /**
     * Méthode par défaut à appeler pour la création des barcode (qui seront basiquements des images)
     */
    @Override
    public void addBarcode(String infos) {
        String lines = "";
        // One '|' per column of line length goes into the text lines only, giving a text row that
        // marks the barcode.
        for (int i = 0; i < getLineLenght(); i++) {
            lines += "|";
        }
        builder.addText(lines);
        jump(1);
        // Height is 1.5 times the configured barcode height, so 80 becomes 120; width is the full
        // title width.
        Bitmap bmpFromBarcode = BarcodeUtils.createBarCode(infos, BarcodeFormat.CODE_128, (int) ((float) displayParams.getBarcodeHeight() * 1.5f), displayParams.getTitleWidth());
        if (bmpFromBarcode != null) {
            builder.addBitmap(bmpFromBarcode);
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        Bitmap resized = BitmapUtils.resizeBitmap(bitmap, displayParams.getMaxLogoWidth());
        if (resized == null) return;
        // A white strip of title width and the resized height is the background, so the logo sits
        // centred on an opaque line.
        Bitmap refBitmap = Bitmap.createBitmap(displayParams.getTitleWidth(), resized.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(refBitmap).drawColor(Color.WHITE);
        // Left offset that centres the image; for a title width of 384 and an image width of 200
        // it is (384 - 200) / 2 = 92.
        int left = (displayParams.getTitleWidth() - resized.getWidth()) / 2;
        resized = BitmapUtils.mergeBitmaps(
                new Pair<>(refBitmap, null),
                new Pair<>(resized, new Integer[]{left, 0 }));
        builder.addBitmap(resized);
    }

    @Override
    public void addCut() {
        // A freshly created ARGB_8888 bitmap is fully transparent, so this adds a blank 20-pixel
        // strip of title width to mark the cut.
        builder.addBitmap(Bitmap.createBitmap(displayParams.getTitleWidth(), 20, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> styles) {

        // Centering uses a fixed 40 columns; LEFT, RIGHT and null leave the text unchanged.
        if (textAlign == JsonWrapperReader.TextAlign.CENTER) {
            content = StringsUtils.centerText(content, 40);
        }
        // The text is kept both as a line and as a monospace bitmap at size 13, appended below the
        // previous content.
        builder.addText(content);
        Bitmap textBmp = BitmapUtils.createBitmapFromText(content, Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), 13, displayParams.getTitleWidth());
        builder.addBitmap(textBmp);

    }

    @Override
    public int getBarcodeHeightStep() {
        return 40;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 40;
    }

    @Override
    public void jump(int nbLines) {
        // Each blank line goes through printLine, so it appears both in the text list and in the
        // bitmap.
        for (int i = 0; i < nbLines; i++) {
            printLine("", null, null);
        }
    }

    @Override
    public String getDisplayableTypeName() {
        return "";
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return this;
    }

    /**
     * Accumulates one print job: text lines, plus a bitmap whose width is fixed at creation and
     * whose height grows with each addBitmap.
     */
    public static class Builder {

        public List<String> lines = new ArrayList<>();
        public Bitmap bitmap;
        public int bmpLineWidth;

        public Builder(int bmpLineWidth) {
            this.bmpLineWidth = bmpLineWidth;
            // Starts from the rendering of an empty text at size 16, which sets the width used for
            // every later merge.
            bitmap = BitmapUtils.createBitmapFromText("", Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), 16, bmpLineWidth);
        }

        public void addText(String line) {
            lines.add(line);
        }

        public void addBitmap(Bitmap toAdd) {
            // The new canvas keeps the current width and adds the new piece's height; the old
            // bitmap is drawn at the top and the new piece just below it.
            Bitmap newEmpty = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + toAdd.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap = BitmapUtils.mergeBitmaps(
                    new Pair<>(newEmpty, null),
                    new Pair<>(bitmap, new Integer[]{ 0, 0 }),
                    new Pair<>(toAdd, new Integer[]{ 0, bitmap.getHeight() }));
        }

        public void print() {
            try {
                Context context = CommonsCore.getContext();
                // The popup activity is resolved by class name at run time; if it cannot be
                // loaded, the exception is printed and nothing is shown.
                Class cl = Class.forName("fr.zalritia.commons.popup.PopUpPrintEmulator");

                // NEW_TASK allows starting an activity from a context that is not itself an
                // activity.
                Intent intent = new Intent(context, cl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bitmap bmpToSend = bitmap;
                if (DebugHolder.GT.isMyTablette()) {
                    // On a tablet matched by DebugHolder.GT, a copy of the ticket is also saved as
                    // a file before display.
                    saveImage(bitmap);
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bmpToSend.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // The PNG bytes travel as a base64 string through the static EmulatorPrinterUtils
                // field, set before the activity starts so it is in place when the popup reads it.
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                EmulatorPrinterUtils.setEncoded(encoded);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void saveImage(Bitmap bmpToSend) {
            File file = new File(AppFileStorage.getAppExternalFolder(), "tickets");
            FileUtils.createDir(file);
            // Named after the day of year and the number of files already in the folder; day 45
            // with three files gives TICKET_45_3.png.
            File ticket = new File(file, "TICKET_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "_" + (file.listFiles() == null ? 0 : file.listFiles().length) + ".png");
            FileUtils.createFile(ticket.getPath(), true);
            try (FileOutputStream ostream = new FileOutputStream(ticket)) {
                bmpToSend.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class LMBEmulatorService extends LMBPrinterServiceAF<LMBEmulatorPrinter> {
        @Override
        protected void tryConnect(LMBEmulatorPrinter target) {
            // onConnected is posted to the main thread, so the connection completes after
            // tryConnect returns rather than during it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onConnected();
                }
            });
        }

        @Override
        public void disconnectService(LMBEmulatorPrinter target, LMBDisconnectionCallback disconnectionCallback) {
            onDisconnected();
        }

        @Override
        public boolean beforePrint(LMBEmulatorPrinter target, LMBPrintingCallback printingCallback) {
            // A new Builder per job, sized to the title width, so nothing from a previous ticket
            // is carried over.
            builder = new Builder(displayParams.getTitleWidth());
            return true;
        }

        @Override
        public void sendPrint(LMBEmulatorPrinter target, LMBPrintingCallback printingCallback) {
            builder.print();
            // onDone is reached even when print failed, since print catches its own exceptions.
            printingCallback.onDone();
        }

        @Override
        public void simpleConnectCheck(IConnectCheck port, CheckControlCallback checkControlCallback) {
            // Connect, read and print checks report failure here, while the eject check reports
            // success.
            port.onEnd(false);
        }

        @Override
        public void simpleReadCheck(IReadCheck port, CheckControlCallback checkControlCallback) {
            port.onEnd(IReadCheck.ResultReadCheck.FAIL_NOTIFY);
        }

        @Override
        public void simplePrintCheck(IPrintCheck port, BigDecimal amount, String barcode, String articleName, Date dateRdvTime, String phoneNumber, CheckControlCallback checkControlCallback) {
            port.onEnd(false);
        }

        @Override
        public void simpleEjectCheck(IEjectCheck port, CheckControlCallback checkControlCallback) {
            port.onEnd(true);
        }
    }

    public static class EmulatorPrinterUtils extends AbstractPrinterUtils {

        /**
         * Static, so the value written by Builder.print is available through getEncoded without
         * being passed in the Intent.
         */
        private static List<String> lines;
        private static String encoded;
        /**
         * Kept so stopSearchDevices can cancel a pending announcement.
         */
        private DisplayUtils.Callback callback = null;

        public static List<String> getLines() {
            return lines;
        }

        public static String getEncoded() {
            return encoded;
        }

        public static void setEncoded(String encoded) {
            EmulatorPrinterUtils.encoded = encoded;
        }

        @Override
        public void searchDevices(final Context context, final LMBPrinterUtils.DeviceSearchListener listener) {
            // The emulator is offered only when the debug setting is on or the device is one of
            // the tablets matched by DebugHolder; otherwise the search ends at once with no
            // device.
            if (DebugHolder.USE_EMULATOR_PRINTER.get() || DebugHolder.GT.isMyTablette() || DebugHolder.AF.isMyTablette()) {
                callback = new DisplayUtils.Callback(1500) {
                    @Override
                    public void call() {
                        // When the callback fires, exactly one emulator printer is reported,
                        // followed by onFinish.
                        listener.onDeviceFound(new LMBEmulatorPrinter());
                        listener.onFinish();
                    }
                };
            } else {
                listener.onFinish();
            }
        }

        @Override
        public void stopSearchDevices() {
            // Cancels a pending announcement; with no search waiting, only the field is cleared.
            if (callback != null) {
                callback.cancel();
            }
            callback = null;
        }
    }
}
