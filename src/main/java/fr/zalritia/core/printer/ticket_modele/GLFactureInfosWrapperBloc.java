/*
 * Prints the invoice identification as two left-aligned lines: the reference line always, then the
 * client line only when the document has a client name.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Identification de la facture : sa référence et le client facturé.
 */
public class GLFactureInfosWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.IdentifiantFacture;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // Printed even when the reference is null or empty, in which case the label is followed by
        // that value as concatenated.
        jsonWrapper.addLine(new ColLine("Facture : " + doc.getReference(), JsonWrapperReader.TextAlign.LEFT));
        String client = doc.getNomClient();
        // Blank or null names skip the whole client line rather than printing an empty label.
        if (StringUtils.isNotBlank(client)) {
            jsonWrapper.addLine(new ColLine("Client : " + client, JsonWrapperReader.TextAlign.LEFT));
        }
        return jsonWrapper;
    }
}
