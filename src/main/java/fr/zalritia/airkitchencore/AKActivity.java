/*
 * Base activity that shows every popup through PopupView.popInPopup, with this activity as host.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.RCFragmentActivity;

public abstract class AKActivity extends RCFragmentActivity {

    @Override
    public void pop(PopupView popup) {
        PopupView.popInPopup(this, popup);
    }

}
