/*
 * Keeps the module's static state: the host context and services given to init, a lazily loaded
 * list of registered terminals, and the device waiting for an activity result. The list is read
 * from a JSON array in preferences on first use and written back in full after every change.
 * Changes are made in static synchronized methods that lock RCTpe.class, the same lock
 * PaymentDevices.get uses. The favourite is only a stored uuid; it counts as set only if that uuid
 * still matches a registered device. init must run before any other call, because the registry and
 * favourite methods read the stored context.
 */
package fr.zalritia.tpe;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.utils.logging.Log_User;

/**
 * Point d'entrée du module TPE : registre des terminaux (enregistré en JSON dans les préférences du
 * module), terminal favori, et accès aux services fournis par l'application hôte.
 */
public class RCTpe {

    /** Services que l'application hôte fournit au module. */
    public interface RCTpeApplication {
        Vendeur getVendeur();

        Vendeur getVendeurByID(String id);

        String getCaisseRefInterne();

        String printTicket(String ticket);

        Log_Dev.ILog_Dev getLog_Dev();

        Log_User.ILog_User getLog_User();
    }

    public static class Vendeur {
        public String id;
        public String pseudo;
    }

    /** Liste des terminaux enregistrés, lue à chaque appel de get(). */
    public static class PaymentDevices {
        public List<PaymentDevice> get() {
            // This locks the same object as the static synchronized methods, so it never sees the
            // list halfway through a change. The copy protects the cache from changes to the list,
            // but the device objects inside it are shared.
            synchronized (RCTpe.class) {
                return new ArrayList<>(load());
            }
        }
    }

    private static final String PREF_DEVICES = "payment_devices";
    private static final String PREF_FAVORI = "uuid_favori";

    private static Context context;
    private static RCTpeApplication application;
    /**
     * null means "not loaded yet"; init sets it back to null so the next access reloads it from
     * preferences.
     */
    private static List<PaymentDevice> devices;
    private static PaymentDevice awaitingResult;

    public static void init(Context context, RCTpeApplication app) {
        // The application context is used when there is one, so the stored context does not depend
        // on the caller's lifetime.
        RCTpe.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        RCTpe.application = app;
        devices = null;
    }

    public static Context getContext() {
        return context;
    }

    public static RCTpeApplication getApplication() {
        return application;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Le ticket du terminal passe par l'application (pied de ticket, impression) et revient tel qu'imprimé. */
    public static String printTicket(String ticket) {
        // Without a host application, the ticket is returned unchanged.
        return application == null ? ticket : application.printTicket(ticket);
    }

    /* ---------------- Registre ---------------- */

    private static List<PaymentDevice> load() {
        if (devices == null) {
            devices = new ArrayList<>();
            // If nothing has been stored, the default "[]" gives an empty registry.
            JSONArray array = Utils.JSONUtils.getJSONArray((String) SharedPrefs.getPref(context, PREF_DEVICES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                PaymentDevice d = instanciate(Utils.JSONUtils.getJSONObject(array, i));
                // Entries that cannot be rebuilt are skipped. They are also dropped from
                // preferences the next time store() rewrites the list.
                if (d != null) devices.add(d);
            }
        }
        return devices;
    }

    private static void store() {
        JSONArray array = new JSONArray();
        for (PaymentDevice d : devices) {
            array.put(d.toJSON());
        }
        // The whole array is rewritten each time, in the order of the list in memory.
        SharedPrefs.savePref(context, PREF_DEVICES, array.toString());
    }

    /** Crée le terminal décrit par le JSON (clé "type", ou marque "device_type" + "protocole" venant du back-office). */
    public static PaymentDevice instanciate(JSONObject json) {
        // The "type" key comes first. If it is missing, the back-office fields decide: device_type
        // "PAX" with protocole "A" gives PAXASerie, while device_type "PAX" alone gives PAX
        // through fromName.
        PaymentDeviceType type = PaymentDeviceType.fromName(Utils.JSONUtils.getString(json, "type"));
        if (type == null) {
            String marque = Utils.JSONUtils.getString(json, "device_type");
            if ("PAX".equalsIgnoreCase(marque) && "A".equalsIgnoreCase(Utils.JSONUtils.getString(json, "protocole"))) {
                type = PaymentDeviceType.PAXASerie;
            } else {
                type = PaymentDeviceType.fromName(marque);
            }
        }
        if (type == null) {
            Log_Dev.w(RCTpe.class, "instanciate", "Type de terminal inconnu : " + json);
            return null;
        }
        // If the class cannot be built, the method returns null without a log entry; only an
        // unknown type is logged.
        PaymentDevice device = type.newInstance();
        if (device != null) {
            device.constructJSONObject(json);
        }
        return device;
    }

    public static PaymentDevices getPaymentDevices() {
        return new PaymentDevices();
    }

    public static synchronized void addPaymentDevice(PaymentDevice device, boolean utilisable) {
        load();
        // A duplicate uuid is not added a second time, but the list is still stored.
        if (getByUUID(device.getUUID()) == null) {
            devices.add(device);
        }
        store();
        // The first device added while there is no valid favourite becomes the favourite.
        if (!hasFavori()) {
            setFavori(device);
        }
    }

    /** Enregistre l'état du terminal (remplace l'entrée de même uuid, ou l'ajoute). */
    public static synchronized void savePaymentDevices(PaymentDevice device, boolean utilisable) {
        load();
        for (int i = 0; i < devices.size(); i++) {
            // Matching is by uuid, so every stored device must have a non-null uuid. The new
            // object takes the old one's place in the list.
            if (devices.get(i).getUUID().equals(device.getUUID())) {
                devices.set(i, device);
                store();
                return;
            }
        }
        // An unknown uuid goes down the add path, so it can also become the favourite.
        addPaymentDevice(device, utilisable);
    }

    public static synchronized void delete(String uuid, boolean utilisable) {
        PaymentDevice d = getByUUID(uuid);
        if (d == null) {
            return;
        }
        devices.remove(d);
        store();
        if (uuid.equals(getUuidFavori())) {
            // Deleting the favourite clears it, so hasFavori turns false until another device is
            // added or chosen.
            SharedPrefs.savePref(context, PREF_FAVORI, null);
        }
        // The device is told it was deleted only after it has left the list and the list has been
        // saved.
        d.onDeleted();
    }

    public static synchronized PaymentDevice getByUUID(String uuid) {
        for (PaymentDevice d : load()) {
            if (d.getUUID().equals(uuid)) return d;
        }
        return null;
    }

    public static synchronized PaymentDevice getFirst() {
        // "First" means first in stored order, which is also the order devices were added.
        return load().isEmpty() ? null : load().get(0);
    }

    public static synchronized boolean alreadyExistsByAddress(String address) {
        for (PaymentDevice d : load()) {
            // A blank address never counts as a match.
            if (!Utils.isBlank(address) && address.equals(d.getAddress())) return true;
        }
        return false;
    }

    /* ---------------- Favori ---------------- */

    public static String getUuidFavori() {
        return (String) SharedPrefs.getPref(context, PREF_FAVORI, null);
    }

    public static void setFavori(PaymentDevice device) {
        setFavori(device.getUUID());
    }

    public static void setFavori(String uuid) {
        SharedPrefs.savePref(context, PREF_FAVORI, uuid);
    }

    public static PaymentDevice getFavori() {
        String uuid = getUuidFavori();
        // A uuid that points to a deleted or unloadable device also gives null.
        return uuid == null ? null : getByUUID(uuid);
    }

    public static boolean hasFavori() {
        return getFavori() != null;
    }

    /* ---------------- Applications de paiement externes ---------------- */

    static void setDeviceAwaitingResult(PaymentDevice device) {
        awaitingResult = device;
    }

    /** À appeler depuis Activity.onActivityResult : transmet la réponse au terminal qui a lancé l'application. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaymentDevice d = awaitingResult;
        if (d != null) {
            // The slot is cleared before the answer is passed on, so each launch delivers at most
            // one result and a second call does nothing.
            awaitingResult = null;
            d.onActivityResult(requestCode, resultCode, data);
        }
    }
}
