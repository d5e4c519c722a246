/*
 * Shows the cash register operations screen through an OperationCaisseActivity, which is obtained
 * when the content layout is built. Title, resume and back handling are passed to that delegate.
 * onResume uses the delegate, so it relies on getContentLayout having run first. The screen closes
 * itself whenever the current seller lacks the right to administer cash operations.
 */
package fr.zalritia.airkitchen.tablet.caisse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.caisse.activity.OperationCaisseActivity;
import fr.zalritia.core.holder.VendeurHolder;

public class AKEtatCaisseActivity extends AKTabletActivity {

    private OperationCaisseActivity caisseActivity;

    @Override
    public String getPageTitle() {
        return getString(R.string.operations_de_caisse);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The delegate is only created here, so caisseActivity stays null until the layout has
        // been built.
        caisseActivity = OperationCaisseActivity.get(this);
        return caisseActivity.getContentLayout(inflater, container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        caisseActivity.onResume();
        // The right is checked again on every resume, so a seller change while the screen is
        // paused also closes it.
        if (!VendeurHolder.getCurrentVendeur().canAdminOperationsCaisse()) {
            finish();
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        return caisseActivity.onBackPressed();
    }

}
