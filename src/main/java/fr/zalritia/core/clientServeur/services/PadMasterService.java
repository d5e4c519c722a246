/*
 * Runs the master side of the link. start loads the registered pads once from the "pads_master"
 * preferences, then opens a server on this tablet's port. Its accept loop hands every connection
 * to PadCommunicationDaemon.serve and from there to onMessage. Unknown tablets that ask to
 * register wait in pending until register, on the master, gives them a role. Only registered pads
 * have their actions and events passed to ClientServerExchange.receive. The pads map is guarded by
 * the instance lock, saved as a JSON array on each registration change, and walked by broadcast to
 * push the master's own messages.
 */
package fr.zalritia.core.clientServeur.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.clientServeur.ClientServeurUtils;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

/**
 * Côté maître de la liaison : écoute sur le port de la tablette, accepte l'enregistrement des pads
 * (gardés dans les préférences "pads_master"), traite leurs actions et événements, et annonce ses
 * propres événements à chaque pad enregistré.
 */
public class PadMasterService {

    /**
     * Called once per received message. The connection is closed only when the replyer answers.
     */
    public interface MessageHandler {
        void handle(SocketMsg msg, ClientServerExchange.Repliyer replyer);
    }

    /**
     * Screen-side observers of the service, keyed by getTag: adding a listener under a tag already
     * present replaces the old one.
     */
    public interface PadServiceListener {
        String getTag();

        void onStart();

        void onStop();

        void onWifiChanged(String wifiName, List<TabletDevice> havingAccess);
    }

    /**
     * Progress of one start call: onPending before the port is opened, then onRunning, or fatal
     * with PORT_REFUSED when opening fails.
     */
    public interface PadMasterServiceListener {
        void onPending();

        void onError();

        void fatal(ConnexionError error);

        void onRunning();
    }

    private static final String PREFS = "pads_master";
    private static PadMasterService INSTANCE;
    /**
     * Guarded by the class lock. Insertion order keeps callbacks in registration order.
     */
    private static final Map<String, PadServiceListener> SERVICE_LISTENERS = new LinkedHashMap<>();

    /**
     * Registered pads by UUID, in the form saved to the preferences.
     */
    private final Map<String, TabletDevice> pads = new LinkedHashMap<>();
    /**
     * Tablets by UUID that sent a register message without being in pads. A repeated request
     * replaces the entry with a fresh PadInfos.
     */
    private final Map<String, PadInfos> pending = new LinkedHashMap<>();
    private ServerSocket server;
    /**
     * Set on the first load, so the preferences are read only once per instance.
     */
    private boolean loaded;
    private Context context;

    public static synchronized PadMasterService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PadMasterService();
        }
        return INSTANCE;
    }

    public static boolean isActif() {
        // Active only while a server exists and is not closed, and false before the first
        // getInstance.
        return INSTANCE != null && INSTANCE.server != null && !INSTANCE.server.isClosed();
    }

    public static synchronized void addPadServiceListener(PadServiceListener listener) {
        SERVICE_LISTENERS.put(listener.getTag(), listener);
    }

    public static synchronized void removePadServiceListener(String tag) {
        SERVICE_LISTENERS.remove(tag);
    }

    private static synchronized List<PadServiceListener> serviceListeners() {
        // The copy is taken under the class lock, so callbacks run without holding it and may add
        // or remove listeners.
        return new ArrayList<>(SERVICE_LISTENERS.values());
    }

    /** Ouvre un serveur sur le port ; chaque connexion apporte un message traité par le handler. */
    static ServerSocket openServer(int port, final MessageHandler handler) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Utils.ThreadUtils.createAndStart(PadMasterService.class, "accept:" + port, new Runnable() {
            @Override
            public void run() {
                // Loops until stop or stopListening closes the server. accept then throws, and the
                // closed check keeps that expected exception out of the log.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        PadCommunicationDaemon.serve(socket, handler);
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            Log_Dev.pad.w(PadMasterService.class, "accept", e.toString());
                        }
                    }
                }
            }
        });
        return server;
    }

    public void start(Context context) {
        start(context, null);
    }

    public synchronized void start(Context context, PadMasterServiceListener listener) {
        // Loading comes first, so pads is filled even when the server is already running.
        load(context);
        if (isActif()) {
            if (listener != null) listener.onRunning();
            return;
        }
        if (listener != null) listener.onPending();
        int port = TabletDeviceHolder.getInstance().getDevice().getPort();
        try {
            server = openServer(port, new MessageHandler() {
                @Override
                public void handle(SocketMsg msg, ClientServerExchange.Repliyer replyer) {
                    onMessage(msg, replyer);
                }
            });
            Log_Dev.pad.i(PadMasterService.class, "start", "Service maître sur le port " + port);
            if (listener != null) listener.onRunning();
            for (PadServiceListener l : serviceListeners()) {
                l.onStart();
            }
        } catch (IOException e) {
            Log_Dev.pad.e(PadMasterService.class, "start", e.toString());
            // Any IOException from opening the port is reported as PORT_REFUSED. server stays
            // null, so start can be called again.
            if (listener != null) listener.fatal(ConnexionError.PORT_REFUSED);
        }
    }

    public synchronized void stop() {
        // onStop is sent only when a server was actually open.
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
            for (PadServiceListener l : serviceListeners()) {
                l.onStop();
            }
        }
    }

    private void onMessage(SocketMsg msg, ClientServerExchange.Repliyer replyer) {
        TabletDevice sender = msg.getTabletDevice();
        if (SocketMsg.KIND_REGISTER.equals(msg.getKind())) {
            synchronized (this) {
                // A pad that is already registered is not put back in pending.
                if (!pads.containsKey(sender.getUuid())) {
                    pending.put(sender.getUuid(), new PadInfos(sender));
                }
            }
            // Accepté : la réponse porte le rôle choisi sur le maître.
            TabletDevice registered = pads.get(sender.getUuid());
            // Example: a pad registered with some DeviceType gets end point 1 and that type's
            // name, which PadCommunicationDaemon.register reads back. An unknown pad gets end
            // point 0 and stays pending.
            replyer.reponse(msg.answer(registered != null ? new SocketMsg(this, 1, registered.getDeviceType().name()) : new SocketMsg(this, 0)));
            return;
        }
        TabletDevice pad;
        synchronized (this) {
            pad = sender == null ? null : pads.get(sender.getUuid());
        }
        if (pad == null) {
            // Messages from a sender not in pads get end point -2 and never reach
            // ClientServerExchange.
            replyer.reponse(msg.answer(new SocketMsg(this, -2)));
            return;
        }
        // The stored pad takes the IP the sender reports, so later broadcasts reach it at its
        // current address. The preferences are not rewritten here.
        pad.setIp(sender.getIp());
        // The duration passed is zero, since incoming messages are not timed on the master.
        pad.onCommunication(0);
        ClientServerExchange.receive(msg, replyer);
    }

    /* ---------------- Pads ---------------- */

    private synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        // The application context is kept when there is one, so the singleton does not hold on to
        // the caller's own context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A missing key reads as an empty array, so a first start has no pads.
        JSONArray array = Utils.JSONUtils.getJSONArray(prefs(context).getString("pads", "[]"));
        for (int i = 0; i < array.length(); i++) {
            TabletDevice d = TabletDevice.fromJSON(Utils.JSONUtils.getJSONObject(array, i));
            pads.put(d.getUuid(), d);
        }
    }

    /** The context the service was started with (the app's otherwise). */
    private Context context() {
        return context != null ? context : CommonsCore.getContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void store() {
        JSONArray array = new JSONArray();
        for (TabletDevice d : pads.values()) {
            array.put(d.toJSON());
        }
        // The whole map is rewritten each time, and apply saves asynchronously.
        prefs(context()).edit().putString("pads", array.toString()).apply();
    }

    public synchronized Collection<TabletDevice> getPads() {
        return new ArrayList<>(pads.values());
    }

    /**
     * Counts registered pads with the given role. The count is 0 when there are none, and also
     * before the first load.
     */
    public synchronized int getNbPadsForId(TabletDevice.DeviceType type) {
        int n = 0;
        for (TabletDevice d : pads.values()) {
            if (d.getDeviceType() == type) n++;
        }
        return n;
    }

    /** Tablettes qui se sont présentées et attendent d'être enregistrées. */
    public void refreshPadAvailable(GetResponse<List<PadInfos>> response) {
        List<PadInfos> list;
        synchronized (this) {
            Iterator<PadInfos> it = pending.values().iterator();
            while (it.hasNext()) {
                // Entries whose since timestamp is more than TabletDevice.TIMEOUT_MS old are
                // dropped, so a tablet that stopped asking leaves the list.
                if (System.currentTimeMillis() - it.next().since > TabletDevice.TIMEOUT_MS) it.remove();
            }
            list = new ArrayList<>(pending.values());
        }
        // The callback runs outside the lock, on a copy of the list.
        response.onResponse(list);
    }

    /** Enregistre une tablette présentée (avec le rôle choisi sur le maître). */
    public synchronized TabletDevice register(PadInfos infos, TabletDevice.DeviceType type) {
        TabletDevice d = infos.device;
        // A new device is built from the presented one with the chosen role, and it replaces any
        // pad with the same UUID.
        TabletDevice pad = new TabletDevice(d.getUuid(), d.getDeviceName(), type, d.getIp(), d.getPort());
        pads.put(pad.getUuid(), pad);
        pending.remove(pad.getUuid());
        store();
        // Listeners receive the current Wi-Fi name and the updated pad list.
        notifyWifi();
        return pad;
    }

    public void unregister(TabletDevice device, GetResponse<Boolean> response) {
        boolean removed;
        synchronized (this) {
            removed = pads.remove(device.getUuid()) != null;
            // The preferences are rewritten even when nothing was removed.
            store();
        }
        if (removed) {
            response.onResponse(true);
        } else {
            // An unknown device is reported through onFailed with its name.
            response.onFailed(device.getDeviceName());
        }
    }

    private void notifyWifi() {
        String wifi = ClientServeurUtils.getWifiName(context());
        List<TabletDevice> list = new ArrayList<>(getPads());
        for (PadServiceListener l : serviceListeners()) {
            l.onWifiChanged(wifi, list);
        }
    }

    /** Annonce un événement du maître à chaque pad enregistré. */
    public void broadcast(SocketMsg msg) {
        // Pads are contacted one after another on the calling thread, each bounded to 5000 ms, so
        // this call blocks. Replies are ignored, and a failing pad is only logged without stopping
        // the others.
        for (TabletDevice pad : getPads()) {
            long start = System.currentTimeMillis();
            try {
                PadCommunicationDaemon.exchange(pad.getIp(), pad.getPort(), msg, 5000);
                pad.onCommunication(System.currentTimeMillis() - start);
            } catch (IOException e) {
                Log_Dev.pad.w(PadMasterService.class, "broadcast", pad.getDeviceName() + " : " + e);
            }
        }
    }
}
