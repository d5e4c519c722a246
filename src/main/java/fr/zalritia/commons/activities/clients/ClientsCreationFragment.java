/*
 * Drives a form for creating a new client or editing an existing one. `initView` must run first:
 * it inflates the layout, builds the `ClientEditionBlocs` editor and renders it in creation mode.
 * `refresh` with `CLIENT` switches to editing the passed client, and `NO_CLIENT` goes back to a
 * blank one. The validate button checks the license before asking the editor to save. A validated
 * client goes back to the caller with code `CLIENT` in edit mode; in creation mode it goes to the
 * subclass through `onSelectForCurrentVente`.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;

public abstract class ClientsCreationFragment extends LMBRefreshFragments {
    /**
     * Codes that `refresh` switches on; `CLIENT` is also the code this fragment sends through
     * `onDataRefresh` when it passes a client back.
     */
    public static final int NO_CLIENT = 145;
    public static final int CLIENT = 874;
    public static final int SELECT = 877;

    private View mainLayout;
    private ScrollView scrollViewContent;
    private TextView txtNomTitre;
    private Button btnValidate;

    private ClientEditionBlocs clientEditionBlocs;
    private Client client;
    /**
     * Sets the button label, the title, and what `onValidated` does with the saved client.
     */
    private boolean editMode = false;


    /**
     * Création
     */
    public ClientsCreationFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        // Starts with a fresh client so the first `initBlocs` call from `initView` has a non-null
        // client to render.
        client = ClientUtils.instanciateClient();
    }

    @Override
    public void refresh(LMBRefreshData lmbRefreshData) {
        // Resets the client and the creation labels for every code; the editor blocs are
        // re-initialised only for `CLIENT` and `NO_CLIENT`, so any other code changes just the
        // labels.
        clearChamps();
        switch (lmbRefreshData.code) {
            case CLIENT:
                editMode = true;
                client = (Client) lmbRefreshData.obj;
                initBlocs();
                break;
            case NO_CLIENT:
                editMode = false;
                initBlocs();
                break;
        }
        // Scrolls back to the top so a newly loaded client is seen from its first field.
        scrollViewContent.fullScroll(View.FOCUS_UP);
    }


    @Override
    public View initView() {
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_clients_creation, container, false);

        txtNomTitre = mainLayout.findViewById(R.id.client_txt_nom);

        scrollViewContent = mainLayout.findViewById(R.id.annuaire_content_fragment);

        btnValidate = mainLayout.findViewById(R.id.annuaire_client_btn_valider);

        LinearLayout lineLayout = mainLayout.findViewById(R.id.client_data_bloc_lines_container);
        clientEditionBlocs = new ClientEditionBlocs(getActivity(), lineLayout, new ClientEditionBlocs.ValidateListener() {
            @Override
            public void onOpenFicheClient(Client client) {
                // Asks the caller to show an existing client's sheet, using the same `CLIENT` code
                // as a validated edit.
                onDataRefresh.onDataRefresh(CLIENT, client);
            }

            @Override
            public void onValidated(Client client) {
                Log_User.logClick(Log_User.Element.FICHE_CLIENT_VALIDER);
                // An edited client goes back to the caller to be shown again; a newly created one
                // is handed to the subclass.
                if(editMode){
                    onDataRefresh.onDataRefresh(CLIENT, client);
                } else {
                    onSelectForCurrentVente(client);
                }
            }
        });

        setAppiumIds();

        // The first render always uses creation mode, because `editMode` is still false here.
        initBlocs();

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_CREATION_FRAGMENT_ID;
    }

    private void initBlocs() {
        // The listener is set again on every call; it is the same shared instance each time, so
        // this is harmless.
        btnValidate.setText(editMode ? getActivity().getResources().getString(R.string.valider_la_modification) : getActivity().getResources().getString(R.string.valider_la_creation));
        btnValidate.setOnClickListener(onClickValidate);
        txtNomTitre.setText(editMode ? client.getNameToDisplayRC(activity, true) : getActivity().getResources().getString(R.string.nouvelle_fiche_client_caps));

        clientEditionBlocs.initBlocs(client, editMode);
    }

    private void clearChamps() {
        client = ClientUtils.instanciateClient();
        txtNomTitre.setText(getActivity().getResources().getString(R.string.nouvelle_fiche_client_caps));
        btnValidate.setText(getActivity().getResources().getString(R.string.valider_la_creation));
    }

    private void setAppiumIds() {
        Appium.setId(btnValidate, Appium.AppiumId.CLIENT_NOUVEAU_BUTTON_VALIDER);
    }

    abstract public void onSelectForCurrentVente(Client client);

    /**
     * Listener
     */


    private View.OnClickListener onClickValidate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saving is blocked only when the license refuses another client and demo mode is off,
            // so demo mode always allows it; the check also runs in edit mode.
            if (!RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBClient()) && !RoverCashConfig.isDemoModeActivated()) {
                new PopupMaxModelDone(getActivity(), new LMBClient()).show();
            } else {
                // Closes the soft keyboard before the editor saves, so it does not stay over the
                // screen.
                KeyboardUtils.hideKeyboard(getActivity());
                clientEditionBlocs.save();
            }
        }

    };


}
