/*
 * Provides abstract cart option lines for an order screen. Each one extends OptionLine.Click,
 * OptionLine.Expand or a PanierOptionsManager option. The screen supplies navigation and refresh
 * through abstract methods, while these classes decide visibility in mustBeDisplayed and run the
 * shared logic. Visibility and labels depend on access rights, licence features, the current
 * seller and the document or table held by DocHolder and AKDocHolder. Several labels are computed
 * in the constructor and again in getTitle, so after setRefreshTitle they follow the current table
 * or price setting. The abandon option inspects the current AKCommande and chooses between
 * cancelling only unserved lines and the inherited full abandon.
 */
package fr.zalritia.airkitchen.panier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.tables.transfert.TransfertTableActivity;
import fr.zalritia.airkitchencore.AKActionAccess_Bridge;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.ui.AKListeTableSelecteur;
import fr.zalritia.airkitchencore.util.TablesUtil;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.math.BigDecimal;
import java.util.List;

/**
 * Acts only as a container for the nested static option classes and has no state or behaviour of
 * its own.
 */
public class AKPanierOptionsManager {

    public static abstract class OptionTransfererTable extends OptionLine.Click {

        public OptionTransfererTable(){
            super(R.color.ak_purple, R.string.vente_transferer_vers_autre_commande, Log_User.Element.VENTE_OPTION_AK_TRANSFERER_COMMANDE);
        }

        @Override
        protected void onClick(Activity activity) {
            // refreshPanier is called as soon as open returns, not from any result sent back by
            // the transfer screen.
            TransfertTableActivity.open(activity);
            refreshPanier();
        }

        abstract protected void refreshPanier();

        @Override
        public boolean mustBeDisplayed() {
            // Shown only when the AK access bridge grants the order transfer right.
            return AKActionAccess_Bridge.getInstance().transfererCommande();
        }
    }



    public static abstract class OptionAssignerVendeur extends OptionLine.Click {

        public OptionAssignerVendeur(){
            super(R.color.green, R.string.assign_vendor, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR);
        }

        @Override
        public void onClick(final Activity activity) {
            // Sellers who may already change the seller on document lines go straight to
            // goToAssigner. Other sellers get a permission prompt, and its callback repeats the
            // same log and goToAssigner only when success is true, so a refused prompt does
            // nothing.
            if(VendeurHolder.getInstance().getCurrent().canModifierVendeurDocLine()) {
                Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR);
                goToAssigner();
            }else{
                PermissionsManager.getInstance().askPermAssignerVendeur(activity, new PermissionsManager.OnPermissionAccepted() {
                    @Override
                    public void accepted(boolean success, LMBVendeur currentVendeur) {
                        if (success) {
                            Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR);
                            goToAssigner();
                        }
                    }
                });
            }
        }

        abstract protected void goToAssigner();


        @Override
        public boolean mustBeDisplayed() {
            // All four conditions must hold: at least one assignment feature is enabled, more than
            // one seller record exists, the document is a sale, and its content list is not empty.
            // With exactly one seller the count is 1, the test fails and the option is hidden.
            return  (
                        Fonctionnalites.vendeur.vendeurAssignation.get() ||
                        Fonctionnalites.vendeur.vendeurAssignationLignes.get()
                    ) &&
                    QueryExecutor.getCountOf(new LMBVendeur()) > 1 &&
                    DocHolder.getInstance().isVente() &&
                    !DocHolder.getInstance().getContentList().isEmpty();
        }

        @Override
        public boolean isAllowed() {
            return super.isAllowed();
        }
    }

    public static abstract class AKOptionAbandonVente extends PanierOptionsManager.OptionAbandonVente{

        @Override
        protected boolean isAbandonPossible(Activity activity) {
            LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
            if(currentDoc instanceof AKCommande){
                // An order whose status is divisionencour cannot be abandoned once any payment is
                // recorded. A total of 0.00 passes, but 12.50 shows the shared-order error and
                // returns false. compareTo is used because it treats 0 and 0.00 as equal
                // regardless of scale.
                if(currentDoc.getStatut() == LMBCommande.CmdStatus.divisionencour &&
                        currentDoc.getMontantReglementsFromPayments().compareTo(BigDecimal.ZERO) != 0){
                    new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.commande_erreur_annulation_partage), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    return false;
                }
                // A dine-in order whose lines are all served returns false here without a popup;
                // the served-lines message is shown separately in messageAbandon.
                if(((AKCommande) currentDoc).isSurPlace()){
                    if(((AKCommande) currentDoc).containOnlyLineServed()){
                        return false;
                    }
                }
            }
            // Any other case, including documents that are not an AKCommande, falls back to the
            // inherited check.
            return super.isAbandonPossible(activity);
        }

        @Override
        protected void abandonVente(Activity activity) {
            LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
            if(currentDoc instanceof AKCommande){
                AKCommande aiCommande = ((AKCommande) currentDoc);
                // A partial abandon applies only to a dine-in order that has a preparation order
                // number above -1 and at least one served line. Served lines are kept, and the
                // inherited full abandon is skipped by the return below.
                if(aiCommande.isSurPlace() && aiCommande.getOrdrePreparation() > -1 && aiCommande.containLineServed()){
                    if(!currentDoc.isEmpty()) {
                        // The cancellation must be printed before deleteLinesNotServed runs,
                        // because printAbandonCommande reads getLinesNotServed to know which lines
                        // to cancel.
                        printAbandonCommande(activity, currentDoc);
                    }
                    /**
                     * Abandon
                     */
                    ((AKCommande) currentDoc).deleteLinesNotServed();
                    new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.elements_non_servis_annules), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    refreshPanier();
                    return;
                }
            }
            super.abandonVente(activity);
        }

        /**
         * Prints a cancellation only for a non-empty dine-in AKCommande with a preparation order
         * above -1; otherwise it does nothing. It passes the preparation order number and the
         * unserved lines to AKActions_Bridge.cancel. The callback reports a missing printer or
         * zone, or success, as long toasts, and opens MultiPrintingPopup when it returns lines to
         * print.
         */
        public void printAbandonCommande(final Activity activity, final LMDocument currentDoc) {
            if(!currentDoc.isEmpty() && currentDoc instanceof AKCommande && ((AKCommande) currentDoc).isSurPlace() && ((AKCommande) currentDoc).getOrdrePreparation() > -1){
                AKActions_Bridge.cancel((AKCommande) DocHolder.getInstance().getCurrentDoc(),
                        ((AKCommande) currentDoc).getOrdrePreparation(), ((AKCommande) currentDoc).getLinesNotServed(), new AKAction_Core.PrintBdpResult() {
                            @Override
                            public void onPrintersEmpty() {
                                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);
                            }
                            @Override
                            public void onZonesEmpty() {
                                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
                            }
                            @Override
                            public void linesToPrint(LMBBonPreparation newBonPreparation, List<MultiPrintingLine> lmBonPreparationLines) {
                                new MultiPrintingPopup(activity, lmBonPreparationLines).show();
                            }

                            @Override
                            public void onDone() {
                                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.success), Toast.LENGTH_LONG);
                            }
                });
            }
        }

        protected abstract void refreshPanier();

        @Override
        protected void messageAbandon(Activity activity) {
            LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
            if(currentDoc instanceof AKCommande){
                if(((AKCommande) currentDoc).isSurPlace() && ((AKCommande) currentDoc).containOnlyLineServed()) {
                    new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.erreur_annulation_servis), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    refreshPanier();
                }
            }
        }


        @Override
        protected boolean isConfirmationRequested() {
            // The user is always asked to confirm before an abandon.
            return true;
        }
    }

    public static abstract class OptionTransformDevis extends PanierOptionsManager.OptionTransformDevis {

        @Override
        public boolean mustBeDisplayed() {
            // Visible only in tablet mode, with quote management access, a seller allowed to save
            // client quotes, and a sale document that has no related documents.
            return  CommonsCore.isTabMode() &&
                    ActionAccess.getInstance().manageDevis() &&
                    VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient() &&
                    DocHolder.getInstance().isVente() &&
                    !DocHolder.getInstance().hasRelatedDocs();
        }
    }

    public static abstract class OptionAMAK extends PanierOptionsManager.OptionAM {
        @Override
        public boolean mustBeDisplayed() {
            // Visibility depends only on the marketing animation licence feature.
            return LMBLicencesFonctionnalites.animationMarketing();
        }
    }

    public static abstract class OptionPlacerTable extends OptionLine.Click {

        public OptionPlacerTable(){
            // The label follows the held table id: an id of 12 gives the change-table text, and 0
            // gives the place-table text. getTitle applies the same rule, so setRefreshTitle can
            // update the label once a table is set.
            super(R.color.ak_dark_purple, (AKDocHolder.getInstance().getIdTable() > 0 ? R.string.vente_changer_table : R.string.vente_placer_table), Log_User.Element.VENTE_OPTION_AK_CHANGER_TABLE);
            setRefreshTitle();
        }

        @Override
        protected int getTitle() {
            return AKDocHolder.getInstance().getIdTable() > 0 ? R.string.vente_changer_table : R.string.vente_placer_table;
        }

        @Override
        protected void onClick(Activity activity) {
            // Only active rooms (actif = 1) are loaded. With none, an empty-tables warning is
            // shown and onPlacerTable is not called.
            List<AKSalle> listSalles = (List<AKSalle>) UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
            if(listSalles.isEmpty()){
                new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.empty_tables), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
            }
            else{
                onPlacerTable();
            }
        }

        protected abstract void onPlacerTable();
    }

    public static abstract class OptionChangerTable extends OptionLine.Expand {

        public OptionChangerTable(){
            // Uses the same table-id label rule as OptionPlacerTable, but as an expandable line
            // that lists tables inline instead of running a click action.
            super(R.color.ak_dark_purple, (AKDocHolder.getInstance().getIdTable() > 0 ? R.string.vente_changer_table : R.string.vente_placer_table), Log_User.Element.VENTE_OPTION_AK_CHANGER_TABLE);
            setRefreshTitle();
        }

        @Override
        protected int getTitle() {
            return AKDocHolder.getInstance().getIdTable() > 0 ? R.string.vente_changer_table : R.string.vente_placer_table;
        }

        @Override
        protected View getExpandableView(Activity activity, ViewGroup parentView) {
            LinearLayout toReturn = new LinearLayout(activity);
            toReturn.setOrientation(LinearLayout.VERTICAL);

            // Each active room adds one selector of unoccupied tables, computed with the current
            // table id and that room's key. Choosing a table triggers fullRefreshPanier. With no
            // active rooms the layout stays empty.
            List <AKSalle> listSalles = (List<AKSalle>) UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
            for(AKSalle salle : listSalles){
                List listTables = TablesUtil.getListTablesNonOccupees(AKDocHolder.getInstance().getIdTable(), salle.getKeyValue());
                AKListeTableSelecteur view = new AKListeTableSelecteur(activity, () -> fullRefreshPanier(), listTables, salle.getLib(activity));
                toReturn.addView(view.generateView());
            }

            toReturn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return toReturn;
        }

        protected abstract void fullRefreshPanier();

        @Override
        public boolean mustBeDisplayed() {
            // Requires the change-table right and a document currently held by AKDocHolder.
            return AKActionAccess_Bridge.getInstance().changerTable() && AKDocHolder.getInstance().isNotNull();
        }
    }

    public static abstract class OptionShowTarifs extends OptionLine.Click {

        public OptionShowTarifs(){
            // The label names the action the next click performs. While HIDE_TARIFS_PANIER is true
            // it offers to show prices; otherwise it offers to hide them.
            super(R.color.ak_dark_purple, (MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER) ? R.string.afficher_les_tarifs : R.string.masquer_les_tarifs), Log_User.Element.VENTE_OPTION_AK_VOIR_TARIFS);
            setRefreshTitle();
        }

        @Override
        protected int getTitle() {
            return MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER) ? R.string.afficher_les_tarifs : R.string.masquer_les_tarifs;
        }

        @Override
        protected void onClick(Activity activity) {
            // hidePrice is the negation of the current HIDE_TARIFS_PANIER value and is stored back
            // into that same variable, so each click flips the flag; the same value is then passed
            // to changePriceDisplay.
            boolean hidePrice = !MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER);
            MappingManager.getInstance().setVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER, hidePrice);
            changePriceDisplay(hidePrice);
        }

        /**
         * hidePrice is the new state after the flip, so true means prices are now hidden.
         */
        protected abstract void changePriceDisplay(boolean hidePrice);
    }
}
