/*
 * Holds the abstract option rows offered for a quote in the basket: print, send, accept, generate
 * a sale, generate a customer order, show linked documents and copy. Each row reads the document
 * held by DocHolder, and those that change it cast it to LMBDevis, transform it through
 * DocumentUtils or LMBDevis, store the result back in DocHolder and only then call refresh(),
 * which concrete subclasses implement to redraw. All rows use a white strip and the shared devis
 * line layout.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;

public class DevisOptionsManager {

    protected Activity activity;

    /**
     * onClick only opens the print popup on the current document; refresh() is left for the
     * subclass to use.
     */
    public abstract static class OptionImprimerDevis extends OptionLine.Click {


        public OptionImprimerDevis() {
            super(android.R.color.white, R.string.print, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            new PrintTicketPopup(activity, DocHolder.getInstance().getCurrentDoc(), false).show();
        }
    }

    public abstract static class OptionEnvoyerDevis extends OptionLine.Click {
        public OptionEnvoyerDevis() {
            super(android.R.color.white, R.string.send_button, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            // Sends the current document by mail through a popup; nothing here changes DocHolder,
            // so no refresh follows.
            new PopupSendMailTicket(DocHolder.getInstance().getCurrentDoc(), false).show(activity);
        }
    }

    public abstract static class OptionAccepterDevis extends OptionLine.Click {


        public OptionAccepterDevis() {
            super(android.R.color.white, R.string.ne_rien_faire_de_plus, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_ACCEPTER_DEVIS);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            // The cast throws ClassCastException unless the current document is an LMBDevis, so
            // this row only works while a quote is current.
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            DocumentUtils.acceptDevis(devis);
            // acceptDevis changes the quote already held by DocHolder, so refresh() runs
            // afterwards to show its new state.
            refresh();
        }
    }

    public abstract static class OptionGenererVente extends OptionLine.Click {

        public OptionGenererVente() {
            super(android.R.color.white, R.string.generer_vente, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_VENTE);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            LMBVente vente = acceptDevisAndDoVente(devis);
            // The sale replaces the quote as current document before refresh(), so the redraw and
            // later options act on the sale, not the quote.
            DocHolder.getInstance().setCurrentDocument(vente);
            refresh();
        }

        /**
         * Protected hook so a subclass can change how the sale is built while onClick still
         * updates DocHolder and refreshes.
         */
        protected LMBVente acceptDevisAndDoVente(LMBDevis devis) {
            return DocumentUtils.acceptDevisAndDoVente(devis);
        }
    }

    public abstract static class OptionGenererCommande extends OptionLine.Click {

        public OptionGenererCommande() {
            super(android.R.color.white, R.string.generer_commande_client, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_COMMANDE);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            // Same order as the sale option: the customer order built from the accepted quote
            // becomes the current document before refresh().
            DocHolder.getInstance().setCurrentDocument(DocumentUtils.acceptDevisAndDoCDC(devis));
            refresh();
        }

        @Override
        public boolean mustBeDisplayed() {
            // The row shows only when all three hold: fEnregi, lf and hv. All three are read
            // before the && test, so every call runs even when an earlier flag is false.
            final boolean fEnregi = RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get();
            final boolean lf = LMBLicencesFonctionnalites.gestionCommande();
            final boolean hv = VendeurHolder.getCurrentVendeur().canAdminEnregistrerCommandeClient();
            return fEnregi
                    && lf
                    && hv;
        }


    }

    /**
     * Declares no refresh(); the click is handed entirely to afficherLiaisons, which the subclass
     * implements.
     */
    public abstract static class OptionAfficherLiasonsDevis extends OptionLine.Click {
        public OptionAfficherLiasonsDevis() {
            super(android.R.color.white, R.string.documents_associes, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_DOCUMENTS_ASSOCIES);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            afficherLiaisons();
        }

        protected abstract void afficherLiaisons();
    }

    public abstract static class OptionCopierDevis extends OptionLine.Click {

        public OptionCopierDevis() {
            super(android.R.color.white, R.string.copier_ce_devis, Log_User.Element.PANIER_FRAGMENT_OPTIONS_DEVIS_CLICK_GENERER_COMMANDE);
        }

        protected abstract void refresh();

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_devis_line;
        }

        @Override
        public void onClick(Activity activity) {
            LMBDevis devis = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
            // The copy replaces the original as current document, so refresh() and any later
            // option work on the new quote.
            LMBDevis newDevis = LMBDevis.createDevisFrom(devis);
            DocHolder.getInstance().setCurrentDocument(newDevis);
            refresh();
        }


    }


}
