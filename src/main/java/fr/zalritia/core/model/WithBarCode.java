/*
 * Lets a document obtain a barcode from the index of its type: implementers supply the column, the
 * type, the two-digit prefix and the getter/setter, and the default methods hand numbering and
 * generation to LMBCodeBarreIndex and CodeBarreManager.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;

/**
 * Document qui porte un code-barre généré depuis l'index de son type (code_barre_index).
 */
public interface WithBarCode {

    /** Colonne où le code-barre est rangé. */
    String getBarCodeColName();

    /** Type du code-barre (ref_cab_type de code_barre_index). */
    String getBarCodeType();

    /** Identifiant à deux chiffres du type, en tête du code-barre. */
    String getIdBarCode();

    String getCodeBarre();

    void setCodeBarre(String codeBarre);

    /** Numéro du document : la partie index (8 derniers chiffres) de son code-barre. */
    default String getCodeBarreNumber() {
        return LMBCodeBarreIndex.getCodeBarreNumber(getCodeBarre());
    }

    /** Donne au document le code-barre suivant de son type (s'il n'en a pas déjà un). */
    default void generateCodeBarre() {
        // Only a null or empty barcode triggers generation, so an existing barcode is kept and
        // repeated calls do not generate again once one is set.
        if (getCodeBarre() == null || getCodeBarre().isEmpty()) {
            setCodeBarre(CodeBarreManager.generateCodeBarre(this));
        }
    }
}
