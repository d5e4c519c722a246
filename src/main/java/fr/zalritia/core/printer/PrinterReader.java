/*
 * Receiving side of JsonWrapperReader: decode calls these in document order, and the getters give
 * the widths it wraps and sizes images to.
 */
package fr.zalritia.core.printer;

import android.graphics.Bitmap;

import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.List;

/**
 * Ce qui reçoit le contenu décodé d'un JsonWrapper : une imprimante, son service, ou un rendu
 * (texte, image).
 */
public interface PrinterReader {

    /** Prépare un nouveau document (vide le tampon). */
    void instanciateForPrint();

    /**
     * Called once per row that has already been wrapped and padded to the line length.
     */
    void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles);

    void setAlignement(JsonWrapperReader.TextAlign align);

    void jump(int lineNumber);

    void addBarcode(String barcodeValue);

    void printBitmap(Bitmap bitmap);

    void addCut();

    /** Nombre de caractères d'une ligne. */
    int getLineLenght();

    int getReaderTitleTextSize();

    /**
     * Halved, this width also gives the side of QR code bitmaps.
     */
    int getReaderTitleWidth();

    /** Nombre de lignes blanches ajoutées en fin de ticket. */
    int getBottomSpace();
}
