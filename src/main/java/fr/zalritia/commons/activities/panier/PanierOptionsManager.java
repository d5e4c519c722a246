/*
 * Holds abstract option rows for the basket options panel. Each one is a nested static subclass of
 * an OptionLine kind (click, spinner or expandable) with a fixed colour, label and user-log
 * element. Each option decides its own visibility in mustBeDisplayed(), based on the current
 * document in DocHolder, the current vendeur, feature flags, licences or mapping variables. When
 * chosen, it acts on that shared document state. The screen-specific follow-up, such as refreshing
 * the basket, navigating or reacting to a tariff change, is left to abstract callbacks that
 * concrete subclasses implement.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.fragment.PFragmentPanier;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.CreationClientRapide;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.CheckVente;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

public class PanierOptionsManager {

    protected Activity activity;

    /**
     * Abandons the current document, optionally behind a yes/no confirmation. Subclasses can block
     * the abandon through isAbandonPossible and show their own explanation through messageAbandon.
     */
    public abstract static class OptionAbandonVente extends OptionLine.Click {

        public OptionAbandonVente() {
            super(R.color.gris_clair_fonce_fonce, getLibID(), Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ABANDONNER_VENTE);
        }

        /**
         * This method is static because it is evaluated inside the super(...) call, before the
         * instance exists. The checks run in order: an order gets annuler_commande, a delivery
         * note gets annuler_blc, and anything else gets abandon_vente.
         */
        private static int getLibID(){
            CheckVente checkVente = DocHolder.getInstance().getCurrentType();
            return checkVente.isCommande() ? R.string.annuler_commande :
                    checkVente.isBonLivraison() ? R.string.annuler_blc :
                            R.string.abandon_vente;
        }

        /**
         * Three paths: if the abandon is blocked, only messageAbandon runs; if confirmation is
         * requested, the abandon runs only when the user answers yes; otherwise the abandon runs
         * at once.
         */
        @Override
        public void onClick(Activity activity) {
            if (!isAbandonPossible(activity)) {
                messageAbandon(activity);
                return;
            } else {
                if (isConfirmationRequested()) {
                    final LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
                    // The message is filled with the document's display label in lower case and,
                    // for documents carrying a barcode, their barcode number; otherwise it gets an
                    // empty string. The popup title reuses resLib, this option's own label
                    // resource.
                    YesNoPopupNice confirmationPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(R.string.confirmation_annuler_document, currentDoc.getDisplayableLabel().toLowerCase(), currentDoc instanceof WithBarCode ? ((WithBarCode) currentDoc).getCodeBarreNumber() : ""), CommonsCore.getResourceString(activity, resLib));
                    confirmationPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.yes_confirmer));
                    confirmationPopupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.cancel));
                    confirmationPopupNice.setOnValidateListener(new YesNoPopupNice.OnYesNoPopupValidatedListener() {
                        @Override
                        public void onValidated(boolean isOui) {
                            if (isOui) {
                                abandonVente(activity);
                            }
                        }
                    });
                    confirmationPopupNice.show(activity);
                } else {
                    abandonVente(activity);
                }
            }
        }

        /**
         * Panier.abandonVente is given null as its third argument. The callback passed to it logs
         * the abandon, lets the subclass clear the document and refresh the basket, then resets
         * the customer display to its default message.
         */
        protected void abandonVente(final Activity activity) {
            Panier.abandonVente(activity, DocHolder.getInstance().getCurrentDoc(), null, new Runnable() {
                @Override
                public void run() {
                    Log_Dev.vente.i(OptionAbandonVente.class, "onClick", "La vente a bien été abandonnée");
                    clearDocAndRefreshPanier();
                    LMBDisplayerManager.getInstance().postDefaultMessage(activity);
                }
            });
        }

        /**
         * The same annulerCommande access right gates all three label variants, including plain
         * sale abandons.
         */
        @Override
        public boolean isAllowed() {
            return ActionAccess.getInstance().annulerCommande();
        }

        protected abstract void clearDocAndRefreshPanier();

        /**
         * Default behaviour: no confirmation, abandon always possible, and no message. Subclasses
         * override these hooks to change it.
         */
        protected boolean isConfirmationRequested() {
            return false;
        }

        protected boolean isAbandonPossible(Activity activity) {
            return true;
        }

        protected void messageAbandon(Activity activity) {
        }
    }

    /**
     * Opens the global discount screen and passes it the current vendeur, so the subclass can
     * apply that vendeur's rights. The row is shown only when the gestionRemiseGlobale feature is
     * on.
     */
    public abstract static class OptionRemiseGlobale extends OptionLine.Click {

        public OptionRemiseGlobale() {
            super(R.color.blue_grey, R.string.remise_globale, Log_User.Element.PANIER_CLICK_REMISE);
        }

        @Override
        public void onClick(Activity activity) {
            LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
            onOpenRemiseGlobale(vendeur);
        }

        @Override
        public boolean mustBeDisplayed() {
            return Fonctionnalites.vente.gestionRemiseGlobale.get();
        }

        protected abstract void onOpenRemiseGlobale(LMBVendeur vendeur);
    }

    public abstract static class OptionAM extends OptionLine.Click {

        public OptionAM() {
            super(R.color.red_dark, R.string.animation_markering, Log_User.Element.PANIER_CLICK_ANIMATION_MARKETING);
        }

        @Override
        public void onClick(Activity activity) {
            goToAM();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Hidden in tablet mode. Outside it, the row is shown only when the
            // marketing-animation licence is active.
            return !CommonsCore.isTabMode() && LMBLicencesFonctionnalites.animationMarketing();
        }

        public abstract void goToAM();
    }

    /**
     * Spinner of the active tariffs, preselected on the tariff whose id the current document
     * holds.
     */
    public abstract static class OptionTarif extends OptionLine.Spinn<LMBTarifs> {

        public OptionTarif() {
            this(R.string.appliquer_le_tarif);
        }

        public OptionTarif(int res) {
            // The tariff list and the initial selection are read when the option is constructed,
            // so they reflect the document at that moment.
            super(R.color.purple, res, LMBTarifs.getListTarifsActifs(), LMBTarifs.get(DocHolder.getInstance().getCurrentIdTarif()));
        }

        @Override
        public boolean mustBeDisplayed() {
            // Shown only when special tariff management is on and there are at least two active
            // tariffs; with a single tariff there is nothing to choose.
            return LMBTarifs.isGestionTarifSpecial(true) && LMBTarifs.getListTarifsActifs().size() > 1;
        }

        @Override
        protected void onItemSelected(LMBTarifs tarif) {
            // The tariff key is written into DocHolder before onTarifChanged is called, so the
            // subclass already sees the new tariff on the document.
            Log_User.logSaisie(Log_User.Element.PANIER_FRAGMENT_OPTIONS_SPINNER_TARIFS_SELECTED, tarif.getRefTarif());

            DocHolder.getInstance().setIdTarif(tarif.getKeyValue());
            onTarifChanged();
        }

        protected abstract void onTarifChanged();
    }

    public abstract static class OptionCreateClient extends OptionLine.Click {

        public OptionCreateClient() {
            this(R.string.accueil_creer_client);
        }

        public OptionCreateClient(int customString) {
            super(android.R.color.holo_blue_dark, customString, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT);
        }

        /**
         * The click checks the current vendeur's canAdminAnnuaireClients, while visibility uses
         * ActionAccess.createClient. The row can therefore be visible and still answer with the
         * autorisation_requise toast.
         */
        @Override
        public void onClick(Activity activity) {
            LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();

            if (vendeur.canAdminAnnuaireClients()) {
                goToAnnuaire();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.autorisation_requise), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean mustBeDisplayed() {
            return ActionAccess.getInstance().createClient();
        }

        protected abstract void goToAnnuaire();
    }

    public abstract static class OptionCreationRapide extends OptionLine.Expand {

        public OptionCreationRapide() {
            super(android.R.color.holo_blue_light, R.string.creation_client_rapide, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_CREATION_CLIENT_RAPIDE);
        }

        /**
         * If the vendeur lacks canAdminClients and isVisible() is false, a supervisor permission
         * is requested when supervisor intervention is enabled, and the panel expands only once
         * that permission is accepted. Without supervisor intervention, a toast is shown.
         * Otherwise the default Expand click runs with no check.
         */
        @Override
        protected void onClick(Activity activity) {
            if (!isAllowed() && !isVisible()) {
                if (ActionAccess.getInstance().interventionSuperviseur()) {
                    PermissionsManager.getInstance().askPermissionCreationClientRapide(activity, new PermissionsManager.OnPermissionAccepted() {
                        @Override
                        public void accepted(boolean accepted, LMBVendeur vendeur) {
                            if (accepted) {
                                // OptionCreationRapide.super is needed inside the anonymous
                                // listener to reach the Expand superclass's onClick; a plain super
                                // there would refer to the listener's own superclass.
                                OptionCreationRapide.super.onClick(activity);
                            }
                        }
                    });
                } else {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
                }
            } else {
                super.onClick(activity);
            }
        }

        @Override
        protected View getExpandableView(Activity activity, ViewGroup container) {

            // A new form is built each time the expandable view is generated, and its save hook is
            // forwarded to onClientCreated.
            CreationClientRapide creationClientRapide = new CreationClientRapide(activity) {
                @Override
                protected void onClientSaved() {
                    onClientCreated();
                }
            };
            return creationClientRapide.generateView(activity, container);
        }

        @Override
        public boolean mustBeDisplayed() {
            // Visibility comes from the ALLOW_CREATE_CLIENT_RAPID mapping variable.
            return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ALLOW_CREATE_CLIENT_RAPID);
        }

        @Override
        public boolean isAllowed() {
            return VendeurHolder.getCurrentVendeur().canAdminClients();
        }

        protected abstract void onClientCreated();
    }

    public abstract static class OptionRetirerClient extends OptionLine.Click {

        public OptionRetirerClient(Context context) {
            // The extra constructor argument is the current client's name, read once when the
            // option is constructed.
            super(R.color.blue, R.string.accueil_retirer_client, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_RETIRER_CLIENT, DocHolder.getInstance().getNomClient(context));
        }

        /**
         * Removes the client through ListenerUtils. On success, the document is saved, the
         * subclass is notified, and automatic marketing animations are re-checked with the contact
         * trigger. On error, the failure is only logged and the document is not saved.
         */
        @Override
        public void onClick(Activity activity) {
            Client currentClient = DocHolder.getInstance().getCurrentClient();

            // This only logs. The removal is attempted whether or not a client is set, although
            // mustBeDisplayed already requires one.
            if (currentClient != null) {
                Log_Dev.vente.i(PFragmentPanier.class, "refreshClient", "Un client est déjà associé à la vente : " + currentClient.getDisplayableName());
            }
            ListenerUtils.removeClientForCurrentVente(activity, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    Log_Dev.vente.i(OptionRetirerClient.class, "onClick", "Le client a bien été retiré");
                    DocHolder.getInstance().doSaveOrUpdate();
                    onClientRemoved();
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "Retirer un client");
                }

                @Override
                public void onError(LMDocument.ResultSetClient result) {
                    Log_Dev.vente.i(OptionRetirerClient.class, "onClick", "Le client n'a pas été retiré avec succès");
                }
            });
        }

        @Override
        public boolean mustBeDisplayed() {
            return DocHolder.getInstance().getCurrentClient() != null;
        }

        protected abstract void onClientRemoved();
    }

    /**
     * Stores a typed free-text client name on the current document instead of linking a client
     * record.
     */
    public abstract static class OptionSaisieLibreClient extends OptionLine.Click {

        public OptionSaisieLibreClient() {
            super(R.color.blue, R.string.vente_select_client_free, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_RETIRER_CLIENT);
        }

        @Override
        public void onClick(Activity activity) {
            InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.vente_select_client_hint));
            inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                @Override
                public void onValidated(String nomLibre) {
                    // The entered text is stored unchanged as the client name, and the document is
                    // saved before the subclass is notified.
                    DocHolder.getInstance().setNomClient(nomLibre);
                    DocHolder.getInstance().doSaveOrUpdate();
                    onClientValidated();
                }
            });

            inputPopupNice.show(activity);
        }

        protected abstract void onClientValidated();
    }

    public abstract static class OptionSetWaiting extends OptionLine.Click {

        public OptionSetWaiting() {
            super(R.color.green_fonce, R.string.set_ticket_waiting, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_METTRE_EN_ATTENTE);
        }

        /**
         * The permission request is made only if the vendeur has the right or supervisor
         * intervention is enabled; otherwise a toast is shown. The document is parked only when
         * PermissionsManager reports acceptance.
         */
        @Override
        public void onClick(Activity activity) {
            if (isAllowed() || ActionAccess.getInstance().interventionSuperviseur()) {
                PermissionsManager.getInstance().askPermissionMiseEnAttente(activity, new PermissionsManager.OnPermissionAccepted() {
                    @Override
                    public void accepted(boolean accepted, LMBVendeur vendeur) {
                        if (accepted) {
                            mettreEnAttente(activity);
                        }
                    }
                });
            } else {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
            }
        }

        /**
         * CheckReglementProcess decides the outcome. If the document already carries a payment, a
         * warning popup is shown and the document is left as it is. Otherwise the document is
         * parked.
         */
        private void mettreEnAttente(final Activity activity) {
            DocumentUtils.CheckReglementProcess checkReglementProcess = new DocumentUtils.CheckReglementProcess(DocHolder.getInstance().getCurrentDoc(), new DocumentUtils.CheckReglementProcess.ICheckReglement() {
                @Override
                public void onOkToGo() {
                    // The tariff id must be read before clearCurrentDoc, because the document is
                    // no longer current afterwards. The subclass is then told whether the parked
                    // document was on the default tariff, so it can adjust its tariff display.
                    Long idTarif = DocHolder.getInstance().getCurrentDoc().getIdTarif();
                    DocHolder.getInstance().setWaiting();

                    DocHolder.getInstance().clearCurrentDoc();

                    OptionSetWaiting.this.onTarifChanged(idTarif == LMBTarifs.getDefautId());

                    RoverCashMessageService.getInstance().postInfo(activity.getString(R.string.in_attente));

                    LMBDisplayerManager.getInstance().postDefaultMessage(activity);

                    OptionSetWaiting.this.onEndMettreEnAttente();
                }

                @Override
                public void onReglementPresent() {
                    MessagePopupNice.show(activity, activity.getString(R.string.annuler_rembourser_reglement_waiting), activity.getString(R.string.warning));
                }
            });
            checkReglementProcess.start();
        }

        @Override
        public boolean mustBeDisplayed() {
            LMDocument document = DocHolder.getInstance().getCurrentDoc();
            // Hidden when there is no current document, when the document is an order, or when the
            // miseEnAttente feature is off.
            return document != null && !document.isCommande() && Fonctionnalites.vente.miseEnAttente.get();
        }

        @Override
        public boolean isAllowed() {
            return VendeurHolder.getInstance().getCurrent().canAdminMiseEnAttenteVente();
        }

        protected abstract void onEndMettreEnAttente();

        protected abstract void onTarifChanged(boolean selectedDefault);
    }

    public abstract static class OptionAddInfoLine extends OptionLine.Click {

        public OptionAddInfoLine() {
            super(R.color.blue_dark, R.string.add_info_line, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_AJOUTER_LIGNE_INFO);
        }

        /**
         * Asks for free text in a large input and adds it to the current document as an
         * information line, then notifies the subclass.
         */
        @Override
        public void onClick(Activity activity) {
            InputPopupNice inputPopup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.popup_ligne_info));
            inputPopup.setOnValidateListener(infoLibre -> {
                DocHolder.getInstance().addDocLineInfo(infoLibre);
                onInfoLineAdded();
            });
            inputPopup.setLargeInput(true);
            inputPopup.show(activity);
        }

        @Override
        public boolean mustBeDisplayed() {
            return true;
        }

        protected abstract void onInfoLineAdded();
    }

    public abstract static class OptionTransformDevis extends OptionLine.Click {

        public OptionTransformDevis() {
            super(R.color.red, R.string.transform_into_devis, Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_TRANSFORMER_EN_DEVIS);
        }

        /**
         * With no current document, a new empty quote becomes current. Otherwise the existing
         * document gets the transformation reason, is cancelled and cleared, and a quote built
         * from it by transformIntoDevis becomes current. The local reference keeps the old
         * document available after it is cleared.
         */
        @Override
        public void onClick(Activity activity) {
            if (DocHolder.getInstance().isNull()) {
                LMBDevis devis = new LMBDevis();
                DocHolder.getInstance().setCurrentDocument(devis);
            } else {
                LMDocument document = DocHolder.getInstance().getCurrentDoc();

                document.setData("id_vente_motif_abandon", LMBVentesMotifsAbandon.getIdMotifTransformation());
                document.cancel();
                DocHolder.getInstance().clearCurrentDoc();

                LMBDevis devis = LMBDevis.transformIntoDevis(document);

                DocHolder.getInstance().setCurrentDocument(devis);
            }

            onDocTransform();
        }

        @Override
        public boolean mustBeDisplayed() {
            // Shown only in tablet mode, with quote management access and the vendeur's right to
            // save client quotes, when the current document is not already a quote and has no
            // related documents.
            return CommonsCore.isTabMode() && ActionAccess.getInstance().manageDevis() &&
                    VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient() &&
                    !DocHolder.getInstance().isDevis() && !DocHolder.getInstance().hasRelatedDocs();
        }

        protected abstract void onDocTransform();

        protected abstract void setDocTypeDevis();
    }
}
