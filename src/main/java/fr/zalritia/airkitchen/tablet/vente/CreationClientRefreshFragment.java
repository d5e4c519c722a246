/*
 * Client-creation form that switches between individual and professional fields and creates the
 * client on demand. initView inflates the layout, then runs initContent, initListeners,
 * loadContent and setAppiumIds in that order, because the later steps use the views that
 * initContent finds. The type selector updates isParticulier, which then drives field visibility,
 * validation, which fields are copied into the LMBClient, and the error text. A valid creation
 * saves and sends the client, selects it for the current sale, resets the form and notifies the
 * host. The return button resets the form and notifies the host with CLICK_RETOUR.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.ui.AKAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.AutoCompleteCityTextView;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreationClientRefreshFragment extends LMBRefreshFragments {

    public static final int CLIENT_CREATION = 101;

    /**
     * Sent to the host when the return image or text is clicked, after the form has been reset.
     */
    public static final int CLICK_RETOUR = 248;
    public static final int ON_CLICK_CREER_CLIENT = 249;
    
    /**
     * Built fresh by setParamsClient on each valid creation and set back to null by clearText, so
     * it is only non-null between those two calls.
     */
    private LMBClient client;

    private View mainLayout;
    private EditText edtNom, edtPrenom, edtRaisonSociale, edtSiren, edtTelephone, edtEmail, edtAdresse, edtCp;
    private AutoCompleteCityTextView txtVille;
    private ScrollView scrollView;

    private Spinner spinnerFormeJuridique;
    private Button btnCreerClient;
    /**
     * True means individual and false means professional. It starts as individual and goes back to
     * true on every reset.
     */
    private boolean isParticulier = true;


    public CreationClientRefreshFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }


    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        // attachToRoot is false because the view is returned to the caller rather than added to
        // the container here.
        mainLayout = getLayoutInflater().inflate(R.layout.creation_client_fragment, container, false);
        initContent();
        initListeners();
        loadContent();
        setAppiumIds();
        return mainLayout;
    }

    private void initContent() {
        initMenuSelecteur();
        scrollView = mainLayout.findViewById(R.id.creation_client_fragment_scrollView1);
        edtNom = mainLayout.findViewById(R.id.creation_client_fragment_edt_nom);
        edtPrenom = mainLayout.findViewById(R.id.creation_client_fragment_edt_prenom);
        spinnerFormeJuridique = mainLayout.findViewById(R.id.creation_client_fragment_spinner_forme_juridique);
        edtRaisonSociale = mainLayout.findViewById(R.id.creation_client_fragment_edt_raison_sociale);
        edtSiren = mainLayout.findViewById(R.id.creation_client_fragment_edt_siren);
        edtTelephone = mainLayout.findViewById(R.id.creation_client_fragment_edt_telephone);
        edtEmail = mainLayout.findViewById(R.id.creation_client_fragment_edt_email);
        edtAdresse = mainLayout.findViewById(R.id.creation_client_fragment_edt_adresse);
        edtCp = mainLayout.findViewById(R.id.creation_client_fragment_edt_cp);
        txtVille = mainLayout.findViewById(R.id.creation_client_fragment_edt_ville);
        // Links the city autocomplete to the postal code field. clearText does this again after
        // that field is emptied.
        txtVille.initForTextView(edtCp);
        btnCreerClient = mainLayout.findViewById(R.id.creation_client_fragment_layout_btn_creer);

    }

    private void initMenuSelecteur() {
        HorizontalSelectorCompoundView menuSelecteur = mainLayout.findViewById(R.id.layout_selecteur_type);
        // A left selection means professional: gauche true gives isParticulier false and shows the
        // company fields. Until the selector first changes, field visibility is whatever the
        // layout declares.
        menuSelecteur.setOnSelectorChangedListener((gauche, droite) -> {
            isParticulier = !gauche;
            afficheInfosSelonTypeClient();
        });
    }

    private void initListeners() {
        mainLayout.findViewById(R.id.creation_client_fragment_img_retour).setOnClickListener(onClickBtnRetour);
        mainLayout.findViewById(R.id.creation_client_fragment_txt_retour).setOnClickListener(onClickBtnRetour);
        btnCreerClient.setOnClickListener(onClickCreerClient);
    }

    private void loadContent() {
        // Reads every LMBFormeJuridique through UIFront into a raw list. The adapter receives that
        // list along with a title label and an unselect label.
        List formeJuridique = UIFront.getListOf(new LMBSimpleSelect(LMBFormeJuridique.class));
        AKAdvancedSpinnerAdapter advancedSpinnerAdapter = new AKAdvancedSpinnerAdapter(CommonsCore.getResourceString(activity, R.string.forme_juridique),
                CommonsCore.getResourceString(activity, R.string.unselect), formeJuridique);
        spinnerFormeJuridique.setAdapter(advancedSpinnerAdapter);
    }

    private void afficheInfosSelonTypeClient() {
        // Individuals see name and first name, while professionals see legal form, company name
        // and SIREN. The shared contact fields stay visible for both types.
        if (isParticulier) {
            edtNom.setVisibility(View.VISIBLE);
            edtPrenom.setVisibility(View.VISIBLE);
            spinnerFormeJuridique.setVisibility(View.GONE);
            edtRaisonSociale.setVisibility(View.GONE);
            edtSiren.setVisibility(View.GONE);
        } else {
            spinnerFormeJuridique.setVisibility(View.VISIBLE);
            edtRaisonSociale.setVisibility(View.VISIBLE);
            edtSiren.setVisibility(View.VISIBLE);
            edtNom.setVisibility(View.GONE);
            edtPrenom.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the form after a return or a successful creation: fields emptied, client dropped,
     * type back to individual (selector and fields too), scrolled to top.
     */
    private void clearText() {
        edtNom.setText("");
        edtPrenom.setText("");
        edtRaisonSociale.setText("");
        edtSiren.setText("");
        edtTelephone.setText("");
        edtEmail.setText("");
        edtAdresse.setText("");
        edtCp.setText("");
        txtVille.initForTextView(edtCp);
        client = null;
        // The right side of the selector maps to individual, since the listener sets isParticulier
        // to !gauche. This flag therefore agrees with the selection made below.
        isParticulier = true;
        ((HorizontalSelectorCompoundView) mainLayout.findViewById(R.id.layout_selecteur_type)).selectRightSelector();
        afficheInfosSelonTypeClient();
        // Scrolls back so the next entry starts at the top of the form.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void setParamsClient() {
        // A new LMBClient is built each time, so no value carries over from an earlier creation.
        // Only the fields for the current type are read, and the other type's hidden fields are
        // ignored.
        client = new LMBClient();
        if (isParticulier) {
            client.setId_civilite(-1L);
            client.setNom(edtNom.getText().toString());
            client.setPrenom(edtPrenom.getText().toString());
            client.setParticular();
        } else {
            // The legal form is only copied when the selection is an LMBFormeJuridique; otherwise
            // it stays unset. When this runs from the create button, checkChampsPro has already
            // required such a selection.
            if(spinnerFormeJuridique.getSelectedItem() instanceof LMBFormeJuridique)
                client.setId_forme_juridique(((LMBFormeJuridique) spinnerFormeJuridique.getSelectedItem()).getKeyValue());
            client.setNom_organisation(edtRaisonSociale.getText().toString());
            // The SIREN field's text is stored through setSiret.
            client.setSiret(edtSiren.getText().toString());
            client.setPro();
        }
        // Contact and address fields are copied for both types, even when empty, and every client
        // created here is marked active.
        client.setTel1(edtTelephone.getText().toString());
        client.setMail(edtEmail.getText().toString());
        client.setAdresse(edtAdresse.getText().toString());
        client.setCp(edtCp.getText().toString());
        client.setVille(txtVille.getText().toString());
        client.setActif(true);
    }

    private boolean checkChampsPro() {
        // A professional needs both a non-blank company name and a selected item that is an
        // LMBFormeJuridique. A company name made only of spaces counts as blank.
        return StringUtils.isNotBlank(edtRaisonSociale.getText().toString())
                && spinnerFormeJuridique.getSelectedItem() instanceof LMBFormeJuridique;
    }

    private boolean checkChampsParticulier() {
        // An individual needs only one of first name or name. A name of "A" with a blank first
        // name passes, but both blank or only spaces fails.
        return StringUtils.isNotBlank(edtPrenom.getText().toString()) ||
                StringUtils.isNotBlank(edtNom.getText().toString());
    }

    private void alerteChampsIncomplets() {
        String messageErreur;
        // The error message names what is missing for the current client type.
        if(isParticulier )
            messageErreur = CommonsCore.getResourceString(activity, R.string.need_client_name);
        else
            messageErreur = CommonsCore.getResourceString(activity, R.string.need_nom_orga);
        new MessagePopupNice(messageErreur, CommonsCore.getResourceString(activity, R.string.header_popup_erreur)).show(getActivity());
    }

    private void setAppiumIds(){
        // Tags the fields for UI test automation. The address, postal code and city fields get no
        // id here.
        Appium.setId(edtNom, Appium.AppiumId.CREATION_CLIENT_EDT_NOM);
        Appium.setId(edtPrenom, Appium.AppiumId.CREATION_CLIENT_EDT_PRENOM);
        Appium.setId(edtRaisonSociale, Appium.AppiumId.CREATION_CLIENT_EDT_RAISON_SOCIALE);
        Appium.setId(edtSiren, Appium.AppiumId.CREATION_CLIENT_EDT_SIREN);
        Appium.setId(edtTelephone, Appium.AppiumId.CREATION_CLIENT_EDT_TEL);
        Appium.setId(edtEmail, Appium.AppiumId.CREATION_CLIENT_EDT_EMAIL);
        Appium.setId(btnCreerClient, Appium.AppiumId.CREATION_CLIENT_TXT_CREER_CLIENT);
    }

    @Override
    public void refresh(LMBRefreshData data) {}

    /**
     * Listeners
     */
    private final View.OnClickListener onClickBtnRetour = new LMOnClickListener(Log_User.Element.CLIENT_RETOUR) {
        @Override
        public void onClickDone(View v) {
            // Hides the keyboard using edtNom as the anchor view, then resets the form before
            // telling the host, so the form is empty on the next visit.
            KeyboardUtils.hideKeyboard(getActivity(), edtNom);
            clearText();
            onDataRefresh.onDataRefresh(new LMBRefreshData(CLICK_RETOUR));
        }
    };

    private final View.OnClickListener onClickCreerClient = new LMOnClickListener(Log_User.Element.CLIENT_CREATION_CLIENT) {

        @Override
        public void onClickDone(View v) {
            // && binds tighter than ||, so this reads (individual and individual fields valid) or
            // (professional and professional fields valid). For example, a professional with a
            // company name but no legal form selected fails and gets the alert.
            if (isParticulier && checkChampsParticulier() || !isParticulier && checkChampsPro()) {
                setParamsClient();
                // Order matters here: save and send first, then select the client for the current
                // sale, and only then call clearText, which sets client to null.
                client.saveAndSend();
                client.selectForCurrentVente();
                clearText();
                // Tells the host that a client was created and selected, using VenteActivity.CREER_CLIENT.
                onDataRefresh.onDataRefresh(new LMBRefreshData(VenteActivity.CREER_CLIENT));
            } else {
                // Nothing is saved, and the form keeps what was typed.
                alerteChampsIncomplets();
            }
        }
    };


}
