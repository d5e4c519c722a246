/*
 * Renders barcode content into Android bitmaps with ZXing. Both public methods get a writer for
 * the format from getCodeWriter and add a high error-correction hint only for QR. They then copy
 * the resulting BitMatrix pixel by pixel into an ARGB_8888 bitmap, with set modules black and the
 * rest white. createBarCodeAdvanced also crops to the top row's dark span and passes the cropped
 * image to BitmapUtils.resizeBitmap with the full matrix size. Any exception, including an
 * unsupported format, makes them return null.
 */
package fr.zalritia.core.printer.bitmap;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import fr.zalritia.core.images.BitmapUtils;

import java.util.Hashtable;

public class BarcodeUtils {

    /**
     * Opaque ARGB colors for set and unset modules; the alpha byte is full, so no pixel of the
     * bitmap is transparent.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Height comes before width here, while ZXing's encode takes width then height. Returns null
     * when the writer rejects the content, such as a wrong-length EAN-13, or when the format has
     * no writer.
     */
    public static Bitmap createBarCode(String data, BarcodeFormat format, int height, int width) {
        try {
            Hashtable<EncodeHintType, Object> hashtableEncoder = new Hashtable<>();
            // Aztec and PDF417 read this hint as a number: the QR level is for QR codes only.
            if (format == BarcodeFormat.QR_CODE) hashtableEncoder.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            Writer codeWriter = getCodeWriter(format);
            BitMatrix bitMatrix = codeWriter.encode(data, format, width, height, hashtableEncoder);
            // The bitmap takes the matrix's own size, which the writer may make differ from the
            // requested width and height.
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            Bitmap bmp = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < bitMatrixWidth; i++) {
                for (int j = 0; j < bitMatrixHeight; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? BLACK : WHITE);
                }
            }
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Worked crop: take a 200-column matrix whose top row has its first dark module at column 10
     * and its last at column 189. The intermediate bitmap is 179 columns wide and holds columns 10
     * to 188, then goes to resizeBitmap with the 200-column size.
     */
    public static Bitmap createBarCodeAdvanced(String data, BarcodeFormat format, int height, int width) {
        try {
            Hashtable<EncodeHintType, Object> hashtableEncoder = new Hashtable<>();
            // Aztec and PDF417 read this hint as a number: the QR level is for QR codes only.
            if (format == BarcodeFormat.QR_CODE) hashtableEncoder.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            Writer codeWriter = getCodeWriter(format);
            BitMatrix bitMatrix = codeWriter.encode(data, format, width, height, hashtableEncoder);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // When the top row has no dark module, firstPixIndex stays 0 and lastPixIndex stays
            // the full width, so nothing is cropped.
            int firstPixIndex = 0;
            int lastPixIndex = bitMatrixWidth;
            for (int i = 0; i < bitMatrixWidth; i++) {
                if (bitMatrix.get(i, 0)) {
                    firstPixIndex = i;
                    break;
                }
            }
            for (int i = bitMatrixWidth - 1; i >= 0; i--) {
                if (bitMatrix.get(i, 0)) {
                    lastPixIndex = i;
                    break;
                }
            }

            Bitmap bmp = Bitmap.createBitmap(lastPixIndex - firstPixIndex, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            for (int i = firstPixIndex; i < lastPixIndex; i++) {
                for (int j = 0; j < bitMatrixHeight; j++) {
                    bmp.setPixel(i - firstPixIndex, j, bitMatrix.get(i, j) ? BLACK : WHITE);
                }
            }

            return BitmapUtils.resizeBitmap(bmp, bitMatrixWidth, bitMatrixHeight);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps each listed format to a new ZXing writer. Any other format, such as UPC_E, throws, and
     * both public methods turn that into null.
     */
    private static Writer getCodeWriter(BarcodeFormat format) {
        switch (format) {
            case EAN_8:
                return new EAN8Writer();

            case EAN_13:
                return new EAN13Writer();

            case UPC_A:
                return new UPCAWriter();

            case QR_CODE:
                return new QRCodeWriter();

            case CODE_39:
                return new Code39Writer();

            case CODE_128:
                return new Code128Writer();

            case ITF:
                return new ITFWriter();

            case PDF_417:
                return new PDF417Writer();

            case CODABAR:
                return new CodaBarWriter();

            case DATA_MATRIX:
                return new DataMatrixWriter();

            case AZTEC:
                return new AztecWriter();

            default:
                throw new RuntimeException("No encoder available for format " + format);
        }
    }

    /**
     * Returns "UTF-8" at the first character above 0xFF, else null. "café" gives null since é is
     * 0xE9, while "10€" gives "UTF-8" since € is 0x20AC.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
