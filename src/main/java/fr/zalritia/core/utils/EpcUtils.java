/*
 * Reads a 96-bit SGTIN EPC and rebuilds the 13-digit barcode it encodes. getEAN unpacks the
 * header, partition, company-prefix and item-reference bit fields, pads each to the digit count
 * set by the partition, drops the indicator digit and then appends the key from checkDigit. A
 * string that is not 24 hex characters with header 0x30, or that has a partition above 6, is
 * rejected.
 */
package fr.zalritia.core.utils;

import java.math.BigInteger;

/**
 * Codes EPC des étiquettes RFID.
 */
public class EpcUtils {

    /**
     * Value of the top 8 bits of a 96-bit SGTIN; reached by shifting right 88 bits.
     */
    private static final int SGTIN_96_HEADER = 0x30;
    /** Bits du préfixe société selon la partition (0 à 6) ; préfixe + référence = 44 bits. */
    private static final int[] COMPANY_BITS = {40, 37, 34, 30, 27, 24, 20};
    /**
     * Decimal digit count of the company prefix for each partition; the item reference gets 13
     * minus this, so the two always total 13 digits including the indicator.
     */
    private static final int[] COMPANY_DIGITS = {12, 11, 10, 9, 8, 7, 6};

    /**
     * EAN-13 d'un EPC SGTIN-96 (24 caractères hexadécimaux) : préfixe société et référence
     * article (sans l'indicateur), plus la clé de contrôle. Lève IllegalArgumentException sur un
     * code qui n'est pas un SGTIN-96.
     */
    public static String getEAN(String epcHex) {
        // A string that is not hexadecimal already throws NumberFormatException here, which is a
        // subclass of IllegalArgumentException.
        BigInteger epc = new BigInteger(epcHex.trim(), 16);
        // The length test keeps shorter strings from being read as a small number whose top byte
        // happens to be 0x30.
        if (epcHex.trim().length() != 24 || epc.shiftRight(88).intValue() != SGTIN_96_HEADER) {
            throw new IllegalArgumentException("Not a SGTIN-96 EPC: " + epcHex);
        }
        // Bit layout from the top: 8 header, 3 filter, 3 partition, 44 company plus item, 38
        // serial, so the partition sits 96-8-3-3 = 82 bits up.
        int partition = epc.shiftRight(82).intValue() & 0x7;
        if (partition > 6) {
            throw new IllegalArgumentException("Bad partition: " + partition);
        }
        int companyBits = COMPANY_BITS[partition];
        int itemBits = 44 - companyBits;
        // Example for partition 5: 24 company bits and 20 item bits, so the prefix is bits 58 to
        // 81 and becomes 7 digits, and the item becomes 6 digits.
        BigInteger companyPrefix = epc.shiftRight(38 + itemBits).and(BigInteger.ONE.shiftLeft(companyBits).subtract(BigInteger.ONE));
        BigInteger itemRef = epc.shiftRight(38).and(BigInteger.ONE.shiftLeft(itemBits).subtract(BigInteger.ONE));
        int companyDigits = COMPANY_DIGITS[partition];
        String company = String.format("%0" + companyDigits + "d", companyPrefix);
        String item = String.format("%0" + (13 - companyDigits) + "d", itemRef);
        // L'indicateur (premier chiffre de la référence) ouvre le GTIN-14 ; un EAN-13 a l'indicateur 0.
        String gtin12 = company + item.substring(1);
        // The 12 digits from the company prefix and the item reference without its indicator,
        // followed by one check digit, give 13 characters.
        return gtin12 + checkDigit(gtin12);
    }

    /** Clé de contrôle GS1 d'un code de 12 chiffres. */
    public static int checkDigit(String digits) {
        // Weights run from the rightmost digit: 3, 1, 3, 1 and so on, whatever the length.
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += (i % 2 == 0) ? d * 3 : d;
        }
        // The outer modulo turns a sum that is already a multiple of 10 into 0 rather than 10.
        // Example: for 400638133393 the sum is 89, so the key is 1.
        return (10 - sum % 10) % 10;
    }
}
