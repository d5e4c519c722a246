/*
 * Pairs a tablet with the master device. start launches the master service, then a Runnable handed
 * to Utils.ThreadUtils polls the available tablets about once a second for up to a minute. The
 * first tablet returned is registered with the device type given at construction, and the listener
 * hears success. If none shows up in time, the listener hears failure, and both calls are made
 * from inside that Runnable.
 */
package fr.zalritia.commons.clientServeurProcess;

import android.app.Activity;

import java.util.List;

import fr.zalritia.core.GetResponse;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.tpe.utils.Utils;

/**
 * Appairage d'une tablette sur le maître : le service du maître est démarré, puis la première
 * tablette qui se présente dans la minute est enregistrée avec le rôle choisi.
 */
public class PadConnectProcess {

    public interface ConnectProcessListener {
        void onSuccess();

        void onFailed(String reason);
    }

    /**
     * Length of the polling window in milliseconds; no refresh round starts after it ends.
     */
    private static final long ATTENTE_MS = 60_000;

    private final Activity activity;
    private final TabletDevice.DeviceType type;
    private final ConnectProcessListener listener;

    public PadConnectProcess(Activity activity, TabletDevice.DeviceType type, ConnectProcessListener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    public void start() {
        PadMasterService.getInstance().start(activity);
        Utils.ThreadUtils.createAndStart(PadConnectProcess.class, "start", new Runnable() {
            @Override
            public void run() {
                long fin = System.currentTimeMillis() + ATTENTE_MS;
                // A one-element array lets the anonymous callback store the tablet it finds,
                // because captured locals must be effectively final.
                final PadInfos[] trouve = new PadInfos[1];
                // The loop stops at the first tablet found or at the deadline. A refresh answered
                // after this round's check is seen in the next round.
                while (trouve[0] == null && System.currentTimeMillis() < fin) {
                    PadMasterService.getInstance().refreshPadAvailable(new GetResponse<List<PadInfos>>() {
                        @Override
                        public void onResponse(List<PadInfos> pads) {
                            // Only the first tablet in the list is kept; an empty list leaves the
                            // slot null, so polling goes on.
                            if (!pads.isEmpty()) {
                                trouve[0] = pads.get(0);
                            }
                        }
                    });
                    if (trouve[0] == null) {
                        // The loop sleeps only when nothing was found, so a hit goes straight to
                        // registration.
                        Utils.sleep(1000);
                    }
                }
                // Still null after roughly sixty one-second rounds plus the refresh times, so the
                // pairing is reported as failed.
                if (trouve[0] == null) {
                    listener.onFailed("Aucune tablette ne s'est présentée");
                } else {
                    PadMasterService.getInstance().register(trouve[0], type);
                    listener.onSuccess();
                }
            }
        });
    }
}
