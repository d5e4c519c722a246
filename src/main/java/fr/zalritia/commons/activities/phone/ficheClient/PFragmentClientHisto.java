/*
 * Builds the history page synchronously. It queries the sales of the stored client, newest first,
 * and inflates one line per sale showing its reference and TTC amount into a LinearLayout. Nothing
 * is listed when no client is stored.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMBVente;

import java.util.List;

/**
 * Client card, history page: the last sales of the client.
 */
public class PFragmentClientHisto extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_fiche_client_histo, container, false);
        LinearLayout list = view.findViewById(R.id.p_client_histo_list);
        Client client = ClientUtils.getStoredClient();
        if (client != null) {
            // The condition filters sales on the stored client's key value.
            LMBSimpleSelect select = new LMBSimpleSelect(ModelBridge.getInstance().getVente(), 50, "id_client = " + client.getKeyValue());
            // Sorting on date_saisie descending puts the newest sale at the top of the list.
            select.setOrderByClause("date_saisie DESC");
            // The query runs on the calling thread, so it runs during onCreateView.
            List<LMBVente> ventes = UIFront.getListOf(select);
            for (LMBVente vente : ventes) {
                // Lines reuse the waiting ticket line layout. Inflating with the list as parent
                // but without attaching gives the right layout params before addView.
                View line = inflater.inflate(R.layout.p_ticket_attente_line, list, false);
                ((TextView) line.findViewById(R.id.p_ticket_attente_lib)).setText(vente.getReference());
                ((TextView) line.findViewById(R.id.p_ticket_attente_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getMontantTTC()));
                list.addView(line);
            }
        }
        return view;
    }
}
