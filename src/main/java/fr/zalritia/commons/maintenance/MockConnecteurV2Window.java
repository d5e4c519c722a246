/*
 * Offers a test tool that picks one mock message kind from a drop-down and, on Send, passes it to
 * MockConnecteurV2.send, then shows the returned count of ignored messages or the JSON error text.
 * generateList supplies the kinds and is empty here, so subclasses fill it.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a made-up back-office message of the kind chosen through the connector, as if received,
 * and shows how many messages were ignored.
 */
public class MockConnecteurV2Window extends TestWindow {

    public MockConnecteurV2Window(Activity activity) {
        super(activity);
    }

    /**
     * The kinds of messages offered; the app adds its own.
     */
    protected List<MockConnecteurV2.MockMessage> generateList() {
        return new ArrayList<>();
    }

    @Override
    public View getView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Read once per getView; the drop-down and the click handler share this list, so spinner
        // positions index it directly.
        final List<MockConnecteurV2.MockMessage> messages = generateList();
        final Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, messages));
        final TextView resultat = new TextView(activity);
        Button envoyer = new Button(activity);
        envoyer.setText(R.string.envoyer);
        envoyer.setOnClickListener(v -> {
            // With no kinds there is nothing selected to send, so a tap does nothing.
            if (messages.isEmpty()) return;
            MockConnecteurV2.MockMessage message = messages.get(spinner.getSelectedItemPosition());
            try {
                int ignores = MockConnecteurV2.send(message);
                // The result line is formatted from the message's reference type and the ignored
                // count, e.g. 2 ignored messages for the chosen kind.
                resultat.setText(activity.getString(R.string.mock_message_traite, message.getRefTypeMessage(), ignores));
            } catch (JSONException e) {
                resultat.setText(e.getMessage());
            }
        });
        layout.addView(spinner);
        layout.addView(envoyer);
        layout.addView(resultat);
        return layout;
    }
}
