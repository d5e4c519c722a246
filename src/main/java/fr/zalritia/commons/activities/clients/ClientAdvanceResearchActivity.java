/*
 * Popup that reads seven text fields when the search button is pressed and keeps only the
 * non-blank ones under their column names. It returns them with RESULT_OK before closing. The
 * close button finishes without setting a result, so the caller gets the activity's default
 * RESULT_CANCELED.
 */
package fr.zalritia.commons.activities.clients;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;

import java.util.HashMap;

/**
 * Advanced client search: the fields filled (name, first name, company, phone, mail, postal code,
 * city) go back as "client_params" (column → text), each to be matched in part.
 */
public class ClientAdvanceResearchActivity extends RCPopupActivity {

    /**
     * CHAMPS and COLONNES are parallel arrays: the view at index i is stored under the column at
     * index i, so both must keep the same length and order.
     */
    private static final int[] CHAMPS = {R.id.recherche_avancee_nom, R.id.recherche_avancee_prenom, R.id.recherche_avancee_societe,
            R.id.recherche_avancee_tel, R.id.recherche_avancee_mail, R.id.recherche_avancee_cp, R.id.recherche_avancee_ville};
    private static final String[] COLONNES = {"nom", "prenom", "nom_organisation", "tel1", "email", "cp", "ville"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_recherche_avancee_client);
        findViewById(R.id.recherche_avancee_close).setOnClickListener(v -> finish());
        findViewById(R.id.recherche_avancee_rechercher).setOnClickListener(v -> rechercher());
    }

    private void rechercher() {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < CHAMPS.length; i++) {
            String valeur = ((EditText) findViewById(CHAMPS[i])).getText().toString().trim();
            // Blank fields are left out rather than sent empty, so pressing search with nothing
            // filled returns an empty map.
            if (!valeur.isEmpty()) params.put(COLONNES[i], valeur);
        }
        Intent data = new Intent();
        // The HashMap travels as a Serializable extra.
        data.putExtra("client_params", params);
        setResult(RESULT_OK, data);
        finish();
    }
}
