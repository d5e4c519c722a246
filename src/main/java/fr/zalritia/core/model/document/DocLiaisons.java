/*
 * Groups helpers that write or remove rows in the liaison tables: links between a parent order and
 * its notes, and the link from a quote to the sale made from it.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.database.DatabaseMaster;

/**
 * Liens entre documents : notes d'une commande partagée, vente tirée d'un devis.
 */
public class DocLiaisons {

    public static class CommandeNotes {
        /**
         * Links orders to orders through liaisons_cdc_cdc with the notes liaison type, using
         * id_cdc_source for the parent and id_cdc_cible for the note.
         */
        private static LMBAbstractDocument.MultipleLiaison<LMBCommande> liaison(LMBCommande model) {
            return new LMBAbstractDocument.MultipleLiaison<>(model, "liaisons_cdc_cdc", LMBCommande.LIAISON_NOTES, "id_cdc_source", "id_cdc_cible");
        }

        public static void createCdcCdcLiaison(LMBCommande pere, LMBCommande note) {
            liaison(pere).create(pere.getKeyValue(), note.getKeyValue());
        }

        /**
         * La note annulée n'est plus rattachée à sa commande source.
         */
        public static void cancelNote(LMBCommande note) {
            // Deletes by target column and liaison type, so every notes link pointing at this note
            // is removed, whatever its source.
            DatabaseMaster.getInstance().getDatabase().delete("liaisons_cdc_cdc", "id_cdc_cible = ? AND id_liaison_type = ?",
                    new String[]{String.valueOf(note.getKeyValue()), String.valueOf(LMBCommande.LIAISON_NOTES)});
        }
    }

    public static class DevisVente {
        public static void createDevVenteLiaisonBetween(LMBDevis devis, LMBVente vente) {
            // The link needs the sale's key, so an unsaved sale (key 0 or below) is saved first.
            if (vente.getKeyValue() <= 0) {
                // A sale copied from the quote comes with saving suspended (AKVente.createVenteFrom).
                vente.enableSave(true);
                vente.doSaveOrUpdate();
            }
            // Liaison type 6 is fixed here; the quote is the source column and the sale the target
            // column.
            new LMBAbstractDocument.MultipleLiaison<>(vente, "liaisons_devis_ventes", 6, "id_devis", "id_vente").create(devis.getKeyValue(), vente.getKeyValue());
        }
    }
}
