/*
 * Keeps an in-memory map from table and object uuid to the tablet holding that object. Every
 * public method is synchronized on the class, so locks, unlocks and checks from several threads
 * see one consistent map. Holders are compared by device uuid; forceUnlock skips that check.
 */
package fr.zalritia.core.clientServeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.zalritia.core.device.Device;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;

/**
 * Objets ouverts par une tablette (table, document) : tant qu'une tablette tient un objet, les
 * autres le voient verrouillé. Tenu par le maître, en mémoire.
 */
public class LockedObject {

    private static class Lock {
        final String deviceUuid;
        /**
         * The object's key, or -1 for a lock taken by table and uuid only.
         */
        final long id;

        Lock(String deviceUuid, long id) {
            this.deviceUuid = deviceUuid;
            this.id = id;
        }
    }

    private static final Map<String, Lock> LOCKS = new HashMap<>();

    /**
     * Table "t" with uuid "u" gives "t|u". getLockObjects relies on the "|" after the table name.
     */
    private static String key(String table, String uuid) {
        return table + "|" + uuid;
    }

    private static <T extends LMBMetaModel & WithLmUuid> String key(T object) {
        return key(object.getSQLTable(), object.getLmUuid());
    }

    public static synchronized <T extends LMBMetaModel & WithLmUuid> void lock(T object, Device device) {
        // put replaces any lock already on that key, whatever device held it.
        LOCKS.put(key(object), new Lock(device.getUuid(), object.getKeyValue()));
    }

    public static synchronized void lock(String table, String uuid, Device device) {
        LOCKS.put(key(table, uuid), new Lock(device.getUuid(), -1));
    }

    /** Seule la tablette qui tient l'objet peut le libérer. */
    public static synchronized <T extends LMBMetaModel & WithLmUuid> void unlock(T object, Device device) {
        unlock(object.getSQLTable(), object.getLmUuid(), device);
    }

    public static synchronized void unlock(String table, String uuid, Device device) {
        Lock lock = LOCKS.get(key(table, uuid));
        // A lock held by another device is left in place, and no error is raised.
        if (lock != null && lock.deviceUuid.equals(device.getUuid())) {
            LOCKS.remove(key(table, uuid));
        }
    }

    public static synchronized <T extends LMBMetaModel & WithLmUuid> void forceUnlock(T object) {
        forceUnlock(object.getSQLTable(), object.getLmUuid());
    }

    public static synchronized void forceUnlock(String table, String uuid) {
        LOCKS.remove(key(table, uuid));
    }

    /** Verrouillé par une autre tablette que celle-ci. */
    public static synchronized <T extends LMBMetaModel & WithLmUuid> boolean isLocked(T object, Device device) {
        return isLocked(object.getSQLTable(), object.getLmUuid(), device);
    }

    public static synchronized boolean isLocked(String table, String uuid, Device device) {
        Lock lock = LOCKS.get(key(table, uuid));
        // A lock held by the asking device reads as unlocked, so a tablet is never blocked by its
        // own lock.
        return lock != null && !lock.deviceUuid.equals(device.getUuid());
    }

    /** Clés des objets verrouillés de la table du modèle donné. */
    public static synchronized List<Long> getLockObjects(LMBMetaModel prototype) {
        List<Long> ids = new ArrayList<>();
        String prefix = prototype.getSQLTable() + "|";
        for (Map.Entry<String, Lock> e : LOCKS.entrySet()) {
            // Entries with id -1 from a table-and-uuid lock are skipped. The "|" in the prefix
            // keeps table "t2" from matching "t".
            if (e.getKey().startsWith(prefix) && e.getValue().id > 0) {
                ids.add(e.getValue().id);
            }
        }
        return ids;
    }
}
