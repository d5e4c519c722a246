/*
 * Hosts a TableActivity helper that builds the table-plan screen, and delegates the layout, the
 * pad listener, pause and destroy to it. Selecting a table requests a new on-site order with the
 * table's cover count and opens the sale screen. A handler registered only between onResume and
 * onPause refreshes the plan for incoming table objects. tableActivity is created in
 * getContentLayout, so the handler and the delegating methods rely on that having run first.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.tables.TableActivity;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.RoverCashMessageService;

public class TabletTableActivity extends AKTabletActivity {

    private TableActivity tableActivity;

    /**
     * Messages whose obj is not an AKTableObject, null included, are ignored.
     */
    private final MSHandler handler = new MSHandler(TabletTableActivity.class, 32) {
        @Override
        public void handle(Message msg) {

            if (msg.obj instanceof AKTableObject) {
                tableActivity.refreshFor((AKTableObject) msg.obj);
            }
        }
    };

    private TableActivity.TableActivityListener listener = new TableActivity.TableActivityListener() {

        /**
         * Lors de la sélection d'une table
         */
        @Override
        public void onTableSelected(AKTableObject table, TableActivity.Intention intention) {
            // The order is requested before VenteActivity is started.
            AKDocHolder.getInstance().requestNewCommandeSurPlace(table, table.getNb_couverts());
            Intent intentVente = new Intent(TabletTableActivity.this, VenteActivity.class);
            startActivity(intentVente);
        }

        @Override
        public void onCommandeOpen() {
            Intent intentVente = new Intent(TabletTableActivity.this, VenteActivity.class);
            startActivity(intentVente);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The current document is cleared on every resume, before table updates start arriving.
        AKDocHolder.getInstance().clearCurrentDoc();
        showVendeurPanier();
        // Paired with unregister in onPause, so refreshes arrive only while the screen is in the
        // foreground.
        RoverCashMessageService.getInstance().register(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tableActivity.onPause();
        RoverCashMessageService.getInstance().unregister(handler);
    }

    @Override
    protected PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        return tableActivity.getPadCommunicationListener();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        tableActivity = new TableActivity(this, listener, TableActivity.Intention.selection);
        this.showBackButton();
        return tableActivity.getContentLayout(inflater, container);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tableActivity.onDestroy();
    }

    @Override
    public boolean executeOnBackPressed() {
        // With an empty fragment back stack, back goes to the home screen and finishes this one.
        // Otherwise false leaves the event unhandled here.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            //Home
            Intent intentAccueil = new Intent(TabletTableActivity.this, AccueilActivity.class);
            startActivity(intentAccueil);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean displayBoutonsVente() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return null;
    }
}
