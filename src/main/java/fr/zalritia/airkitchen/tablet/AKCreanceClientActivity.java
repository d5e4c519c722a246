/*
 * Tablet activity titled by R.string.titre_creance_client whose content view is built by a
 * CreanceClientActivity helper wrapped around this activity, with the back button shown. The
 * nested subclass decides how a client is opened: it fixes the client's display name, stores it
 * and starts FicheClientActivity. Each resume checks the current seller's right to administer
 * créances and closes the screen when it is missing.
 */
package fr.zalritia.airkitchen.tablet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.annuaire.client.FicheClientActivity;
import fr.zalritia.commons.activities.CreanceClientActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.utils.GetterUtil;

public class AKCreanceClientActivity extends AKTabletActivity {

    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.titre_creance_client);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        // The helper gets this activity as its FragmentActivity and builds its layout with this
        // activity's support fragment manager.
        CreanceClientActivity activity = new RCCreanceClient(this);
        showBackButton();
        return activity.getContentLayout(getSupportFragmentManager(), inflater, parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so the check also applies when the user
        // comes back from the client sheet.
        if (!VendeurHolder.getCurrentVendeur().canAdminCreancesClients()) {
            finish();
        }
    }

    private static class RCCreanceClient extends CreanceClientActivity {

        public RCCreanceClient(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected void openFicheClient(Client client) {
            Intent intent = new Intent(activity, FicheClientActivity.class);
            // The intent carries no extras, so the client is passed on only by storing it, after
            // its nom_complet is copied from the "nom_client" entry of its params.
            client.setNom_complet(GetterUtil.getString(client.getParams().get("nom_client")));
            ClientUtils.storeClient(client);
            activity.startActivity(intent);
        }
    }
}
