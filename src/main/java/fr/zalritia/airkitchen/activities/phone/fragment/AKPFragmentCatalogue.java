/*
 * Adapts the shared phone catalogue fragment so that each way into a search opens
 * AKPhoneResearchActivity. Typed text is sent with the article mode. The catalogue, brand,
 * promotion and new tiles and the search bar each get a touch listener that carries its own
 * initial search mode. The basket shortcut switches the home activity to page index 2.
 */
package fr.zalritia.airkitchen.activities.phone.fragment;

import android.content.Intent;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.activities.phone.AKOnTouchNav;
import fr.zalritia.airkitchen.activities.phone.AKPhoneResearchActivity;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.activities.phone.fragment.PFragmentCatalogue;

public class AKPFragmentCatalogue extends PFragmentCatalogue {

    @Override
    public void goToResearchActivity(String text) {
        // Both extras are strings: the mode is the enum constant's toString and the terms are
        // passed as typed. Nothing is checked, so empty text still opens the search screen in
        // article mode.
        Intent intent = new Intent(getActivity(), AKPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
        intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), text);
        getActivity().startActivity(intent);
    }

    @Override
    protected void setOnTouchListeners() {
        // Relies on the inherited layout_2 and searchBar already being set. Each tile gets its own
        // AKOnTouchNav, and all of them share the same search bar.
        layout_2.findViewById(R.id.p_catalogue_catalogue).setOnTouchListener(new AKOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_CATEGORIE, getActivity(), searchBar));
        layout_2.findViewById(R.id.p_catalogue_brands).setOnTouchListener(new AKOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_MARQUE, getActivity(), searchBar));
        layout_2.findViewById(R.id.p_catalogue_promo).setOnTouchListener(new AKOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_PROMO, getActivity(), searchBar));
        layout_2.findViewById(R.id.p_catalogue_new).setOnTouchListener(new AKOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_NEW, getActivity(), searchBar));
    }

    @Override
    protected void setOnTouchListener() {
        searchBar.setOnTouchListener(new AKOnTouchNav(
                PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE,
                getActivity(),
                searchBar));
    }

    @Override
    protected void goToPanier() {
        AKPhoneAccueilActivity.goToPage(getActivity(), 2);
    }

    @Override
    public void onVendeurChange() {

    }
}
