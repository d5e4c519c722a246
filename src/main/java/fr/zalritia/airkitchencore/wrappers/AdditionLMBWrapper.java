/*
 * Prints a bill for a document using the order ticket model, attaching NF data when the
 * legislation is active. initBeforeJSON generates the document's NF note and builds ticketInfoNF,
 * which getModelParam then wraps in an InfoNfParam. After a successful print, onSuccess traces the
 * ticket using the article line count from that param.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;

import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketModeleLMBWrapper;

public class AdditionLMBWrapper extends TicketModeleLMBWrapper {

    /**
     * This stays null when the legislation is inactive or the document lacks NF behaviour, and the
     * param then wraps null.
     */
    private TicketInfosNF ticketInfoNF;

    public AdditionLMBWrapper(LMDocument doc) {
        super(doc);
    }

    @Override
    protected void initBeforeJSON(Context context) {
        initNF(context);
    }

    @Override
    protected LMBImpressionTicketModele getModele() {
        return TicketModelManager.getInstance().getCommandeModel();
    }

    @Override
    protected LMBModelParam getModelParam() {
        return new InfoNfParam(ticketInfoNF, false);
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return LMBWrapper.WrapperType.ADDITION;
    }

    public <T extends LMDocument & NormeNFBehavior> void initNF(Context context){
        // With the legislation inactive, no NF note is generated and no NF info is built.
        if (!Legislation.isActive()) {
            return;
        }
        if (doc instanceof NormeNFBehavior) {
            ((NormeNFBehavior) doc).generateNoteNF(context);
            ticketInfoNF = new TicketInfosNF(context, doc);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        tracerNF(true);
    }

    public void tracerNF(boolean result){
        // Tracing happens only for orders printed with an InfoNfParam. It passes the param's
        // article line count and the print result.
        if(Legislation.isActive() && doc instanceof LMBCommande && modelParam instanceof InfoNfParam){
            LegislationFR.getInstance().tracerTickets(doc, ((InfoNfParam) modelParam).getNumLinesArticles(), result);
        }
    }
}
