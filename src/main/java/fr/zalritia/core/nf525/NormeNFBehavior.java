/*
 * Contract for documents under NF525: they expose their number, file name, print counters and
 * norme JSON. Two default methods link them to the NF files: a printed order with a note number is
 * written to NoteNF, and LegislationFR says whether the ticket is already traced.
 */
package fr.zalritia.core.nf525;

import android.content.Context;

import org.json.JSONObject;

import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.nf525.modele.fr.note.NoteNF;

/**
 * Document soumis à la norme NF525 : son JSON "norme" garde les données signées (société, caisse,
 * vendeur, signature) et ses tickets sont tracés dans les fichiers NF.
 */
public interface NormeNFBehavior {

    String getNumDoc();

    String getNomFichier();

    boolean hasNumNote();

    boolean hasDuplicataManagement();

    String getDuplicataLabel(Context context);

    int getNbImprestion();

    boolean ticketForNF();

    /** JSON "norme" du document, rempli par Legislation.validateNFDatas. */
    JSONObject getNorme();

    /** Une note (addition) imprimée est enregistrée dans NoteNF. */
    default void generateNoteNF(Context context) {
        // Only orders with a note number, and only when the legislation is active; otherwise
        // nothing is written.
        if (this instanceof LMBCommande && hasNumNote() && Legislation.isActive()) {
            new NoteNF(context, (LMBCommande) this).tracer();
        }
    }

    /** Vrai quand le ticket du document est déjà dans les fichiers NF. */
    default boolean isTraced() {
        // Reads the Ticket file on every call.
        return LegislationFR.getInstance().isTraced(this);
    }
}
