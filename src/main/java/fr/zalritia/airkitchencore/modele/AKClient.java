/*
 * Extends the core client model with a method that copies every stored column into the inherited
 * client fields, and a helper for a display name that tolerates a missing client. The
 * convertLMBtoAK hook required by AKObject does nothing here.
 */
package fr.zalritia.airkitchencore.modele;

import android.content.Context;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.Date;
import java.util.HashMap;

public class AKClient extends LMBClient implements AKObject{

    public AKClient() {
    }

    @SuppressWarnings("unused")
    public AKClient(HashMap<String, Object> row) {
        super(row);

    }

    /**
     * Each field is read from the row data under the column of the same name. Longs are used for
     * ids, strings for text and amounts, and a boolean for actif. Callers must run this after the
     * data map is filled, otherwise the fields keep their earlier values.
     */
    public void fillAttributes() {
        id_tarif = getDataAsLong("id_tarif");
        ref_erp = getDataAsString("ref_erp");
        ref_interne = getDataAsString("ref_interne");
        champs_externes = getDataAsString("champs_externes");
        note = getDataAsString("note");
        // Dates are rebuilt from millisecond values, so a stored value of 0 gives the epoch
        // instant.
        date_modification = new Date(getDataAsLong("date_modification"));
        date_creation = new Date(getDataAsLong("date_creation"));
        encours_exigible = getDataAsString("encours_exigible");
        encours_consomme = getDataAsString("encours_consomme");
        encours_autorise = getDataAsString("encours_autorise");

        id_pays = getDataAsLong("id_pays");
        id_etat = getDataAsLong("id_etat");
        ville = getDataAsString("ville");
        cp = getDataAsString("cp");
        adresse = getDataAsString("adresse");
        mail = getDataAsString("mail");
        tel2 = getDataAsString("tel2");
        tel1 = getDataAsString("tel1");

        id_client_categorie = getDataAsLong("id_client_categorie");
        siret = getDataAsString("siret");
        nom_organisation = getDataAsString("nom_organisation");
        id_forme_juridique = getDataAsLong("id_forme_juridique");
        organisation_complet = getDataAsString("organisation_complet");
        prenom = getDataAsString("prenom");
        nom = getDataAsString("nom");
        id_civilite = getDataAsLong("id_civilite");
        nom_complet = getDataAsString("nom_complet");

        actif = getDataAsBoolean("actif");
        type_client = getDataAsString("type_client");
        type_contact = getDataAsString("type_contact");
        num_fidelite = getDataAsString("num_fidelite");
    }

    public static String getDisplayableClientName(AKClient client, Context context) {
        if (client == null) {
            // With no client, the generic "client" resource string is shown instead of a name.
            return CommonsCore.getResourceString(context, R.string.client);
        } else {
            return getDisplayableName(client);
        }
    }

    @Override
    public void convertLMBtoAK() {
    }
}
