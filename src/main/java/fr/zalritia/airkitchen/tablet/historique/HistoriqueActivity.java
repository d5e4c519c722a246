/*
 * Shows the sales history screen by hosting an AKHistoriqueFragment inside the activity layout.
 * The static open methods start the activity with optional extras: a sale id to preselect, or an
 * assistance flag. getContentLayout reads those extras, plus a document type, to build the
 * fragment. The fragment reports back through onDataRefreshHisto, which can hand over to the
 * payment screen, and onResume closes the activity whenever the current seller lacks history admin
 * rights.
 */
package fr.zalritia.airkitchen.tablet.historique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.historique.AKHistoriqueFragment;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

public class HistoriqueActivity extends AKTabletActivity {

    /**
     * Extra keys shared by the open methods and getContentLayout; if one side is renamed without
     * the other, the value is no longer found and its default is used.
     */
    private static final String ID_VENTE = "id_vente";
    private static final String MODE_ASSISTANCE = "mode_assistance";
    private boolean assistanceMode;


    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, HistoriqueActivity.class));
    }

    /**
     * getContentLayout reads the id back only when the key is present, then passes it to the
     * fragment as its default sale.
     */
    public static void open(Activity activity, long id_vente) {
        Intent i = new Intent(activity, HistoriqueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(ID_VENTE, id_vente);
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    /**
     * Turns assistance mode on but sets no sale id, so the fragment gets no default sale.
     */
    public static void openVenteAssistance(Activity activity) {
        Intent i = new Intent(activity, HistoriqueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(MODE_ASSISTANCE, true);
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_caisse_historique_vente);
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.histo_activity, parent, false);

        showBackButton();


        FrameLayout fragmentContainer = layout.findViewById(R.id.historique_contenair_fragment);
        AKHistoriqueFragment historiqueFragment;
        LMDocumentWithCarac doc;
        // With no extras at all, getExtras returns null and the first call throws; the catch then
        // falls back to a sale document, and assistanceMode keeps its false default.
        try {
            Bundle extras = getIntent().getExtras();
            assistanceMode = extras.getBoolean(MODE_ASSISTANCE, false);
            String selected_doc_type = extras.getString("selected_doc_type");
            // matches tests the whole string as a regex, so only a type equal to the cdc name
            // picks an order; any other value, or null, gives a sale.
            if (selected_doc_type != null && selected_doc_type.matches(LMDocument.DocTypes.cdc.name())) {
                doc = new AKCommande();
            } else {
                doc = new AKVente();
            }
        } catch (Exception e) {
            doc = new AKVente();
        }
        // The fragment is built first, its default sale is set when one was passed, and show is
        // the last step.
        historiqueFragment = new AKHistoriqueFragment(this, fragmentContainer, doc, assistanceMode, onDataRefreshHisto);
        Bundle extras;
        if ((extras = getIntent().getExtras()) != null) {
            if (extras.containsKey(ID_VENTE)) {
                historiqueFragment.setDefaultVente(extras.getLong(ID_VENTE));
            }
        }
        historiqueFragment.show();

        return layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so rights lost while the screen was in
        // the background also close it.
        if (!VendeurHolder.getCurrentVendeur().canAdminHistorique()) {
            finish();
        }
    }

    OnDataRefresh onDataRefreshHisto = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData data) {
            // Only code 202 is handled: it opens the payment activity and finishes this one, so
            // back does not lead to the history; other codes are ignored.
            switch (data.code) {
                case 202:
                    startActivity(new Intent(HistoriqueActivity.this, EncaissementActivity.class));
                    HistoriqueActivity.this.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact request and result pair opens the sales screen; any other result goes to
        // the base class.
        if (requestCode == 12 && resultCode == 13) {
            Intent intent = new Intent(this, VenteActivity.class);
            startActivity(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
