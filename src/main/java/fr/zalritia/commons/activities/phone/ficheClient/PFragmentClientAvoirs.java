/*
 * Inflates the credit note page and fills its balance field asynchronously from the client stored
 * in ClientUtils. With no stored client the field keeps the text its layout gives it.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.math.BigDecimal;

/**
 * Client card, credit notes page: the balance of the client's credit notes.
 */
public class PFragmentClientAvoirs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_fiche_client_avoirs, container, false);
        final TextView solde = view.findViewById(R.id.p_client_solde_avoirs);
        Client client = ClientUtils.getStoredClient();
        if (client != null) {
            // The balance arrives through a callback that may run off the UI thread, hence the hop
            // back to it before the view is touched.
            client.getSoldeAvoirs(null, new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(BigDecimal montant) {
                    // getActivity() is null once the fragment is detached; the result is then
                    // dropped instead of updating a view that is no longer shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> solde.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant)));
                    }
                }
            });
        }
        return view;
    }
}
