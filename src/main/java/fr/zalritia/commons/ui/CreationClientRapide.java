/*
 * Builds the quick client form. On validation it creates an active client from the trimmed fields,
 * saves and sends it, makes it the current sale's client, closes the keyboard, then calls
 * onClientSaved, whose effect the subclass decides.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClient;

import org.apache.commons.lang3.StringUtils;

/**
 * Quick client creation from the basket: name, first name, phone and mail; the client is saved,
 * given to the current sale, then onClientSaved runs.
 */
public abstract class CreationClientRapide {

    protected final Activity activity;

    public CreationClientRapide(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread, once the new client is already the current client of the sale.
     */
    protected abstract void onClientSaved();

    public View generateView(Activity activity, ViewGroup container) {
        View view = LayoutInflater.from(activity).inflate(R.layout.creation_client_rapide, container, false);
        final EditText nom = view.findViewById(R.id.creation_client_rapide_nom);
        final EditText prenom = view.findViewById(R.id.creation_client_rapide_prenom);
        final EditText tel = view.findViewById(R.id.creation_client_rapide_tel);
        final EditText mail = view.findViewById(R.id.creation_client_rapide_mail);
        Button valider = view.findViewById(R.id.creation_client_rapide_valider);
        valider.setOnClickListener(v -> {
            // A name or a first name is enough: nom blank and prenom "Marie" passes. Both blank
            // puts the error on the name field and saves nothing. Phone and mail may stay empty.
            if (StringUtils.isBlank(nom.getText()) && StringUtils.isBlank(prenom.getText())) {
                nom.setError(activity.getString(R.string.champ_obligatoire));
                return;
            }
            LMBClient client = new LMBClient();
            client.setNom(nom.getText().toString().trim());
            client.setPrenom(prenom.getText().toString().trim());
            client.setTel1(tel.getText().toString().trim());
            client.setMail(mail.getText().toString().trim());
            client.setActif(true);
            client.saveAndSend();
            DocHolder.getInstance().setCurrentClient(client);
            KeyboardUtils.hideKeyboard(activity, view);
            onClientSaved();
        });
        return view;
    }
}
