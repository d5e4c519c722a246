/*
 * Runs the pad side of the link. send wraps one blocking round trip to the master, whose address
 * TabletDeviceHolder keeps, and reports running and then ok or ko to the screen listener. register
 * sets that address first and adopts the role the master answers with. exchange opens one TCP
 * connection per message, writes one JSON line and reads one back; the master also uses it to
 * broadcast. startListening opens a server on this tablet's port through
 * PadMasterService.openServer, and serve answers each accepted connection on its own thread.
 */
package fr.zalritia.core.clientServeur.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

/**
 * Côté pad de la liaison : envoie les messages au maître (une connexion TCP par échange, une
 * ligne JSON dans chaque sens), écoute les annonces du maître sur son propre port, et tient
 * l'écran au courant (verrouillage pendant un échange bloquant, état de la liaison).
 */
public class PadCommunicationDaemon {

    /**
     * running while a send is in flight, then ok or ko depending on its outcome. ko is also
     * reported when the listening server cannot open.
     */
    public enum ServiceState {
        ko, ok, running
    }

    public interface PadDaemonListener {
        void lock();

        default void unLock() {
        }

        void onPause();

        default void serviceState(ServiceState serviceState) {
        }
    }

    private static PadCommunicationDaemon INSTANCE;

    /**
     * Only one screen listener at a time: setOnPadListener replaces the previous one, and null
     * silences every callback.
     */
    private PadDaemonListener listener;
    /**
     * Non-null while announcements are being accepted. startListening and stopListening both check
     * it under the instance lock.
     */
    private ServerSocket listening;

    public static synchronized PadCommunicationDaemon getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PadCommunicationDaemon();
        }
        return INSTANCE;
    }

    public void setOnPadListener(PadDaemonListener listener) {
        this.listener = listener;
    }

    public void lock() {
        if (listener != null) listener.lock();
    }

    public void unLock() {
        if (listener != null) listener.unLock();
    }

    private void state(ServiceState state) {
        if (listener != null) listener.serviceState(state);
    }

    /** Envoie un message au maître et attend sa réponse. */
    public SocketMsg send(SocketMsg msg, long timeoutMs) throws IOException {
        TabletDeviceHolder holder = TabletDeviceHolder.getInstance();
        // The duration covers the whole exchange, connect included, and is handed to the device's
        // onCommunication only on success.
        state(ServiceState.running);
        long start = System.currentTimeMillis();
        try {
            SocketMsg reply = exchange(holder.getMasterIp(), holder.getMasterPort(), msg, timeoutMs);
            holder.getDevice().onCommunication(System.currentTimeMillis() - start);
            state(ServiceState.ok);
            return reply;
        } catch (IOException e) {
            // A failure sets ko before rethrowing, so the screen never stays on running.
            state(ServiceState.ko);
            throw e;
        }
    }

    /** Un échange : une ligne envoyée, une ligne reçue. */
    public static SocketMsg exchange(String ip, int port, SocketMsg msg, long timeoutMs) throws IOException {
        try (Socket socket = new Socket()) {
            // Connecting waits at most five seconds even when timeoutMs is longer, while timeoutMs
            // alone bounds the wait for the reply line. Example: timeoutMs 20000 gives a 5000 ms
            // connect limit and a 20000 ms read limit.
            socket.connect(new InetSocketAddress(ip, port), (int) Math.min(timeoutMs, 5000));
            socket.setSoTimeout((int) timeoutMs);
            // Auto-flush makes println send the line at once, before the blocking read below.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(msg.toLine());
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A peer that closes without sending a line becomes an IOException, so callers see it
            // like a network failure.
            if (line == null) {
                throw new IOException("Pas de réponse de " + ip + ":" + port);
            }
            return SocketMsg.fromLine(line);
        }
    }

    /** Enregistre ce pad auprès du maître ; vrai si le maître l'accepte, la tablette prend alors le rôle qu'il lui a donné. */
    public boolean register(String masterIp, int masterPort) throws IOException {
        TabletDeviceHolder holder = TabletDeviceHolder.getInstance();
        // The master address is stored before sending because send reads it back from the holder.
        holder.setMaster(masterIp, masterPort);
        SocketMsg reply = send(SocketMsg.register(holder.getDevice()), 5000);
        // End point 1 means accepted, and the body then holds a TabletDevice.DeviceType name;
        // valueOf throws on any other name.
        if (reply.getEndPoint() == 1) {
            holder.setDeviceType(TabletDevice.DeviceType.valueOf(reply.getBody()));
        }
        return reply.getEndPoint() == 1;
    }

    /** Écoute les annonces du maître sur le port de la tablette. */
    public synchronized void startListening() {
        // A second call while already listening does nothing.
        if (listening != null) {
            return;
        }
        try {
            listening = PadMasterService.openServer(TabletDeviceHolder.getInstance().getDevice().getPort(), new PadMasterService.MessageHandler() {
                @Override
                public void handle(SocketMsg msg, ClientServerExchange.Repliyer replyer) {
                    ClientServerExchange.receive(msg, replyer);
                }
            });
        } catch (IOException e) {
            // The port could not be opened. listening stays null, so a later call tries again.
            Log_Dev.pad.e(PadCommunicationDaemon.class, "startListening", e.toString());
            state(ServiceState.ko);
        }
    }

    public synchronized void stopListening() {
        if (listening != null) {
            try {
                // Closing makes accept fail in the server thread, and that loop ends because the
                // socket is now closed.
                listening.close();
            } catch (IOException ignored) {
            }
            listening = null;
        }
        // The listener's onPause runs even when nothing was listening.
        if (listener != null) listener.onPause();
    }

    /**
     * Handles one accepted connection on a new thread: one line is read, and the answer goes back
     * through the replyer given to the handler.
     */
    static void serve(final Socket socket, final PadMasterService.MessageHandler handler) {
        Utils.ThreadUtils.createAndStart(PadCommunicationDaemon.class, "serve", new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    final PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                    String line = in.readLine();
                    // A connection closed before any line arrives is closed here without calling
                    // the handler.
                    if (line == null) {
                        socket.close();
                        return;
                    }
                    // The socket stays open until the replyer is called, so the handler can answer
                    // after handle returns. reponse writes the reply line and then closes the
                    // socket.
                    handler.handle(SocketMsg.fromLine(line), new ClientServerExchange.Repliyer() {
                        @Override
                        public void reponse(SocketMsg reply) {
                            out.println(reply.toLine());
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    });
                } catch (IOException e) {
                    // Read failures are only logged here.
                    Log_Dev.pad.w(PadCommunicationDaemon.class, "serve", e.toString());
                }
            }
        });
    }

    /**
     * This tablet's own device, as held by TabletDeviceHolder.
     */
    static TabletDevice self() {
        return TabletDeviceHolder.getInstance().getDevice();
    }
}
