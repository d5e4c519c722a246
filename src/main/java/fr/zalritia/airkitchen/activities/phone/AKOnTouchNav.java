/*
 * Opens the phone search screen from the touch navigation. Before launching, a host that is the
 * phone home screen has its left header image listener cleared. The search bar text and the
 * inherited typeSearch are passed as extras under the keys PhoneResearchActivity supplies. The
 * screen opens with request code 254, so the result returns to the host activity.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.commons.activities.phone.OnTouchNav;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;

public class AKOnTouchNav extends OnTouchNav {

    public AKOnTouchNav(PhoneResearchActivity.RechercheInitiale rechercheInitiale, Activity activity, SearchEditText searchBar) {
        super(rechercheInitiale, activity, searchBar);
    }

    @Override
    protected void startPhoneResearchActivity() {
        if (activity instanceof AKPhoneAccueilActivity){
            ((AKPhoneAccueilActivity) activity).setHeaderLeftImgListener(null);
        }

        Intent intent = new Intent(activity, AKPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), searchBar.getText().toString());
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), typeSearch.toString());
        activity.startActivityForResult(intent, 254);
    }
}
