/*
 * Prints the document's barcode, then the same value as centered text below it. The value is the
 * document's barcode column when it implements WithBarCode, otherwise its reference. A blank value
 * prints nothing at all.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Code-barres du document (retrouver le ticket en caisse), suivi de sa valeur en clair.
 */
public class CodeBarreTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.CodeBarreTicket;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // For WithBarCode documents, the column name comes from the document itself, and that
        // column's data is used instead of getReference.
        String reference = doc instanceof WithBarCode ? doc.getDataAsString(((WithBarCode) doc).getBarCodeColName()) : doc.getReference();
        if (StringUtils.isNotBlank(reference)) {
            jsonWrapper.addBarCode(reference);
            // markLast tags the element added just before it, so it must follow addBarCode
            // directly for the duplicata handling to target the barcode.
            jsonWrapper.markLast(JsonWrapperReader.Special.DUPLICATA_CODEBARRE);
            jsonWrapper.addLine(new ColLine(reference, JsonWrapperReader.TextAlign.CENTER));
        }
        return jsonWrapper;
    }
}
