/*
 * Builds the account view from the current seller and the active profile. It fills in the avatar,
 * the seller's name, the profile label, the app name with its version, and one text line per held
 * permission. A page such as PCompteUserActivity wraps it and passes itself as the activity used
 * for resources and for the avatar lookup.
 */
package fr.zalritia.commons.activities.configuration;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * The seller's account page (shown inside the tablet or phone frame): who is logged, on which
 * profile, and the rights the seller holds among those the flavour gives to sellers.
 */
public class CompteUserActivity {

    private final Activity activity;

    public CompteUserActivity(Activity activity) {
        this.activity = activity;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.compte_user_layout, container, false);
        // The current seller is used without a null check, so this view expects a seller to be
        // logged in; the profile, by contrast, may be null and then leaves the label empty.
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();

        ((ImageView) view.findViewById(R.id.compte_user_avatar)).setImageResource(new ObjectGestionAvatar().getAvatarVendeur(activity, vendeur));
        ((TextView) view.findViewById(R.id.compte_user_nom)).setText(vendeur.toString());
        ((TextView) view.findViewById(R.id.compte_user_profil)).setText(profile != null ? profile.getDisplayableLabel() : "");
        ((TextView) view.findViewById(R.id.compte_user_version)).setText(RCCommons.getAppName(activity) + " " + CommonsCore.getRoverCashVersion());

        LinearLayout droits = view.findViewById(R.id.compte_user_droits);
        for (LMBPermission.Permission permission : RCCommons.getAppTheme().getVendeurPermissions()) {
            // Only permissions of Boolean type that the seller is allowed are listed; permissions
            // of other types are skipped even when the seller holds them.
            if (permission.getType() == Boolean.class && vendeur.isAllowedTo(permission)) {
                // Each line is inflated against droits to get its layout params but is not
                // attached (false), so addView attaches it exactly once.
                TextView line = (TextView) inflater.inflate(R.layout.compte_user_droit_line, droits, false);
                line.setText(permission.getLibPermission(activity));
                droits.addView(line);
            }
        }
        return view;
    }
}
