/*
 * Base for a demo entry: holds its reference, label and data locale, and leaves readiness and both
 * presentation images to each concrete demo.
 */
package fr.zalritia.core.demoManager;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A demo offered on the demo screen: installed with the application (DemoSystem) or listed by
 * the server (DemoCloud).
 */
public abstract class DemoAbstract {

    protected String ref;
    protected String lib;
    protected String locale;

    protected DemoAbstract(String ref, String lib, String locale) {
        this.ref = ref;
        this.lib = lib;
        this.locale = locale;
    }

    public String getRef() {
        return ref;
    }

    /**
     * The context is not used here; the stored label is returned as given.
     */
    public String getLib(Context context) {
        return lib;
    }

    /**
     * Locale the demo's data is written in ("es_ES").
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Each concrete demo decides when it can be offered.
     */
    public abstract boolean isReady();

    public abstract Bitmap getIconPresentationBitmap();

    public abstract Bitmap getImgPresentationBitmap();
}
