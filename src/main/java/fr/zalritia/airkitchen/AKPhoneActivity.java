/*
 * Base class for the app's phone activities: it builds the side drawer menu, reports the pad
 * communication service state, and provides shared click listeners that open the other screens.
 * initDrawerMenu assembles MenuComponent entries, filtered by licence features, a setting and the
 * current seller's rights, and gives them to an RCMenuAdapter on menuView. Entries that lead to
 * the home screen use startAccueilAtIndex, which switches the pager in place when already on
 * AKPhoneAccueilActivity and otherwise starts an activity with the page index as an extra.
 * Subclasses can override manageArticleAndClients to drop the directory and catalogue entries.
 */
package fr.zalritia.airkitchen;

import android.content.Intent;
import android.view.View;

import fr.zalritia.airkitchen.activities.phone.AKPEditOrCreateArticle;
import fr.zalritia.airkitchen.activities.phone.PhoneTableActivity;
import fr.zalritia.airkitchen.activities.phone.configuration.AKPhoneConfigurationActivity;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.activities.MenuComponentDivider;
import fr.zalritia.commons.activities.configuration.PCompteUserActivity;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PHistorique;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.adapter.RCMenuAdapter;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AKPhoneActivity extends LMBPhoneActivity {

    @Override
    protected void setHeaderRightThemePlus(boolean isClickable) {
        // Every subclass gets the red plus variant when a page asks for a plus button.
        setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.PLUS_RED, isClickable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * lock and unLock show and dismiss the waiting indicator around daemon work; serviceState
     * recolours the status icon.
     */
    protected PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        return new PadCommunicationDaemon.PadDaemonListener() {
            @Override
            public void lock() {
                showWaiting();
            }

            @Override
            public void serviceState(final PadCommunicationDaemon.ServiceState serviceState) {
                // View changes must happen on the UI thread, so the recolouring is posted there
                // rather than run on the caller's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A state not matched here leaves the icon's current colour unchanged.
                        switch (serviceState) {
                            case ko:
                                serviceStateImg.setColorId(R.color.red_dark);
                                break;
                            case ok:
                                serviceStateImg.setColorId(R.color.green_ok);
                                break;
                            case running:
                                serviceStateImg.setColorId(R.color.blue_dark);
                                break;
                        }
                    }
                });
            }

            @Override
            public void unLock() {
                dismissWaiting();
            }

            // Pausing the daemon needs no reaction here.
            @Override
            public void onPause() {

            }
        };
    }

    @Override
    public void initDrawerMenu() {
        super.initDrawerMenu();
        // Expects a current seller; its rights decide several entries below.
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        List<MenuComponent> menuComponents = new ArrayList<>();

        // The table plan entry needs both the licensed table-ordering feature and the
        // table-service setting to be on.
        if (Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
            menuComponents.add(new MenuComponent(this, R.string.menu_btn_plan_salles, tablesClick));
        }
        // Always present and opens home page index 2.
        menuComponents.add(new MenuComponent(this, R.string.vente_en_cours, new startAccueilAtIndex(2)));
        menuComponents.add(new MenuComponentDivider());

        // The block is added only when subclasses allow it and the seller holds at least one of
        // the two rights, so its closing divider never appears alone. With only the catalogue
        // right, the block holds the menu entry for index 1 and a divider.
        if (manageArticleAndClients() && (vendeur.canAdminAnnuaireClients() || vendeur.canAdminCatalogue())) {
            if (vendeur.canAdminAnnuaireClients()) {
                menuComponents.add(new MenuComponent(this, R.string.annuaire_clients, new startAccueilAtIndex(0)));
            }
            if (vendeur.canAdminCatalogue()) {
                menuComponents.add(new MenuComponent(this, R.string.carte_menus, new startAccueilAtIndex(1)));
            }
            menuComponents.add(new MenuComponentDivider());
        }

        if (ActionAccess.getInstance().historiqueClient()) {
            menuComponents.add(new MenuComponent(this, R.string.historique, goToHistoListener));
            menuComponents.add(new MenuComponentDivider());
        }

        menuComponents.add(new MenuComponent(getActivity(), R.string.menu_compte_user, compteUserActivity));

        menuComponents.add(new MenuComponentDivider());

        if (vendeur.canAdminConfig()) {
            menuComponents.add(new MenuComponent(this, R.string.menu_conf, goToConfigListener));
        }
        menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_etat_systeme, onClickEtatSysteme));

        menuComponents.add(new MenuComponentDivider());

        // One listener serves both labels; only the text changes when the active profile is a
        // demo.
        menuComponents.add(new MenuComponent(this, ProfileHolder.getInstance().getActiveProfile().isDemo() ? R.string.leave_demo_mode : R.string.menu_deco, goToDecoListener));

        // Replaces the adapter each time the menu is rebuilt, so the entries reflect the current
        // seller's rights.
        menuView.setAdapter(new RCMenuAdapter(menuComponents));
    }

    @Override
    protected Class getClassEditOrCreateArticle() {
        return AKPEditOrCreateArticle.class;
    }

    /**
     * Loads the active rooms first: with none, a warning popup is shown and the drawer stays open;
     * otherwise the table screen starts with request code 254 and the drawer closes.
     */
    private final View.OnClickListener tablesClick = view -> {
        final List<AKSalle> listSalles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
        if (listSalles.isEmpty()) {
            MessagePopupNice mConfirmMailPopup;
            mConfirmMailPopup = new MessagePopupNice(
                    CommonsCore.getResourceString(this, R.string.empty_tables),
                    CommonsCore.getResourceString(this, R.string.warning));
            mConfirmMailPopup.show(this);
        } else {
            startActivityForResult(new Intent(this, PhoneTableActivity.class), 254);
            closeMainDrawer();
        }
    };

    private View.OnClickListener goToRetourProduitListener = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_RETOUR_ARTICLE) {
        @Override
        public void performClick(View view) {
            RetourArticle.open(AKPhoneActivity.this, null);
        }
    };

    private final View.OnClickListener compteUserActivity = view -> {
        closeMainDrawer();
        startRCFragmentActivity(new Intent(this, PCompteUserActivity.class));
    };

    /**
     * Uses the same request code 254 as the table screen.
     */
    private final View.OnClickListener goToHistoListener = view -> {
        startLMBPhoneActivityForResult(new Intent(this, PHistorique.class), 254);
    };

    private final View.OnClickListener goToConfigListener = view -> {
        startLMBPhoneActivity(new Intent(this, AKPhoneConfigurationActivity.class));
    };

    private PerformedClickListener onClickEtatSysteme = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_SYSTEME) {
        @Override
        public void performClick(View view) {
            closeMainDrawer();
            Accueil.VerificationSysteme.EtatSystemeActivity.open(AKPhoneActivity.this);
        }
    };

    private final View.OnClickListener goToDecoListener = view -> askDeconnectionFromApp();

    /**
     * The footer shows the label followed by the current document's article count, printed with
     * toPlainString so no exponent form appears; tapping it opens the cart at page index 2.
     */
    public void showNbTickets() {
        setFooterLeftText(CommonsCore.getResourceString(this, R.string.p_nb_tic) + " " + DocHolder.getInstance().getNbArticles().toPlainString());
        setFooterTextListener(new startAccueilAtIndex(2));
    }

    /**
     * Opens a given home page index, used by the drawer entries and the footer.
     */
    class startAccueilAtIndex implements View.OnClickListener {

        private final int index;

        startAccueilAtIndex(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AKPhoneActivity.this, PhoneAccueilActivity.class);
            intent.putExtra("index_to_start", index);
            // Already on the home screen, the pager moves in place and the drawer closes instead
            // of stacking a new activity.
            if(AKPhoneActivity.this instanceof AKPhoneAccueilActivity) {
                AKPhoneAccueilActivity.goToPage(AKPhoneActivity.this, index);
                closeMainDrawer();
            }
            else
                startLMBPhoneActivity(intent);
        }
    }

    /**
     * Returns true here, so the directory and catalogue entries are considered unless a subclass
     * overrides this.
     */
    protected boolean manageArticleAndClients(){
        return true;
    }
}
