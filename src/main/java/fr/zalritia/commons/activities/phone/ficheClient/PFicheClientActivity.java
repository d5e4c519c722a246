/*
 * Shows one client's record on a phone: a header with the client's name, an edit/archive popup, a
 * button that assigns the client to the current sale, and a tabbed view pager of client fragments.
 * The client comes from one of three sources: a `ref_interne` extra fetched over HTTP in GL mode,
 * an `id_client` extra loaded from the local database, or the client left in `ClientUtils` when
 * the intent carries no extras. `onResume` goes through `refreshClient` to rebuild the pager, and
 * the pager's adapter builds the header and menu on first use if they are missing. The bar menu
 * and the pager follow each other: picking a tab moves the pager to that item's index, and swiping
 * selects the matching tab. A result code of 2 means a client was chosen, and it is passed back up
 * through each screen started with request code 254.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PCreateClientActivity;
import fr.zalritia.commons.activities.phone.PHistoriqueClient;
import fr.zalritia.commons.activities.phone.PHistoriqueClientCommande;
import fr.zalritia.commons.activities.phone.popup.PhoneListPopup;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PFicheClientActivity extends LMBPhoneActivity {

    /**
     * Key under which `getItem` puts the client as a parcelable into every fragment's arguments.
     */
    public static final String SELECTED_CLIENT = "selected_client";
    /**
     * `popupEditClient` is rebuilt on each tap of the edit button, while `popupListOptions` is
     * created once in `initListOptions` and reused by the header dot menu.
     */
    private PhoneListPopup popupEditClient, popupListOptions;
    private Client client;
    private List<OptionLine> listOptions;
    /**
     * Permission looked up by name in `initListOptions`; `optionCommand` checks the current seller
     * against it before opening the orders screen.
     */
    private LMBPermission permCommandes;

    private ViewPager viewPager;
    private LinearLayout mainLayout;
    private BarMenuSelector<FicheClientMenuItem> barMenu;
    private List<FicheClientMenuItem> menuItems;

    /**
     * In GL mode only the internal reference travels in the intent. Otherwise the client is parked
     * in `ClientUtils` and the intent has no extras, so `getContentLayout` takes its no-bundle
     * branch.
     */
    public static void open(Activity activity, Client client) {
        Intent intent = new Intent(activity, PFicheClientActivity.class);
        if (ApplicationTemplate.isGL()) {
            intent.putExtra("ref_interne", client.getRef_interne());
        } else {
            ClientUtils.storeClient(client);
        }
        // Request code 254 lets the caller's `onActivityResult` see the result code 2 this screen
        // sets once a client is selected.
        activity.startActivityForResult(intent, 254);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = (LinearLayout) inflater.inflate(R.layout.p_fiche_client_activity, null, false);

        // Must run before `showDot`, because the dot's click listener shows `listOptions` and the
        // options use `permCommandes`.
        initListOptions();

        hideFooter();
        hideMenu();
        hideHeaderImgRight();
        setHeaderOnBackArrow();
        showDot(true, onClickOption);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (ApplicationTemplate.isGL()) {
                String ref_int = bundle.getString("ref_interne");
                // The request is asynchronous, so the layout is returned before the client exists;
                // `initContent` and `initViewPager` run only when `onFound` arrives. An error or a
                // missing client closes the screen.
                GLHttpRequest.ClientRequest.get(ref_int, new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient client) {
                        PFicheClientActivity.this.client = client;
                        initContent();
                        initViewPager();
                    }

                    @Override
                    public void onError(String msg) {
                        finish();
                    }

                    @Override
                    public void onNotFound() {
                        finish();
                    }
                });
            } else {
                // `getLong` returns 0 when the key is absent, which then goes to the database
                // lookup as the id.
                long id_client = bundle.getLong("id_client");
                client = UIFront.getById(new LMBSimpleSelectById(LMBClient.class, id_client));
                // The pager is not built here; `onResume` builds it through `refreshClient`.
                initContent();
            }
        } else {
            // `client` may already be set from an earlier call, so the stored client is only a
            // fallback. `initContent` is not called on this path; `getCount` triggers it when the
            // pager is first built.
            if (client == null) {
                client = ClientUtils.getStoredClient();
            }
            // Without a client the screen cannot show anything, so an error popup is shown and the
            // activity finishes when it is dismissed.
            if (client == null) {
                MessagePopupNice popupNice = MessagePopupNice.show(this, getString(R.string.erreur_chargement_client), getString(R.string.erreur_inconnue));
                popupNice.setOnDismissListener(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }

        return mainLayout;
    }

    private void initContent() {
        // Only the name and loyalty icons depend on the client. The edit button, select button and
        // menu are set up even when it is null.
        if (client != null) {
            ((TextView) mainLayout.findViewById(R.id.txt_nom_client)).setText(client.getNameToDisplayRC(this, false).trim());
            if (ApplicationTemplate.isGL()) {
                FideliteImagesCompoundView iconsView = mainLayout.findViewById(R.id.client_loyalty);
                iconsView.display((GLClient)client);
            }
        }

        if (ActionAccess.getInstance().createClient()) {
            View goEdit = mainLayout.findViewById(R.id.p_fiche_client_go_edit);
            goEdit.setOnClickListener((View v) -> {
                List<OptionLine> options = new ArrayList<>();
                // A confidential GL client gets no edit entry, and GL mode adds no archive entry,
                // so such a client opens an empty popup.
                if(!(client instanceof GLClient && ((GLClient)client).isConfidentiel())) {
                    options.add(new OptionLine.Click(R.color.rs_blue_1, R.string.edit_fiche_client, Log_User.Element.FICHE_CLIENT_EDITER) {
                        @Override
                        public void onClick(Activity activity) {
                            PCreateClientActivity.startFor(PFicheClientActivity.this, client);
                            if (popupEditClient != null) {
                                popupEditClient.close();
                            }
                        }
                    });
                }
                if (!ApplicationTemplate.isGL()) {
                    options.add(new OptionLine.Click(R.color.red, R.string.fiche_client_archiver_contact, Log_User.Element.FICHE_CLIENT_ARCHIVER) {
                        @Override
                        public void onClick(Activity activity) {
                            // Archiving marks the client inactive and saves it, but this screen
                            // stays open.
                            client.setActif(false);
                            client.saveAndSend();
                            popupEditClient.close();
                        }
                    });
                }
                // The list is reversed before display, so in non-GL mode the popup lists "archive"
                // before "edit".
                Collections.reverse(options);
                popupEditClient = new PhoneListPopup();
                popupEditClient.show(PFicheClientActivity.this, options);
            });
        } else {
            mainLayout.findViewById(R.id.p_fiche_client_go_edit).setVisibility(View.GONE);
        }
        // `initSelectBtn` and `initMenu` run again each time `initContent` does, which replaces
        // the menu items and their fragments.
        initSelectBtn();

        // GL mode hides the menu container, but `initMenu` still builds the items the pager
        // adapter reads.
        if (ApplicationTemplate.isGL()) {
            mainLayout.findViewById(R.id.layout_menu_client).setVisibility(View.GONE);
        }
        initMenu();
    }

    private void refreshClient() {
        // In GL mode the client is fetched again so the fragments show current server data. On the
        // first resume `client` is usually still null, because the initial request has not
        // answered yet, so nothing is sent.
        if (ApplicationTemplate.isGL()) {
            if (client != null) {
                GLHttpRequest.ClientRequest.get(client.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient glClient) {
                        client = glClient;
                        initViewPager();
                    }

                    @Override
                    public void onError(String msg) {
                        finish();
                    }

                    @Override
                    public void onNotFound() {
                        finish();
                    }
                });
            }
        } else {
            // In non-GL mode the in-memory client is reused as is; `onActivityResult` handles
            // reloading it from the database.
            initViewPager();
        }
    }

    private void initSelectBtn() {
        TextViewColored btnSelect = (TextViewColored) mainLayout.findViewById(R.id.fiche_client_select_client);
        // While the current document holds a return line, the button is only dimmed and gets no
        // listener, so tapping it does nothing.
        if (!DocHolder.getInstance().isNull() && DocHolder.getInstance().getCurrentDoc().hasDocLineRetour()) {
            btnSelect.setAlpha(0.5f);
        } else {
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success, result code 2 tells the caller a client was chosen, and the
                    // screen closes.
                    ListenerUtils.setClientForCurrentVente(PFicheClientActivity.this, client, new ListenerUtils.SelectClientListener() {

                        @Override
                        public void onSuccess() {
                            setResult(2);
                            finish();
                        }

                        @Override
                        public void onError(LMDocument.ResultSetClient resultSetClient) {

                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing client leaves nothing to show, so any returning result closes the screen.
        if (client == null) {
            finish();
        } else {
            switch (requestCode) {
                case 100: {
                    // A key of -1 means the client has no database row, so there is nothing to
                    // reload. Otherwise the fresh row replaces `client` only if it was found.
                    if (client.getKeyValue() != -1L) {
                        LMBClient c = UIFront.getById(new LMBSimpleSelectById(LMBClient.class, client.getKeyValue()));
                        if (c != null) {
                            client = c;
                        }
                    }
                    initMenu();
                    break;
                }
                // A child screen that returns 2 has selected a client, so the result is passed on
                // and this screen closes too.
                case 254: {
                    if (resultCode == 2) {
                        setResult(2);
                        finish();
                    }
                }
            }
        }
    }

    private void initMenu() {
        // Each item's index is the pager position `onBarMenuIndexSelectedListener` jumps to. The
        // info tab is always present; the credits and history tabs depend on access rights and
        // mode.
        menuItems = new ArrayList<>();
        //info client
        menuItems.add(new FicheClientMenuItem(0, getResources().getString(R.string.fiche_client_infos).toUpperCase(), "fiche_client_frag_info", new PFragmentClientInfos()));
        if (ActionAccess.getInstance().avoirs()) {
            menuItems.add(new FicheClientMenuItem(1, getResources().getString(R.string.avoirs).toUpperCase(), "fiche_client_frag_avoirs", new PFragmentClientAvoirs()));
        }
        if (!ApplicationTemplate.isGL() && ActionAccess.getInstance().historiqueClient()) {
            menuItems.add(new FicheClientMenuItem(2, getResources().getString(R.string.historique).toUpperCase(), "fiche_client_frag_histo", new PFragmentClientHisto()));
        }

        // The tab bar is built inside the menu container from the same list the pager adapter
        // uses, so tab order and page order match.
        barMenu = new BarMenuSelector<>(this, (ViewGroup) mainLayout.findViewById(R.id.p_fiche_client_menu_container), menuItems, RCCommons.getBarMenuTheme());
        barMenu.init();
        barMenu.setOnSelectedItemListener(onBarMenuIndexSelectedListener);
    }

    private final OptionLine.Click optionHistorique = new OptionLine.Click(R.color.green, R.string.historique, null) {
        @Override
        public void onClick(Activity activity) {
            // The history of a confidential GL client is refused with a toast, and the options
            // popup stays open.
            if (client instanceof GLClient && ((GLClient) client).isConfidentiel()) {
                RCToast.makeText(PFicheClientActivity.this, CommonsCore.getResourceString(PFicheClientActivity.this, R.string.can_show_client_confidentielle_histo));
            } else {
                Intent newIntent = new Intent(activity, PHistoriqueClient.class);
                // The target screen takes its client from `ClientUtils` rather than from intent
                // extras.
                ClientUtils.storeClient(client);
                activity.startActivityForResult(newIntent, 254);
                if (popupListOptions != null) {
                    popupListOptions.close();
                }
            }
        }
    };
    private final OptionLine.Click optionCommand = new OptionLine.Click(R.color.rs_blue_1, R.string.menu_commandes_client, null) {
        @Override
        public void onClick(Activity activity) {
            if (isAllowed()) {
                if (popupListOptions != null) {
                    popupListOptions.close();
                }
                Intent newIntent = new Intent(activity, PHistoriqueClientCommande.class);
                ClientUtils.storeClient(client);
                activity.startActivityForResult(newIntent, 254);
            } else {
                // Without the permission a supervisor is asked to grant it. The popup is closed
                // whatever the answer, and the orders screen opens only when `success` is true.
                PermissionsManager.getInstance().askSuperviseurPermissions(PFicheClientActivity.this.getActivity(),
                        Arrays.asList(permCommandes),
                        PFicheClientActivity.this.getString(R.string.need_permission_to_continue),
                        new PermissionsManager.OnPermissionAccepted() {
                            @Override
                            public void accepted(boolean success, LMBVendeur vendeur) {
                                if (popupListOptions != null) {
                                    popupListOptions.close();
                                }
                                if (success) {
                                    Intent newIntent = new Intent(activity, PHistoriqueClientCommande.class);
                                    ClientUtils.storeClient(client);
                                    activity.startActivityForResult(newIntent, 254);
                                }
                            }
                        });

            }
        }

        @Override
        public boolean isAllowed() {
            // Checks the seller currently held by `VendeurHolder` against `permCommandes`.
            return VendeurHolder.getCurrentVendeur().isAllowedTo(permCommandes);
        }
    };
    private final OptionLine.Click optionEditClient = new OptionLine.Click(R.color.red, R.string.edit_fiche_client, Log_User.Element.FICHE_CLIENT_EDITER) {
        @Override
        public void onClick(Activity activity) {
            PCreateClientActivity.startFor(PFicheClientActivity.this, client);
            if (popupListOptions != null) {
                popupListOptions.close();
            }
        }
    };

    private void initListOptions() {
        // The permission is found by the name of the enum constant.
        permCommandes = LMBPermission.getPermissionByName(LMBPermission.PermSpeGL.SPEC_CCM_ALLOW_VIEW_COMMANDE.name());
        popupListOptions = new PhoneListPopup();
        listOptions = new ArrayList<>();
        listOptions.add(optionCommand);
        listOptions.add(optionHistorique);
        listOptions.add(optionEditClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshClient();
    }

    /**
     * The popup is shown only once `initListOptions` has filled `listOptions`.
     */
    private PerformedClickListener onClickOption = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View view) {
            if (listOptions != null) {
                popupListOptions.show(PFicheClientActivity.this, listOptions);
            }
        }
    };
    /**
     * The cast relies on the bar having been built only from `FicheClientMenuItem` objects in
     * `initMenu`.
     */
    private final BarMenuSelector.OnSelectedItemListener onBarMenuIndexSelectedListener = new BarMenuSelector.OnSelectedItemListener() {
        @Override
        public void onItemSelected(BarMenuSelector.BarMenuItem _menuItem) {
            FicheClientMenuItem menuItem = (FicheClientMenuItem) _menuItem;
            viewPager.setCurrentItem(menuItem.index);
        }
    };

    /**
     * Called again on every refresh, which installs a new adapter and adds another page listener
     * to the same view. The pager always returns to the first page.
     */
    private void initViewPager() {
        viewPager = mainLayout.findViewById(R.id.fiche_client_view_pager);
        viewPager.setAdapter(new FicheClientSliderPager(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages.
                barMenu.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private class FicheClientSliderPager extends FragmentStatePagerAdapter {

        FicheClientSliderPager(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call stores the current client again and gives it to the fragment held by the menu
         * item, so the same fragment object is reused rather than created.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            ClientUtils.storeClient(client);
            args.putParcelable(SELECTED_CLIENT, client);
            Fragment fragment = menuItems.get(position).fragment;
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // When the pager is built before `initContent` has run, as on the no-bundle path, the
            // menu items are created here on demand.
            if (menuItems == null) {
                initContent();
            }
            return menuItems.size();
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * Ties a tab label to a pager index and the fragment shown at that index.
     */
    private class FicheClientMenuItem implements BarMenuSelector.BarMenuItem {

        private String lib;
        /**
         * Returned as both the test identifier and the action name of the tab.
         */
        private String appium;
        private int index;
        private Fragment fragment;

        private FicheClientMenuItem(int _index, String _lib, String _appium, Fragment _fragment) {
            index = _index;
            lib = _lib;
            appium = _appium;
            fragment = _fragment;
        }

        @Override
        public String toString() {
            return lib;
        }

        @Override
        public String getAppiumId() {
            return appium;
        }

        @Override
        public String getActionName() {
            return appium;
        }
    }

}
