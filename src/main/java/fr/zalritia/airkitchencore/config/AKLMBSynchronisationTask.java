/*
 * Extends the synchronisation cleanup so that, after the parent has cleared its tables, the rows
 * of four room-plan and preparation-zone tables are deleted too.
 */
package fr.zalritia.airkitchencore.config;

import android.app.Activity;

import fr.zalritia.core.connecteurs.esb2.config.LMBSynchronisationTask;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.profile.RoverCashProfile;

import org.json.JSONObject;

public class AKLMBSynchronisationTask extends LMBSynchronisationTask {
    public AKLMBSynchronisationTask(Activity activity, RoverCashProfile profile, JSONObject response, SynchronisationListener listener) {
        super(activity, profile, response, listener);
    }

    @Override
    protected void deleteTables() {
        // The parent's deletions run first, then the extra tables are emptied.
        super.deleteTables();
        DatabaseMaster.getInstance().execSQL("DELETE FROM tables_salles");
        DatabaseMaster.getInstance().execSQL("DELETE FROM tables");
        DatabaseMaster.getInstance().execSQL("DELETE FROM plans_salles_composants");
        DatabaseMaster.getInstance().execSQL("DELETE FROM preparations_zones");
    }
}
