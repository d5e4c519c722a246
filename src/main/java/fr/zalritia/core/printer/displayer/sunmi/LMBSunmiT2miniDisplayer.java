/*
 * Shows display actions on a Sunmi T2 mini's built-in screen through the printer's inner printer
 * service, using one shared instance. display renders the action to the image file, decodes it to
 * a bitmap and hands it to the service on the printer pool. When the service is not connected,
 * display connects first and calls itself again once connected.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LMBSunmiT2miniDisplayer extends LMBSunmiDisplayer {
    private static final int maxWidth = 128;
    private static final int textSize = 10;
    private static final int spaceMulti = 2;
    /**
     * Shadows the inherited field of the same name; both are 20, since this value is passed to the
     * super constructor.
     */
    private static final int lineLenght = 20;
    /**
     * Created on the first getInstance call; later calls return it and ignore the printer they
     * pass.
     */
    private static LMBSunmiT2miniDisplayer INSTANCE = null;
    private LMBSunmiT2MiniPrinter printer;

    private LMBSunmiT2miniDisplayer(LMBSunmiT2MiniPrinter printer) {
        super(lineLenght, textSize, maxWidth, spaceMulti);
        this.printer = printer;
    }

    public static LMBSunmiT2miniDisplayer getInstance(LMBSunmiT2MiniPrinter printer) {
        if (INSTANCE == null) {
            INSTANCE = new LMBSunmiT2miniDisplayer(printer);
        }
        return INSTANCE;
    }

    @Override
    public void display(LineDisplayerCallback displayerCallback, DisplayAction action) {
        if (getService().isServiceConnected()) {
            try {
                // If the image file cannot be opened, the stack trace is printed and the callback
                // is not called.
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(generateFileToSend(action)));
                new DisplayAsync(displayerCallback, bitmap).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Both connection outcomes re-enter display, which then takes the connected path; a
            // disconnection reports failure to the callback.
            getService().connectService(printer, new LMBConnectionCallback() {
                @Override
                public void onConnected() {
                    display(displayerCallback, action);
                }

                @Override
                public void onAlreadyConnected() {
                    display(displayerCallback, action);
                }

                @Override
                public void onDisconnected(Exception e) {
                    displayerCallback.onFailed();
                }
            });
        }
    }

    @Override
    public void disconnect() {
        // Only logs; nothing is closed here.
        Log.e(getClass().getSimpleName(), "DISCONNECT");
    }

    private LMBSunmiInnerPrinterService getService() {
        return ((LMBSunmiInnerPrinterService) printer.getService());
    }

    private class DisplayAsync extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmapMessage;
        private LineDisplayerCallback callback;

        private DisplayAsync(LineDisplayerCallback displayerCallback, Bitmap msg) {
            this.callback = displayerCallback;
            this.bitmapMessage = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The callback goes to the service together with the bitmap.
            getService().displayLcdBitmap(bitmapMessage, callback);
            return null;
        }
    }


}
