/*
 * Caches the variant in a static field after the first call to getCurrent.
 */
package fr.zalritia.core.appTemplate;

import fr.zalritia.core.CommonsCore;

/**
 * Variant of the application running, known from its package: the restaurant application or the
 * plain till (the store-group variant is not part of this build).
 */
public enum ApplicationTemplate {
    RC_TEMPLATE,
    AK_TEMPLATE,
    GL_TEMPLATE;

    private static ApplicationTemplate current;

    public static ApplicationTemplate getCurrent() {
        if (current == null) {
            // Without a context the package is taken as empty, which selects RC_TEMPLATE and keeps
            // it even if a context appears later. Any package containing airkitchen gives
            // AK_TEMPLATE.
            String pkg = CommonsCore.getContext() == null ? "" : CommonsCore.getPackageName();
            if (pkg.contains("airkitchen")) {
                current = AK_TEMPLATE;
            } else {
                current = RC_TEMPLATE;
            }
        }
        return current;
    }

    public static boolean isGL() {
        return getCurrent() == GL_TEMPLATE;
    }
}
