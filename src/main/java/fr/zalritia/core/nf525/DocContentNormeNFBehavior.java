/*
 * Contract for a document line that adds its own columns to an NF525 CSV row and keeps a "norme"
 * JSON string that can be rebuilt.
 */
package fr.zalritia.core.nf525;

import java.util.LinkedHashMap;

/** Ligne de document tracée dans les fichiers NF525. */
public interface DocContentNormeNFBehavior {

    /** Complète la ligne CSV avec les colonnes propres à la ligne de document. */
    void initContenuNF(LinkedHashMap<String, Object> map);

    String getNorme();

    /** (Re)construit le JSON "norme" de la ligne (opérateur, caisse, horodatage...). */
    void initNormeNFDatas();
}
