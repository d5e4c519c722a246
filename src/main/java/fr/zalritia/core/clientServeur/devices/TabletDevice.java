/*
 * Describes one tablet of the master/pad link: its uuid, name, role, address and port, plus the
 * time and delay of its last successful exchange. onCommunication feeds that state, and
 * isConnected, communicationOK and getConnexionLevel read it against TIMEOUT_MS. toJSON and
 * fromJSON carry the identity fields, and equality depends on the uuid only.
 */
package fr.zalritia.core.clientServeur.devices;

import org.json.JSONObject;

import java.util.Date;

import fr.zalritia.core.device.Device;
import fr.zalritia.tpe.utils.Utils;

/** Tablette de la liaison maître / pads : son rôle, son adresse et l'état de sa connexion. */
public class TabletDevice extends Device {

    public enum DeviceType {
        master("Maître"), pad("Pad serveur"), cuisine("Écran cuisine");

        private final String libelle;

        DeviceType(String libelle) {
            this.libelle = libelle;
        }

        public String getLibelle() {
            return libelle;
        }
    }

    /** Qualité de la liaison selon le délai de réponse. */
    public enum ConnexionLevel {
        HIGH(4), GOOD(3), MEDIUM(2), LOW(1), CRITICS(0);

        public final int level;

        ConnexionLevel(int level) {
            this.level = level;
        }

        static ConnexionLevel of(long delayMs) {
            // Bounds are exclusive milliseconds. For example, 120 gives GOOD, 50 also gives GOOD,
            // and 1000 or more gives CRITICS.
            return delayMs < 50 ? HIGH : delayMs < 150 ? GOOD : delayMs < 400 ? MEDIUM : delayMs < 1000 ? LOW : CRITICS;
        }
    }

    /** Délai sans nouvelles au-delà duquel la tablette est vue déconnectée. */
    public static final long TIMEOUT_MS = 60_000;

    private final String uuid;
    private String deviceName;
    private final DeviceType deviceType;
    private String ip;
    private int port;
    private Date date;
    /**
     * -1 until the first exchange is noted.
     */
    private long lastDelay = -1;

    public TabletDevice(String uuid, String deviceName, DeviceType deviceType, String ip, int port) {
        this.uuid = uuid;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.ip = ip;
        this.port = port;
    }

    public static TabletDevice fromJSON(JSONObject json) {
        // A missing type defaults to pad; an unknown type name makes valueOf throw
        // IllegalArgumentException.
        TabletDevice d = new TabletDevice(Utils.JSONUtils.getString(json, "uuid"), Utils.JSONUtils.getString(json, "name"),
                DeviceType.valueOf(Utils.JSONUtils.getString(json, "type", DeviceType.pad.name())),
                Utils.JSONUtils.getString(json, "ip"), Utils.JSONUtils.getInt(json, "port"));
        // Keeps a copy of the received JSON in the inherited json field.
        d.json = Utils.JSONUtils.copy(json);
        return d;
    }

    public JSONObject toJSON() {
        // Starts from the base class's JSON, then overwrites the identity fields.
        JSONObject j = toJSONObject();
        Utils.JSONUtils.put(j, "uuid", uuid);
        Utils.JSONUtils.put(j, "name", deviceName);
        Utils.JSONUtils.put(j, "type", deviceType.name());
        Utils.JSONUtils.put(j, "ip", ip);
        Utils.JSONUtils.put(j, "port", port);
        return j;
    }

    @Override
    protected String getSqlTable() {
        return "pads";
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getIdObject() {
        // Derived from the uuid's hash, so the same uuid always gives the same id.
        return uuid.hashCode();
    }

    @Override
    public String getLabel() {
        return deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isMaster() {
        return deviceType == DeviceType.master;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Dernier échange réussi. */
    public Date getDate() {
        return date;
    }

    public long getLastDelay() {
        return lastDelay;
    }

    /** Note un échange réussi et son délai. */
    public void onCommunication(long delayMs) {
        // Records the time of this call, not the time the exchange started.
        this.date = new Date();
        this.lastDelay = delayMs;
    }

    public boolean isConnected() {
        // date starts null, so a device is never connected before its first onCommunication. For
        // example, a last exchange 59 s ago is connected, but one 60 s ago is not.
        return date != null && System.currentTimeMillis() - date.getTime() < TIMEOUT_MS;
    }

    public boolean communicationOK() {
        return isConnected();
    }

    public ConnexionLevel getConnexionLevel() {
        // A disconnected device reports CRITICS whatever its last delay.
        return isConnected() ? ConnexionLevel.of(lastDelay) : ConnexionLevel.CRITICS;
    }

    @Override
    public boolean equals(Object o) {
        // Name, type and address are ignored, so a device that reconnects from a new address stays
        // equal.
        return o instanceof TabletDevice && ((TabletDevice) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
