/*
 * Fills one cash machine row for a given MonnayeurModel: it sets the name and address and wires
 * the remove button to a yes/no popup. Only a yes answer deletes the machine and then runs
 * onChanged, which lets the owning list rebuild itself.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.monnayeur.MonnayeurModel;

/**
 * Fills the row of one cash machine: its name and address, and a button removing it.
 */
class ConfigMonnayeurViewGenerator {

    private final Activity activity;
    private final MonnayeurModel monnayeur;
    /**
     * Run only after a confirmed deletion; the owner supplies it to refresh its list.
     */
    private final Runnable onChanged;

    ConfigMonnayeurViewGenerator(Activity activity, MonnayeurModel monnayeur, Runnable onChanged) {
        this.activity = activity;
        this.monnayeur = monnayeur;
        this.onChanged = onChanged;
    }

    /**
     * The layout must contain monnayeur_name, monnayeur_adresse and monnayeur_remove, otherwise
     * findViewById returns null and this method throws.
     */
    void generateMonnayeurView(View layout) {
        ((TextView) layout.findViewById(R.id.monnayeur_name)).setText(monnayeur.getName());
        ((TextView) layout.findViewById(R.id.monnayeur_adresse)).setText(monnayeur.getAdresse());
        layout.findViewById(R.id.monnayeur_remove).setOnClickListener(v -> {
            YesNoPopupNice popup = new YesNoPopupNice(activity.getString(R.string.config_monnayeur_supprimer, monnayeur.getName()));
            popup.setOnValidateListener(isValide -> {
                if (isValide) {
                    monnayeur.delete();
                    onChanged.run();
                }
            });
            popup.show(activity);
        });
    }
}
