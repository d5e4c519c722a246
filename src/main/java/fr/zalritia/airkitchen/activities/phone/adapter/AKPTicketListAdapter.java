/*
 * Ticket line list adapter set up for this app: offered items are shown, returns are hidden, and
 * editing a line opens AKPhoneModifLineActivity.
 */
package fr.zalritia.airkitchen.activities.phone.adapter;

import android.app.Activity;

import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.popup.AKPhoneModifLineActivity;
import fr.zalritia.commons.activities.phone.adapter.IAskRefresh;
import fr.zalritia.commons.activities.phone.adapter.PTicketListAdapter;
import fr.zalritia.core.config.MappingManager;

import java.util.List;

public class AKPTicketListAdapter extends PTicketListAdapter {
    public AKPTicketListAdapter(Activity activity, List<Integer> itemToSelect, IAskRefresh iRefreshable) {
        super(activity, itemToSelect, iRefreshable);
        // Prices show when HIDE_TARIFS_PANIER is false. The variable is read once here, so a later
        // change does not affect an adapter that already exists.
        isPriceDisplayed = !MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER);
    }

    @Override
    protected boolean getIsDisplayOffert() {
        return true;
    }

    @Override
    protected boolean getIsDisplayRetour() {
        return false;
    }
    @Override
    protected Class getClassPhoneEditActivity(){
        return AKPhoneModifLineActivity.class;
    }
}
