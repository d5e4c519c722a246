/*
 * Prints the application version line, then each NF525 signature line as a raw JSON object. This
 * happens only when the model params are InfoNfParam and hold ticket NF infos; otherwise the bloc
 * adds nothing.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.json.JSONObject;

/**
 * Version de l'application et lignes de signature NF525 du ticket (et compteur de duplicata), quand
 * le document en porte.
 */
public class SignatureNFTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.Signature;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // Both checks guard the casts and calls below; other param types silently print nothing.
        if (param instanceof InfoNfParam && ((InfoNfParam) param).getTicketInfosNF() != null) {
            jsonWrapper.addLine(new ColLine(((InfoNfParam) param).getTicketInfosNF().getInfoVersion()));
            // Signature lines are passed to the wrapper as-is, in list order.
            for (JSONObject line : ((InfoNfParam) param).getTicketInfosNF().getTicketNFSignature()) {
                jsonWrapper.addJSONObject(line);
            }
        }
        return jsonWrapper;
    }
}
