/*
 * Thin front over LMBCodeBarreIndex for a document's next barcode and for the number printed on
 * tickets.
 */
package fr.zalritia.core.model.codeBarre;

import fr.zalritia.core.model.WithBarCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Codes-barres des documents : génération depuis l'index du type et numéro imprimé sur les
 * tickets.
 */
public class CodeBarreManager {

    /** Code-barre suivant pour le type du document ("" si le type n'a pas d'index). */
    public static String generateCodeBarre(WithBarCode caller) {
        return LMBCodeBarreIndex.generateBarCode(caller);
    }

    /**
     * Numéro du ticket : la référence de la caisse suivie de la partie index du code-barre,
     * par exemple "C1-00000005" ; l'index seul sans référence de caisse.
     */
    public static String getCodeBarreNumber(String refCaisse, String codeBarre) {
        String number = LMBCodeBarreIndex.getCodeBarreNumber(codeBarre);
        // A null, empty or whitespace-only reference counts as none, so no leading dash appears.
        return StringUtils.isBlank(refCaisse) ? number : refCaisse + "-" + number;
    }
}
