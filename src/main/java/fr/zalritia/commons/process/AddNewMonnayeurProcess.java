/*
 * Chains two input popups. Validating the name popup builds and opens the address popup. Only
 * validating the address popup stores the pair through MonnayeurModel.add and runs onAdded.
 */
package fr.zalritia.commons.process;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.monnayeur.MonnayeurModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers a cash machine: its name, then its network address; a blank answer stops the process.
 */
public class AddNewMonnayeurProcess {

    public static void start(final Activity activity, final Runnable onAdded) {
        InputPopupNice popupNom = new InputPopupNice(activity.getString(R.string.config_monnayeur_nom), activity.getString(R.string.suivant));
        popupNom.setOnValidateListener(nom -> {
            // A blank name returns before the second popup is built, so nothing is stored and
            // onAdded never runs.
            if (StringUtils.isBlank(nom)) return;
            InputPopupNice popupAdresse = new InputPopupNice(activity.getString(R.string.config_monnayeur_adresse), activity.getString(R.string.valider));
            popupAdresse.setOnValidateListener(adresse -> {
                if (StringUtils.isBlank(adresse)) return;
                // Both values are stored trimmed; the name comes from the outer lambda's captured
                // answer.
                MonnayeurModel.add(nom.trim(), adresse.trim());
                onAdded.run();
            });
            popupAdresse.show(activity);
        });
        popupNom.show(activity);
    }
}
