/*
 * Builds an ESC/POS command stream in memory for printers that only receive raw bytes: text,
 * alignment, cuts and images are appended to outputStream, and getCommands returns the bytes
 * gathered so far. instanciateForPrint must run first because it creates the stream; setAlignement
 * is the only writer that checks for a null stream. Bitmaps, including generated CODE_128
 * barcodes, are reduced to black and white pixels and packed into 24-dot-high ESC * bands.
 * Subclasses choose the connection and the service that send the bytes.
 */
package fr.zalritia.core.printer.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import qz.ByteArrayBuilder;

/**
 * Définition des imprimantes basique, dans le sens ou elle ne font qu'appliquer un format d'image pour l'impression
 */
public abstract class LMBBasicPrinter extends LMBAbstractPrinter implements PrinterReader {

    private static final int barcodeHeightStep = 8;
    private static final int barcodeWidthStep = 0;

    /**
     * Replaced by a fresh stream on each instanciateForPrint call, so a new ticket starts empty
     * instead of appending to the previous one.
     */
    protected ByteArrayOutputStream outputStream;

    public LMBBasicPrinter(CONNEXION_TYPE mType, String address) {
        this(mType, DEVICE_MARQUE.BASIC, address);
    }
    public LMBBasicPrinter(CONNEXION_TYPE mType, DEVICE_MARQUE marque, String address) {
        super(mType, marque, address);
    }

    public LMBBasicPrinter(PrinterModel printerModel) {
        this(DEVICE_MARQUE.BASIC, printerModel);
    }

    public LMBBasicPrinter(DEVICE_MARQUE deviceMarque, PrinterModel printerModel) {
        super(deviceMarque, printerModel);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.BasicPrinterDefautParams();
    }

    /**
     * Doit retourner la taille de texte la plus grande possible
     */
    @Override
    public int getReaderTitleTextSize() {
        return displayParams.getTitleTextSize();
    }

    /**
     * Doit retourner la largeur de titre
     */
    @Override
    public int getReaderTitleWidth() {
        return displayParams.getTitleWidth();
    }

    @Override
    public void instanciateForPrint() {
        outputStream = new ByteArrayOutputStream();
        try {
            // The reset and French character-set commands are written ahead of any content, so
            // each ticket begins from a known printer state.
            outputStream.write(PrinterCommands.RESET_CONFIG);
            outputStream.write(PrinterCommands.SET_INTER_FRANCE);
            outputStream.write(EscPos.init().getBytes());
            outputStream.write(EscPos.textFrance().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCut() {
        try {
            // Four line feeds precede the full-cut command.
            jump(4);
            outputStream.write(EscPos.cutFull().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        // A barcode that could not be generated arrives here as null and is dropped without
        // writing anything.
        if (bitmap == null) return;
        appendEpsonSlices(bitmap);
    }

    @Override
    public int getBottomSpace() {
        return displayParams.getBottomSpace();
    }

    @Override
    public void addBarcode(String code) {
        final int fWidth = displayParams.getBarcodeWidth();
        final int fHeight = displayParams.getBarcodeHeight();
        // The CODE_128 image goes through printBitmap, so the barcode is sent as raster bands
        // rather than as a printer barcode command.
        Bitmap barcodeBmp = BarcodeUtils.createBarCode(code, BarcodeFormat.CODE_128, fHeight, fWidth);
        printBitmap(barcodeBmp);
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign textAlign) {
        // Skips alignment when instanciateForPrint has not yet created the stream.
        if (outputStream == null) return;
        try {
            // Any value other than LEFT or RIGHT, including null, gives centered text.
            if (textAlign == JsonWrapperReader.TextAlign.LEFT) {
                outputStream.write(EscPos.textLeft().getBytes());
            } else if (textAlign == JsonWrapperReader.TextAlign.RIGHT) {
                outputStream.write(EscPos.textRight().getBytes());
            } else {
                outputStream.write(EscPos.textCenter().getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> styles) {
        try {
            // Alignment and styles are ignored here; the text is encoded with the platform default
            // charset and ended by a line feed, and subclasses such as LMBBluetoothPrinter adjust
            // the text before calling this.
            outputStream.write(content.getBytes());
            outputStream.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jump(int nbLines) {
        // Each iteration adds one line feed, so jump(4) feeds four lines, and zero or a negative
        // count writes nothing.
        for (int i = 0; i < nbLines; i++) {
            try {
                outputStream.write("".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream.write('\n');
        }
    }

    public byte[] getCommands() {
        // ByteArrayOutputStream returns a copy of everything written since the last
        // instanciateForPrint.
        return outputStream.toByteArray();
    }

    //==============================================================================================
    // Fonctions de génération et transforamtion d'image en commandes valable pour EPSON
    //==============================================================================================

    /**
     * Transforme une image en {@code boolean[]} (true = black)
     */
    private boolean[] getImageAsBooleanArray(Bitmap bmp) {
        // Pixels are stored row by row, so column x of row y is at index y * w + x, the layout
        // appendEpsonSlices relies on.
        int h = bmp.getHeight();
        int w = bmp.getWidth();
        int len = h * w;
        int[] pixels = new int[len];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] bools = new boolean[len];
        for (int a = 0; a < len; a++) {
            bools[a] = isBlack(pixels[a]);
        }
        return bools;
    }

    /**
     * Détermine si l'ARGB passé en paramètre est considéré comme noir, selon sa transparavence et sa luminénosité
     */
    private boolean isBlack(int argb) {
        final int red = Color.red(argb);
        final int green = Color.green(argb);
        final int blue = Color.blue(argb);
        final int alpha = Color.alpha(argb);
        // Weighted luminance with 0.299/0.587/0.114 weights; an opaque grey (100, 100, 100) gives
        // (29900 + 58700 + 11400) / 1000 = 100, below 127, so it prints black.
        final int lumin = ((red * 299) + (green * 587) + (blue * 114)) / 1000;

        final int MINIMUM_TRANSPARENCY = 127;

        // A pixel prints only when it is mostly opaque and dark; a fully transparent pixel stays
        // white whatever its colour.
        return alpha > MINIMUM_TRANSPARENCY && lumin < 127;
    }

    /**
     * Transforme un bitmap en commande ESC/POS
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void appendEpsonSlices(Bitmap bitmap) {

        final ByteArrayBuilder eposCommand = new ByteArrayBuilder();
        // ESC 3 24: line spacing of 24 dots, the height of a band, so the bands touch.
        eposCommand.append(new byte[]{0x1B, 0x33, 24});

        boolean[] imageAsBooleanArray = getImageAsBooleanArray(bitmap);
        // – This tells the printer where on a line to put the data.
        // nL = lower bits. nH = higher bits.
        for (int pos = 0; pos < bitmap.getHeight(); pos += 24) {
            // ESC * in mode 33 (24-dot double density) followed by the width in two bytes; for a
            // width of 300, nL = 300 % 256 = 44 and nH = 300 / 256 = 1.
            eposCommand.append(new byte[]{0x1B, 0x2A, 0x21, (byte) (bitmap.getWidth() % 256), (byte) (bitmap.getWidth() / 256)});
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Each column of a band is sent as three bytes, one per group of eight rows, from
                // top to bottom.
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // Because pos is a multiple of 24, this is the index of row pos + 8k + b
                        // in column x.
                        int posi = ((pos / 8 + k) * 8 + b) * bitmap.getWidth() + x;
                        // Rows past the bottom of the image, such as rows 50 to 71 in the last
                        // band of a 50-row image, fall beyond the array and are sent as white.
                        byte b1 = (byte) (posi < imageAsBooleanArray.length ? ((imageAsBooleanArray[posi] ? 1 : 0)) : 0);
                        // Bit 7 holds the top row of the group, the order the 24-dot mode expects.
                        slice |= b1 << (7 - b);
                    }
                    eposCommand.append(new byte[]{slice});
                }
            }
            // Line feed: the next band prints under this one.
            eposCommand.append(new byte[]{0x0A});
        }
        // ESC 2: default line spacing again for the text that follows.
        eposCommand.append(new byte[]{0x1B, 0x32});
        try {
            // The whole image is assembled in a separate builder and written to the stream in one
            // call.
            outputStream.write(eposCommand.getByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Permet une auto-régulation de la création de barcode
     */
    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    /**
     * Permet une auto-régulation de la création de barcode
     */
    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }
}
