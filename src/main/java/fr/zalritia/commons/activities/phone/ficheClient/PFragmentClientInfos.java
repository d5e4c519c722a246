/*
 * Copies the name, phone, mail and address of the stored client into the info layout when the view
 * is created. The fields keep their layout text when no client is stored.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;

/**
 * Client card, information page: name, contact and address of the client shown.
 */
public class PFragmentClientInfos extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_fiche_client_infos, container, false);
        Client client = ClientUtils.getStoredClient();
        // The address is built as the street on one line, then the postal code and city on the
        // next, for example "3 rue X" then "75001 Paris".
        if (client != null) {
            ((TextView) view.findViewById(R.id.p_client_nom)).setText(client.getDisplayableName());
            ((TextView) view.findViewById(R.id.p_client_tel)).setText(client.getTel1());
            ((TextView) view.findViewById(R.id.p_client_mail)).setText(client.getMail());
            ((TextView) view.findViewById(R.id.p_client_adresse)).setText(client.getAdresse() + "\n" + client.getCp() + " " + client.getVille());
        }
        return view;
    }
}
