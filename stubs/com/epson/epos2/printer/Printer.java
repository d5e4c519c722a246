// Stand-in for the Epson ePOS2 printer: buffers the commands it is given and, on sendData, appends the ticket as readable text (lines, [BARCODE x], [IMAGE wxh], [CUT], [DRAWER], [CHEQUE] slip, [EJECT]) to files/epson_printer.txt; a cheque placed with insertCheque(micr) is what readMicrData reads.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Printer {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_FEED = 1;
    public static final int DRAWER_2PIN = 0;
    public static final int PULSE_100 = 1;
    public static final int BARCODE_CODE128 = 10;
    public static final int HRI_BELOW = 2;
    public static final int PARAM_DEFAULT = -2;
    public static final int PARAM_UNSPECIFIED = -1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int PAPER_RECEIPT = 0;
    public static final int PAPER_SLIP = 1;
    public static final int TRUE = 1;

    private static String chequeMicr;
    public static final int FALSE = 0;

    private final Context context;
    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        this.context = context;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Any non-empty target is accepted without reaching a device, unlike the ePOS2 SDK, which
     * opens a real connection and throws when it cannot.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        target = null;
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null ? 1 : 0);
    }

    /**
     * Alignment, size and style are dropped, so the ticket file holds plain text; the ePOS2 SDK
     * turns these into print commands.
     */
    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public void addTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception {
    }

    public void addText(String data) throws Epos2Exception {
        buffer.append(data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        for (int i = 0; i < line; i++) buffer.append('\n');
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        buffer.append("[BARCODE ").append(data).append("]\n");
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        buffer.append("[IMAGE ").append(width).append('x').append(height).append("]\n");
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.append("[CUT]\n");
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        buffer.append("[DRAWER]\n");
    }

    /** Pose un chèque dans la fente (entrée du banc de test) ; null le retire. */
    public static void insertCheque(String micr) {
        chequeMicr = micr;
    }

    /** Ligne magnétique du chèque posé. */
    public String readMicrData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        if (chequeMicr == null) throw new Epos2Exception(Epos2Exception.ERR_TIMEOUT);
        buffer.append("[CHEQUE LU ").append(chequeMicr).append("]\n");
        return chequeMicr;
    }

    public void selectPaperType(int type) throws Epos2Exception {
        if (type == PAPER_SLIP) {
            if (chequeMicr == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
            buffer.append("[CHEQUE]\n");
        }
    }

    public void ejectPaper() throws Epos2Exception {
        buffer.append("[EJECT]\n");
        chequeMicr = null;
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    /**
     * The ePOS2 SDK returns at once and reports the job result later through onPtrReceive; here
     * the file is written and the listener is called, with code 0 and an empty job id, before this
     * method returns.
     */
    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "epson_printer.txt"), true)) {
            w.write("=== " + target + "\n" + buffer);
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
        }
        buffer.setLength(0);
        if (listener != null) listener.onPtrReceive(this, 0, getStatus(), "");
    }
}
