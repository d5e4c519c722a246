/*
 * Popup showing two counts read from the database: the rows in esb_emission_queue and the rows of
 * esb_reception_queue whose statut is 0. Subclasses decide what the assistance button does.
 */
package fr.zalritia.commons.activities.configuration;

import android.os.Bundle;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.core.database.QueryExecutor;

/**
 * State of the back-office connector: messages waiting to be sent and received messages not yet
 * processed; "assistance" opens the support view of the app.
 */
public abstract class ConnecteurStateActivity extends RCPopupActivity {

    public abstract void onClickAssistance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecteur_state);
        findViewById(R.id.connecteur_close).setOnClickListener(v -> finish());
        findViewById(R.id.connecteur_assistance).setOnClickListener(v -> onClickAssistance());
        refresh();
    }

    private void refresh() {
        long aEnvoyer = QueryExecutor.getCountOf("esb_emission_queue", "");
        long recusNonTraites = QueryExecutor.getCountOf("esb_reception_queue", "statut = 0");
        ((TextView) findViewById(R.id.connecteur_emission)).setText(getString(R.string.connecteur_messages_a_envoyer, aEnvoyer));
        ((TextView) findViewById(R.id.connecteur_reception)).setText(getString(R.string.connecteur_messages_a_traiter, recusNonTraites));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing again on resume updates the counts after returning from another screen, such
        // as the assistance view; on first launch the counts are therefore read twice, once in
        // onCreate and once here.
        refresh();
    }
}
