/*
 * Runs the tablet sale screen. A catalogue fragment sits beside a panier container, and that
 * container swaps between the basket, the sale options, the quote options and the attribution
 * fragments. A locked drawer holds the client selection and creation fragments. Every fragment
 * reports back through the single onDataRefresh callback, which branches on the refresh code to
 * update the title, client name, sale type, covers and tariffs. The current document is read from
 * the DocHolder singleton on each use rather than kept here. A message handler created in onResume
 * forwards two message types into basket or catalogue refreshes, and getContentLayout must run
 * before onResume because it builds the fragments that onResume refreshes.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKPanierOptionsDevisFragment;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesConstantes;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.popup.MenuIdentificationPopup;
import fr.zalritia.airkitchencore.views.UpdateCmdNbCouvertsView;
import fr.zalritia.commons.activities.AttributionVenteFragment;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLink;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.articles.compositions.IdentificatedMenu;
import fr.zalritia.core.model.articles.compositions.MenuIdentificationProcess;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.effetArticle.UpdateVenteTVA;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VenteActivity extends AKTabletActivity {

    /**
     * Refresh code handled in onDataRefresh: it returns the panier container to the basket and
     * rewrites the client name.
     */
    public static final int CREER_CLIENT = 84236;

    /**
     * Bridges the static VenteActivityHandler to this activity's fragments, so the handler holds
     * only this interface and not the activity itself.
     */
    private VenteActivityHandlerListener handlerListener = new VenteActivityHandlerListener() {
        @Override
        public void refreshPanier() {
            fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
        }

        @Override
        public void displayCondense() {
            fragmentCatalogue.refresh(new LMBRefreshData(VenteCatalogueFragment.REFRESH_PANIER_AK_DISPLAY_CATEG_CONDENSE));
        }
    };
    private LinearLayout containerCatalogueFragment;
    /**
     * Shared by fragmentPanier, fragmentOptions, fragmentOptionsDevis and attributionFragment, so
     * showing one of them takes over the same area.
     */
    private LinearLayout containerPanierFragment;
    private DrawerLayout layout;
    private View zoneTypevente, btnOptions, btnRetour;
    private View layoutQuitterDevis;
    private View containerHeaderPanier;
    private View btnLyfPay;
    private TextView tvTypeSurPlace;
    private TextView tvTypeEmporter;
    private TextView txtLibVente;
    private TextView txtNomClient;
    private UpdateCmdNbCouvertsView updateCmdNbCouvertsView;
    private LMBRefreshFragments fragmentCatalogue;
    private LMBRefreshFragments fragmentPanier;
    private LMBRefreshFragments fragmentOptions;
    private LMBRefreshFragments fragmentOptionsDevis;
    /**
     * Tracks which fragment of the panier container is shown; afficherOptions, actualizePanier and
     * the quote paths reassign it, and onResume refreshes it.
     */
    private LMBRefreshFragments currentFragment;
    /**
     * Both client fragments are built on the drawer's client_container and replace each other
     * there.
     */
    private SelectionClientRefreshFragment selectionClientFragment;
    private CreationClientRefreshFragment creationClientFragment;
    private AttributionVenteFragment attributionFragment;

    /**
     * Created on the first onResume only and reused on later resumes.
     */
    private MSHandler venteActivityHandler;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup layout) {
        showBackButton();
        this.layout = (DrawerLayout) inflater.inflate(R.layout.activity_vente, layout, false);
        this.layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        initContent();
        initListener();
        showPitGetSolde();
        setAppiumIds();

        return this.layout;
    }

    /**
     * initFragments needs the two containers looked up above, so it has to stay after those
     * lookups.
     */
    private void initContent() {
        this.containerCatalogueFragment = this.layout.findViewById(R.id.vente_fragment_affichage_produit);
        this.containerPanierFragment = this.layout.findViewById(R.id.vente_fragment_affichage_liste);
        this.zoneTypevente = this.layout.findViewById(R.id.vente_type_container);
        this.tvTypeSurPlace = this.layout.findViewById(R.id.vente_sur_place);
        this.tvTypeEmporter = this.layout.findViewById(R.id.vente_emporter);
        this.btnOptions = this.layout.findViewById(R.id.panier_options_layout);
        this.btnRetour = this.layout.findViewById(R.id.vente_retour_options);
        DisplayUtils.addRippleEffect(R.color.grey, this.btnOptions, this.btnRetour);
        this.txtLibVente = this.layout.findViewById(R.id.vente_txt_type_vente);
        this.txtNomClient = this.layout.findViewById(R.id.txt_nom_client);
        this.btnLyfPay = this.layout.findViewById(R.id.btnLyfPay);
        this.updateCmdNbCouvertsView = this.layout.findViewById(R.id.layout_nb_couverts);
        this.containerHeaderPanier = this.layout.findViewById(R.id.layout_en_tete);
        this.layoutQuitterDevis = this.layout.findViewById(R.id.layout_quitter_devis);


        initFragments();
        refreshQuitterDevis();
    }

    @Override
    public String getPageTitle() {
        documentHeader.refresh(onRefreshDevisHeader);
        return null;
    }

    /**
     * Runs once the header refresh ends; it shows the basket rather than refreshing it, so the
     * panier container returns to the basket even if options were open.
     */
    private final Runnable onRefreshDevisHeader = new Runnable() {
        @Override
        public void run() {
            refreshPageTitle();
            fragmentPanier.show(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
        }
    };

    private final AbovePopupLink annulerDevisLink = () -> DocHolder.getInstance().getCurrentDoc().setCancelled();

    /**
     * Casts the current document to LMBDevis, so it expects a quote to be loaded.
     */
    private final AbovePopupLink refuserDevisLink = () -> {
        ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).setRejected();
        refreshPageTitle();
        fragmentPanier.show(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
    };

    /**
     * Accepting needs a document with a client; otherwise a warning popup is shown and the quote
     * keeps its status.
     */
    private final AbovePopupLink accepterDevisLink = () -> {
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc != null && currentDoc.getClient() != null) {
            currentDoc.setValidated();
            DocumentUtils.acceptDevis((LMBDevis) currentDoc);
            refreshPageTitle();
            fragmentPanier.show(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
        } else {
            new MessagePopupNice(CommonsCore.getResourceString(this, R.string.warning_association_client_devis),
                    CommonsCore.getResourceString(this, R.string.warning)).show(this);
        }
    };

    /**
     * The quote-exit button is visible only while the current document is a quote.
     */
    private void refreshQuitterDevis() {
        ViewUtils.setViewsVisibleOnCondition(
                DocHolder.getInstance().isDevis()
                , layoutQuitterDevis);
    }

    /**
     * The catalogue is shown and the basket becomes the current fragment. checkMontant then
     * compares the held amount; only the onMontantKo case acts here, with a toast of the new
     * amount and a basket refresh, and the other two callbacks do nothing.
     */
    private void initFragments() {
        LinearLayout layout = this.layout.findViewById(R.id.client_container);

        this.fragmentCatalogue = new VenteCatalogueFragment(this, containerCatalogueFragment, onDataRefresh);
        this.fragmentPanier = new VentePanierFragment(this, containerPanierFragment, onDataRefresh);
        this.fragmentOptions = new VenteOptionsFragment(this, containerPanierFragment, onDataRefresh);
        this.fragmentOptionsDevis = new AKPanierOptionsDevisFragment(this,containerPanierFragment,onDataRefresh);
        this.selectionClientFragment = new SelectionClientRefreshFragment(this, layout, onDataRefresh);
        this.creationClientFragment = new CreationClientRefreshFragment(this, layout, onDataRefresh);

        this.attributionFragment = new AttributionVenteFragment(this, containerPanierFragment, onDataRefresh);

        this.fragmentCatalogue.show();
        currentFragment = this.fragmentPanier;
        currentFragment.show();
        BigDecimal montant = DocHolder.getInstance().getMontant();
        DocHolder.getInstance().checkMontant(montant, new DocHolder.CheckMontantListener() {
            @Override
            public void onDocNull() {

            }

            @Override
            public void onMontantOk() {

            }

            @Override
            public void onMontantKo(BigDecimal newMontant) {
                RCToast.makeText(VenteActivity.this.getActivity(), "Montant mis à jour, nouveau montant : " + newMontant);
                fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
            }
        });
    }

    /**
     * Every refresh first updates the quote-exit button and forwards data.obj to fragmentOptions
     * with code -1, whatever the code. The switch then adds work per code, and an unlisted code
     * does only those two steps. For example, code 414 passes the same data to the basket and then
     * shows the return button in place of the options button.
     */
    private final OnDataRefresh onDataRefresh = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData data) {
            refreshQuitterDevis();
            fragmentOptions.refresh(new LMBRefreshData(-1, data.obj));
            switch (data.code) {
                // Both codes open the creation fragment inside the drawer.
                case CreationClientRefreshFragment.CLIENT_CREATION:
                case 874:
                    creationClientFragment.show();
                    break;
                // The basket is refreshed and the drawer closed before the client name is
                // rewritten.
                case 102:
                case SelectionClientRefreshFragment.ON_CLICK_REMOVE_CLIENT:
                    fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
                    layout.closeDrawer(Gravity.START);
                    refreshNomTicket();
                    break;
                // Closes the options back to the basket, then reprices catalogue and basket.
                case 213:
                    afficherOptions(false);
                    onTarifUpdated();
                    break;
                case CreationClientRefreshFragment.CLICK_RETOUR:
                    selectionClientFragment.show(new LMBRefreshData(-1));
                    selectionClientFragment.refresh();
                    break;
                // The basket receives the same code and object, the covers view is re-initialised
                // for the current document, and the options button comes back.
                case 364:
                    refreshSecondaryScreen();
                    fragmentPanier.refresh(new LMBRefreshData(364, data.obj));
                    initNbCouverts();
                    afficherLayoutOptions(true);
                    break;
                // These codes run the full header path: title, client name, return to basket,
                // sale-type toggle and tariffs. The quote-exit button also sends 412 after
                // clearing the document.
                case 412:
                case 413:
                case 415:
                    refreshPageTitle();
                    refreshNomTicket();
                    afficherOptions(false);
                    refreshVenteType();
                    onTarifUpdated();
                    break;
                case 414:
                    fragmentPanier.refresh(data);
                    afficherLayoutOptions(false);
                    break;
                case SelectionClientRefreshFragment.CLICK_RETOUR:
                    layout.closeDrawer(Gravity.START);
                    break;
                // The attribution fragment takes over the panier container and is shown with code
                // 412.
                case 741:
                    attributionFragment.show(new LMBRefreshData(412));
                    break;
                case CREER_CLIENT:
                    actualizePanier();
                    refreshNomTicket();
                    break;
            }
        }
    };

    /**
     * The keyboard is hidden and the selection fragment is shown with code -1 before the drawer
     * opens, so the drawer never opens empty.
     */
    private final View.OnClickListener onClickSelectClient = new LMOnClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CLIENT) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            selectionClientFragment.show(new LMBRefreshData(-1));
            layout.openDrawer(Gravity.START);
        }
    };

    private final View.OnClickListener onClickBtnOptions = new LMOnClickListener(Log_User.Element.PANIER_CLICK_OPTIONS) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(VenteActivity.this, layout);
            afficherOptions(true);
        }
    };

    private final View.OnClickListener onClickBtnRetour = new LMOnClickListener(Log_User.Element.ACCUEIL_RETOUR) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(VenteActivity.this, layout);
            afficherOptions(false);
        }
    };

    /**
     * Each sale-type label gets its own OnClickSwitchVenteType bound to its type.
     */
    private void initListener() {
        txtNomClient.setOnClickListener(onClickSelectClient);
        btnOptions.setOnClickListener(onClickBtnOptions);
        tvTypeSurPlace.setOnClickListener(new OnClickSwitchVenteType(AKVente.TypeVente.surPlace));
        tvTypeEmporter.setOnClickListener(new OnClickSwitchVenteType(AKVente.TypeVente.aEmporter));
        btnRetour.setOnClickListener(onClickBtnRetour);
        layout.findViewById(R.id.activity_vente_encaisser).setOnClickListener(new AKEncaissementClickListener());
        // The document is cleared first, then code 412 goes through onDataRefresh so the title,
        // client name, sale type and tariffs are rebuilt for the empty state.
        layoutQuitterDevis.setOnClickListener(v -> {
            DocHolder.getInstance().clearCurrentDoc();
            fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
            onDataRefresh.onDataRefresh(new LMBRefreshData(412));
        });
    }

    /**
     * Returns to the basket after a client is created: options button restored, basket shown,
     * drawer closed.
     */
    private void actualizePanier() {
        currentFragment = fragmentPanier;
        afficherLayoutOptions(true);
        this.fragmentPanier.show();
        this.layout.closeDrawer(Gravity.START);
    }

    /**
     * Both sides reprice: the catalogue gets its tariff code and the basket gets the full refresh
     * code rather than the plain basket code.
     */
    private void onTarifUpdated() {
        fragmentCatalogue.refresh(new LMBRefreshData(VenteCatalogueFragment.REFRESH_CATALOGUE_TARIF));
        fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_FULL_PANIER));
    }

    @Override
    protected void amRefresh() {
        super.amRefresh();
        fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
    }

    /**
     * Falls back to the select_client string when there is no document or when the client name is
     * blank. For example, a document whose client name is only spaces still shows the prompt. The
     * sale label is emptied when no document is held.
     */
    private void refreshNomTicket() {
        String txtNom = getString(R.string.select_client);
        if(DocHolder.getInstance().isNotNull()) {
            txtLibVente.setText(DocHolder.getInstance().getLibDoc(this));
            String nomClient = DocHolder.getInstance().getNomClient(this);
            if (StringUtils.isNotBlank(nomClient)) {
                txtNom = nomClient;
            }
        }else{
            txtLibVente.setText("");
        }
        txtNomClient.setText(txtNom);

        // btnLyfPay is shown only when ModuleLyfPay is active and handles clients. Its listener is
        // replaced on each call, and a successful identification calls this method again to show
        // the new client name.
        DisplayUtils.addRippleEffect(R.color.grey, btnLyfPay);
        if(ModuleLyfPay.isActif() && ModuleLyfPay.gestionClient()){
            btnLyfPay.setVisibility(View.VISIBLE);
            btnLyfPay.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    new PopupIdentifyClient.PopupIdentifyClientLyfPay(getActivity(), new PopupIdentifyClient.SelectClientAfterIdentify(getActivity(), new ListenerUtils.SelectClientListener() {
                        @Override
                        public void onSuccess() {
                            refreshNomTicket();
                        }

                        @Override
                        public void onError(LMDocument.ResultSetClient resultSet) {

                        }
                    })).show();


                }
            });
        }else{
            btnLyfPay.setVisibility(View.GONE);
        }
    }

    private void initNbCouverts() {
        // Visibility comes from the licence, but init is still called with the current document
        // when the view is hidden.
        this.updateCmdNbCouvertsView.setVisibility(RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.SET_NB_COUVERT) ? View.VISIBLE : View.GONE);
        LMDocument currentCommande = AKDocHolder.getInstance().getCurrentDoc();

        this.updateCmdNbCouvertsView.init(Log_User.Element.ACCUEIL_CATALOGUE_NB_COUVERT, currentCommande);
    }

    private void cacherDetailVente() {
        currentFragment = fragmentPanier;
        this.fragmentPanier.show();
    }

    /**
     * When showing, a quote whose status is not ensaisie opens the quote options with code 10; any
     * other document opens the regular options with code -1. The cast relies on isDevis meaning
     * the held document is an LMBDevis. Hiding returns to the basket and restores the options
     * button.
     */
    private void afficherOptions(boolean afficher) {
        if (afficher) {
            if(DocHolder.getInstance().isDevis() && !((LMBDevis) DocHolder.getInstance().getCurrentDoc()).getStatut().equals(LMBDevis.DevisStatut.ensaisie)){
                currentFragment = fragmentOptionsDevis;
                this.fragmentOptionsDevis.show(new LMBRefreshData(10));
            }else {
                currentFragment = fragmentOptions;
                this.fragmentOptions.show(new LMBRefreshData(-1));
            }
            afficherLayoutOptions(false);
        } else {
            cacherDetailVente();
            afficherLayoutOptions(true);
        }
    }

    /**
     * The toggle appears only when both on-site and take-away are enabled and the document is an
     * LMBVente, or no document is held and the current type is a sale; the sale label is hidden
     * while the toggle shows. The chosen type is red and the other anthracite, so isSurPlace true
     * turns tvTypeSurPlace red.
     */
    private void refreshVenteType() {
        boolean bothVisible = AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.get() && AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get();
        boolean isVente = (DocHolder.getInstance().getCurrentDoc() instanceof LMBVente) || (DocHolder.getInstance().isNull() && DocHolder.getInstance().getCurrentType().isVente());
        if (bothVisible && isVente) {
            zoneTypevente.setVisibility(View.VISIBLE);
            txtLibVente.setVisibility(View.GONE);
            boolean isSurPlace = AKDocHolder.getInstance().isSurPlace();

            tvTypeSurPlace.setTextColor(ContextCompat.getColor(getActivity(), ((isSurPlace ? R.color.red : R.color.gris_anthracite))));
            tvTypeEmporter.setTextColor(ContextCompat.getColor(getActivity(), ((isSurPlace ? R.color.gris_anthracite : R.color.red))));
        } else {
            zoneTypevente.setVisibility(View.GONE);
            txtLibVente.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Options and return buttons are mutually exclusive: exactly one of them is visible after each
     * call.
     */
    private void afficherLayoutOptions(boolean afficherOptions) {
        if (afficherOptions) {
            btnOptions.setVisibility(View.VISIBLE);
            btnRetour.setVisibility(View.GONE);
        } else {
            btnOptions.setVisibility(View.GONE);
            btnRetour.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean displayBoutonsVente() {
        return true;
    }

    @Override
    public boolean executeOnBackPressed() {
        goBack();
        return false;
    }

    private void goBack() {
        // When the computed destination is this activity itself, AccueilActivity is launched
        // instead of starting the sale screen again.
        Class lastIntent = AKTabletActivity.getEndingClassToLaunch(DocHolder.getInstance().getCurrentDoc(), true);
        Intent intent = new Intent(this, lastIntent == VenteActivity.class ? AccueilActivity.class : lastIntent);
        startRCFragmentActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPageTitle();
        refreshQuitterDevis();
        showVendeurPanier();
        initNbCouverts();
        refreshNomTicket();
        afficherOptions(false);
        refreshVenteType();


        if(venteActivityHandler == null){
            venteActivityHandler = new VenteActivityHandler(handlerListener);
        }

        RoverCashMessageService.getInstance().register(venteActivityHandler);

        currentFragment.refresh();
        containerHeaderPanier.setVisibility(View.VISIBLE);
        fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
        fragmentCatalogue.refresh(new LMBRefreshData(VenteCatalogueFragment.REFRESH_PANIER_AK_DISPLAY_CATEG_CONDENSE));
        refreshSecondaryScreen();
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }

    private void setAppiumIds(){
        Appium.setId(btnOptions, Appium.AppiumId.VENTE_BTN_MENU_DEROULANT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 874 matches the refresh code that opens client creation; on return the catalogue
        // is refreshed with REFRESH_CATALOGUE_LIST. Article sheet results are then always handled.
        if(requestCode == 874){
            fragmentCatalogue.refresh(new LMBRefreshData(VenteCatalogueFragment.REFRESH_CATALOGUE_LIST));
        }
        // Article sheet results are handled for every request code, and the basket is refreshed
        // once an associated-article popup is validated.
        FicheArticle.manageResult(VenteActivity.this, resultCode, data, new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
            @Override
            public void onValidated() {
                fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the handler registered in onResume so the message service stops routing to it.
        super.onDestroy();
        RoverCashMessageService.getInstance().unregister(venteActivityHandler);
    }

    @Override
    public void finish() {
    }

    /**
     * Order matters: the type is stored first, so the toggle recolours and the VAT update read the
     * new type. Prices are recomputed only when a document exists, and catalogue and basket are
     * repriced last.
     */
    private class OnClickSwitchVenteType implements View.OnClickListener {

        AKVente.TypeVente type;

        OnClickSwitchVenteType(AKVente.TypeVente type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            AKDocHolder.getInstance().setVenteType(this.type);
            refreshVenteType();
            UpdateVenteTVA.onCaracChanged(DocHolder.getInstance().getCurrentDoc());
            if (DocHolder.getInstance().isNotNull()) {
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            }
            onTarifUpdated();
        }
    }
    /**
     * Does nothing when no document is held. Otherwise the amount is checked, and all three
     * outcomes continue to suite; a changed amount first shows a toast and refreshes the basket.
     */
    private class AKEncaissementClickListener extends Encaissement.OnClickEncaisser {

        public AKEncaissementClickListener(){
            super(VenteActivity.this.getActivity());
        }

        @Override
        public void performClick(View v) {
            LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
            if(currentDoc == null){
                //Annuler
                return;
            }

            BigDecimal montant = DocHolder.getInstance().getMontant();
            DocHolder.getInstance().checkMontant(montant, new DocHolder.CheckMontantListener() {
                @Override
                public void onDocNull() {
                    suite(v, currentDoc);
                }

                @Override
                public void onMontantOk() {
                    suite(v, currentDoc);
                }

                @Override
                public void onMontantKo(BigDecimal newMontant) {
                    RCToast.makeText(VenteActivity.this.getActivity(), "Montant mis à jour, nouveau montant : " + newMontant);
                    fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
                    suite(v, currentDoc);
                }
            });
        }

        /**
         * For quotes, ensaisie goes to validation, encours and valide open the quote options, and
         * other statuses do nothing. For sales, menu identification runs unless the setting equals
         * the none value, and an empty result or the popup's onDone calls start. With the none
         * value, the base class click runs directly.
         */
        private void suite(View v, LMDocument currentDoc){
            if (currentDoc.isDevis()) {
                LMBDevis.DevisStatut statutCourant = ((LMBDevis) currentDoc).getStatut();
                switch (statutCourant) {
                    case ensaisie: {
                        onClickDevisPret(currentDoc);
                        break;
                    }
                    case encours:
                    case valide: {
                        onClickDevisAccepte();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                // matches compares the whole setting string with the name of the none constant.
                if(!AKVariablesInstances.IDENTIFICATION_MENUS.get().matches(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.none.name())) {
                    new MenuIdentificationProcess(currentDoc, new MenuIdentificationProcess.MenuIdentificationListener() {
                        @Override
                        public void identifiedMenus(List<IdentificatedMenu> identifiedMenus) {
                            if(identifiedMenus.isEmpty()){
                                start(currentDoc);
                            }else {
                                PopupView.popInPopup(VenteActivity.this.getActivity(),
                                        new MenuIdentificationPopup(currentDoc, identifiedMenus, new MenuIdentificationPopup.IdentificationListener() {
                                            @Override
                                            public void showLoading() {
                                                VenteActivity.this.showWaiting();
                                            }

                                            @Override
                                            public void onDone() {
                                                VenteActivity.this.dismissWaiting();
                                                start(currentDoc);
                                            }
                                        })
                                );
                            }
                        }
                    }).execute();
                }else{
                    super.performClick(v);
                }
            }
        }

        /**
         * Validation needs a client; otherwise the same warning as accepterDevisLink is shown.
         * After validating, getPageTitle is called for its header-refresh side effect, then the
         * basket is refreshed.
         */
        private void onClickDevisPret(LMDocument lmDevis) {
            if(lmDevis == null || lmDevis.getClient() == null){
                String warn = CommonsCore.getResourceString(VenteActivity.this, R.string.warning_association_client_devis);
                new MessagePopupNice(warn, CommonsCore.getResourceString(VenteActivity.this, R.string.warning)).show(VenteActivity.this);
            }else {
                DocHolder.getInstance().getCurrentDoc().setValidated();
                getPageTitle();
                fragmentPanier.refresh(new LMBRefreshData(VentePanierFragment.REFRESH_PANIER));
            }
        }

        /**
         * Opens the quote options with code 20 and swaps the options button for the return button.
         */
        private void onClickDevisAccepte() {
            currentFragment = fragmentOptionsDevis;
            fragmentOptionsDevis.show(new LMBRefreshData(20));
            afficherLayoutOptions(false);
        }

    }


    /**
     * Lets the static handler call back into the activity without holding a reference to it.
     */
    private interface VenteActivityHandlerListener {
        void refreshPanier();
        void displayCondense();
    }

    /**
     * Static so that it does not capture the activity; it reaches the fragments only through the
     * listener given to it.
     */
    private static class VenteActivityHandler extends MSHandler {
        private VenteActivityHandlerListener handlerListener;

        VenteActivityHandler(VenteActivityHandlerListener handlerListener){
            // Only messages MSMasks.REFRESH_PANIER and 141 are routed here; the first refreshes
            // the basket and 141 refreshes the catalogue with its refresh code of the same number.
            super(VenteActivity.class, MSMasks.REFRESH_PANIER, 141);
            this.handlerListener = handlerListener;
        }

        @Override
        public void handle(Message message) {
            if(message.what == MSMasks.REFRESH_PANIER){
                handlerListener.refreshPanier();
            }else if(message.what == 141){
                handlerListener.displayCondense();
            }
        }

    }

}
