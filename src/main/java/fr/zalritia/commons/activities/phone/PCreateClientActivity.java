/*
 * Phone form that creates or edits a client. startFor passes the client's key as an extra, and
 * both the title and the loaded client depend on it. ClientEditionBlocs builds the fields into a
 * scrolling column. The footer button calls save on the blocs, whose callbacks close the screen,
 * with RESULT_OK set only after a validation.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.ClientEditionBlocs;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;

/**
 * Phone client form: creates a client, or edits the one given.
 */
public class PCreateClientActivity extends LMBPhoneActivity {

    private static final String EXTRA_ID_CLIENT = "id_client";

    public static void startFor(Activity activity, Client client) {
        Intent intent = new Intent(activity, PCreateClientActivity.class);
        // A null client means creation: no extra is put, which the title and the loader both read
        // as a new client.
        if (client != null) intent.putExtra(EXTRA_ID_CLIENT, client.getKeyValue());
        // The caller receives the result under request code 254.
        activity.startActivityForResult(intent, 254);
    }

    @Override
    protected String getActivityTitle() {
        return getString(getIntent().hasExtra(EXTRA_ID_CLIENT) ? R.string.edit_fiche_client : R.string.nouvelle_fiche_client_caps);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        ScrollView scroll = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(layout);
        // A missing extra gives -1. Only positive ids are loaded, so both 0 and -1 open an empty
        // new client.
        long id = getIntent().getLongExtra(EXTRA_ID_CLIENT, -1);
        Client client = id > 0 ? (Client) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getClient(), id)) : ClientUtils.instanciateClient();
        final ClientEditionBlocs blocs = new ClientEditionBlocs(this, layout, new ClientEditionBlocs.ValidateListener() {
            @Override
            public void onOpenFicheClient(Client c) {
                // Opening the client card closes the form without RESULT_OK.
                finish();
            }

            @Override
            public void onValidated(Client c) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // The second argument tells the blocs whether they are editing a stored client.
        blocs.initBlocs(client, id > 0);
        setFooterText(getString(R.string.valider));
        // Saving goes through the blocs, which call onValidated when the client is accepted.
        setFooterTextListener(v -> blocs.save());
        return scroll;
    }
}
