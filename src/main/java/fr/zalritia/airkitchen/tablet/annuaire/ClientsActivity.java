/*
 * Tablet client directory screen. A search fragment sits on one side, and a shared container on
 * the other holds either a creation/edit fragment or a display fragment for the chosen client.
 * Launch extras set the first state: a search term, a flag choosing DocHolder's client over the
 * client stored by ClientUtils, and an edit flag. Fragments report back through OnDataRefresh
 * codes, which route to the client detail activity, the advanced search, the sale screen or the
 * payment screen. The ClientUtils stored client is the slot used to pass clients to
 * FicheClientActivity and into this screen through the static open methods.
 */
package fr.zalritia.airkitchen.tablet.annuaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import fr.zalritia.airkitchen.AKClientRechercheClientFragment_Bridge;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.annuaire.client.FicheClientActivity;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.commons.activities.clients.ClientAdvanceResearchActivity;
import fr.zalritia.commons.activities.clients.ClientsCreationFragment;
import fr.zalritia.commons.activities.clients.ClientsInfoFragment;
import fr.zalritia.commons.activities.clients.LMBClientRechercheFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ClientsActivity extends AKTabletActivity {
    /**
     * Boolean extra. When it is true, setAffichagePartieDroite loads the client from DocHolder
     * instead of the client stored by ClientUtils.
     */
    public static final String CURRENT_CLIENT = "current_client";
    public static final String CLIENT_TO_SEARCH = " client_to_search";
    /**
     * Boolean extra set only by openUpdate. When it is true, the loaded client opens in the edit
     * form instead of the display fragment.
     */
    private static final String EDITION_PAGE = "edition_page";

    private LMBClientRechercheFragment fragmentRecherche;
    private ClientsCreationFragment fragmentCreation;
    /**
     * Stays null until a client is first displayed, and each initFragmentAffichage call replaces
     * it. onResume refreshes it only when it is set.
     */
    private ClientsInfoFragment fragmentAffichage;

    /**
     * Shared by the creation fragment and the display fragment. It is hidden only when no client
     * is loaded and the seller lacks canAdminClients().
     */
    private FrameLayout containerClientFragment;

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_clients_annuaire);
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup container) {
        View contentView = getLayoutInflater().inflate(R.layout.clients_activity, container, false);
        showBackButton();
        initContent(contentView);
        return contentView;
    }

    /**
     * fragmentCreation must exist before setAffichagePartieDroite runs, because that method may
     * show it with the loaded client or an empty form.
     */
    private void initContent(final View mainView) {
        FrameLayout container = mainView.findViewById(R.id.clients_contenair_recherche_fragment);
        this.containerClientFragment = mainView.findViewById(R.id.clients_contenair_creation_fragment);

        // Choosing a client to view opens the display fragment, with external clients flagged as
        // such. Choosing a client for the sale works only when AKDocHolder holds a document.
        fragmentRecherche = new AKClientRechercheClientFragment_Bridge(this, container, onDataRefreshRecherche) {
            @Override
            public void onClientSelectForShow(Client client) {
                // Casts to LMBClient, so this path expects only LMBClient instances; external
                // clients arrive through the method below.
                initFragmentAffichage((LMBClient) client);
            }

            @Override
            public void onClientExterneSelectForShow(Client client) {
                initFragmentAffichage(client, true);
            }

            @Override
            protected void startIntent(Intent intent) {
                startRCFragmentActivity(intent);
            }

            @Override
            public void onClientClickedForSelect(Client client) {
                if (!AKDocHolder.getInstance().isNull()) {
                    ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
                        @Override
                        public void onSuccess() {
                            Bundle extras = activity.getIntent().getExtras();
                            // A "requestCode" extra of 37 sends the user to EncaissementActivity;
                            // any other value, or no extras, opens VenteActivity. In both cases
                            // this screen finishes after starting the next one.
                            if (extras != null && extras.getInt("requestCode") == 37) {
                                Intent goTo = EncaissementActivity.getEncaissementToStart(activity);
                                startIntent(goTo);
                            } else {
                                Intent intent = new Intent(activity, VenteActivity.class);
                                startIntent(intent);
                            }
                            activity.finish();
                        }

                        @Override
                        public void onError(LMDocument.ResultSetClient resultSetClient) {
                        }
                    });
                } else {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.client_no_current_doc), Toast.LENGTH_SHORT);
                }
            }

        };
        fragmentRecherche.show();

        fragmentCreation = new ClientsCreationFragment(this, containerClientFragment, onDataRefreshCreation){
            @Override
            public void onSelectForCurrentVente(Client client) {
                if(client instanceof LMBClient) {
                    initFragmentAffichage((LMBClient) client);
                }else {
                    Log_Dev.client.e(ClientsActivity.class, "initContent.onSelectForCurrentVente", "Le client "+client.getDisplayableName()+" n'est pas un LMBClient");                }
                }

            };

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String clientToSearch = extras.getString(CLIENT_TO_SEARCH);
            // A blank or missing term skips this search; the empty-term refresh further down
            // handles that case.
            if (StringUtils.isNotBlank(clientToSearch)) {
                fragmentRecherche.show(new LMBRefreshData(LMBClientRechercheFragment.SEARCH_CLIENT_BY_NAME, clientToSearch));
            }
        }

        // Must run after both fragments are built, because it may mark a client as selected in the
        // search list and fill the shared container.
        setAffichagePartieDroite();
        // This refresh with an empty term runs last, and only when no search term was passed.
        if (extras == null || StringUtils.isBlank(extras.getString(CLIENT_TO_SEARCH))) {
            fragmentRecherche.refresh(new LMBRefreshData(LMBClientRechercheFragment.SEARCH_CLIENT_BY_NAME, ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the displayed client when the screen comes back into view, so it reflects
        // changes made on the detail screen.
        if(fragmentAffichage != null) {
            fragmentAffichage.refresh();
        }
        showVendeurPanier();
        // Checked on every resume, so if the seller no longer has the directory right, the screen
        // closes as it returns to the front.
        if(!VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()){
            finish();
        }
    }

    /**
     * Example: opened through open(activity, client, null) leaves CURRENT_CLIENT and EDITION_PAGE
     * false. The stored client is then marked selected in the search list and shown in the display
     * fragment. With no client to load, a seller with canAdminClients() gets an empty creation
     * form; otherwise the container is hidden.
     */
    private void setAffichagePartieDroite() {
        Bundle extras = getIntent().getExtras();
        String clientToSearch = "";
        if (extras != null) {
            clientToSearch = extras.getString(CLIENT_TO_SEARCH);
        }

        Client clientToLoad;
        // getBooleanExtra defaults to false, so without the flag the client stored by ClientUtils
        // is used.
        if(getIntent().getBooleanExtra(CURRENT_CLIENT, false)){
            clientToLoad = DocHolder.getInstance().getCurrentClient();
        }else{
            clientToLoad = ClientUtils.getStoredClient();
        }
        if (clientToLoad != null) {
            fragmentRecherche.refresh(new LMBRefreshData(LMBClientRechercheFragment.CLIENT_SELECTED, clientToLoad));
            if (getIntent().getBooleanExtra(EDITION_PAGE, false)){
                fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, clientToLoad));
            } else {
                initFragmentAffichage(clientToLoad, false);
            }
        } else {
            if(VendeurHolder.getInstance().getCurrent().canAdminClients()){
                containerClientFragment.setVisibility(View.VISIBLE);
                fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
            }else{
                containerClientFragment.setVisibility(View.GONE);
            }
        }
        if (StringUtils.isNotBlank(clientToSearch)) {
            fragmentRecherche.show(new LMBRefreshData(LMBClientRechercheFragment.SEARCH_CLIENT_BY_NAME, clientToSearch));
        }
    }

    private void initFragmentAffichage(LMBClient clientToLoad){
        initFragmentAffichage(clientToLoad, false);
    }

    /**
     * Builds a new display fragment each time. Its callback handles three cases. Code 877 comes
     * from onSelectForCurrentVente after the client is set on the sale. Code 333 opens the edit
     * form with refresh.obj. Any other code stores the client and opens FicheClientActivity for a
     * result.
     */
    private void initFragmentAffichage(Client clientToLoad, boolean isExterne){
        containerClientFragment.setVisibility(View.VISIBLE);
        fragmentAffichage = new ClientsAffichageFragmentRedef(ClientsActivity.this, containerClientFragment, new OnDataRefresh() {
            @Override
            public void onDataRefresh(LMBRefreshData refresh) {
                if (refresh.code == 877) {
                    Bundle extras = getActivity().getIntent().getExtras();
                    // With "requestCode" 37, pressing back returns to the caller instead of
                    // opening VenteActivity. Unlike the search fragment's path, this screen is not
                    // finished afterwards.
                    if (extras != null && extras.getInt("requestCode") == 37) {
                        onBackPressed();
                    } else {
                        Intent intent = new Intent(getActivity(), VenteActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else if (refresh.code == 333) {
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, refresh.obj));
                }else{
                    Intent intent = new Intent(ClientsActivity.this, FicheClientActivity.class);
                    // FicheClientActivity receives only the request code and the isExterne flag as
                    // extras, so the client is passed through the ClientUtils stored slot, set
                    // before the launch.
                    ClientUtils.storeClient(clientToLoad);
                    intent.putExtra("requestCode", REQUEST_DETAIL_CLIENT);
                    intent.putExtra("isExterne", isExterne);
                    ClientsActivity.this.startActivityForResult(intent, REQUEST_DETAIL_CLIENT);
                }
            }
        }, clientToLoad, isExterne);
        fragmentAffichage.show();
    }

    /**
     * Shared by both launches of FicheClientActivity; onActivityResult reacts to results only for
     * this code.
     */
    public static final int REQUEST_DETAIL_CLIENT = 645;

    private OnDataRefresh onDataRefreshCreation = new OnDataRefresh() {

        @Override
        public void onDataRefresh(LMBRefreshData data) {
            // After a creation, the new client is stored and the detail screen opens. The client
            // is also marked selected and displayed here, so the directory already shows it when
            // the detail screen returns.
            if (data.code == ClientsCreationFragment.CLIENT) {
                LMBClient client = (LMBClient) data.obj;

                Intent intent = new Intent(ClientsActivity.this, FicheClientActivity.class);
                intent.putExtra("requestCode", REQUEST_DETAIL_CLIENT);
                ClientUtils.storeClient(client);
                ClientsActivity.this.startActivityForResult(intent, REQUEST_DETAIL_CLIENT);
                fragmentRecherche.refresh(new LMBRefreshData(LMBClientRechercheFragment.CLIENT_SELECTED, client));
                initFragmentAffichage(client);
            }
        }
    };

    private OnDataRefresh onDataRefreshRecherche = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData data) {
            // 874 displays the client in data.obj, as an LMBClient. 145 opens an empty creation
            // form only for sellers with canAdminClients(). ADVANCED_SEARCH opens
            // ClientAdvanceResearchActivity with request code 687. 877 goes back. Any other code
            // is ignored.
            switch (data.code) {
                case 874:
                    LMBClient selected = (LMBClient) data.obj;
                    initFragmentAffichage(selected);
                    break;
                case 145:
                    if (VendeurHolder.getInstance().getCurrent().canAdminClients()) {
                        fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
                    }
                    break;
                case LMBClientRechercheFragment.ADVANCED_SEARCH:
                    Intent advanceSearchIntent = new Intent(getActivity(), ClientAdvanceResearchActivity.class);
                    startActivityForResult(advanceSearchIntent, 687);
                    break;
                case 877:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_DETAIL_CLIENT) {
            // Result 817 refreshes the search list and, for sellers with canAdminClients(), resets
            // the container to an empty creation form. Result 156 opens the edit form for the
            // client in the ClientUtils slot. Other results change nothing.
            if (resultCode == 817) {
                fragmentRecherche.refresh();
                if(VendeurHolder.getInstance().getCurrent().canAdminClients()) {
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
                }
            } else if(resultCode == 156) {
                Client storedClient= ClientUtils.getStoredClient();
                fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, storedClient));
            }
        }
        // The search parameters come back as a serialized map under "client_params".
        if (requestCode == 687 && resultCode == RESULT_OK) {
            HashMap<String, Object>  clientParams = (HashMap<String, Object>) intent.getSerializableExtra("client_params");
            fragmentRecherche.refreshWith(clientParams);

        }
    }

    @Override
    public boolean executeOnBackPressed() {
        KeyboardUtils.hideKeyboard(ClientsActivity.this, containerClientFragment);
        return false;
    }

    /**
     * The term is read back in initContent and in setAffichagePartieDroite, where a non-blank
     * value triggers a name search.
     */
    public static void open(Activity payantActivity, String research) {
        Intent intent = new Intent(payantActivity, ClientsActivity.class);
        intent.putExtra(CLIENT_TO_SEARCH, research);
        payantActivity.startActivity(intent);
    }

    /**
     * The client is passed through the ClientUtils slot. CURRENT_CLIENT is not set, so
     * setAffichagePartieDroite loads this stored client. With a request code, that code goes both
     * into the "requestCode" extra and into startActivityForResult; a value of 37 makes a sale
     * selection continue to the payment screen.
     */
    public static void open(Activity payantActivity, Client currentClient, Integer requestCode) {
        Intent intent = new Intent(payantActivity, ClientsActivity.class);
        ClientUtils.storeClient(currentClient);
        if(requestCode == null){
            payantActivity.startActivity(intent);
        }else{
            intent.putExtra("requestCode", requestCode);
            payantActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Stores the client and sets EDITION_PAGE, so the screen opens on the edit form for that
     * client.
     */
    public static void openUpdate(Activity payantActivity, LMBClient currentClient) {
        Intent intent = new Intent(payantActivity, ClientsActivity.class);
        intent.putExtra(EDITION_PAGE, true);
        ClientUtils.storeClient(currentClient);
        payantActivity.startActivity(intent);

    }

    /**
     * After the client is set on the current sale, this fragment sends code 877 to the callback
     * given by initFragmentAffichage. That callback then goes back or opens VenteActivity,
     * depending on the "requestCode" extra.
     */
    private class ClientsAffichageFragmentRedef extends ClientsInfoFragment {
        ClientsAffichageFragmentRedef(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
            super(activity, container, onDataRefresh, client, isExterne);
        }


        @Override
        public void onSelectForCurrentVente(Client client) {
            ListenerUtils.setClientForCurrentVente(ClientsActivity.this, client, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(877, null));
                }

                @Override
                public void onError(LMDocument.ResultSetClient resultSetClient) {
                }
            });

        }

    }
}
