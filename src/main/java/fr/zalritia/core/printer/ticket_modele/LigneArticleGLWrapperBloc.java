/*
 * GL article lines: uses the standard V1 article layout unchanged, with its own BlocType.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

/** Lignes articles, modèle GL. */
public class LigneArticleGLWrapperBloc extends LigneArticleV1TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesGL;
    }

}
