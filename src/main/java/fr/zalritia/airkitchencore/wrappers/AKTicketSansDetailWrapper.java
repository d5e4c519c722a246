/*
 * Prints a ticket without article detail by walking the note-de-frais model's blocks. In place of
 * the article lines it prints one bold line with the number of covers and the TTC total. In place
 * of the order signature it prints a notice that the ticket is not valid for payment. Every other
 * block renders itself as usual. initJsonWrapper must be called with a context before the JSON is
 * used, since it creates the wrapper and closes it with a cut.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.LigneArticleV1TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SignatureCommandeWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

public class AKTicketSansDetailWrapper extends DocumentWrapper {
    @Override
    public long getIdObjet() {
        return 0;
    }

    public AKTicketSansDetailWrapper(LMDocument doc) {
        super(doc, LMBImpression.TypeImpressions.impression, true, 0);
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Context, NF data and articles are set up before the model is walked, because the blocks
        // render from this state.
        super.context = context;
        initNF(context);
        loadArticles();
        LMBImpressionTicketModele modele = getTicketModele();
        jsonWrapper = new JsonWrapper(1, doc.getKeyValue(), doc.getDocTypeString());
        // getModelParam returns null here, so every block below receives a null param.
        super.modelParam = getModelParam();
        for (TicketWrapperBloc bloc : modele.getBlocList()) {
            if(bloc instanceof LigneArticleV1TicketWrapperBloc){
                // The summary line needs the favourite printer's line length. With no favourite
                // printer, the article section prints nothing at all.
                LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
                if(printer != null){
                    // The covers count defaults to 1, as in the header block. The document must
                    // carry caracs here for the cast to hold.
                    int nbCouverts = GetterUtil.getInt(((LMDocumentWithCarac) doc).getDocCaracValue(AKCarac.getCaracWithRef("ak_nombre_couverts")),1);
                    String line1 = CommonsCore.getResourceString(context, R.string.number_repas, nbCouverts);
                    String line2 = LMBPriceDisplay.getDisplayablePrice(doc.getMontantTTC(), true);
                    // writeOnBothSides places the covers text on the left and the price on the
                    // right across the printer's line length, and the line is printed in bold.
                    jsonWrapper.addLine(new ColLine(DisplayUtils.writeOnBothSides(line1, line2,  printer.getLineLenght())), JsonWrapper.TextStyle.BOLD);
                    jsonWrapper.jumpLine();
                }
            }else if(bloc instanceof SignatureCommandeWrapperBloc){
                addNonValablePourEncaissement(context);
                jsonWrapper.jumpLine();
            } else {
                Log_Dev.ticket.d(LMBImpressionTicketModele.class, "generateWrapper", "Traitement du bloc " + bloc.getClass().getName() + " en cours");
                // Any other block renders itself into the shared wrapper with the document and the
                // null param.
                bloc.manageJSONWrapper(context, jsonWrapper, doc, modelParam);
            }
        }
        // The cut and end close the ticket only after every block has been added.
        jsonWrapper.addCut();
        jsonWrapper.end();

    }

    @Override
    protected LMBModelParam getModelParam() {
        return null;
    }

    @Override
    protected LMBImpressionTicketModele getTicketModele() {
        return TicketModelManager.getInstance().getNoteDeFraisModel();
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return null;
    }
}
