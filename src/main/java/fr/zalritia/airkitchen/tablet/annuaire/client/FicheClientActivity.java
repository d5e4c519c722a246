/*
 * Shows a client record screen on the tablet by passing the page title, layout and activity
 * results to a FicheClient built in the constructor. The inner FicheClient subclass provides this
 * activity, the refresh callbacks for the client and history views, and the history fragment.
 * History events either place an order or quote in the shared AKDocHolder and open the sale
 * screen, open the checkout screen and close this one, or open the sale screen unchanged. A client
 * event with code 333 opens the client update screen for the client it carries.
 */
package fr.zalritia.airkitchen.tablet.annuaire.client;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.annuaire.AKFicheClientHistoFragment;
import fr.zalritia.airkitchen.tablet.annuaire.ClientsActivity;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.activities.clients.fiche.FicheClient;
import fr.zalritia.commons.activities.clients.fiche.FicheClientHistoFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;

public class FicheClientActivity extends AKTabletActivity {

    /**
     * Built in the constructor rather than in onCreate, so it already exists when the base
     * activity calls getPageTitle or getContentLayout.
     */
    private final FicheClient ficheClient;

    public FicheClientActivity() {
        ficheClient = new AKFicheClientBuilder();
    }

    @Override
    public String getPageTitle() {
        return ficheClient.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup parent) {
        return ficheClient.getLayoutContent(layoutInflater, parent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 12/13 request and result pair opens the sale screen directly. Every other result
        // goes to ficheClient first, and the superclass only sees results for which ficheClient
        // returns false.
        if (requestCode == 12 && resultCode == 13) {
            startActivity(new Intent(this, VenteActivity.class));
        }
        else if(!ficheClient.onActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // Hides the soft keyboard attached to mainLayout before going back, and returns false to
        // the base class's back handling.
        KeyboardUtils.hideKeyboard(FicheClientActivity.this, mainLayout);
        return false;
    }

    /**
     * Inner, non-static class, so it can reach this activity, its layoutDetail, and the client and
     * isExterne state it inherits from FicheClient.
     */
    private class AKFicheClientBuilder extends FicheClient {

        @Override
        public Activity getActivity() {
            return FicheClientActivity.this;
        }

        @Override
        public OnDataRefresh getOnDataRefreshClient() {
            return new OnDataRefresh() {
                @Override
                public void onDataRefresh(LMBRefreshData data) {
                    // Only code 333 is handled here. data.obj is cast to LMBClient, so any other
                    // object type under that code throws a ClassCastException.
                    if (data.code == 333) {
                        ClientsActivity.openUpdate(FicheClientActivity.this, (LMBClient) data.obj);
                    }
                }
            };
        }

        @Override
        public OnDataRefresh getOnDataRefreshHisto() {
            return new OnDataRefresh() {
                @Override
                public void onDataRefresh(LMBRefreshData data) {
                    if (data.code == 245) {
                        // Code 245 carries the document to reopen. Orders and quotes take
                        // different paths, and any other object type under 245 does nothing.
                        if (data.obj instanceof LMBCommande) {
                            // Reload the order as an AKCommande from the database
                            LMBCommande commandeTemp_resto = (LMBCommande) data.obj;
                            // The order is read again from the database by its key as an
                            // AKCommande, so the sale screen gets the restaurant subtype and not
                            // the generic LMBCommande that came with the event.
                            AKCommande commande_resto = (AKCommande) UIFront.getById(new LMBSimpleSelectById<>(AKCommande.class, commandeTemp_resto.getKeyValue()));
                            // The current document is set in the singleton holder before the
                            // intent starts, so it is already in place when the sale screen opens.
                            AKDocHolder.getInstance().setCurrentDocument(commande_resto);
                            Intent intent = new Intent(FicheClientActivity.this, VenteActivity.class);
                            FicheClientActivity.this.startRCFragmentActivity(intent);
                        } else if (data.obj instanceof LMBDevis) {
                            // Quotes go into the holder as received, with no reload from the
                            // database.
                            LMBDevis devis_resto = (LMBDevis) data.obj;
                            AKDocHolder.getInstance().setCurrentDocument(devis_resto);
                            Intent intent = new Intent(FicheClientActivity.this, VenteActivity.class);
                            FicheClientActivity.this.startRCFragmentActivity(intent);
                        }
                    } else if (data.code == 246) {
                        FicheClientActivity.this.startActivity(EncaissementActivity.getEncaissementToStart(FicheClientActivity.this));
                        // Finishing after starting checkout removes the client record from the
                        // back stack.
                        FicheClientActivity.this.finish();
                    } else {
                        // Any code other than 245 or 246 opens the sale screen without changing
                        // the current document here.
                        Intent intent = new Intent(FicheClientActivity.this, VenteActivity.class);
                        FicheClientActivity.this.startRCFragmentActivity(intent);
                    }
                }
            };
        }

        @Override
        public Class getActivityClassForSelectClient() {
            return VenteActivity.class;
        }

        @Override
        public FicheClientHistoFragment getHistoFragment() {
            // A new history refresh callback is created for each fragment, and it is bound to the
            // client and isExterne values at the time of the call.
            return new AKFicheClientHistoFragment(FicheClientActivity.this, layoutDetail, getOnDataRefreshHisto(), client, isExterne);
        }


    }
}
