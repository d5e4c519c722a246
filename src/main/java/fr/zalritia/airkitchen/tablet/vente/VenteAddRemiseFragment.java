/*
 * Shows the discount form for the current sale, for the whole document or for one line depending
 * on whether a line was given at construction. The form is built by AddRemiseLayout, and its
 * callback forwards code 412 to the host through onDataRefresh.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.composantView.AddRemiseLayout;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

/**
 * Fragment d'ajout d'une remise, globale au document ou sur une ligne.
 */
public class VenteAddRemiseFragment extends LMBRefreshFragments {

    private final LMBVendeur vendeur;
    private LMBDocLineStandard docLine;

    public VenteAddRemiseFragment(Activity activity, LMBVendeur vendeur, ViewGroup container, OnDataRefresh onDataRefresh) {
        // Whole-document constructor: docLine stays null, and an extra 1 is passed to the parent.
        super(activity, container, 1, onDataRefresh);
        this.vendeur = vendeur;
    }
    public VenteAddRemiseFragment(Activity activity, LMBVendeur vendeur, ViewGroup container, LMBDocLineStandard docLine, OnDataRefresh onDataRefresh) {
        // Line constructor: the given line makes initView build AddRemiseLineLayout.
        super(activity, container, onDataRefresh);
        this.vendeur = vendeur;
        this.docLine = docLine;
    }

    @Override
    public View initView() {
        View view;
        // A null docLine means a discount on the whole document.
        if(docLine == null){
            AddRemiseLayout gem = new AddRemiseLayout.AddRemiseGlobaleLayout(activity, vendeur, () -> onDataRefresh.onDataRefresh(new LMBRefreshData(412)));
            view = gem.generateView(container);
        }else{
            AddRemiseLayout gem = new AddRemiseLayout.AddRemiseLineLayout(activity, vendeur, () -> onDataRefresh.onDataRefresh(new LMBRefreshData(412)), docLine);
            view = gem.generateView(container);
        }
        return view;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

}
