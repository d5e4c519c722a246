/*
 * Shows every seller as one row and marks the seller already set on the current document. The rows
 * are rebuilt on each refresh. A tap on a row writes that seller into the document, saves it, and
 * reports code 412 through the shared OnDataRefresh callback.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * Seller assignment of the current sale: the list of sellers, the one of the document marked; a tap
 * assigns the seller to the document and goes back to the basket (code 412).
 */
public class AttributionVenteFragment extends LMBRefreshFragments {

    private LinearLayout listVendeurs;

    public AttributionVenteFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public Integer getIdFragment() {
        // No fragment id: this page is not identified by one.
        return null;
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_attribution_vente, container, false);
        listVendeurs = view.findViewById(R.id.attribution_list_vendeurs);
        fill();
        return view;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        // listVendeurs only exists after initView, so a refresh that arrives earlier rebuilds
        // nothing.
        if (listVendeurs != null) fill();
    }

    private void fill() {
        // Old rows are removed first so that repeated refreshes do not stack duplicates.
        listVendeurs.removeAllViews();
        final LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // With no current document the list stays empty.
        if (doc == null) return;
        LMBVendeur vendeurDoc = doc.getVendeur();
        // Every seller stored is listed, with no filter.
        List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
        for (final LMBVendeur vendeur : vendeurs) {
            View line = getLayoutInflater().inflate(R.layout.item_attribution_vendeur, listVendeurs, false);
            ((TextView) line.findViewById(R.id.item_vendeur_nom)).setText(vendeur.getPseudo());
            line.findViewById(R.id.item_vendeur_selected).setVisibility(
                    vendeurDoc != null && vendeurDoc.getKeyValue() == vendeur.getKeyValue() ? View.VISIBLE : View.INVISIBLE);
            line.setOnClickListener(v -> {
                Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_OPTIONS_CLICK_ASSIGNER_VENDEUR, vendeur.getKeyValue());
                doc.setVendeur(vendeur);
                // The document is saved before the 412 refresh, so whoever handles it sees the new
                // seller.
                doc.doSaveOrUpdate();
                onDataRefresh.onDataRefresh(new LMBRefreshData(412));
            });
            listVendeurs.addView(line);
        }
    }
}
