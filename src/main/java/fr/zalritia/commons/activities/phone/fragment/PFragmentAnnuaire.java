/*
 * Directory page at index 0 of the phone home. createView inflates the layout and asks the
 * subclass for an AnnuaireTemplateNew, passing it the list, the no-result view and goToPanier as
 * its listener. A search runs on the keyboard action, and each time the page is shown refreshDatas
 * resets the search to an empty query.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.AnnuaireTemplateNew;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;

/**
 * Directory page of the phone home: a client search; choosing a client puts it on the sale and
 * goes to the basket.
 */
public abstract class PFragmentAnnuaire extends PhoneAccueilFragment {

    /**
     * Null until createView runs, which is why refreshDatas checks it.
     */
    private AnnuaireTemplateNew annuaire;
    private View layout;

    public abstract void goToPanier();

    protected abstract AnnuaireTemplateNew getAnnuaireTemplate(ListView listView, View noResultsView, AnnuaireTemplateNew.AnnuaireListener listener);

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        layout = inflater.inflate(R.layout.p_fragment_annuaire, null, false);
        ListView listView = layout.findViewById(R.id.p_annuaire_liste);
        annuaire = getAnnuaireTemplate(listView, layout.findViewById(R.id.p_annuaire_no_result), this::goToPanier);
        final SearchEditText search = layout.findViewById(R.id.p_annuaire_search);
        // The keyboard action runs the search with the current text; returning true consumes the
        // event.
        search.setOnEditorActionListener((v, actionId, event) -> {
            annuaire.search(search.getText().toString());
            return true;
        });
        // Footer text and listener are only stored here; PhoneAccueilFragment.onShow pushes them
        // to the activity.
        setFooterTxt(getString(R.string.retour_panier));
        setFooterListener(v -> goToPanier());
        return layout;
    }

    @Override
    public void refreshDatas() {
        if (annuaire != null) {
            annuaire.search("");
        }
    }
}
