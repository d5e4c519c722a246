/*
 * Abstract base for the tablet screens. It inflates a DrawerLayout shell, fills its header, and
 * places each subclass's content view inside the shell. The header holds the page title, the
 * vendeur badge, the vente shortcut buttons, the service-state icon, the failed-print alert, the
 * backup indicator and the terminal info. initBasicContents runs the setup in a fixed order:
 * header lookup, pad keep-alive, then initContent, which binds every view field and wires
 * listeners, then requestContent, which asks the subclass for its layout and refreshes the title
 * and vente buttons. The right-hand drawer menu is rebuilt from the current vendeur's rights and
 * feature flags each time the drawer opens. Header popups list open ventes and commandes and open
 * the chosen one through VenteLinkListener, while pad-daemon events drive a delayed waiting
 * overlay and the state icon.
 */
package fr.zalritia.airkitchen.tablet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.airkitchen.AKCompteUserActivity;
import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.activities.AKInventairesActivity;
import fr.zalritia.airkitchen.activities.phone.PhoneTableActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.annuaire.ClientsActivity;
import fr.zalritia.airkitchen.tablet.caisse.AKCaisseActivity;
import fr.zalritia.airkitchen.tablet.caisse.AKEtatCaisseActivity;
import fr.zalritia.airkitchen.tablet.catalogue.AKFicheArticleActivity;
import fr.zalritia.airkitchen.tablet.catalogue.CatalogueActivity;
import fr.zalritia.airkitchen.tablet.commandes.CommandeActivity;
import fr.zalritia.airkitchen.tablet.configuration.ConfigurationActivityNew;
import fr.zalritia.airkitchen.tablet.devis.AKDevisActivity;
import fr.zalritia.airkitchen.tablet.encaissement.NoteSharingActivityReview;
import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.airkitchen.tablet.statistiques.StatistiquesActivity;
import fr.zalritia.airkitchen.tablet.tables.TabletTableActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.FailedPrintingQueue;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.util.AKSearch;
import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.commons.activities.devis.DocumentHeaderCompoundView;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.graphics.adapter.RCMenuAdapter;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.abovePopup.AbovePopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLink;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.ToastPopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.NetworkChangeReceiver;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses must supply getPageTitle and getContentLayout, and may override displayBoutonsVente
 * to show the vente shortcut buttons and getPadCommunicationListener to react differently to
 * pad-daemon events. Network state changes arrive through onStateChange.
 */
public abstract class AKTabletActivity extends AbstractTabletActivity implements NetworkChangeReceiver.OnNetworkStateChange {

    /**
     * Root of the whole screen, returned by getContentView; header lookups, the additional-content
     * slot and drawer opening or closing all go through it.
     */
    private DrawerLayout drawerLayout;
    private ListView layoutDrawerMenu;
    private View waitingView;
    private LinearLayout contentContainerLayout;
    private RelativeLayout menuButton;
    private LinearLayout goBack;
    private TypefaceTextView txtPageTitle;
    private TypefaceTextView txtPageTitleEllipzize;
    /**
     * Optional header action button; once initButtonAction shows it, the menu button is hidden.
     */
    private TextView btnAction;
    private LinearLayout btnVendeur;
    private Button btnCommande;
    private Button btnEmporter;
    private Button btnTables;
    /**
     * Timer from the latest showWaiting call, kept so dismissWaiting can cancel a pending display
     * of the overlay.
     */
    private Timer waitingTimer;
    /**
     * Coloured icon reflecting the pad communication service state reported by the daemon
     * listener.
     */
    private ImageViewColored serviceStateImg;
    private View header;
    private TextView notificationTv;
    /**
     * Failed-printing badge, looked up again on every onResume by initAlertFailPrinting.
     */
    private View alert;

    @Override
    protected View getContentView() {
        // Inflated with no parent and attachToRoot false, so the drawer layout is only built here
        // and attached by whoever receives the returned view.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.t_activity_tablet, null, false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // On every slide step the drawer view is raised above its siblings and a new
                // layout pass is requested, so the menu is drawn over the screen content while it
                // moves.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        return drawerLayout;
    }

    @Override
    protected void initBasicContents() {
        // The header must be resolved before initContent and requestContent, because getHeader,
        // addHeaderView and removeHeaderView all read this field.
        header = drawerLayout.findViewById(R.id.header);
        keepAlive();
        initContent();
        // requestContent depends on contentContainerLayout and the vente buttons that initContent
        // has just bound, so it must come last.
        requestContent();
    }

    private void keepAlive() {
        // CommonsCore.keedAlive is called only when PadMasterService already knows at least one
        // pad; with an empty pad list nothing happens.
        if (!PadMasterService.getInstance().getPads().isEmpty()) {
            CommonsCore.keedAlive(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alert and its queue listener are rebound on each resume so the failed-print count
        // reflects changes made while another screen was in front.
        initAlertFailPrinting();
        // The overlay may have been left visible by the FADE_OUT path of startActivityForResult
        // when this screen launched another one, so it is hidden again on return.
        findViewById(R.id.overlay).setVisibility(View.GONE);
        // Registering on every resume routes the daemon's lock, unlock and service-state callbacks
        // to whichever tablet screen is currently in front.
        PadCommunicationDaemon.getInstance().setOnPadListener(getPadCommunicationListener());
    }


    /**
     * lock and unLock map to showWaiting and dismissWaiting, and serviceState recolours the state
     * icon; the daemon's onPause callback is ignored.
     */
    protected PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        return new PadCommunicationDaemon.PadDaemonListener() {
            @Override
            public void lock() {
                showWaiting();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void serviceState(final PadCommunicationDaemon.ServiceState serviceState) {
                // The colour change is posted with runOnUiThread because view updates must happen
                // on the main thread, whatever thread the daemon calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ko shows red_dark, ok shows green_ok and running shows blue_dark; any
                        // other state leaves the current colour as it is.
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
        };
    }

    /**
     * The overlay is shown only after a 200 ms delay on a Timer thread and then posted to the UI
     * thread. If dismissWaiting cancels the timer first, nothing appears. Example: a lock at 0 ms
     * and an unlock at 150 ms show nothing. An unlock at 500 ms shows the overlay from 200 ms to
     * 500 ms.
     */
    public void showWaiting() {
        waitingTimer = new Timer();
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 200);
    }

    /**
     * The timer is null until showWaiting has run once, hence the check. The overlay is hidden in
     * every case, even if it was never displayed, and the hide is posted to the UI thread because
     * callers include daemon callbacks.
     */
    public void dismissWaiting() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here keeps a pending timer from showing the overlay on a screen that is going
        // to the background.
        dismissWaiting();
    }

    /**
     * Each button is VISIBLE only when visible is true and its own feature holds; otherwise it is
     * GONE. Commandes needs the livrer or emporter right, emporter needs either comptoir variable,
     * and tables needs the commandeTable feature plus AK_VENTE_A_TABLE. Example: visible true with
     * only AK_VENTE_COMPTOIR_SUR_PLACE set shows btnEmporter alone.
     */
    private void showVenteButtons(boolean visible) {
        btnCommande.setVisibility(visible && (AKActionAccess.getInstance().commandeALivrer() || AKActionAccess.getInstance().commandeAEmporter()) ? View.VISIBLE : View.GONE);
        btnEmporter.setVisibility(visible && (AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get() || AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.get()) ? View.VISIBLE : View.GONE);
        btnTables.setVisibility(Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get() && visible && AKVariablesInstances.AK_VENTE_A_TABLE.get() ? View.VISIBLE : View.GONE);
    }

    @Override
    public TextView getNotificationTv() {
        return notificationTv;
    }

    /**
     * All view fields are bound first because the init calls below, and requestContent afterwards,
     * dereference them; documentHeader and pitSolde are fields inherited from
     * AbstractTabletActivity.
     */
    private void initContent() {

        menuButton = (RelativeLayout) findViewById(R.id.button_menu);
        goBack = (LinearLayout) findViewById(R.id.go_back_show);
        contentContainerLayout = (LinearLayout) findViewById(R.id.t_activity_tablet_content);
        txtPageTitle = (TypefaceTextView) findViewById(R.id.txt_page_title);
        txtPageTitleEllipzize = (TypefaceTextView) findViewById(R.id.txt_page_title_ellipzize);
        txtPageTitle = (TypefaceTextView) findViewById(R.id.txt_page_title);
        documentHeader = (DocumentHeaderCompoundView) findViewById(R.id.layout_title_devis);
        btnAction = (TextView) findViewById(R.id.button_action);
        btnVendeur = (LinearLayout) findViewById(R.id.layout_preview_vendeur);
        btnCommande = (Button) findViewById(R.id.vente_menu_btn_commandes);
        btnEmporter = (Button) findViewById(R.id.vente_menu_btn_emporter);
        btnTables = (Button) findViewById(R.id.vente_menu_btn_tables);
        serviceStateImg = findViewById(R.id.tablet_service_state);
        waitingView = findViewById(R.id.loading);
        notificationTv = findViewById(R.id.tablet_notification);

        initUxEffects();
        initPitSoldeButton();
        initMenuComponents();
        initListeners();
        // showVendeurPanier also rebuilds the drawer menu, and that rebuild restarts the app when
        // no vendeur is in session.
        showVendeurPanier();
        Appium.setId(btnVendeur, Appium.AppiumId.ENCAISSEMENT_VIGNETTE_VENDEUR);
        initInfosAppli();
        initSauvegardeEnCours();
    }

    /**
     * The badge lives in the inherited mainLayout. Tapping it hands the failed jobs to
     * FailedPrintingQueue.manageFails with a refresh callback. The queue listener refreshes the
     * count whenever the queue itself reports a change.
     */
    private void initAlertFailPrinting(){
        alert = mainLayout.findViewById(R.id.alert_print);
        refreshAlertState();
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailedPrintingQueue.getInstance().manageFails(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        refreshAlertState();
                    }
                });
            }
        });
        FailedPrintingQueue.getInstance().setListener(new Runnable() {
            @Override
            public void run() {
                refreshAlertState();
            }
        });
    }

    /**
     * The update is posted to the UI thread because the queue may invoke its listener from any
     * thread. With zero failures the badge is INVISIBLE, so it keeps its space in the header;
     * otherwise txt_article_pad shows the count, e.g. 3 failures display "3".
     */
    private void refreshAlertState(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int nbPrintFailed = FailedPrintingQueue.getInstance().size();
                alert.setVisibility(nbPrintFailed == 0 ? View.INVISIBLE : View.VISIBLE);
                ((TextView)mainLayout.findViewById(R.id.txt_article_pad)).setText(nbPrintFailed+"");
            }
        });
    }

    private void initUxEffects() {
        // The ripple uses gris_clair on the vendeur badge, the three vente buttons and the menu
        // button, and must run after those fields are bound.
        DisplayUtils.addRippleEffect(R.color.gris_clair, btnVendeur, btnCommande, btnEmporter, btnTables, menuButton);
    }

    @Override
    protected void initPitSoldeButton() {
        // Fills the pitSolde field inherited from AbstractTabletActivity with this layout's solde
        // button.
        pitSolde = (ImageView) findViewById(R.id.solde_menu_btn);
    }

    @Override
    public void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    @Override
    public void showBackButton() {
        goBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        goBack.setVisibility(View.GONE);
    }

    public void showPageTitle() {
        txtPageTitle.setVisibility(View.VISIBLE);
    }

    public void hidePageTitle() {
        txtPageTitle.setVisibility(View.GONE);
    }

    public View getHeader() {
        return header;
    }

    /**
     * The given string is used as the label as-is. Showing the action button also hides the menu
     * button, so the drawer can then no longer be opened from the header.
     */
    public void initButtonAction(String labelId, View.OnClickListener callBack) {
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(labelId);
        btnAction.setOnClickListener(callBack);
        hideMenuButton();
    }

    /**
     * The local variable named mainLayout shadows the inherited field of the same name. Any
     * previous child of header_additional_content is removed, so the slot holds only v; unlike
     * addAdditionalContent, the slot's visibility is not changed.
     */
    public void addHeaderView(View v) {
        ViewGroup mainLayout = (ViewGroup) header.findViewById(R.id.header_additional_content);
        mainLayout.removeAllViews();
        mainLayout.addView(v);
    }

    /**
     * Only removes the children; the slot keeps its visibility, whereas removeAdditionalContent
     * hides the slot but keeps its children.
     */
    public void removeHeaderView() {
        ViewGroup mainLayout = (ViewGroup) header.findViewById(R.id.header_additional_content);
        mainLayout.removeAllViews();
    }


    protected void setButtonActionVisibility(int visibility) {
        btnAction.setVisibility(visibility);

    }

    /**
     * Menu, back and vendeur clicks are always wired. Each vente button gets its listener only
     * under the same condition that showVenteButtons uses to make it visible.
     */
    private void initListeners() {
        menuButton.setOnClickListener(menuButtonListener);
        goBack.setOnClickListener(buttonHomeListener);
        btnVendeur.setOnClickListener(onClickVendeur);
        if (AKActionAccess.getInstance().commandeALivrer() || AKActionAccess.getInstance().commandeAEmporter()) {
            btnCommande.setOnClickListener(onClickCommande);
        }
        if (AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get() || AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.get()) {
            btnEmporter.setOnClickListener(onClickBtnVentesEmporter);
        }
        if (Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
            btnTables.setOnClickListener(onClickBtnTables);
        }
    }

    /**
     * Re-evaluates visibility through the subclass's displayBoutonsVente, then re-runs
     * initListeners so buttons whose feature has just become active also receive their listener.
     */
    public void refreshVenteButtons() {
        showVenteButtons(displayBoutonsVente());
        initListeners();
    }

    /**
     * A numeric title is treated as a string resource id, e.g. "2131820" is resolved with
     * CommonsCore.getResourceString. The Appium id then uses the French-locale text of that same
     * resource, so it stays the same whatever the device language. A blank title leaves the
     * current text untouched, but the overlap check below still runs.
     */
    @Override
    public void refreshPageTitle() {
        String page_title = getPageTitle();
        if (StringUtils.isNotBlank(page_title)) {
            if (StringUtils.isNumeric(page_title)) {
                txtPageTitle.setText(CommonsCore.getResourceString(this, page_title));
                Appium.setId(txtPageTitle, Appium.AppiumId.TITRE_PAGE, DisplayUtils.getStringByLocal(this, Integer.valueOf(page_title), Locale.FRANCE));
            } else {
                txtPageTitle.setText(page_title);
                Appium.setId(txtPageTitle, Appium.AppiumId.TITRE_PAGE, page_title);
            }
        }
        // Overlap can only be measured once views are laid out, so a one-shot global layout
        // listener is used and removed on its first call. If the vendeur badge overlaps the title,
        // the ellipsized copy takes over with the same text; otherwise the normal title is shown.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (DisplayUtils.isViewOverlapping(btnVendeur, txtPageTitle, true)) {
                    txtPageTitle.setVisibility(View.INVISIBLE);
                    txtPageTitleEllipzize.setVisibility(View.VISIBLE);
                    txtPageTitleEllipzize.setText(txtPageTitle.getText().toString());
                    Appium.setId(txtPageTitle, Appium.AppiumId.TITRE_PAGE, txtPageTitle.getText().toString());
                } else {
                    txtPageTitleEllipzize.setVisibility(View.INVISIBLE);
                    txtPageTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * On AKFicheArticleActivity the button finishes the screen, on AccueilActivity it does
     * nothing, and on any other screen it behaves like the system back button.
     */
    private final View.OnClickListener buttonHomeListener = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_HOME) {
        @Override
        public void onClickDone(View v) {

            if (AKTabletActivity.this instanceof AKFicheArticleActivity) {
                AKTabletActivity.this.finish();
            } else if (AKTabletActivity.this instanceof AccueilActivity) {
            } else {
                onBackPressed();
            }
        }
    };

    private final View.OnClickListener menuButtonListener = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_MENU) {
        @Override
        public void onClickDone(final View v) {
            displayMenuPopup();
        }
    };

    /**
     * These plain entries go through changementPage, so picking one also closes the drawer and
     * finishes this screen.
     */
    private final View.OnClickListener venteClick = v -> changementPage(VenteActivity.class);

    private final View.OnClickListener annuaireClick = v -> changementPage(ClientsActivity.class);

    /**
     * Only salles with actif = 1 count. With none, a warning popup appears and the user stays on
     * this screen; otherwise the table plan replaces this screen.
     */
    private final View.OnClickListener tablesClick = v -> {
        List<AKSalle> salles = UIFront.getListOf(new LMBSimpleSelect<>(AKSalle.class, "actif = 1"));
        if (salles.isEmpty()) {
            MessagePopupNice popupMessageBox = new MessagePopupNice(getResources().getString(R.string.empty_tables), getResources().getString(R.string.warning));
            popupMessageBox.show(getActivity());
        } else {
            changementPage(TabletTableActivity.class);
        }
    };

    /**
     * May return literal text or a numeric string resource id; refreshPageTitle handles both.
     */
    public abstract String getPageTitle();

    /**
     * Unlike changementPage, the current screen is kept when it is AccueilActivity, so returning
     * from the devis screen lands on the home screen; every other screen is finished.
     */
    private View.OnClickListener DevisClick = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_DEVIS) {
        @Override
        public void performClick(View v) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            Intent intent;
            intent = new Intent(AKTabletActivity.this, AKDevisActivity.class);
            startRCFragmentActivity(intent);
            if (AKTabletActivity.this instanceof AccueilActivity)
                ;
            else {
                finish();
            }
        }
    };
    /**
     * With the terminal open, this entry leads to AKEtatCaisseActivity; with it closed, it leads
     * to AKCaisseActivity.
     */
    private final View.OnClickListener onCaisseClick = v -> {
        changementPage(TerminalCaisseHolder.getInstance().isTerminalOpen() ? AKEtatCaisseActivity.class : AKCaisseActivity.class);
    };

    /**
     * Offered instead of the caisse operations entry when the terminal has no tiroir. After
     * confirmation the terminal is marked closed, the login screen opens and this screen finishes;
     * answering no changes nothing.
     */
    private View.OnClickListener closeTerminal = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ETAT_CAISSE) {
        @Override
        public void performClick(View v) {
            YesNoPopupNice popupYesNo = new YesNoPopupNice(getResources().getString(R.string.ask_close_terminal));
            popupYesNo.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean isOk) {
                    if (isOk) {
                        TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                        LoginActivity.open(getActivity());
                        finish();
                    }
                }
            });
            popupYesNo.show(getActivity());
        }
    };

    private final View.OnClickListener carteClick = v -> changementPage(CatalogueActivity.class);

    private final View.OnClickListener statistiquesClick = v -> changementPage(StatistiquesActivity.class);

    private final View.OnClickListener CaisseStateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            Intent intent;
            intent = new Intent(AKTabletActivity.this, AKCaisseActivity.class);
            startRCFragmentActivity(intent);
            finish();
        }
    };

    private final View.OnClickListener historiqueClick = v -> changementPage(HistoriqueActivity.class);

    private final View.OnClickListener creancesClick = v -> changementPage(AKCreanceClientActivity.class);

    private final View.OnClickListener inventairesClick = v -> changementPage(AKInventairesActivity.class);

    /**
     * Same effect as changementPage toward the configuration screen: drawer closed, target
     * started, this screen finished.
     */
    private final View.OnClickListener ConfigurationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            Intent intent;
            intent = new Intent(AKTabletActivity.this, ConfigurationActivityNew.class);
            startRCFragmentActivity(intent);
            finish();
        }
    };

    /**
     * This screen is not finished, so backing out of the account screen returns here.
     */
    private final View.OnClickListener compteUserActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            Intent intent;
            intent = new Intent(AKTabletActivity.this, AKCompteUserActivity.class);
            startRCFragmentActivity(intent);
        }
    };

    /**
     * Opens the help site URL from the site_aide string in LMBWebView, leaving this screen in
     * place.
     */
    private final View.OnClickListener AssistanceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            LMBWebView.startForUrl(AKTabletActivity.this, getResources().getString(R.string.site_aide));
        }
    };

    /**
     * Delegates to the inherited askDeconnectionFromApp after closing the drawer; the same
     * listener serves both the deconnexion and the leave-demo label.
     */
    private final View.OnClickListener DecoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(Gravity.END);
            askDeconnectionFromApp();
        }
    };

    @Deprecated
    protected Class getPreviousClassActivity() {
        return null;
    }

    /**
     * With a single vendeur, nothing happens, which matches the arrow hidden by
     * setPreviewVendeurInfo. With two or more, the popup lists every vendeur except the one in
     * session. Picking one goes through changeVendeur, which asks for that vendeur's password
     * before switching.
     */
    private final View.OnClickListener onClickVendeur = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_VENDEUR) {
        @Override
        public void onClickDone(View v) {
            final List<LMBVendeur> vendeurList = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
            if (vendeurList.size() > 1) { // si on a au moins 2 vendeurs, on peut afficher un AbovePopup pour choisir un autre vendeur différent de celui qui est en session
                final List<AbovePopupLine> abovePopupLines = new ArrayList<>();
                for (final LMBVendeur vendeur : vendeurList) {
                    if (VendeurHolder.getCurrentId() != vendeur.getKeyValue()) {
                        AbovePopupLine abovePopupLine = new AbovePopupLine(() -> changeVendeur(vendeur)) {
                            @Override
                            public View getView(ViewGroup parent) {
                                return generateRedButtonView(parent, vendeur.getPseudo());
                            }
                        };
                        abovePopupLines.add(abovePopupLine);
                    }
                }
                new AbovePopup(abovePopupLines).show(v);
                v.requestFocus();
            }
        }
    };

    /**
     * The button is dimmed to 0.45 alpha and disabled while the bridge request runs, and restored
     * on the UI thread when the result arrives. The popup always starts with a new vente entry,
     * followed by one line per returned vente built with AKVente as the document type. An error is
     * treated as an empty list, so only the new vente entry is shown and the button is re-enabled.
     */
    private final View.OnClickListener onClickBtnVentesEmporter = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_A_EMPORTER) {
        @Override
        public void onClickDone(final View v) {
            v.setAlpha(0.45F);
            v.setEnabled(false);
            AKActions_Bridge.getVentesEmporter(new BridgeListener<List<HashMap<String, Object>>>() {
                @Override
                public void result(final List<HashMap<String, Object>> data) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            v.setAlpha(1F);
                            v.setEnabled(true);
                            List<AbovePopupLine> abovePopupLines = new ArrayList<>();
                            abovePopupLines.add(new AbovePopupLine(newVenteEmporterLink) {
                                @Override
                                public View getView(ViewGroup parent) {
                                    return generateRedButtonView(parent, getResources().getString(R.string.new_vente));
                                }
                            });
                            abovePopupLines.addAll(generateAboveLines(new AKVente(), data, false));
                            new AbovePopup(abovePopupLines).show(v);
                            v.requestFocus();
                        }
                    });
                }

                @Override
                public void onError(ConnexionError error, Object data) {
                    result(new ArrayList<>());
                }
            });

        }
    };

    /**
     * The current AKDocHolder document is cleared and the type set to vente before VenteActivity
     * starts, so the vente screen opens on a fresh document; this screen is not finished.
     */
    private final AbovePopupLink newVenteEmporterLink = () -> {
        Intent intent = new Intent(getApplicationContext(), VenteActivity.class);
        AKDocHolder.getInstance().clearCurrentDoc();
        AKDocHolder.getInstance().setCurrentDocType(AKDocHolder.AKDocType.vente);
        startRCFragmentActivity(intent);
    };

    /**
     * With both rights, a popup offers emporter (true) and livrer (false). With one right,
     * CommandeActivity opens directly in that mode. With neither, nothing happens, and the button
     * is hidden by showVenteButtons anyway.
     */
    private final View.OnClickListener onClickCommande = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_COMMANDES) {
        @Override
        public void onClickDone(View v) {

            List<AbovePopupLine> abovePopupLines = new ArrayList<>();
            if (AKActionAccess.getInstance().commandeALivrer() && AKActionAccess.getInstance().commandeAEmporter()) {
                abovePopupLines.add(new AbovePopupLine(new OnClickCommande(true)) {
                    @Override
                    public View getView(ViewGroup parent) {
                        return generateRedButtonView(parent, getResources().getString(R.string.commande_a_emporter));
                    }
                });
                abovePopupLines.add(new AbovePopupLine(new OnClickCommande(false)) {
                    @Override
                    public View getView(ViewGroup parent) {
                        return generateRedButtonView(parent, getResources().getString(R.string.commande_a_livrer));
                    }
                });
                new AbovePopup(abovePopupLines).show(v);
                v.requestFocus();
            } else if (AKActionAccess.getInstance().commandeAEmporter()) {
                CommandeActivity.open(AKTabletActivity.this, true);
            } else if (AKActionAccess.getInstance().commandeALivrer()) {
                CommandeActivity.open(AKTabletActivity.this, false);
            }
        }
    };

    private final AbovePopupLink goPlace = () -> goPlaceAction();

    /**
     * Reads the open ventes sur place with four columns and compares their count with
     * NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE. At or above the limit it goes straight to the table plan;
     * below it, a popup lists the plan entry plus one line per vente, typed as LMBCommande.
     * Example: limit 5 with 3 open ventes gives a 4-line popup, while 5 open ventes open the plan
     * directly; a limit of 0 always opens the plan.
     */
    private final View.OnClickListener onClickBtnTables = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_TABLES) {
        @Override
        public void onClickDone(final View v) {

            List<HashMap<String, Object>> ventesSurPlace = AKSearch.selectColsVentesSurPlace(Arrays.asList("id_commande", "lib_table", "code_barre", "montant_ttc"));
            Long limit_tables_direct = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE);
            if (ventesSurPlace.size() >= limit_tables_direct) {
                goPlaceAction();
            } else {
                List<AbovePopupLine> abovePopupLines = new ArrayList<>();
                abovePopupLines.add(new AbovePopupLine(goPlace) {
                    @Override
                    public View getView(ViewGroup parent) {
                        return generateRedButtonView(parent, getResources().getString(R.string.table_menu_place));
                    }
                });
                abovePopupLines.addAll(generateAboveLines(new LMBCommande(), ventesSurPlace, true));
                new AbovePopup(abovePopupLines).show(v);
                v.requestFocus();
            }
        }
    };

    /**
     * The document passed in serves only as a type prototype: its class selects what getDoc loads,
     * and idDoc identifies the record.
     */
    private class VenteLinkListener implements AbovePopupLink {
        private LMDocument doc;
        private long idDoc;

        private VenteLinkListener(LMDocument doc, long idDoc) {
            this.doc = doc;
            this.idDoc = idDoc;
        }

        @Override
        public void onClick() {
            // If the document is locked, a popup appears whose yes button reads annuler and whose
            // no button reads ouvrir. Choosing ouvrir (isOk false) force-unlocks the document and
            // opens it, and choosing annuler leaves it untouched. An unlocked document opens
            // directly, and a connection error shows the message from error.resid.
            AKActions_Bridge.getDoc(doc.getClass(), idDoc, new BridgeListener<AKAction_Core.OpenDocResult>() {
                @Override
                public void result(final AKAction_Core.OpenDocResult openResult) {
                    if (openResult.isLocked) {
                        YesNoPopupNice popupYesNo = new YesNoPopupNice(CommonsCore.getResourceString(AKTabletActivity.this, R.string.vente_used_elswere), CommonsCore.getResourceString(AKTabletActivity.this, R.string.demande_refusee));
                        popupYesNo.setYesButtonText(CommonsCore.getResourceString(AKTabletActivity.this, R.string.annuler));
                        popupYesNo.setNoButtonText(CommonsCore.getResourceString(AKTabletActivity.this, R.string.tables_option_ouvrir));
                        popupYesNo.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                            @Override
                            public void onPopupValidated(boolean isOk) {
                                if (!isOk) {
                                    AKActions_Bridge.forceUnlockObject(openResult.doc);
                                    openVente(openResult.doc);
                                }
                            }
                        });
                        popupYesNo.show(getActivity());
                    } else {
                        openVente(openResult.doc);
                    }
                }

                @Override
                public void onError(ConnexionError error, Object data) {
                    MessagePopupNice popupMessageBox = new MessagePopupNice(getActivity().getString(error.resid), CommonsCore.getResourceString(AKTabletActivity.this, R.string.une_erreur_sest_produite));
                    popupMessageBox.show(AKTabletActivity.this);
                }
            });

        }

        /**
         * The document is put in DocHolder before VenteActivity starts so the vente screen opens
         * on it. The toast casts it to WithBarCode, so every document opened here must implement
         * that interface or a ClassCastException follows.
         */
        private void openVente(LMDocument doc) {
            Intent intent = new Intent(getApplicationContext(), VenteActivity.class);
            DocHolder.getInstance().setCurrentDocument(doc);
            RCToast.makeText(AKTabletActivity.this, getResources().getString(R.string.vente_selected, ((WithBarCode) doc).getCodeBarreNumber()), Toast.LENGTH_SHORT);
            startRCFragmentActivity(intent);
        }
    }

    /**
     * Same active-salle check as tablesClick, but the table plan is started without closing the
     * drawer or finishing this screen.
     */
    private void goPlaceAction() {
        List<AKSalle> salles = UIFront.getListOf(new LMBSimpleSelect<>(AKSalle.class, "actif = 1"));
        if (salles.isEmpty()) {
            MessagePopupNice popupMessageBox = new MessagePopupNice(getResources().getString(R.string.empty_tables), getResources().getString(R.string.warning));
            popupMessageBox.show(this);
        } else {
            startRCFragmentActivity(new Intent(getApplicationContext(), TabletTableActivity.class));
        }
    }

    /**
     * Sur place lines show "table" with lib_table. Other lines show nom_client, or aucun_client in
     * grey when that name is empty. Every line shows montant_ttc formatted with the currency.
     */
    private View generateVenteLineView(ViewGroup parent, HashMap<String, Object> data, boolean surPlace) {

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.vente_above_popup_line, parent, false);

        TextView title = layout.findViewById(R.id.title);
        if (surPlace) {
            title.setText(getResources().getString(R.string.table_and_number, GetterUtil.getString(data.get("lib_table"))));
        } else {
            if (!GetterUtil.getString(data.get("nom_client")).isEmpty()) {
                title.setText(GetterUtil.getString(data.get("nom_client")));
            } else {
                title.setText(CommonsCore.getResourceString(this, R.string.aucun_client));
                title.setTextColor(ContextCompat.getColor(this, R.color.gris_clair));
            }
        }
        BigDecimal montant_ttc = GetterUtil.getBigDecimal(data.get("montant_ttc"));
        TextView text = layout.findViewById(R.id.text);
        text.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant_ttc));
        return layout;
    }

    /**
     * A null return leaves the container as it is and skips the title refresh and the vente
     * buttons in requestContent.
     */
    protected abstract View getContentLayout(LayoutInflater inflater, ViewGroup parent);

    /**
     * Default keeps the vente shortcut buttons hidden; subclasses return true to show those whose
     * features are enabled.
     */
    public boolean displayBoutonsVente() {
        return false;
    }

    private View generateRedButtonView(ViewGroup parent, String text) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.above_popup_red_view, parent, false);
        TextView textView = layout.findViewById(R.id.text);
        textView.setText(text);
        return layout;
    }

    /**
     * The menu is rebuilt each time the drawer opens, so it reflects the vendeur's current rights
     * and the DocHolder state at that moment; the keyboard is hidden first so it does not stay
     * over the drawer.
     */
    protected void displayMenuPopup() {
        drawerLayout.openDrawer(Gravity.END);
        KeyboardUtils.hideKeyboard(AKTabletActivity.this);
        initMenuComponents();
    }

    /**
     * Any previous content is removed before the subclass view is added, so the container holds
     * exactly one child. The title and vente buttons are refreshed only after the content is in
     * place.
     */
    private void requestContent() {
        View content = getContentLayout(getLayoutInflater(), contentContainerLayout);
        if (content == null) return;
        contentContainerLayout.removeAllViews();
        contentContainerLayout.addView(content);
        refreshPageTitle();
        showVenteButtons(displayBoutonsVente());
    }

    /**
     * Swaps the content only; unlike requestContent, the title and vente buttons are not
     * refreshed.
     */
    protected void changeContent(View content) {
        contentContainerLayout.removeAllViews();
        contentContainerLayout.addView(content);
    }

    /**
     * The view is located through Appium.findView with both the resource id and the Appium id, and
     * must be a Button. The menu button is hidden and the inherited isShowModifyButton flag is
     * set.
     */
    public void showBtnModifier(int id, Appium.AppiumId appiumId, View.OnClickListener listener) {
        Button btn = Appium.findView(AKTabletActivity.this, id, appiumId);
        hideMenuButton();
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
        isShowModifyButton = true;
    }

    /**
     * Same steps as showBtnModifier, but the target view must be a LinearLayout; it also sets
     * isShowModifyButton.
     */
    public void showBtnPieceJointe(int id, Appium.AppiumId appiumId, View.OnClickListener listener) {
        LinearLayout btn = Appium.findView(AKTabletActivity.this, id, appiumId);
        hideMenuButton();
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
        isShowModifyButton = true;
    }

    protected void showVendeurPanier() {
        setPreviewVendeurInfo();
        initMenuComponents();
    }

    /**
     * With no vendeur in session, nothing is updated. A non-empty photo value is first resolved as
     * a bundled avatar drawable, and RCPicasso loads the vendeur avatar only when that gives null
     * or the photo is empty. The name is shown in upper case, and the arrow appears only when more
     * than one vendeur exists.
     */
    private void setPreviewVendeurInfo() {
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        if (vendeur != null) {
            ImageView imgAvatar = ((ImageView) btnVendeur.findViewById(R.id.img_avatar));
            ObjectGestionAvatar gestionAvatar = new ObjectGestionAvatar();

            if (vendeur.getDataAsString("photo") != null && !vendeur.getDataAsString("photo").isEmpty()) {
                int avatar_id = ObjectGestionAvatar.getAvatarDrawable(this, vendeur.getDataAsString("photo"));
                Drawable d = getActivity().getResources().getDrawable(avatar_id);
                if (d != null) {
                    imgAvatar.setImageDrawable(d);
                } else {
                    RCPicasso.get().load(gestionAvatar.getAvatarVendeur(this, vendeur)).fit().into(imgAvatar);
                }
            } else {
                RCPicasso.get().load(gestionAvatar.getAvatarVendeur(this, vendeur)).fit().into(imgAvatar);
            }
            ((TypefaceTextView) btnVendeur.findViewById(R.id.txt_preview_nom_vendeur)).setText(vendeur.toString().toUpperCase());

            findViewById(R.id.img_arrow_vendeur).setVisibility(QueryExecutor.getCountOf(new LMBVendeur()) > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without a current vendeur the app is restarted and no menu is built. Entries come in groups
     * separated by one shared spacer instance created with null arguments. The account, assistance
     * and deconnexion entries are always added.
     */
    public void initMenuComponents() {
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        if (vendeur == null) {
            CommonsCore.restartApp(this);
            return;
        }
        MenuComponent menuComponentEspace = new MenuComponent(null, null);
        List<MenuComponent> menuComponents = new ArrayList<>();
        if (DocHolder.getInstance() != null && DocHolder.getInstance().getContentList().isEmpty()) {
            // The vente en cours entry is added only when DocHolder exists and its content list is
            // empty.
            menuComponents.add(new MenuComponent(getActivity(), R.string.vente_en_cours, venteClick));
        }
        if (Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
            menuComponents.add(new MenuComponent(getActivity(), R.string.menu_btn_plan_salles, tablesClick));
        }
        // The first group gets a trailing spacer only when it holds two or more entries. Example:
        // vente en cours plus plan des salles gives 2 entries and a spacer, while a single entry
        // gets none.
        if (menuComponents.size() > 1) {
            menuComponents.add(menuComponentEspace);
        }
        if (vendeur.canAdminCatalogue() || vendeur.canAdminAnnuaireClients()) {
            if (vendeur.canAdminAnnuaireClients()) {
                menuComponents.add(new MenuComponent(getActivity(), R.string.annuaire_clients, annuaireClick));
            }

            if (vendeur.canAdminCatalogue()) {
                menuComponents.add(new MenuComponent(getActivity(), R.string.carte_menus, carteClick));
            }
            menuComponents.add(menuComponentEspace);
        }
        if (ActionAccess.getInstance().manageDevis()) {
            menuComponents.add(new MenuComponent(getApplicationContext(), R.string.gestion_des_devis, DevisClick));
        }
        // The caisse group requires manageCaisseDatas. Inside it, statistics are always listed;
        // operations depend on operationsDeCaisse, and a tiroir switches between the caisse
        // operations entry and the close-terminal entry.
        if (ActionAccess.getInstance().manageCaisseDatas()) {
            if (ActionAccess.getInstance().operationsDeCaisse()) {
                if (TerminalCaisseHolder.getInstance().hasTiroir()) {
                    menuComponents.add(new MenuComponent(getApplicationContext(), R.string.operations_de_caisse, onCaisseClick));
                } else {
                    menuComponents.add(new MenuComponent(getApplicationContext(), R.string.menu_terminal, closeTerminal));
                }
            }

            if (vendeur.canAdminHistorique()) {
                menuComponents.add(new MenuComponent(getActivity(), R.string.menu_histo_caisse, historiqueClick));
            }
            if (vendeur.canAdminCreancesClients()) {
                menuComponents.add(new MenuComponent(getActivity(), R.string.menu_creance_client, creancesClick));
            }
            if (ActionAccess.getInstance().inventaire()) {
                menuComponents.add(new MenuComponent(getApplicationContext(), R.string.inventaires, inventairesClick));
            }
            menuComponents.add(new MenuComponent(getActivity(), R.string.menu_stats, statistiquesClick));
            menuComponents.add(menuComponentEspace);
        }

        menuComponents.add(new MenuComponent(getActivity(), R.string.menu_compte_user, compteUserActivity));
        if (vendeur.canAdminConfig()) {
            menuComponents.add(new MenuComponent(getActivity(), R.string.menu_conf, ConfigurationClick));
        }
        menuComponents.add(menuComponentEspace);
        menuComponents.add(new MenuComponent(getActivity(), R.string.assistance, AssistanceClick));

        menuComponents.add(menuComponentEspace);

        RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
        // A demo profile shows the leave-demo label; a null or non-demo profile shows deconnexion;
        // both use DecoClick.
        int string_id = activeProfile != null && activeProfile.isDemo() ? R.string.menu_leave_demo : R.string.menu_deco;

        menuComponents.add(new MenuComponent(getActivity(), string_id, DecoClick));
        layoutDrawerMenu = (ListView) findViewById(R.id.tablet_menu);
        RCMenuAdapter adapter = new RCMenuAdapter(menuComponents);
        layoutDrawerMenu.setAdapter(adapter);
        // The drawer list is as wide as the widest row, so the longest label fits without
        // wrapping.
        layoutDrawerMenu.getLayoutParams().width = DisplayUtils.getWidestView(this, adapter);
    }

    /**
     * An LMB profile shows license name, version and terminal id, plus the caisse and centre de
     * profit lines. A reference that is null, empty or the literal text "null" is treated as
     * missing, and the label is then shown alone. Other profiles get the shorter version line, and
     * both reference lines are hidden.
     */
    private void initInfosAppli() {
        TextView txt_num_version_terminal = (TextView) findViewById(R.id.txt_num_version_terminal);
        TextView txt_lib_ref_caisse = (TextView) findViewById(R.id.txt_lib_ref_caisse);
        TextView txt_lib_ref_centre_profit = (TextView) findViewById(R.id.txt_lib_ref_centre_profit);

        if (ProfileHolder.getActive().isLMBProfile()) {
            txt_num_version_terminal.setText(getApplicationContext().getResources().getString(
                    R.string.txt_num_version_terminal,
                    RoverCashLicense.getInstance().getLicenseName(this),
                    CommonsCore.getRoverCashVersion(),
                    GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL))));

            String ref_caisse = RoverCashProfile.getRefCaisse();
            if (ref_caisse == null || ref_caisse.isEmpty() || ref_caisse.equals("null")) {
                txt_lib_ref_caisse.setText(getApplicationContext().getResources().getString(R.string.txt_lib_caisse, RoverCashProfile.getLibelleCaisse()));
            } else {
                txt_lib_ref_caisse.setText(getApplicationContext().getResources().getString(R.string.txt_lib_ref_caisse, RoverCashProfile.getLibelleCaisse(), ref_caisse));
            }

            String ref_centre_profit = RoverCashProfile.getRefCentreProfit();
            if (ref_centre_profit == null || ref_centre_profit.isEmpty() || ref_centre_profit.equals("null")) {
                txt_lib_ref_centre_profit.setText(getApplicationContext().getResources().getString(R.string.escape_string, RoverCashProfile.getLibelleCentreProfit()));
            } else {
                txt_lib_ref_centre_profit.setText(getApplicationContext().getResources().getString(R.string.txt_lib_ref_centre_profit, RoverCashProfile.getLibelleCentreProfit(), ref_centre_profit));
            }
        } else {
            txt_num_version_terminal.setText(getApplicationContext().getResources().getString(
                    R.string.txt_num_version,
                    RoverCashLicense.getInstance().getLicenseName(this),
                    CommonsCore.getRoverCashVersion()));

            txt_lib_ref_caisse.setVisibility(View.GONE);
            txt_lib_ref_centre_profit.setVisibility(View.GONE);
        }
    }


    /**
     * The icon is shown only when a last archive exists and its status is neither ok nor
     * echec_transfert; otherwise its visibility is left as laid out. The alpha goes 1 to 0 over
     * 1000 ms and reverses forever, so one full blink lasts 2 s.
     */
    private void initSauvegardeEnCours() {
        Sauvegardes lastArchive = SaveManager.getInstance().getLastArchive();
        if (lastArchive != null && lastArchive.getStatus() != ArchivesTables.ArchiveStatut.ok && lastArchive.getStatus() != ArchivesTables.ArchiveStatut.echec_transfert) {
            ImageView imgSauvegarde = (ImageView) mainLayout.findViewById(R.id.img_sauvegarde_en_cours);
            imgSauvegarde.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            imgSauvegarde.startAnimation(anim);
        }
    }

    /**
     * Uses the same header_additional_content slot as addHeaderView but also makes it VISIBLE;
     * previous children are removed first, so the view is the only child.
     */
    public void addAdditionalContent(View view) {
        ViewGroup additionnal_content = drawerLayout.findViewById(R.id.header_additional_content);
        additionnal_content.setVisibility(View.VISIBLE);
        additionnal_content.removeAllViews();
        additionnal_content.addView(view);
    }

    /**
     * Hides the slot but keeps its children, so a later addAdditionalContent replaces them.
     */
    public void removeAdditionalContent() {
        View additionnal_content = drawerLayout.findViewById(R.id.header_additional_content);
        additionnal_content.setVisibility(View.GONE);
    }

    /**
     * Popup link for the commande choice: true opens CommandeActivity à emporter and false à
     * livrer, matching the labels built in onClickCommande.
     */
    class OnClickCommande implements AbovePopupLink {

        private final boolean isEmporter;

        OnClickCommande(boolean isEmporter) {
            this.isEmporter = isEmporter;
        }

        @Override
        public void onClick() {
            CommandeActivity.open(AKTabletActivity.this, isEmporter);
        }
    }

    /**
     * Shared path for menu navigation. Finishing this screen removes it from the back stack, so
     * going back from the target does not return here.
     */
    private void changementPage(Class classe) {
        drawerLayout.closeDrawer(Gravity.END);
        Intent intent = new Intent(AKTabletActivity.this, classe);
        startRCFragmentActivity(intent);
        finish();
    }

    @Override
    protected int getHeaderLogoId() {
        return R.id.rc_logo;
    }

    @Override
    protected int getLayoutAlertResId() {
        return R.id.alert;
    }

    /**
     * A state of NetworkUtils.NOT_CONNECTED records the start of an offline period; any other value records its end.
     * Nothing is recorded unless Legislation is active.
     */
    @Override
    public void onStateChange(int state) {
        if (Legislation.isActive()) {
            NFEvenement evenementNF525 = (state == NetworkUtils.NOT_CONNECTED) ? NFEvenement.DEBUT_HORS_CONNEXION : NFEvenement.FIN_HORS_CONNEXION;
            Legislation.getInstance().enregistrerJet(evenementNF525);
        }
    }

    /**
     * The typed text is checked with RoverCashLogin against the active profile and the chosen
     * vendeur's key. On OK, the vendeur becomes current and this activity is finished and
     * restarted with its own intent so every screen element is rebuilt for that vendeur;
     * showVendeurPanier also refreshes the current instance. A wrong password shows a toast and
     * leaves the session vendeur unchanged.
     */
    private void changeVendeur(final LMBVendeur vendeur) {
        InputPopupNice popupInput = new InputPopupNice(getResources().getString(R.string.saisir_mp));
        popupInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        popupInput.setOnValidateListener(new InputPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(String valid) {
                if (RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), vendeur.getKeyValue(), valid) == RoverCashLogin.LoginResult.OK) {
                    VendeurHolder.getInstance().setCurrentVendeur(vendeur);
                    getActivity().finish();
                    getActivity().startActivity(getIntent());
                    showVendeurPanier();
                } else {
                    new ToastPopup(AKTabletActivity.this, getResources().getString(R.string.invalid_pwd)).show();
                }
            }
        });
        popupInput.show(getActivity());
    }

    /**
     * The document serves as a prototype: each row's id is read from the column named by
     * doc.getKeyName(), so every row must contain that column. Each line opens its record through
     * VenteLinkListener and renders it with generateVenteLineView. An empty list gives an empty
     * list.
     */
    private List<AbovePopupLine> generateAboveLines(final LMDocument doc, List<HashMap<String, Object>> allVentes, final boolean surPlace) {
        List<AbovePopupLine> abovePopupLines = new ArrayList<>();
        for (HashMap<String, Object> vente : allVentes) {
            AbovePopupLine abovePopupLine = new AbovePopupLine(new VenteLinkListener(doc, GetterUtil.getLong(vente.get(doc.getKeyName())))) {
                @Override
                public View getView(ViewGroup parent) {
                    return generateVenteLineView(parent, vente, surPlace);
                }
            };
            abovePopupLines.add(abovePopupLine);
        }
        return abovePopupLines;
    }

    /**
     * Only AKCommande documents are routed by their flags, and the checks run in order, so a note
     * always goes to NoteSharingActivityReview. Emporter or livrer commandes need the matching
     * right, and sur place needs AK_VENTE_A_TABLE. A vente with AK_VENTE_A_TABLE set goes to the
     * vente screen, after clearing DocHolder when resetAKDocHolder is true. Every other case,
     * including non-AKCommande documents, ends on the home screen for the current mode.
     */
    public static Class getEndingClassToLaunch(LMDocument doc, boolean resetAKDocHolder) {
        if (doc instanceof AKCommande) {
            AKCommande commande = (AKCommande) doc;
            if (((AKCommande) doc).isNote()) {
                return NoteSharingActivityReview.class;
            } else if (commande.isAEmporter() && AKActionAccess.getInstance().commandeAEmporter()) {
                return CommandeActivity.class;
            } else if (commande.isALivrer() && AKActionAccess.getInstance().commandeALivrer()) {
                return CommandeActivity.class;
            } else if (commande.isSurPlace() && AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
                // Example: a sur place commande that is neither a note nor an allowed emporter or
                // livrer commande, with AK_VENTE_A_TABLE true, goes to TabletTableActivity in tab
                // mode and PhoneTableActivity otherwise.
                return CommonsCore.isTabMode() ? TabletTableActivity.class : PhoneTableActivity.class;
            } else if (commande.isVente()) {
                if (AKVariablesInstances.AK_VENTE_A_TABLE.get()) {
                    if (resetAKDocHolder) {
                        DocHolder.getInstance().clearCurrentDoc();
                    }
                    return CommonsCore.isTabMode() ? VenteActivity.class : AKPhoneAccueilActivity.class;
                }
            }
        }
        return CommonsCore.isTabMode() ? AccueilActivity.class : AKPhoneAccueilActivity.class;
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // With the FADE_OUT extra set and an overlay present, the overlay fades in over 300 ms and
        // the real launch is posted 300 ms later on the main looper, so the new screen starts once
        // the fade is done. onResume hides the overlay again. Without the extra, or without the
        // overlay, the launch is immediate.
        if (intent.getBooleanExtra("FADE_OUT", false)) {
            View overlay = findViewById(R.id.overlay);
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
                DisplayUtils.startFadeIn(overlay, 300);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AKTabletActivity.super.startActivityForResult(intent, requestCode);
                    }
                }, 300);
                return;
            }
        }
        super.startActivityForResult(intent, requestCode);
    }
}
