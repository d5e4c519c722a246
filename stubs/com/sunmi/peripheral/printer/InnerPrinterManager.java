// Stand-in for the Sunmi inner printer binder: binding answers at once with a service that writes what is printed, readable, to files/sunmi_printer.txt ([IMAGE], [CUT], [DRAWER] markers) and keeps what the LCD shows in files/sunmi_lcd.txt.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class InnerPrinterManager {

    private static InnerPrinterManager instance;

    public static InnerPrinterManager getInstance() {
        if (instance == null) instance = new InnerPrinterManager();
        return instance;
    }

    /**
     * onConnected runs before this call returns, while the Sunmi service binds through Android and
     * calls it later.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("context or callback missing");
        callback.onConnected(new FileService(context.getApplicationContext() != null ? context.getApplicationContext() : context));
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (callback != null) callback.onDisconnected();
    }

    private static class FileService implements SunmiPrinterService {
        private final Context context;

        FileService(Context context) {
            this.context = context;
        }

        private void write(String file, String text) throws RemoteException {
            try (FileWriter w = new FileWriter(new File(context.getFilesDir(), file), true)) {
                w.write(text);
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        private static void done(ICallback callback) throws RemoteException {
            if (callback != null) callback.onRunResult(true);
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x10 && i + 1 < data.length && data[i + 1] == 20) {
                    sb.append("[DRAWER]\n");
                    i += 4;
                } else if (data[i] == 0x1B || data[i] == 0x1D) {
                    i += (i + 1 < data.length && data[i + 1] == '@') ? 1 : 2;
                } else if ((data[i] & 0xFF) >= 0x20 || data[i] == '\n') {
                    sb.append((char) (data[i] & 0xFF));
                }
            }
            write("sunmi_printer.txt", sb.toString());
            done(callback);
        }

        @Override
        public void printText(String text, ICallback callback) throws RemoteException {
            write("sunmi_printer.txt", text);
            done(callback);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            done(callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            write("sunmi_printer.txt", "[IMAGE " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
            done(callback);
        }

        @Override
        public void lineWrap(int n, ICallback callback) throws RemoteException {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append('\n');
            write("sunmi_printer.txt", sb.toString());
            done(callback);
        }

        @Override
        public void cutPaper(ICallback callback) throws RemoteException {
            write("sunmi_printer.txt", "[CUT]\n");
            done(callback);
        }

        @Override
        public void sendLCDCommand(int flag) throws RemoteException {
            write("sunmi_lcd.txt", "[LCD " + flag + "]\n");
        }

        @Override
        public void sendLCDBitmap(Bitmap bitmap, ILcdCallback callback) throws RemoteException {
            write("sunmi_lcd.txt", "[LCD IMAGE " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
            if (callback != null) callback.onRunResult(true);
        }
    }
}
