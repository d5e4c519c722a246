/*
 * Defines the exchanges of the master/pad link and dispatches received ones. A pad calls
 * Action.execute, which sends emetteurCreate through PadCommunicationDaemon on a worker thread and
 * hands the result of emetteurManageResponse to the listener. On the master, receive recreates the
 * exchange from its class name, runs recepteurReply and returns the answer through the Repliyer.
 * Event.send broadcasts from the master or sends to the master from a pad; receive passes the body
 * to recepteurManageResponse and acknowledges it.
 */
package fr.zalritia.core.clientServeur.exchange;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

/**
 * Échanges entre le maître et les pads. Une Action est demandée par un pad et traitée par le maître
 * (recepteurReply), qui renvoie une réponse lue par emetteurManageResponse. Un Event est une
 * annonce sans réponse, du maître vers les pads ou d'un pad vers le maître. Le receveur recrée
 * l'échange par son nom de classe (constructeur sans argument).
 */
public class ClientServerExchange {

    /** Réponse différée d'une action asynchrone. */
    public interface Repliyer {
        void reponse(SocketMsg msg);
    }

    public abstract static class Action<T> {
        protected BridgeListener<T> listener;

        public Action() {
        }

        public Action(BridgeListener<T> listener) {
            this.listener = listener;
        }

        /** Message envoyé par l'émetteur (le pad). */
        public abstract SocketMsg emetteurCreate();

        /** Traitement chez le receveur (le maître) ; rend la réponse. */
        public SocketMsg recepteurReply(SocketMsg request) {
            // The default reply is built with -1, the same value receive uses when handling fails.
            return new SocketMsg(this, -1);
        }

        /** Traitement asynchrone chez le receveur : la réponse passe par le Repliyer. */
        public void recepteurReply(SocketMsg request, Repliyer replyer) {
            // Synchronous by default: the one-argument reply is computed and passed straight on.
            replyer.reponse(recepteurReply(request));
        }

        /** Lecture de la réponse chez l'émetteur. */
        public abstract T emetteurManageResponse(SocketMsg response);

        /** Une action bloquante verrouille l'écran du pad pendant l'échange. */
        public boolean isBlocking() {
            return false;
        }

        public long getTimeOut() {
            // Passed to daemon.send as its wait limit; subclasses may override it.
            return 5000;
        }

        /** Envoie l'action au maître et rend le résultat au listener (sur un fil à part). */
        public void execute() {
            Utils.ThreadUtils.createAndStart(getClass(), "execute", new Runnable() {
                @Override
                public void run() {
                    PadCommunicationDaemon daemon = PadCommunicationDaemon.getInstance();
                    if (isBlocking()) {
                        // A blocking action locks the daemon for the whole round trip, and the
                        // finally block releases it even on error.
                        daemon.lock();
                    }
                    try {
                        SocketMsg response = daemon.send(emetteurCreate(), getTimeOut());
                        T result = emetteurManageResponse(response);
                        if (listener != null) {
                            listener.result(result);
                        }
                    } catch (Exception e) {
                        Log_Dev.pad.w(Action.this.getClass(), "execute", e.toString());
                        if (listener != null) {
                            listener.onError(ConnexionError.COMMUNICATION, e.getMessage());
                        }
                    } finally {
                        if (isBlocking()) {
                            daemon.unLock();
                        }
                    }
                }
            });
        }
    }

    /** Action dont le maître répond plus tard (Repliyer). */
    public abstract static class ActionAsynch<T> extends Action<T> {
        public ActionAsynch() {
        }

        public ActionAsynch(BridgeListener<T> listener) {
            super(listener);
        }

        @Override
        public abstract void recepteurReply(SocketMsg request, Repliyer replyer);
    }

    public abstract static class Event {
        private TabletDevice device;

        protected abstract String generateBody();

        protected abstract void recepteurManageResponse(String reply);

        /** Tablette qui a émis l'événement (chez le receveur). */
        public TabletDevice getDevice() {
            return device;
        }

        /** Le maître l'annonce à tous ses pads ; un pad l'envoie au maître. */
        public void send() {
            // The body is generated on the calling thread before the worker starts, so it reflects
            // the object's state at the time of the call.
            final SocketMsg msg = new SocketMsg(this, 0, generateBody());
            Utils.ThreadUtils.createAndStart(getClass(), "send", new Runnable() {
                @Override
                public void run() {
                    if (TabletDeviceHolder.getInstance().getDevice().isMaster()) {
                        PadMasterService.getInstance().broadcast(msg);
                    } else {
                        try {
                            // A pad's failure to reach the master is only logged, and the event is
                            // not retried.
                            PadCommunicationDaemon.getInstance().send(msg, 5000);
                        } catch (Exception e) {
                            Log_Dev.pad.w(Event.this.getClass(), "send", e.toString());
                        }
                    }
                }
            });
        }
    }

    /** Traitement d'un message reçu : action (réponse par le Repliyer) ou événement. */
    public static void receive(final SocketMsg msg, final Repliyer replyer) {
        try {
            // The class is loaded without running static initialisers and checked before any
            // instance is created, so only Action or Event subclasses get constructed.
            Class<?> cls = Class.forName(msg.getExchangeClass(), false, ClientServerExchange.class.getClassLoader());
            if (!Action.class.isAssignableFrom(cls) && !Event.class.isAssignableFrom(cls)) {
                throw new IllegalArgumentException("type d'échange inconnu");
            }
            // Needs a no-argument constructor the caller can access; any failure here leads to the
            // error reply below.
            Object exchange = cls.getDeclaredConstructor().newInstance();
            if (exchange instanceof Action) {
                ((Action<?>) exchange).recepteurReply(msg, new Repliyer() {
                    @Override
                    public void reponse(SocketMsg reply) {
                        // Every reply is wrapped with msg.answer before going back, even when it
                        // arrives later from an asynchronous action.
                        replyer.reponse(msg.answer(reply));
                    }
                });
            } else if (exchange instanceof Event) {
                Event event = (Event) exchange;
                // The sending tablet is attached before handling, so recepteurManageResponse can
                // use getDevice.
                event.device = msg.getTabletDevice();
                event.recepteurManageResponse(msg.getBody());
                // A handled event is acknowledged with 1.
                replyer.reponse(msg.answer(new SocketMsg(event, 1)));
            }
        } catch (Exception e) {
            Log_Dev.pad.e(ClientServerExchange.class, "receive", msg.getExchangeClass() + " : " + e);
            // On any failure the sender still gets a reply with the same id, class and kind, -1,
            // an empty body and this tablet as device.
            replyer.reponse(new SocketMsg(msg.getId(), msg.getExchangeClass(), msg.getKind(), -1, "",
                    TabletDeviceHolder.getInstance().getDevice()));
        }
    }
}
