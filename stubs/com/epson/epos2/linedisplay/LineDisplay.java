// Stand-in for the Epson ePOS2 customer line display: keeps the texts shown (getShownTexts) and appends them to files/epson_linedisplay.txt.
package com.epson.epos2.linedisplay;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDisplay {

    private static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;

    public LineDisplay(int model, Context context) throws Epos2Exception {
        this.context = context;
    }

    public static List<String> getShownTexts() {
        return new ArrayList<>(shown);
    }

    public void addInitialize() throws Epos2Exception {
        buffer.setLength(0);
    }

    /**
     * The cursor position is ignored, so texts are simply joined in the buffer, whereas the ePOS2
     * SDK moves the display cursor.
     */
    public void addSetCursorPosition(int x, int y) throws Epos2Exception {
    }

    public void addText(String data) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.append(data);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public DisplayStatusInfo getStatus() {
        return new DisplayStatusInfo(target != null ? 1 : 0);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        this.target = target;
    }

    /**
     * The ePOS2 SDK sends asynchronously and reports through onDispReceive later; here the file is
     * written and the listener is called, with code 0, before this method returns.
     */
    public void sendData() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        String text = buffer.toString();
        shown.add(text);
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "epson_linedisplay.txt"), true)) {
            w.write(target + " | " + text + "\n");
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
        }
        buffer.setLength(0);
        if (listener != null) listener.onDispReceive(this, 0);
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    public void disconnect() throws Epos2Exception {
        target = null;
    }
}
