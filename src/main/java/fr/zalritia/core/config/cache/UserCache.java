/*
 * A single shared instance, reached through getCache, whose invalidate only delegates to
 * VendeurHolder's logout.
 */
package fr.zalritia.core.config.cache;

import fr.zalritia.core.holder.VendeurHolder;

/**
 * What is kept for the logged-in user of a profile; invalidating it logs the user out.
 */
public class UserCache {

    private static final UserCache CACHE = new UserCache();

    public static UserCache getCache() {
        return CACHE;
    }

    public void invalidate() {
        VendeurHolder.getInstance().logout();
    }
}
