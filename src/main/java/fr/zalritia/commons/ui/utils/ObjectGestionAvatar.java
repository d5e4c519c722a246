/*
 * Maps a seller's "photo" data value to a drawable resource id by its name, falling back to the
 * default avatar whenever no resource matches.
 */
package fr.zalritia.commons.ui.utils;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.LMBVendeur;

/**
 * Avatars of the sellers: a "photo" value names one of the bundled avatar drawables.
 */
public class ObjectGestionAvatar {

    /**
     * The bundled drawable named by the photo value, the default avatar when there is none.
     */
    public static int getAvatarDrawable(Context context, String photo) {
        int id = context.getResources().getIdentifier(photo, "drawable", context.getPackageName());
        // getIdentifier answers 0 when the package has no drawable of that name, which selects the
        // default.
        return id != 0 ? id : R.drawable.avatar_default;
    }

    public int getAvatarVendeur(Context context, LMBVendeur vendeur) {
        String photo = vendeur.getDataAsString("photo");
        // A null or empty photo skips the name lookup entirely.
        return photo == null || photo.isEmpty() ? R.drawable.avatar_default : getAvatarDrawable(context, photo);
    }
}
