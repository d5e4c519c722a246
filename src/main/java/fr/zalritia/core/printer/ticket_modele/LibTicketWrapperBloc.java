/*
 * Prints the document title in double size and bold, centered and upper-cased. A cancelled
 * document gets its displayable status appended. The line is registered as the duplicata title.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.Arrays;

/**
 * Titre du document (ticket, commande, facture...), en gros et centré. La ligne est marquée pour
 * être remplacée par le titre « duplicata » lors d'une réimpression.
 */
public class LibTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LibTicket;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        String lib = doc.getDisplayableLabel();
        // Example: a cancelled ticket prints its label, then " - ", then its status text, all
        // upper-cased.
        if (doc.isCancelled()) {
            lib = lib + " - " + doc.getDisplayableStatut(context);
        }
        // Added as a special line tagged DUPLICATA_TITLE rather than a plain line, so a reprint
        // can find and replace this exact line.
        jsonWrapper.addSpecialLine(JsonWrapperReader.Special.DUPLICATA_TITLE,
                new ColLine(lib.toUpperCase(), JsonWrapperReader.TextAlign.CENTER),
                JsonWrapper.PrintModes.MODE_TEXT,
                Arrays.asList(JsonWrapper.TextStyle.TAILLE2, JsonWrapper.TextStyle.BOLD));
        return jsonWrapper;
    }
}
