/*
 * Test-print popup for the tablet. It offers a fixed list of print types and, for each type the
 * user checks, builds the matching print wrapper and queues it on the chosen printer. The document
 * passed in is used when it has the type a wrapper needs. Otherwise the parent's commandeTest,
 * venteTest or avoirTest is used. The return value tells whether at least one wrapper was queued.
 */
package fr.zalritia.airkitchen.activities;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.wrappers.AKTicketSansDetailWrapper;
import fr.zalritia.airkitchencore.wrappers.AdditionLMBWrapper;
import fr.zalritia.commons.activities.configurationsNew.TestImpressionPopupActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;
import fr.zalritia.core.printer.wrappers.avoir.ClientAvoirWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentEnAttenteWrapperNew;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class AKTestImpressionPopupActivity extends TestImpressionPopupActivity {

    @Override
    protected List<WrapperTest> getListTestsImpression() {
        // Each entry pairs a label with the wrapper class that generateAndQueueWrappersSelected
        // matches on. Only the cash-ticket entry also carries the list of caisse ticket models to
        // choose from.
        List<WrapperTest> list = new ArrayList<>();
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_de_caisse), DocumentWrapper.class, TicketModelManager.getAllTicketModel(TicketModelManager.getInstance().getCaisseTicketModelType())));
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.addition), AdditionLMBWrapper.class));
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.recu_de_paiement), TicketCadeauLMBWrapper.class));
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.note_de_frais), AKTicketSansDetailWrapper.class));
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_avoir), ClientAvoirWrapper.class));
        list.add(new WrapperTest(CommonsCore.getResourceString(this, R.string.ticket_de_transfert), LMBDocumentEnAttenteWrapperNew.class));

        return list;
    }

    @Override
    protected boolean generateAndQueueWrappersSelected(LMBAbstractPrinter printer, LMDocument doc) {
        boolean isOk = false;
        // The copy count comes from the quantity spinner. Only the cash-ticket branch below
        // repeats by it. A count of 3 queues three DocumentWrappers, while every other checked
        // type is queued once.
        int duplicate = GetterUtil.getInt(spinnerQuantite.getSelectedItem());
        // isOk turns true as soon as one wrapper is queued. It stays false when nothing is
        // checked, or when only the cash ticket is checked and the count is 0.
        for (WrapperTest wt : testImpresstionAdapter.getCheckedTickets()) {
            if (wt.getWrapperClass() == DocumentWrapper.class) {
                // The model picked in the adapter wins. When none is picked, TicketModelManager's
                // current ticket model is used.
                LMBImpressionTicketModele selectedModele = testImpresstionAdapter.getModeleSelected(wt);
                for (int i = 0; i < duplicate; i++){
                    DocumentWrapper pw = DocumentWrapper.createDocumentWrapper(
                            doc instanceof LMBCommande ? (LMBCommande)doc : commandeTest,
                            LMBImpression.TypeImpressions.preview,
                            false,
                            true,
                            0,
                            selectedModele != null ? selectedModele : TicketModelManager.getInstance().getTicketModele()
                    );

                    RCSinglePrinterManager.Queue(printer, pw);
                    isOk = true;
                }
            } else if (wt.getWrapperClass() == AdditionLMBWrapper.class) {
                // Needs an LMBCommande. Any other document type falls back to commandeTest.
                AdditionLMBWrapper pw = new AdditionLMBWrapper((doc instanceof LMBCommande ? (LMBCommande) doc : commandeTest));
                RCSinglePrinterManager.Queue(printer, pw);
                isOk = true;
            } else if (wt.getWrapperClass() == TicketCadeauLMBWrapper.class) {
                boolean isVente = doc instanceof LMBVente;
                // Only lines with a positive quantity are kept, and each one is set to its full
                // maxQte, so the ticket prints every item at full quantity.
                List<LineAndQtes> lines = LineAndQtes.getLinesByQtePositive(isVente ? (LMBVente) doc : venteTest);
                for(LineAndQtes line : lines){
                    line.selectedQte = line.maxQte;
                }
                TicketCadeauLMBWrapper pw = new TicketCadeauLMBWrapper((isVente ? (LMBVente) doc : venteTest), lines);
                RCSinglePrinterManager.Queue(printer, pw);
                isOk = true;
            } else if (wt.getWrapperClass() == RCRecuPaiementWrapper.class) {
                boolean isVente = doc instanceof LMBVente;
                // One receipt is queued per payment. A sale with no payments queues nothing here
                // and leaves isOk unchanged.
                for(Reglement reglement : (isVente ? doc.getReglements() : venteTest.getReglements()).getList()){
                    RCRecuPaiementWrapper pw = new RCRecuPaiementWrapper(isVente ? (LMBVente) doc : venteTest, reglement);
                    RCSinglePrinterManager.Queue(printer, pw);
                    isOk = true;
                }

            } else if (wt.getWrapperClass() == AKTicketSansDetailWrapper.class) {
                // Built from the sale alone, using the passed document only when it is an
                // LMBVente.
                AKTicketSansDetailWrapper pw = new AKTicketSansDetailWrapper((doc instanceof LMBVente ? (LMBVente) doc : venteTest));
                RCSinglePrinterManager.Queue(printer, pw);
                isOk = true;
            } else if (wt.getWrapperClass() == ClientAvoirWrapper.class) {
                // Combines the parent's avoirTest with the sale.
                ClientAvoirWrapper pw = ClientAvoirWrapper.createAvoirWrapper(avoirTest, (doc instanceof LMBVente ? (LMBVente) doc : venteTest));
                RCSinglePrinterManager.Queue(printer, pw);
                isOk = true;
            } else if (wt.getWrapperClass() == LMBDocumentEnAttenteWrapperNew.class) {
                // This entry queues a DocumentWrapper built from the sale, not an
                // LMBDocumentEnAttenteWrapperNew. Its third flag is true, unlike the cash ticket,
                // and it always uses the current ticket model.
                DocumentWrapper pw = DocumentWrapper.createDocumentWrapper(
                        doc instanceof LMBVente ? (LMBVente) doc : venteTest,
                        LMBImpression.TypeImpressions.preview,
                        true,
                        true,
                        0,
                        TicketModelManager.getInstance().getTicketModele()
                );

                RCSinglePrinterManager.Queue(printer, pw);
                isOk = true;
            }
        }
        return isOk;
    }
}
