/*
 * Gets, by reflection, the catalogue mode class chosen through ModelBridge, and falls back to the
 * base CatalogueMode on any failure.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.appBridge.ModelBridge;

/** Accès au mode de catalogue choisi par l'application. */
public class CatalogueModeUtils {

    public static CatalogueMode getCatalogueMode() {
        try {
            return ModelBridge.getInstance().getCatalogueMode().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return new CatalogueMode();
        }
    }

    public static List<String> getListTableWithEsclaveId() {
        // Without a ModelBridge instance, no table keeps back-office ids.
        return ModelBridge.getInstance() == null ? new ArrayList<String>() : getCatalogueMode().getListTableWithEsclaveId();
    }
}
