/*
 * Turns any touch on a view into exactly one call of startPhoneResearchActivity, made when the
 * finger lifts. Subclasses decide how to start the search from the stored mode, activity and
 * search bar.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import fr.zalritia.commons.graphics.searchComponants.SearchEditText;

/**
 * Touch on a catalogue shortcut (categories, brands, promotions, new articles): opens the phone
 * search in that mode with the text typed.
 */
public abstract class OnTouchNav implements View.OnTouchListener {

    protected final PhoneResearchActivity.RechercheInitiale typeSearch;
    protected final Activity activity;
    protected final SearchEditText searchBar;

    public OnTouchNav(PhoneResearchActivity.RechercheInitiale rechercheInitiale, Activity activity, SearchEditText searchBar) {
        this.typeSearch = rechercheInitiale;
        this.activity = activity;
        this.searchBar = searchBar;
    }

    protected abstract void startPhoneResearchActivity();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP triggers, so one tap starts the search once rather than also on down and
        // move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startPhoneResearchActivity();
        }
        // Every event is consumed, so the view's own click and focus handling never receives the
        // touch.
        return true;
    }
}
