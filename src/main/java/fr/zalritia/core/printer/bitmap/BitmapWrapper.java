package fr.zalritia.core.printer.bitmap;

import android.graphics.Bitmap;

import qz.ByteArrayBuilder;

/**
 * Objectif de cette classe est de transformer une image à imprimer en tableau de bytes exploitable par une imprimante.
 * <p>
 * Fonctionnement binaire des imprimantes thermiques :
 * -Chaque rangée pixel de l'image est imprimable d'une traite.
 * -Un octet (8bits) représente cette rangée.
 * -Toutes les rangées d'une tranche doivent être regroupées selon leur densité.
 */
@Deprecated
public class BitmapWrapper {

    private Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void getEpsonSlices() {
        ByteArrayBuilder byteArrayBuilder = new ByteArrayBuilder();

        byteArrayBuilder.append(new byte[]{});
        for (int imageRow = 0; imageRow < bitmap.getHeight(); imageRow += 24) {
            //Largeur de la tranche sur deux octets (nL, nH)
            byte lowWidthByte = (byte) (bitmap.getWidth() % 256);
            byte highWidthByte = (byte) (bitmap.getWidth() / 256);

            byteArrayBuilder.append(new byte[]{
                    0x1B, 0x2A, (byte) bitmap.getDensity(), lowWidthByte, highWidthByte //ESC * m nL nH = (Impression une tranche de X collones)
            });

            for (int col = 0; col < bitmap.getWidth(); col++) {
                for (int b = 0; b < 3; b++) {
                    int i;
                    byte sliceByte = 0;

                    for (i = 0; i < 8; i++) {
                        int yPixelPosInImage = (imageRow / 8) + b;
                        int lineInSlice = yPixelPosInImage + 0;

                        if (lineInSlice < bitmap.getWidth()) {
                            boolean isBlackDotPixel = false;
                            sliceByte |= ((byte) (isBlackDotPixel ? 1 : 0)) << (7 - i);
                        }
                    }

                    byteArrayBuilder.append(new byte[]{
                            sliceByte
                    });
                }
            }
            byteArrayBuilder.append(new byte[]{});
        }
        byteArrayBuilder.append(new byte[]{});
    }

}
