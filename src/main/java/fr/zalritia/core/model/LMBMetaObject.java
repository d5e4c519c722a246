/*
 * Maps database columns onto Java fields of the same name, found by reflection, and keeps them in
 * step with the parent model's datas map. Reading from the database (onLoadedFromDatabase,
 * setDatas) fills the fields through loadMetaObject. Writing (getParams, getAllDatas) reads the
 * fields back, and a field's value takes priority over datas. A column with a public load<Column>
 * method is treated as JSON: its field is serialised with Gson on write and parsed from JSON on
 * read. The key is also read from and written to its field when one exists.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.utils.GetterUtil;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modèle dont les colonnes sont des champs Java du même nom (id_salle, lib...) : getParams() lit
 * les champs, loadMetaObject() les remplit depuis la ligne lue en base.
 */
public abstract class LMBMetaObject extends LMBMetaModel {

    public LMBMetaObject() {
        super();
    }

    public LMBMetaObject(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBMetaObject(Parcel in) {
        super(in);
    }

    private Field findField(String name) {
        // The search runs from the concrete class up to, but not including, LMBMetaObject. A
        // static field with that name is skipped and the search goes on in the superclass, so
        // static constants never count as columns.
        for (Class<?> c = getClass(); c != null && c != LMBMetaObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** Valeurs des champs qui portent le nom d'une colonne du modèle. */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        for (String column : getDBModel()) {
            Field field = findField(column);
            try {
                // A column with no field falls back to the raw value in datas. It is left out when
                // datas lacks it too.
                if (field != null) {
                    params.put(column, jsonValue(column, field.get(this)));
                } else if (datas.containsKey(column)) {
                    params.put(column, datas.get(column));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return params;
    }

    /** Données de la ligne, mises à jour d'abord des champs renseignés (les setters n'écrivent que le champ). */
    @Override
    public HashMap<String, Object> getAllDatas() {
        for (String column : getDBModel()) {
            Field field = findField(column);
            try {
                // Only non-null fields overwrite datas, so a field set back to null leaves the
                // previous value in the returned map.
                if (field != null && field.get(this) != null) {
                    datas.put(column, jsonValue(column, field.get(this)));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return super.getAllDatas();
    }

    /** Données d'une ligne (lue hors modèle, ex. une liste de résultats) : les champs suivent. */
    @Override
    public void setDatas(Map<String, Object> map) {
        super.setDatas(map);
        if (map != null) {
            loadMetaObject();
        }
    }

    /** Remplit les champs depuis les données de la ligne (conversion au type du champ). */
    public void loadMetaObject() {
        // The loop is driven by the keys of datas, not by getDBModel, so any read column with a
        // matching field is loaded. An exception for one column (bad JSON, failed conversion,
        // loader error) is swallowed, and that field keeps its previous value.
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            Field field = findField(entry.getKey());
            if (field == null) {
                continue;
            }
            try {
                Method loader = jsonLoader(entry.getKey());
                if (loader == null) {
                    field.set(this, convert(entry.getValue(), field.getType()));
                } else if (entry.getValue() != null) {
                    String json = String.valueOf(entry.getValue());
                    loader.invoke(this, loader.getParameterTypes()[0] == JSONArray.class ? new JSONArray(json) : new JSONObject(json));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Méthode load<Colonne>(JSONArray|JSONObject) d'une colonne stockée en JSON (ex. AKTableObject.loadCoordonnees), ou null. */
    private Method jsonLoader(String column) {
        // For example, column id_salle gives the name loadId_salle. getMethods only sees public
        // methods, inherited ones included.
        String name = "load" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
        for (Method m : getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1
                    && (m.getParameterTypes()[0] == JSONArray.class || m.getParameterTypes()[0] == JSONObject.class)) {
                return m;
            }
        }
        return null;
    }

    /** Valeur à écrire en base : le texte JSON pour une colonne chargée par jsonLoader, la valeur sinon. */
    private Object jsonValue(String column, Object value) {
        return value != null && !(value instanceof String) && jsonLoader(column) != null ? new Gson().toJson(value) : value;
    }

    private static Object convert(Object value, Class<?> type) {
        // Boxed Long and Integer fields keep null as null. Primitive fields, and all float, double
        // and boolean fields, always go through GetterUtil.
        if (type == long.class || type == Long.class) {
            return value == null && type == Long.class ? null : GetterUtil.getLong(value);
        }
        if (type == int.class || type == Integer.class) {
            return value == null && type == Integer.class ? null : GetterUtil.getInt(value);
        }
        if (type == float.class || type == Float.class) {
            return GetterUtil.getFloat(value);
        }
        if (type == double.class || type == Double.class) {
            return GetterUtil.getBigDecimal(value).doubleValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return GetterUtil.getBoolean(value);
        }
        if (type == BigDecimal.class) {
            return GetterUtil.getBigDecimal(value);
        }
        if (type == String.class) {
            return value == null ? null : GetterUtil.getString(value);
        }
        // Any other type is assigned as is, so the value must already match the field type or
        // field.set throws.
        return value;
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        loadMetaObject();
    }

    @Override
    public long getKeyValue() {
        // Reads the key field when there is one, so a key set directly on the field is seen
        // without going through datas.
        Field field = findField(getKeyName());
        if (field != null) {
            try {
                return GetterUtil.getLong(field.get(this));
            } catch (IllegalAccessException ignored) {
            }
        }
        return super.getKeyValue();
    }

    @Override
    public void setKeyValue(long value) {
        // Writes both datas and the key field so that getKeyValue and getAllDatas agree. For
        // example, setKeyValue(5) on an int field stores convert(5L, int.class), which goes
        // through GetterUtil.getInt.
        super.setKeyValue(value);
        Field field = findField(getKeyName());
        if (field != null) {
            try {
                field.set(this, convert(value, field.getType()));
            } catch (IllegalAccessException ignored) {
            }
        }
    }
}
