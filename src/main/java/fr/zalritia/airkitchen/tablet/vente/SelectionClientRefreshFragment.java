/*
 * Lets the user pick, type or remove the client of the current sale document held by DocHolder,
 * and reports each change to the host through onDataRefresh codes. initView inflates the layout,
 * wires the listeners according to the current seller's rights and returns the view. refresh then
 * copies the document's client into the two text fields and reloads the list. Each reload cancels
 * the previous LoadClientsProcess and starts a new one, which queries the local database on a
 * background thread, falls back to an external search when nothing is found, and adds rows on the
 * main thread. Tapping a row turns the result into an AKClient and selects it for the current
 * sale.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.modele.AKClient;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.tpe.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment de sélection du client de la vente courante.
 */
public class SelectionClientRefreshFragment extends LMBRefreshFragments {

    /**
     * Codes passed to the host through onDataRefresh: CLICK_RETOUR is sent by the back controls
     * and ON_CLICK_REMOVE_CLIENT after the client is removed, while the other codes this class
     * sends are written as plain numbers.
     */
    public static final int CLIENT_SELECTION = 104;
    public static final int CLICK_RETOUR = 548;
    public static final int ON_CLICK_REMOVE_CLIENT = 199;

    /**
     * Search field whose text filters both the local query and the external fallback; refresh also
     * shows a stored client's name here.
     */
    private SearchEditText edtNomClient;
    private Button removeClient;
    /**
     * Free-text client name; refresh fills it instead of edtNomClient when the current client has
     * no positive key.
     */
    private EditText freeClient;

    private LinearLayout lstClients;
    private View freeClientImg;
    private View btnCreerClient;
    private View loading;
    private View layout;
    /**
     * Loader currently running, kept so that the next refreshListClients can cancel it before
     * starting another.
     */
    private LoadClientsProcess process;

    private View btnRetour;

    public SelectionClientRefreshFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public View initView() {
        // The view is inflated without being attached, and the host places the returned view; the
        // lookups below must run before initListeners and setAppiumIds use these fields.
        layout = getLayoutInflater().inflate(R.layout.selection_client_fragment, container, false);

        freeClient = layout.findViewById(R.id.vente_detail_client_free);
        freeClientImg = layout.findViewById(R.id.vente_client_free_select);
        btnCreerClient = layout.findViewById(R.id.selection_client_fragment_ajouter_contact);
        edtNomClient = layout.findViewById(R.id.selection_client_fragment_edt_nom);
        removeClient = layout.findViewById(R.id.vente_detail_retirer_client);
        lstClients = layout.findViewById(R.id.selection_client_fragment_listView);
        loading = layout.findViewById(R.id.loading);

        edtNomClient.setOnSearchListener(onTextChangedNomClient);

        new LMLogSaisie(edtNomClient, Log_User.Element.ACCUEIL_CLIENT_RECHERCHE);
        new LMLogSaisie(freeClient, Log_User.Element.ACCUEIL_CLIENT_SAISIE_NOM_PRENOM);

        // initListeners and loadContent read rights from VendeurHolder's current seller, so a
        // seller must be set before initView runs.
        initListeners();
        loadContent();
        setAppiumIds();

        return layout;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // refresh can be called before initView has inflated the layout. In that case nothing
        // runs: initView's views are not there yet.
        if (layout != null) {
            // Without a current document the fields are left unchanged, but the list is still
            // reloaded.
            if (DocHolder.getInstance().isNotNull()) {
                String nomClient = DocHolder.getInstance().getNomClient(getActivity());
                if (StringUtils.isNotBlank(nomClient)) {
                    Client c = DocHolder.getInstance().getCurrentClient();
                    // A positive key marks a stored client, whose name goes in the search field;
                    // otherwise the name was typed freely and goes in freeClient, and the other
                    // field is cleared in both cases.
                    if(c != null && c.getKeyValue() > 0){
                        edtNomClient.setText(nomClient);
                        freeClient.setText("");
                    }else{
                        edtNomClient.setText("");
                        freeClient.setText(nomClient);
                    }
                    // The remove button is shown, and its listener set, only when the document has
                    // a non-blank client name.
                    removeClient.setVisibility(View.VISIBLE);
                    removeClient.setOnClickListener(removeClientListener);
                } else {
                    freeClient.setText("");
                    edtNomClient.setText("");
                    removeClient.setVisibility(View.GONE);
                }
            }
            refreshListClients();
        }
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    /**
     * Ajoute des listeners aux différents bouttons.
     */
    private void initListeners() {
        layout.findViewById(R.id.selection_client_fragment_img_retour).setOnClickListener(onClickBtnRetour);
        layout.findViewById(R.id.selection_client_fragment_txt_retour).setOnClickListener(onClickBtnRetour);
        freeClientImg.setOnClickListener(validateFreeClient);

        edtNomClient.setOnSearchListener(onTextChangedNomClient);

        // Without the client admin right, the creation button and its label are made INVISIBLE, so
        // they keep their place in the layout but cannot be clicked.
        if (VendeurHolder.getInstance().getCurrent().canAdminClients()) {
            btnCreerClient.setOnClickListener(onClickBtnCreerClient);
        } else {
            layout.findViewById(R.id.selection_client_fragment_txt_creation).setVisibility(View.INVISIBLE);
            btnCreerClient.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Masque la zone de recherche et d'ajout si le vendeur n'a pas accès à l'annuaire clients.
     */
    private void loadContent() {
        // GONE, unlike the INVISIBLE used in initListeners, so the search and add area takes no
        // space at all.
        if (!VendeurHolder.getInstance().getCurrent().canAdminAnnuaireClients()) {
            layout.findViewById(R.id.layout_recherche_ajout).setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener onClickBtnRetour = new LMOnClickListener(Log_User.Element.ACCUEIL_CLIENT_RETOUR) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), edtNomClient);
            onDataRefresh.onDataRefresh(new LMBRefreshData(CLICK_RETOUR));
        }
    };

    private final View.OnClickListener validateFreeClient = new LMOnClickListener(Log_User.Element.ACCUEIL_CLIENT_SAISIE_NOM_PRENOM_VALIDE) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), freeClient);
            // The typed text becomes the document's client name and is saved at once, then the
            // field is cleared and codes 102 and 412 are sent in that order.
            DocHolder.getInstance().setNomClient(freeClient.getText().toString());
            DocHolder.getInstance().doSaveOrUpdate();
            freeClient.setText("");
            onDataRefresh.onDataRefresh(new LMBRefreshData(102));
            onDataRefresh.onDataRefresh(new LMBRefreshData(412));
        }
    };

    private final SearchEditText.SearchListener onTextChangedNomClient = new SearchEditText.SearchListener() {

        @Override
        public void searchToExecute(String searchStr) {
            // searchStr is not read here, because initListClients and the external search take the
            // text straight from edtNomClient.
            refreshListClients();
        }
    };

    private final View.OnClickListener onClickBtnCreerClient = new LMOnClickListener(Log_User.Element.ACCUEIL_CLIENT_CREATION) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), edtNomClient);
            // Only code 874 is sent; the document is not changed here.
            onDataRefresh.onDataRefresh(new LMBRefreshData(874));
        }
    };

    private final View.OnClickListener removeClientListener = new LMOnClickListener(Log_User.Element.ACCUEIL_CLIENT_REMOVE) {
        @Override
        public void onClickDone(View v) {
            edtNomClient.setText("");
            freeClient.setText("");

            LMDocument d = DocHolder.getInstance().getCurrentDoc();
            // id_client is set to -1 and the current client is removed before saving, so the saved
            // document has no client; code 412 is then sent before ON_CLICK_REMOVE_CLIENT.
            d.setData("id_client", -1);
            d.removeCurrentClient();
            d.doSaveOrUpdate();

            onDataRefresh.onDataRefresh(new LMBRefreshData(412));
            onDataRefresh.onDataRefresh(new LMBRefreshData(ON_CLICK_REMOVE_CLIENT));
        }
    };

    /**
     * One load of the list for one search text. cancel only raises a flag, which the background
     * thread and each posted task check before acting, so a replaced process stops adding rows to
     * the list.
     */
    private class LoadClientsProcess {

        private boolean isCanceled = false;

        public void start(){
            Log_Dev.client.d(LoadClientsProcess.class, "start", this.toString());
            Utils.ThreadUtils.createAndStart(SelectionClientRefreshFragment.class, "refreshListClients", new Runnable() {
                @Override
                public void run() {
                    // The local query keeps only available clients (DISPO); when it returns
                    // nothing and this load is still current, the external search runs with ALL
                    // instead.
                    List listClients = initListClients();
                    if(listClients.size() > 0){
                        onClientsLoaded(listClients);
                    }else{
                        if(!isCanceled) {
                            ClientUtils.rechercheExterne(ClientSearchUtils.getClientSearchEngineParam(edtNomClient.getText().toString(), ClientSearchUtils.DisponibilityParam.ALL), true, new ClientUtils.ClientExterneListener() {
                                @Override
                                public void onResult(List<LMBClient> clients) {
                                    if (!isCanceled) {
                                        onClientsLoaded(clients);
                                    }
                                }
                            });
                        }
                    }
                }

                private Handler handler;
                // The first 15 views are created and added in a single task on the main thread.
                // Each later client waits 70 ms on the background thread, then its view is created
                // there and posted on its own; for 40 results that is 25 posts spread over about
                // 1.75 s.
                private void onClientsLoaded(List listClients){
                    // Bound to the main looper so that the posted tasks touch the views on the UI
                    // thread.
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isCanceled) { return; }

                            // The loading view is hidden even when the list is empty, so an empty
                            // result still ends the loading state.
                            loading.setVisibility(View.GONE);
                            lstClients.removeAllViews();
                            for (int i = 0; i < listClients.size() && i < 15; i++) {
                                if (isCanceled) { return; }
                                Object client = listClients.get(i);
                                View v = createClientView(client);
                                lstClients.addView(v);
                            }
                        }
                    });
                    for (int i = 15; i < listClients.size(); i++) {
                        if (isCanceled) { return; }
                        Utils.sleep(70);
                        Object client = listClients.get(i);
                        View v = createClientView(client);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCanceled) { return; }
                                lstClients.addView(v);
                            }
                        });
                    }

                }
            });
        }

        public void cancel(){
            // Work already running stops only at its next check of the flag.
            this.isCanceled = true;
            Log_Dev.client.d(LoadClientsProcess.class, "cancel", this.toString());
        }
    }

    private void refreshListClients() {

        // Old rows are cleared and the loading view shown right away, and onClientsLoaded hides it
        // once results arrive.
        lstClients.removeAllViews();
        lstClients.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);

        // Without this cancel the earlier thread could keep posting its rows into the list built
        // for the new search.
        if(process != null){
            process.cancel();
        }
        process = new LoadClientsProcess();
        process.start();
    }

    private List initListClients() {

        SearchEngine s = ClientSearchUtils.getClientSearchFilter(edtNomClient.getText().toString(), ClientSearchUtils.DisponibilityParam.DISPO);

        // Rows are sorted case-insensitively by organisation name for professional contacts with a
        // non-empty organisation, and by full name for all others.
        List clients = QueryExecutor.rawSelect(
                new LMBSimpleSelect(AKClient.class, s.generateWhereClause(), -1,
                        " CASE WHEN clients.type_contact = 'professionnel' AND clients.organisation_complet != '' THEN clients.organisation_complet ELSE clients.nom_complet END COLLATE NOCASE ASC"
                ).toSqliteRequest());

        return clients;
    }

    private void setAppiumIds() {
        Appium.setId(btnRetour, Appium.AppiumId.SELECTION_CLIENT_BTN_RETOUR);
        Appium.setId(btnCreerClient, Appium.AppiumId.SELECTION_CLIENT_BTN_CREER_CLIENT);
        Appium.setId(edtNomClient, Appium.AppiumId.SELECTION_CLIENT_EDT_NOM_CLIENT);
    }

    /**
     * Rows arrive as AKClient from the local query, or as HashMap or LMBClient from elsewhere, and
     * each kind is turned into an AKClient before selectForCurrentVente.
     */
    private View createClientView(Object client) {
        View v = getLayoutInflater().inflate(R.layout.selection_client_list_objet, lstClients, false);

        ((TextView) v.findViewById(R.id.selection_client_txt_nom)).setText(LMBClient.getDisplayableName(client));

        v.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                // Local rows get fillAttributes before they are selected.
                if (client instanceof AKClient) {
                    ((AKClient) client).fillAttributes();
                    ((AKClient) client).selectForCurrentVente();
                } else if (client instanceof HashMap) {
                    AKClient c = new AKClient();
                    c.setDatas(((HashMap) client));
                    c.selectForCurrentVente();
                } else if (client instanceof LMBClient) {
                    AKClient c = new AKClient(((LMBClient) client).getAllDatas());
                    c.convertLMBtoAK();
                    c.selectForCurrentVente();
                } else {
                    // Any other type is logged and the click stops here, so no refresh code is
                    // sent.
                    Log_Dev.client.e(SelectionClientRefreshFragment.class, "createClientView", "Impossible de selectionner le client");
                    return;
                }
                // Codes 102 then 412, the same pair that validateFreeClient sends.
                onDataRefresh.onDataRefresh(new LMBRefreshData(102));
                onDataRefresh.onDataRefresh(new LMBRefreshData(412));
            }
        });

        return v;
    }

}
