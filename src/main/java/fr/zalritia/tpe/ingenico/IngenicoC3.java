/*
 * Provides the Ingenico PCL tools and the C3 configuration folder, both built from the module
 * context in RCTpe. RCTpe.init must therefore have run before either method is called.
 */
package fr.zalritia.tpe.ingenico;

import com.alnolix.pclutilities.PclUtilities;

import java.io.File;

import fr.zalritia.tpe.RCTpe;

/** Terminaux Ingenico pilotés par l'API C3 : dossier de configuration C3 de la caisse. */
public class IngenicoC3 {

    private static PclUtilities pclUtils;

    /** Outils PCL de la caisse (compagnon activé gardé dans "paired_device.txt"). */
    public static synchronized PclUtilities getPclUtils() {
        // The instance is created lazily under the class lock, so concurrent first calls share a
        // single object.
        if (pclUtils == null) {
            pclUtils = new PclUtilities(RCTpe.getContext(), RCTpe.getPackageName(), "paired_device.txt");
        }
        return pclUtils;
    }

    /** Dossier de la configuration C3 (repris dans les sauvegardes). */
    public static String getC3ConfigDir() {
        File dir = new File(RCTpe.getContext().getFilesDir(), "c3config");
        // The path is returned whether or not mkdirs created the folder; mkdirs returns false when
        // it already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
