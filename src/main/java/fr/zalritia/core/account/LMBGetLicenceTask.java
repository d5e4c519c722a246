/*
 * The constructor reads the active profile on the caller's thread. A dedicated thread then posts
 * that profile's dbid and app URL to the licence endpoint and hands the outcome back through a
 * main-thread Handler.
 */
package fr.zalritia.core.account;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.licencesFonctionnalites.UtilsLicencesFonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import org.json.JSONObject;

/**
 * Asks the server for the licence of the active profile as soon as it is built. A licence
 * answered sets the tier and its features (onSuccess); no answer, a refusal or an unknown tier
 * leaves the licence as it was (onFailed). Callbacks come on the main thread.
 */
public class LMBGetLicenceTask {

    public interface GetLicenceListener {
        void onSuccess();

        void onFailed();
    }

    public LMBGetLicenceTask(final GetLicenceListener listener) {
        final RoverCashProfile profile = ProfileHolder.getActive();
        new Thread(() -> {
            boolean success = false;
            try {
                JSONObject body = new JSONObject();
                // Without an active profile, both fields are sent empty rather than the request
                // being skipped.
                body.put("dbid", profile == null ? "" : profile.getDbid());
                body.put("app_url", profile == null ? "" : profile.getAppUrl());
                RoverCashServer.Response response = RoverCashServer.post("/ws/Licence", body);
                if (response.code == 200) {
                    // optString yields "" when the field is missing. valueOf on "" or on any name
                    // not in Licences throws, which lands in the catch and ends in onFailed.
                    String licence = new JSONObject(response.body).optString("licence");
                    RoverCashLicense.getInstance().setCurrentLicense(RoverCashLicense.Licences.valueOf(licence));
                    // Features are updated after the new tier is stored. An exception from either
                    // step still leaves success false.
                    UtilsLicencesFonctionnalites.setFoncionnalitesDependingOnLicence(false);
                    success = true;
                } else {
                    Log_Dev.general.w(LMBGetLicenceTask.class, "LMBGetLicenceTask", "Licence refusée : " + response.code);
                }
            } catch (Exception e) {
                Log_Dev.general.w(LMBGetLicenceTask.class, "LMBGetLicenceTask", "Licence non obtenue : " + e.getMessage());
            }
            // Copied into a final local so that the main-thread lambda can read it.
            final boolean ok = success;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            });
        }, "LMBGetLicenceTask").start();
    }
}
