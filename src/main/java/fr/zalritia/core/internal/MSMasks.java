/*
 * Bit flags that createMask combines by ORing each argument into 0, so no arguments give 0 and
 * repeated flags change nothing; for example createMask(ARCHIVE, EDI) gives 1 | 8 = 9.
 */
package fr.zalritia.core.internal;

public class MSMasks {

    /**
     * All eight low bits set, covering ARCHIVE through INFO and the 128 bit.
     */
    public static final int SYNCHRO_LOCK = 255; //1111 1111
    //partie mar
    public static final int ARCHIVE = 1; //0000 0001
    public static final int PRINTER = 2; //0000 0010
    public static final int NOTIFICATION = 4; //0000 0100
    public static final int EDI = 8; //0000 1000
    public static final int BT = 16; //0001 0000
    public static final int DATA = 32; //0010 0000
    public static final int INFO = 64; //0100 0000

    //partie publicité
    public static final int AM = 256; //0001 0000 0000
    /**
     * Each following flag doubles the one before: 512, 1024, 2048, 4096, 8192 and 16384.
     */
    public static final int PAYMENT_ADDED = AM*2;
    public static final int UPDATE_ARTICLE = PAYMENT_ADDED*2;
    public static final int STATE_CAISSE = UPDATE_ARTICLE*2;
    public static final int REFRESH_PANIER = STATE_CAISSE*2;
    public static final int BRAND_ADDED = REFRESH_PANIER*2;
    public static final int AFFICHEUR = BRAND_ADDED*2;

    //touches raccourcis
    public static final int IMAGE_ARTICLE = 128; //1000 0000
    public static final int IMAGE_CATEG = 129; //1000 0001

    public static int createMask(int... masks){
        int mask = 0;
        for (int masksSingle : masks){
            mask |= masksSingle;
        }
        return mask;
    }


}
