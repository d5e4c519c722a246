/*
 * Prints the VAT summary and then the GL loyalty summary at the end of a ticket, both into the
 * shared JsonWrapper. The inherited addTvaResumeLines is skipped for documents that do not print
 * VAT or that are cancelling or cancelled. The blank line and the loyalty section are attempted in
 * every case.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.List;

public class GLTVATicketWrapperBloc extends TVATicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.TVAGL;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context mContext, JsonWrapper wrapper, LMDocument doc, LMBModelParam mParam) {
        // The parameters are stored on the bloc before any line is added.
        this.modelParam = mParam;
        if (doc.printTva() && !doc.isCancelling() && !doc.isCancelled()) {
            addTvaResumeLines(mContext, wrapper, doc);
        }
        wrapper.jumpLine();
        addFidelityResume(mContext, wrapper, doc);
        return wrapper;
    }

    /**
     * Only a GLClient with at least one loyalty detail gets this section, and other detail kinds
     * are skipped. Each GLDetailFidelite adds a title, the new balance, the count of available
     * vouchers and the points left before the next ones, followed by a blank line.
     */
    private void addFidelityResume(Context ctx, JsonWrapper wrapper, LMDocument doc) {
        Client client = doc.getClient();
        if (client instanceof GLClient && doc.getDetailsFidelite().size() > 0) {
            List<DetailFidelite> fidelities = doc.getDetailsFidelite();
            for (DetailFidelite detail : fidelities) {
                if (detail instanceof DetailFidelite.GLDetailFidelite) {
                    wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_programme_fidelite),
                            JsonWrapperReader.TextAlign.LEFT));
                    // toPlainString keeps the amounts out of exponent notation, so a balance of
                    // 1E+2 prints as 100.
                    wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_nouveau_solde, detail.getNewSolde().toPlainString()),
                            JsonWrapperReader.TextAlign.LEFT));
                    wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx,
                            R.string.document_wrapper_galeries_bons_dispos,
                            String.valueOf(((DetailFidelite.GLDetailFidelite) detail).getAvailableBA())),
                            JsonWrapperReader.TextAlign.LEFT));
                    wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx,
                            R.string.document_wrapper_galeries_prochains_bons,
                            ((DetailFidelite.GLDetailFidelite) detail).getRemainingPoints().toPlainString()),
                            JsonWrapperReader.TextAlign.LEFT));
                    wrapper.jumpLine();
                }
            }
        }
    }
}
