/*
 * Answers from ProfileHolder alone; nothing is stored or cached here.
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.profile.ProfileHolder;

/**
 * What the profile's back office gives access to.
 */
public class LMBLicences {

    /**
     * True when the active profile is linked to a back-office account.
     */
    public static boolean isBoLMB() {
        return ProfileHolder.isActiveProfileLMB();
    }
}
