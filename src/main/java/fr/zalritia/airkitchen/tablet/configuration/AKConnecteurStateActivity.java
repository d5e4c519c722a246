/*
 * Reuses the shared connector-state screen and makes its assistance action open the assistance
 * sales history through HistoriqueActivity.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.commons.activities.configuration.ConnecteurStateActivity;

public class AKConnecteurStateActivity extends ConnecteurStateActivity {

    @Override
    public void onClickAssistance() {
        HistoriqueActivity.openVenteAssistance(this);
    }
}
