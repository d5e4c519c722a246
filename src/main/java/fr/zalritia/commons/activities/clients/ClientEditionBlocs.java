/*
 * Inflates the client form into the container and fills it from the client in edit mode. On save
 * it checks the names and copies the trimmed values into that same client object. It then saves
 * and sends the client and calls onValidated. initBlocs must run before save, because save reads
 * the views and client it sets. Calling initBlocs again replaces both the form and the client.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields of the client form (individual or company, name, contact, address). Saving checks
 * that an individual has a first or last name and a company a name, stores the client and tells
 * the listener.
 */
public class ClientEditionBlocs {

    /**
     * onOpenFicheClient can only fire in edit mode, from the view-card button; onValidated fires
     * only after a save passed both name checks.
     */
    public interface ValidateListener {
        void onOpenFicheClient(Client client);

        void onValidated(Client client);
    }

    private final Activity activity;
    private final LinearLayout container;
    private final ValidateListener listener;
    private Client client;
    private View view;
    /**
     * Null until initBlocs has run.
     */
    private RadioButton rbParticulier;
    private EditText edtNom, edtPrenom, edtSociete, edtTel, edtMobile, edtMail, edtAdresse, edtCp, edtVille;

    public ClientEditionBlocs(Activity activity, LinearLayout container, ValidateListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public void initBlocs(Client client, boolean editMode) {
        this.client = client;
        // Clearing first keeps repeated calls from stacking forms.
        container.removeAllViews();
        // Inflated unattached and added to the container only once every view is set up.
        view = activity.getLayoutInflater().inflate(R.layout.client_edition_blocs, container, false);
        rbParticulier = view.findViewById(R.id.client_edition_particulier);
        RadioButton rbPro = view.findViewById(R.id.client_edition_pro);
        edtNom = view.findViewById(R.id.client_edition_nom);
        edtPrenom = view.findViewById(R.id.client_edition_prenom);
        edtSociete = view.findViewById(R.id.client_edition_societe);
        edtTel = view.findViewById(R.id.client_edition_tel);
        edtMobile = view.findViewById(R.id.client_edition_mobile);
        edtMail = view.findViewById(R.id.client_edition_mail);
        edtAdresse = view.findViewById(R.id.client_edition_adresse);
        edtCp = view.findViewById(R.id.client_edition_cp);
        edtVille = view.findViewById(R.id.client_edition_ville);
        // In create mode the form always starts as an individual, whatever the client object says.
        boolean pro = editMode && client.isPro();
        rbParticulier.setChecked(!pro);
        rbPro.setChecked(pro);
        // The company field follows the individual button: it is hidden when that button becomes
        // checked and shown when it becomes unchecked.
        rbParticulier.setOnCheckedChangeListener((b, checked) -> edtSociete.setVisibility(checked ? View.GONE : View.VISIBLE));
        edtSociete.setVisibility(pro ? View.VISIBLE : View.GONE);
        if (editMode) {
            edtNom.setText(client.getNom());
            edtPrenom.setText(client.getPrenom());
            edtSociete.setText(client.getNom_organisation());
            edtTel.setText(client.getTel1());
            edtMobile.setText(client.getTel2());
            edtMail.setText(client.getMail());
            edtAdresse.setText(client.getAdresse());
            edtCp.setText(client.getCp());
            edtVille.setText(client.getVille());
            // The card opened is the client passed to initBlocs.
            view.findViewById(R.id.client_edition_voir_fiche).setOnClickListener(v -> listener.onOpenFicheClient(client));
        } else {
            // A new client has no card yet, so the button is hidden.
            view.findViewById(R.id.client_edition_voir_fiche).setVisibility(View.GONE);
        }
        container.addView(view);
    }

    public void save() {
        boolean particulier = rbParticulier.isChecked();
        // The error shows only when both names are blank; either one alone is enough.
        if (particulier && StringUtils.isAllBlank(edtNom.getText(), edtPrenom.getText())) {
            new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.need_client_name), CommonsCore.getResourceString(activity, R.string.header_popup_erreur)).show(activity);
            return;
        }
        // A company needs its organisation name; the person's names stay optional.
        if (!particulier && StringUtils.isBlank(edtSociete.getText())) {
            new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.need_nom_orga), CommonsCore.getResourceString(activity, R.string.header_popup_erreur)).show(activity);
            return;
        }
        if (particulier) {
            client.setParticular();
        } else {
            client.setPro();
            client.setNom_organisation(edtSociete.getText().toString().trim());
        }
        client.setNom(edtNom.getText().toString().trim());
        client.setPrenom(edtPrenom.getText().toString().trim());
        // The full name is what the directory search and sort read.
        client.setNom_complet(StringUtils.defaultIfEmpty((client.getNom() + " " + client.getPrenom()).trim(), client.getNom_organisation()));
        client.setTel1(edtTel.getText().toString().trim());
        client.setTel2(edtMobile.getText().toString().trim());
        client.setMail(edtMail.getText().toString().trim());
        client.setAdresse(edtAdresse.getText().toString().trim());
        client.setCp(edtCp.getText().toString().trim());
        client.setVille(edtVille.getText().toString().trim());
        // Every save marks the client active, including one edited from an inactive state.
        client.setActif(true);
        client.saveAndSend();
        // Called only after saveAndSend returns, with the same object that was saved.
        listener.onValidated(client);
    }
}
