/*
 * Generic persistent row kept as a map from column to value. getParams filters that map down to
 * the declared columns, and getContentValues turns it into typed SQLite values while skipping an
 * unset key. save picks insert or update from the key and whether the row exists, either directly
 * or through the MetaFront queue. send queues an LMBEvent for the back-office. The callbacks after
 * each write evict the model from MetaModelCache, so later lookups reload it.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modèle persistant : une ligne d'une table SQLite, gardée dans une map colonne → valeur.
 * Les sous-classes donnent la table (getSQLTable), la clé (getKeyName) et les colonnes
 * (getDBModel) ; save() insère ou met à jour la ligne, send() place un message pour le
 * back-office dans la file d'émission.
 */
public abstract class LMBMetaModel implements Parcelable, LMBCrud, LMBEventMaker {

    /**
     * Holds every value, including keys outside getDBModel; only declared columns are persisted or
     * sent.
     */
    protected HashMap<String, Object> datas = new HashMap<>();

    public LMBMetaModel() {
    }

    public LMBMetaModel(Map<String, Object> map) {
        if (map != null) {
            datas.putAll(map);
        }
    }

    public LMBMetaModel(HashMap<String, Object> map) {
        // The cast only selects the Map overload of the constructor.
        this((Map<String, Object>) map);
    }

    /** Les clés du JSON sont les colonnes ; les objets/tableaux JSON restent des JSON. */
    public LMBMetaModel(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // JSON null becomes a real null, so hasData still reports the key but getData
                // returns null.
                datas.put(key, value == JSONObject.NULL ? null : value);
            }
        }
    }

    protected LMBMetaModel(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // Values come back with the types they were written with. JSONObject and JSONArray
            // values were written as strings, though, so after a round trip they are Strings.
            datas.put(key, in.readValue(getClass().getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(datas.size());
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            dest.writeString(entry.getKey());
            Object value = entry.getValue();
            // Parcel.writeValue cannot write org.json types, so they are flattened to their text.
            if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            dest.writeValue(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // ------------------------------------------------------------------ description

    public abstract String getSQLTable();

    /** Colonne de la clé primaire (id par défaut). */
    public String getKeyName() {
        // Subclasses override this when their key column has another name; every key read and
        // write goes through it.
        return "id";
    }

    public abstract String[] getDBModel();

    @Override
    public String getEvtModelName() {
        return getSQLTable();
    }

    @Override
    public int getIdRefType() {
        // 0 by default. LMBHistoAbstract.getParams writes this value as ID_HISTO_EVENT_TYPE.
        return 0;
    }

    @Override
    public String getRefLmb() {
        return getDataAsString("ref_lmb");
    }

    /** Valeurs des colonnes du modèle (getDBModel) présentes dans l'objet. */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Columns absent from datas are left out rather than sent as null, so an update of a
        // partly loaded model leaves those columns untouched.
        for (String column : getDBModel()) {
            if (datas.containsKey(column)) {
                params.put(column, datas.get(column));
            }
        }
        return params;
    }

    /** Paramètres du message envoyé au back-office : la ligne et son id local. */
    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> map = new HashMap<>(getParams());
        // Adds the key when the parameters lack it, for example when getParams is overridden.
        if (getKeyName() != null && !map.containsKey(getKeyName())) {
            map.put(getKeyName(), getKeyValue());
        }
        return map;
    }

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        // A new empty list on every call, so a caller adding to it affects no other instance.
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return new ArrayList<>(0);
    }

    // ------------------------------------------------------------------ data

    @Override
    public long getKeyValue() {
        return getDataAsLong(getKeyName());
    }

    @Override
    public void setKeyValue(long value) {
        datas.put(getKeyName(), value);
    }

    public boolean isNew() {
        // Any key of 0 or below counts as new. save() also checks that the row exists before
        // choosing an update.
        return getKeyValue() <= 0;
    }

    public Object getData(String key) {
        return datas.get(key);
    }

    /** Valeur de la colonne, ou defaultValue si l'objet ne l'a pas. */
    public Object getData(String key, Object defaultValue) {
        Object value = datas.get(key);
        // A key that is present with a null value also yields defaultValue.
        return value == null ? defaultValue : value;
    }

    public boolean hasData(String key) {
        return datas.containsKey(key);
    }

    public void setData(String key, Object value) {
        datas.put(key, value);
    }

    public void setDatas(Map<String, Object> map) {
        if (map != null) {
            datas.putAll(map);
        }
    }

    public HashMap<String, Object> getAllDatas() {
        // Returns the live map, not a copy, so changes made through it change the model.
        return datas;
    }

    public String getDataAsString(String key) {
        return GetterUtil.getString(datas.get(key));
    }

    public long getDataAsLong(String key) {
        return GetterUtil.getLong(datas.get(key));
    }

    public int getDataAsInt(String key) {
        return GetterUtil.getInt(datas.get(key));
    }

    public float getDataAsFloat(String key) {
        return GetterUtil.getFloat(datas.get(key));
    }

    public BigDecimal getDataAsBigDecimal(String key) {
        return GetterUtil.getBigDecimal(datas.get(key));
    }

    public boolean getDataAsBoolean(String key) {
        return GetterUtil.getBoolean(datas.get(key));
    }

    public JSONObject getDataAsJson(String key) {
        return GetterUtil.getJson(datas.get(key));
    }

    public JSONArray getDataAsJsonArray(String key) {
        return GetterUtil.getJsonArray(datas.get(key));
    }

    /** L'objet en JSON : toutes ses données (les textes JSON restent des textes). */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            try {
                Object value = entry.getValue();
                // Uses the same conversions as HistoriqueVendeurAction.put: a BigDecimal as plain
                // text and null as JSON null. A value JSONObject rejects, such as a NaN Double, is
                // dropped.
                json.put(entry.getKey(), value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : (value == null ? JSONObject.NULL : value));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * Valeurs de la ligne : les colonnes du modèle présentes dans getParams(). La clé n'est écrite
     * que si elle est déjà attribuée, sinon SQLite la génère.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        Map<String, Object> params = getParams();
        if (params == null) {
            // modèles sans paramètres d'échange (ex. LMBImpression) : leurs colonnes telles quelles
            params = datas;
        }
        for (String column : getDBModel()) {
            if (!params.containsKey(column)) {
                continue;
            }
            // The key column is written only when positive. For example, datas {id=0, name=x} with
            // model [id, name] gives only name, and the insert lets SQLite assign the id.
            if (column.equals(getKeyName()) && GetterUtil.getLong(params.get(column)) <= 0) {
                continue;
            }
            putValue(values, column, params.get(column));
        }
        return values;
    }

    /**
     * Booleans become 1 or 0, a BigDecimal its plain text (1E+2 becomes 100), enums their name,
     * and any other object, such as a JSONObject, its toString text.
     */
    public static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof BigDecimal) {
            values.put(column, ((BigDecimal) value).toPlainString());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    // ------------------------------------------------------------------ persistence

    /** Enregistre la ligne en base tout de suite. */
    public LMBEvent.Type save() {
        return save(false);
    }

    /**
     * Insère la ligne si elle n'a pas encore de clé, sinon la met à jour (puis l'insère si elle
     * n'existe plus). Avec queued, l'écriture passe par la file de MetaFront (hors du thread
     * appelant). Renvoie le type d'événement correspondant (CREATE ou UPDATE).
     */
    public LMBEvent.Type save(boolean queued) {
        // A positive key alone does not give UPDATE. If the row is missing from the table, the
        // model is inserted, and getContentValues then carries its existing key.
        final LMBEvent.Type type = getKeyValue() > 0 && QueryExecutor.exists(this) ? LMBEvent.Type.UPDATE : LMBEvent.Type.CREATE;
        if (queued) {
            // MetaFront performs queued writes later, but the returned type is decided now, before
            // the write happens.
            if (type == LMBEvent.Type.CREATE) {
                MetaFront.queueSaveOperation(this);
            } else {
                MetaFront.queueUpdateOperation(this, false);
            }
        } else if (type == LMBEvent.Type.CREATE) {
            QueryExecutor.insert(this);
        } else {
            QueryExecutor.update(this, false);
        }
        return type;
    }

    /** Enregistre puis envoie au back-office (création ou mise à jour). */
    public LMBEvent.Type saveAndSend() {
        return saveAndSend(false);
    }

    public LMBEvent.Type saveAndSend(boolean queued) {
        LMBEvent.Type type = save(queued);
        // send uses the type that save decided, so the back-office gets CREATE for a first save.
        send(type);
        return type;
    }

    public void send() {
        // Without an explicit type, the event is sent as UPDATE.
        send(LMBEvent.Type.UPDATE);
    }

    /** Met dans la file d'émission le message du modèle pour ce type d'événement. */
    public void send(LMBEvent.Type type) {
        // The event goes into the same MetaFront queue as queued saves, as an LMBEvent wrapping
        // this model.
        MetaFront.queueSaveOperation(new LMBEvent(type, this));
    }

    /** Supprime la ligne (et ses extras) de la base. */
    public void delete() {
        QueryExecutor.delete(this);
    }

    // ------------------------------------------------------------------ callbacks

    /** Appelé après le chargement de la ligne depuis la base. */
    public void onLoadedFromDatabase() {
    }

    @Override
    public void onSaved(long newID) {
        // A non-positive id keeps the current key, so a failed insert doesn't reset it.
        if (newID > 0) {
            setKeyValue(newID);
        }
        // Evicts by the key now in place, so any cached copy under that key is read fresh next
        // time.
        MetaModelCache.remove(getClass(), getKeyValue());
    }

    @Override
    public void onUpdated(boolean succeed) {
        MetaModelCache.remove(getClass(), getKeyValue());
    }

    @Override
    public void onDeleted() {
        MetaModelCache.remove(getClass(), getKeyValue());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LMBMetaModel other = (LMBMetaModel) o;
        // Once either side has a key, only the keys are compared. A saved model with key 5 never
        // equals a new one with key 0, even with the same data; two unsaved models compare all
        // their values.
        if (getKeyValue() > 0 || other.getKeyValue() > 0) {
            return getKeyValue() == other.getKeyValue();
        }
        return datas.equals(other.datas);
    }

    @Override
    public int hashCode() {
        // Matches equals: the key's hash when a key is set, otherwise the map's hash, which
        // changes whenever datas changes.
        return getKeyValue() > 0 ? Long.hashCode(getKeyValue()) : datas.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + datas;
    }

    /** La liste contient-elle un modèle de cette clé ? */
    public static boolean contains(List<? extends LMBMetaModel> models, long id) {
        // A linear scan that returns the first model whose key reads as the given id.
        return getByID(models, id) != null;
    }

    public static boolean contains(List<? extends LMBMetaModel> models, LMBMetaModel model) {
        // A null model gives false instead of failing.
        return model != null && contains(models, model.getKeyValue());
    }

    /** Le modèle de la liste qui a cette clé, ou null. */
    public static <T extends LMBMetaModel> T getByID(List<T> models, long id) {
        for (T model : models) {
            if (model.getKeyValue() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Cache mémoire des modèles lus par leur clé (devises...). Une écriture du modèle par save ou
     * delete l'en retire.
     */
    public static class MetaModelCache {

        /**
         * One id map per model class, created on first lookup; every access is synchronized on
         * MetaModelCache.
         */
        private static final Map<Class<?>, Map<Long, LMBMetaModel>> cache = new HashMap<>();

        public static synchronized <T extends LMBMetaModel> LMBMetaModel getByID(Class<T> meta, long id) {
            Map<Long, LMBMetaModel> byId = cache.get(meta);
            if (byId == null) {
                byId = new HashMap<>();
                cache.put(meta, byId);
            }
            LMBMetaModel model = byId.get(id);
            // A miss goes to UIFront.getById. A null result is not cached, so a missing row is
            // looked up again on every call.
            if (model == null) {
                model = UIFront.getById(meta, id);
                if (model != null) {
                    byId.put(id, model);
                }
            }
            return model;
        }

        /**
         * Called from onSaved, onUpdated and onDeleted, so the next getByID reads the row fresh.
         */
        public static synchronized void remove(Class<?> meta, long id) {
            Map<Long, LMBMetaModel> byId = cache.get(meta);
            if (byId != null) {
                byId.remove(id);
            }
        }

        /**
         * Drops the entries of every class at once.
         */
        public static synchronized void clear() {
            cache.clear();
        }
    }
}
