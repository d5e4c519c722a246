/*
 * Carries one message of the master/pad link and converts it to and from a single JSON line. The
 * public constructors stamp a fresh random id, the runtime class name of the exchange object, its
 * kind and this tablet's device from TabletDeviceHolder. register builds the enrolment message
 * instead. A reply takes the request's id through answer, so both ends can pair them. toLine and
 * fromLine mirror each other key for key.
 */
package fr.zalritia.core.clientServeur.exchange;

import org.json.JSONObject;

import java.util.UUID;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.tpe.utils.Utils;

/**
 * Message de la liaison maître / pads, échangé en une ligne JSON : classe de l'échange (action,
 * événement ou enregistrement), point d'arrivée (code de réponse), corps texte et tablette émettrice.
 */
public class SocketMsg {

    /**
     * Values of the kind field. The master handles KIND_REGISTER separately from the other two.
     */
    public static final String KIND_ACTION = "action";
    public static final String KIND_EVENT = "event";
    public static final String KIND_REGISTER = "register";

    /**
     * Not final, because answer overwrites it on the reply.
     */
    private String id;
    private final String exchangeClass;
    private final String kind;
    private final int endPoint;
    private final String body;
    private TabletDevice tabletDevice;

    public SocketMsg(Object exchange) {
        this(exchange, 0, "");
    }

    public SocketMsg(Object exchange, int endPoint) {
        this(exchange, endPoint, "");
    }

    public SocketMsg(Object exchange, int endPoint, String body) {
        // An exchange object that is a ClientServerExchange.Event is sent as KIND_EVENT. Any other
        // object, the master service itself included, is sent as KIND_ACTION.
        this(UUID.randomUUID().toString(), exchange.getClass().getName(),
                exchange instanceof ClientServerExchange.Event ? KIND_EVENT : KIND_ACTION, endPoint, body,
                TabletDeviceHolder.getInstance().getDevice());
    }

    SocketMsg(String id, String exchangeClass, String kind, int endPoint, String body, TabletDevice device) {
        this.id = id;
        this.exchangeClass = exchangeClass;
        this.kind = kind;
        this.endPoint = endPoint;
        // A null body becomes an empty string, so toLine always writes a body key.
        this.body = body == null ? "" : body;
        this.tabletDevice = device;
    }

    public static SocketMsg register(TabletDevice device) {
        // Registration carries no exchange class and end point 0. The body is the device's JSON
        // text, and the same device is also attached under "device".
        return new SocketMsg(UUID.randomUUID().toString(), "", KIND_REGISTER, 0, device.toJSON().toString(), device);
    }

    /** Réponse à ce message, sous son identifiant. */
    public SocketMsg answer(SocketMsg reply) {
        // The reply object is changed in place and returned, so the call can be handed straight to
        // a replyer.
        reply.id = id;
        return reply;
    }

    public String getId() {
        return id;
    }

    public String getExchangeClass() {
        return exchangeClass;
    }

    public String getKind() {
        return kind;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public String getBody() {
        return body;
    }

    public TabletDevice getTabletDevice() {
        return tabletDevice;
    }

    public String toLine() {
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "id", id);
        Utils.JSONUtils.put(json, "class", exchangeClass);
        Utils.JSONUtils.put(json, "kind", kind);
        Utils.JSONUtils.put(json, "end_point", endPoint);
        Utils.JSONUtils.put(json, "body", body);
        // Without a device the "device" key is left out, and fromLine then rebuilds the message
        // with a null device.
        if (tabletDevice != null) {
            Utils.JSONUtils.put(json, "device", tabletDevice.toJSON());
        }
        return json.toString();
    }

    public static SocketMsg fromLine(String line) {
        JSONObject json = Utils.JSONUtils.getJSONObject(line);
        JSONObject device = json.optJSONObject("device");
        return new SocketMsg(Utils.JSONUtils.getString(json, "id"), Utils.JSONUtils.getString(json, "class"),
                Utils.JSONUtils.getString(json, "kind"), Utils.JSONUtils.getInt(json, "end_point"),
                Utils.JSONUtils.getString(json, "body"), device == null ? null : TabletDevice.fromJSON(device));
    }
}
