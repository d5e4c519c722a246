/*
 * Decides a login by checking in a fixed order, each failure mapping to its own LoginResult. First
 * a missing profile, then a seller who is absent or not flagged active, then a password whose MD5
 * does not match the stored one.
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.security.LMBDigest;

/**
 * Checks a seller's password against the profile's database (MD5 stored in vendeurs.password).
 */
public class RoverCashLogin {

    public enum LoginResult {
        OK,
        WRONG_PASSWORD,
        UNKNOWN_VENDEUR,
        NO_PROFILE
    }

    public static LoginResult login(RoverCashProfile profile, long idVendeur, String password) {
        if (profile == null) {
            return LoginResult.NO_PROFILE;
        }
        // The profile is only checked for null; the seller is looked up through UIFront.
        LMBVendeur vendeur = UIFront.getById(LMBVendeur.class, idVendeur);
        // ACTIF must be exactly "1". A deactivated seller gets UNKNOWN_VENDEUR, the same result as
        // a missing one.
        if (vendeur == null || !"1".equals(vendeur.getDataAsString(LMBVendeur.ACTIF))) {
            return LoginResult.UNKNOWN_VENDEUR;
        }
        String stored = vendeur.getDataAsString(LMBVendeur.PASSWORD);
        // A null password is hashed as the empty string.
        String typed = password == null ? "" : password;
        // The comparison ignores case, so stored hex in upper or lower case matches. A null stored
        // password always gives WRONG_PASSWORD.
        if (stored != null && stored.equalsIgnoreCase(LMBDigest.MD5(typed))) {
            return LoginResult.OK;
        }
        return LoginResult.WRONG_PASSWORD;
    }
}
