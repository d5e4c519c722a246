/*
 * Adds the logo element to the wrapper. It ignores the document and model params, so it prints the
 * same for every document type.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

/** Bloc du logo. */
public class LogoTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.Logo;
    }

    /** Logo du magasin, s'il est défini. */
    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        jsonWrapper.addLogo();
        return jsonWrapper;
    }
}
