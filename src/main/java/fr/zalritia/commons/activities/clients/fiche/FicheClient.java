/*
 * Builds the client card view. getLayoutContent first loads the client from the launching intent,
 * then fills a side menu whose entries each show a page in the detail frame. When a client was
 * found, it opens the information page at once. Subclasses provide the activity, the refresh
 * callbacks, the history fragment and the screen opened after choosing a client for the current
 * sale. The menu actions read the client, the external flag and the detail frame, so they only
 * work once getLayoutContent has set them.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.ClientsInfoFragment;
import fr.zalritia.commons.activities.clients.fiche.adapter.MenuFicheClientAdapter;
import fr.zalritia.commons.activities.clients.fiche.util.ObjectMenuFicheClient;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The client card: a menu (information, credit notes, history) and the page chosen. The client is
 * the one whose id the screen received ("id_client"), or the one stored before opening it.
 */
public abstract class FicheClient {

    public static final String EXTRA_ID_CLIENT = "id_client";
    public static final String EXTRA_EXTERNE = "isExterne";

    protected Client client;
    protected boolean isExterne;
    protected FrameLayout layoutDetail;

    public abstract Activity getActivity();

    public abstract OnDataRefresh getOnDataRefreshClient();

    public abstract OnDataRefresh getOnDataRefreshHisto();

    public abstract Class getActivityClassForSelectClient();

    public abstract FicheClientHistoFragment getHistoFragment();

    /**
     * The client's name; a client handed on from a list row (no contact type) shows its full name.
     */
    public String getPageTitle() {
        // Before a client is loaded, or when none was found, the generic card title is shown.
        return client != null ? Client.getDisplayableName((Object) client.getAllDatas()) : getActivity().getString(R.string.fiche_client);
    }

    private void loadClient() {
        Intent intent = getActivity().getIntent();
        // -1 when the extra is absent; any id of 0 or less skips the lookup.
        long id = intent.getLongExtra(EXTRA_ID_CLIENT, -1);
        isExterne = intent.getBooleanExtra(EXTRA_EXTERNE, false);
        // If no id was given or nothing has that id, the stored client is used, which may itself
        // be null. The card then shows its menu with no page open.
        client = id > 0 ? (Client) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getClient(), id)) : null;
        if (client == null) {
            client = ClientUtils.getStoredClient();
        }
    }

    public View getLayoutContent(LayoutInflater inflater, ViewGroup parent) {
        loadClient();
        View view = inflater.inflate(R.layout.fiche_client, parent, false);
        layoutDetail = view.findViewById(R.id.fiche_client_detail);
        ListView menu = view.findViewById(R.id.fiche_client_menu);
        List<ObjectMenuFicheClient> menus = new ArrayList<>();
        menus.add(new ObjectMenuFicheClient(getActivity().getString(R.string.fiche_client_infos), R.drawable.ic_fiche_client_infos, this::showInfos));
        // Credit notes are offered only for clients of this till. History is therefore the second
        // or the third entry.
        if (!isExterne) {
            menus.add(new ObjectMenuFicheClient(getActivity().getString(R.string.avoirs), R.drawable.ic_fiche_client_avoirs,
                    () -> new FicheClientAvoirsFragment(getActivity(), layoutDetail, getOnDataRefreshClient(), client).show()));
        }
        menus.add(new ObjectMenuFicheClient(getActivity().getString(R.string.historique), R.drawable.ic_fiche_client_histo,
                () -> getHistoFragment().show()));
        // The selection callback does nothing; each entry acts through its own action.
        final MenuFicheClientAdapter adapter = new MenuFicheClientAdapter(getActivity(), inflater, menus, menuCurrent -> { });
        menu.setAdapter(adapter);
        if (client != null) {
            // Index 0 is always the information entry, as it is added first.
            menus.get(0).show();
        }
        return view;
    }

    private void showInfos() {
        // Choosing this client for the current sale makes it DocHolder's current client, then
        // starts the screen the subclass names.
        new ClientsInfoFragment(getActivity(), layoutDetail, getOnDataRefreshClient(), client, isExterne) {
            @Override
            public void onSelectForCurrentVente(Client c) {
                DocHolder.getInstance().setCurrentClient(c);
                getActivity().startActivity(new Intent(getActivity(), getActivityClassForSelectClient()));
            }
        }.show();
    }

    /**
     * True when the result was handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles nothing by default; subclasses override it and return true for results they
        // consume.
        return false;
    }
}
