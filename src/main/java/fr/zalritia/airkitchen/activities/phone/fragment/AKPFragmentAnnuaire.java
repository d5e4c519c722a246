/*
 * Adapts the shared phone directory fragment to this app: its basket shortcut switches the home
 * activity to page index 2, and the list is drawn by an AKPhoneAnnuaireTemplate built on the host
 * activity.
 */
package fr.zalritia.airkitchen.activities.phone.fragment;

import android.view.View;
import android.widget.ListView;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.AKPhoneAnnuaireTemplate;
import fr.zalritia.commons.activities.clients.AnnuaireTemplateNew;
import fr.zalritia.commons.activities.phone.fragment.PFragmentAnnuaire;

public class AKPFragmentAnnuaire extends PFragmentAnnuaire {

    @Override
    public void goToPanier() {
        AKPhoneAccueilActivity.goToPage(getActivity(), 2);
    }

    @Override
    protected AnnuaireTemplateNew getAnnuaireTemplate(ListView listView, View noResultsView, AnnuaireTemplateNew.AnnuaireListener listener) {
        return new AKPhoneAnnuaireTemplate(getActivity(), listView, noResultsView, listener);
    }

}
