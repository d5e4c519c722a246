/*
 * Lets a model expose a limitation reference; by default its maximum is the licence feature value
 * that LMBLicencesFonctionnalites returns for that reference.
 */
package fr.zalritia.core.model;

import android.content.Context;

import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

public interface Limitable {
    String getRefLimitationBDD();

    String getModeleName(Context context);

    default int getMaxValue() {
        return LMBLicencesFonctionnalites.getLicenceFonctionnalite(getRefLimitationBDD());
    }
}
