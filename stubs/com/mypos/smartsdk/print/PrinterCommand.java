// Stand-in for the myPOS Smart SDK print command: one text line or image with its alignment, serialised to JSON in the print broadcast.
package com.mypos.smartsdk.print;

import android.graphics.Bitmap;

public class PrinterCommand {

    public enum CommandType { TEXT, IMAGE }

    public enum Alignment { ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT }

    private final CommandType type;
    private final String text;
    private final transient Bitmap image;
    private Alignment alignment = Alignment.ALIGN_LEFT;

    public PrinterCommand(CommandType type, String text) {
        this.type = type;
        this.text = text;
        this.image = null;
    }

    public PrinterCommand(CommandType type, Bitmap image) {
        this.type = type;
        this.text = null;
        this.image = image;
    }

    public PrinterCommand setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public CommandType getType() { return type; }
    public String getText() { return text; }
    public Bitmap getImage() { return image; }
    public Alignment getAlignment() { return alignment; }
}
