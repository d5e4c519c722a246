/*
 * Each constant registers itself in holders when built, so that list holds every switch in
 * declaration order for a menu to show. A switch's value lives in the shared preferences under
 * PREFIX plus its key, e.g. "debug_holder_debug". get reads false until the application context is
 * available.
 */
package fr.zalritia.core.holder;

import android.content.pm.ApplicationInfo;

import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer switches of the test menu, kept in the application's preferences (all off by
 * default).
 */
public class DebugHolder {

    /**
     * Must stay declared above the constants: static fields initialise in textual order, and the
     * constructor adds to this list, so it would still be null when DEBUG is built.
     */
    public static final List<DebugHolder> holders = new ArrayList<>();

    public static final DebugHolder DEBUG = new DebugHolder("debug", "Mode debug");
    public static final DebugHolder USE_EMULATOR_PRINTER = new DebugHolder("use_emulator_printer", "Imprimante émulée");
    /**
     * Tablets flagged as a developer's test tablet (extra traces and forced paths).
     */
    public static final DebugHolder AF = new DebugHolder("tablette_af", "Tablette de test AF");
    public static final DebugHolder GT = new DebugHolder("tablette_gt", "Tablette de test GT");

    private static final String PREFIX = "debug_holder_";

    public final String key;
    public final String libelle;

    private DebugHolder(String key, String libelle) {
        this.key = key;
        this.libelle = libelle;
        holders.add(this);
    }

    public boolean get() {
        // The context check comes first, so reading before initialisation gives false instead of
        // touching the preferences.
        return CommonsCore.getContext() != null && CommonsCore.getSharedPreferences().getBoolean(PREFIX + key, false);
    }

    public void set(boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the new value.
        CommonsCore.getSharedPreferences().edit().putBoolean(PREFIX + key, value).apply();
    }

    public boolean isMyTablette() {
        // A tablet switch is just its stored boolean.
        return get();
    }

    /**
     * True for a debuggable build of the application.
     */
    public static boolean isDebugOrStaging() {
        // FLAG_DEBUGGABLE is set for debuggable builds; without a context this is false.
        return CommonsCore.getContext() != null
                && (CommonsCore.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Debuggable build, or the debug switch on.
     */
    public static boolean isDebugOrStagingTest() {
        return isDebugOrStaging() || DEBUG.get();
    }
}
