/*
 * A callback for the outcomes of quantity edits on document lines. Every method has an empty
 * default, so an implementer overrides only the events it needs.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.model.document.LMBDocLineStandard;

/**
 * Suites d'une modification de quantité dans un document : ligne ajoutée, lignes de menu
 * ajoutées ou retirées, menu supprimé, quantité modifiée (ok = acceptée).
 */
public interface DocumentEditQteListener {

    default void onAdded() {
    }

    default void onMenuLineAdded(LMBDocLineStandard line) {
    }

    default void onMenuLineRemove(LMBDocLineStandard line) {
    }

    default void onRemoveMenu(LMBDocLineStandard line) {
    }

    default void onQteEdited(LMBDocLineStandard line, boolean ok) {
    }
}
