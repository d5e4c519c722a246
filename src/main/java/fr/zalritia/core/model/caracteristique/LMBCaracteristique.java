/*
 * Maps a row of the caracs table through LMBMetaModel and keeps the input type and the allowed
 * values inside the parametre column as JSON. Every parametre accessor reads that JSON afresh and
 * every change rewrites the whole column, so edits go through setParametre. The class to
 * instantiate is resolved once by reflection and cached in a static field. getListOfCaracs and
 * createCarac both use it, and setCaracClass can replace it beforehand.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caractéristique (option, déclinaison, champ client...) : libellé, usage, type de saisie et
 * valeurs possibles (dans parametre.valeurs). Table caracs.
 */
public class LMBCaracteristique extends LMBMetaModel {

    public static final String SQL_TABLE = "caracs";
    public static final String PRIMARY = "id_carac";
    public static final String LIB = "lib";
    public static final String REF_CARAC = "ref_carac";
    public static final String USAGE = "usage";
    public static final String PARAMETRE = "parametre";
    public static final String ACTIF = "actif";
    public static final String SAISIE_OBLIGATOIRE = "saisie_obligatoire";
    public static final String FORCE_SAISIE = "force_saisie";
    public static final String DEFAUT_DECLINAISON = "defaut_declinaison";
    public static final String PERSONNALISATION_GLOBALE = "personnalisation_globale";

    public enum Usages { article, client, vente, commande, magasin, option_personnalisation_vente }

    /**
     * Mode de saisie de la valeur.
     */
    public enum Type {
        /**
         * The constant names are what setTypeCarac stores in parametre.type, so renaming a
         * constant stops getTypeCarac from recognising stored values.
         */
        INPUT_SIMPLE("Saisie libre"), CHOIX_SIMPLE("Choix unique"), CHOIX_MULTIPLE("Choix multiple"), DATE("Date");

        private final String lib;

        Type(String lib) {
            this.lib = lib;
        }

        /**
         * The Context is not used; the fixed label is returned.
         */
        public String getLib(Context context) {
            return lib;
        }

        @Override
        public String toString() {
            return lib;
        }
    }

    public LMBCaracteristique() {
        super();
    }

    public LMBCaracteristique(HashMap<String, Object> datas) {
        super(datas);
    }

    /**
     * Sets usage, lib and actif in memory only; nothing is saved here.
     */
    public LMBCaracteristique(Usages usage, String lib) {
        super();
        setData(USAGE, usage.name());
        setData(LIB, lib);
        setData(ACTIF, 1);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, REF_CARAC, USAGE, PARAMETRE, ACTIF, SAISIE_OBLIGATOIRE, FORCE_SAISIE, DEFAUT_DECLINAISON, PERSONNALISATION_GLOBALE};
    }

    public static long getIdCaracByRef(String ref) {
        // Single quotes in the ref are doubled for the SQL literal; when no row matches, -1 is
        // returned.
        Long id = QueryExecutor.rawSelectLong("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + REF_CARAC + " = '" + ref.replace("'", "''") + "'");
        return id == null ? -1 : id;
    }

    @SuppressWarnings("unchecked")
    public static <C extends LMBCaracteristique> List<C> getListOfCaracs(Usages usage) {
        // Only the active caracs of the usage, sorted by lib and built as the resolved class; the
        // double cast lets callers receive the subclass type they expect.
        List<? extends LMBCaracteristique> list = UIFront.getListOf(resolveCaracClass(), "SELECT * FROM " + SQL_TABLE + " WHERE " + USAGE + " = '" + usage.name() + "' AND " + ACTIF + " = 1 ORDER BY " + LIB, false);
        return (List<C>) (List<?>) list;
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    /** Caractéristique saisissable en personnalisation de vente (colonne personnalisation_globale). */
    public boolean isPersonnalisable() {
        // Only the value 1 counts; any other value means not personnalisable.
        return getDataAsInt(PERSONNALISATION_GLOBALE) == 1;
    }

    public String getRefCarac() {
        return getDataAsString(REF_CARAC);
    }

    public Usages getUsage() {
        try {
            // An unrecognised usage string gives null instead of an exception.
            return Usages.valueOf(getDataAsString(USAGE));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isActif() {
        // A carac with no actif value loaded counts as active.
        return !hasData(ACTIF) || getDataAsBoolean(ACTIF);
    }

    public boolean isObligatoire() {
        return getDataAsBoolean(SAISIE_OBLIGATOIRE);
    }

    public void setObligatoire(boolean obligatoire) {
        setData(SAISIE_OBLIGATOIRE, obligatoire ? 1 : 0);
    }

    private JSONObject getParametre() {
        return getDataAsJson(PARAMETRE);
    }

    /**
     * Reads the current parametre JSON, changes one key and writes the whole object back as a
     * string, so the other keys are kept.
     */
    private void setParametre(String key, Object value) {
        JSONObject parametre = getParametre();
        try {
            parametre.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(PARAMETRE, parametre.toString());
    }

    public Type getTypeCarac() {
        try {
            // An unrecognised type string gives null.
            return Type.valueOf(GetterUtil.getString(getParametre(), "type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setTypeCarac(Type type) {
        setParametre("type", type.name());
    }

    public boolean isInputSimple() {
        // A missing or unrecognised type counts as free input, so this is the default among the
        // three type checks.
        return getTypeCarac() == null || getTypeCarac() == Type.INPUT_SIMPLE;
    }

    public boolean isChoixSimple() {
        return getTypeCarac() == Type.CHOIX_SIMPLE;
    }

    public boolean isChoixMultiple() {
        return getTypeCarac() == Type.CHOIX_MULTIPLE;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        // Object entries come back as their JSON text through optString; getLibValues extracts
        // labels from them instead.
        JSONArray array = GetterUtil.getJsonArray(getParametre(), "valeurs");
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    /**
     * Libellés des valeurs proposées (une valeur peut être un libellé simple ou un objet {"lib": ...}).
     */
    public List<String> getLibValues() {
        List<String> libs = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(getParametre(), "valeurs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // For an object entry, lib is taken first, then valeur, then an empty string; plain
            // entries are returned as they are.
            libs.add(o != null ? o.optString("lib", o.optString("valeur")) : array.optString(i));
        }
        return libs;
    }

    public void addValue(String value) {
        List<String> values = getValues();
        // An existing value is not added twice; the list is written back as a new JSON array.
        if (!values.contains(value)) {
            values.add(value);
            setParametre("valeurs", new JSONArray(values));
        }
    }

    public void removeValue(String value) {
        List<String> values = getValues();
        // Removes the first equal entry only; the array is rewritten even when nothing matched.
        values.remove(value);
        setParametre("valeurs", new JSONArray(values));
    }

    /**
     * Une valeur vide : null, chaîne vide, ou liste sans élément.
     */
    public static boolean isValueEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof List) {
            return ((List<?>) value).isEmpty();
        }
        // Any other object is empty when its text is blank, so "  " is empty but 0 is not.
        return value.toString().trim().isEmpty();
    }

    /** Classe instanciée par {@link #createCarac(Usages, String, boolean, Type)} (celle de l'application si elle en déclare une). */
    private static Class<? extends LMBCaracteristique> caracClass;

    public static void setCaracClass(Class<? extends LMBCaracteristique> cls) {
        caracClass = cls;
    }

    private static Class<? extends LMBCaracteristique> resolveCaracClass() {
        // Resolved on first use and then cached; a setCaracClass call made before that decides the
        // class, and a later call replaces the cached one.
        if (caracClass == null) {
            Class<? extends LMBCaracteristique> found = LMBCaracteristique.class;
            try {
                // L'application AirKitchen utilise sa propre sous-classe de caractéristique.
                Class<?> c = Class.forName("fr.zalritia.airkitchencore.modele.AKCarac");
                // The named class is used only if it extends LMBCaracteristique; if it is absent
                // or fails to load, the base class is kept.
                if (LMBCaracteristique.class.isAssignableFrom(c)) {
                    found = c.asSubclass(LMBCaracteristique.class);
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
            caracClass = found;
        }
        return caracClass;
    }

    /**
     * Nouvelle caractéristique, pas encore enregistrée : l'appelant l'enregistre (saveAndSend), une
     * seule fois.
     */
    public static <C extends LMBCaracteristique> C createCarac(Usages usage, String lib, boolean obligatoire, Type type) {
        LMBCaracteristique carac;
        try {
            // Needs a no-argument constructor on the resolved class; if reflection fails, a plain
            // LMBCaracteristique is built instead.
            carac = resolveCaracClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            carac = new LMBCaracteristique();
        }
        carac.setData(USAGE, usage.name());
        carac.setData(ACTIF, 1);
        carac.setData(LIB, lib);
        carac.setLib(lib);
        carac.setObligatoire(obligatoire);
        // Stores the type name in parametre, where getTypeCarac reads it back.
        carac.setTypeCarac(type);
        @SuppressWarnings("unchecked")
        C result = (C) carac;
        return result;
    }

    @Override
    public String toString() {
        // A carac prints as its label.
        return getLib();
    }
}
