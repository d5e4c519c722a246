// Stand-in for the myPOS device's printing service: takes the "com.mypos.action.PRINT" broadcast, appends its commands, readable, to files/mypos_printer.txt ([IMAGE] for an image), then broadcasts "com.mypos.broadcast.PRINTING_DONE" with printer_status 0.
package com.mypos.smartsdk.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PrintReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder ticket = new StringBuilder();
        int status = 0;
        try {
            JSONArray commands = new JSONArray(intent.getStringExtra("commands"));
            for (int i = 0; i < commands.length(); i++) {
                JSONObject command = commands.getJSONObject(i);
                ticket.append("IMAGE".equals(command.optString("type")) ? "[IMAGE]" : command.optString("text")).append('\n');
            }
            try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "mypos_printer.txt"), true)) {
                w.write(ticket.toString());
            }
        } catch (JSONException | IOException | NullPointerException e) {
            status = 1;
        }
        context.sendBroadcast(new Intent("com.mypos.broadcast.PRINTING_DONE").putExtra("printer_status", status));
    }
}
