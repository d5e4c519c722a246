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
        INPUT_SIMPLE("Saisie libre"), CHOIX_SIMPLE("Choix unique"), CHOIX_MULTIPLE("Choix multiple"), DATE("Date");

        private final String lib;

        Type(String lib) {
            this.lib = lib;
        }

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
        Long id = QueryExecutor.rawSelectLong("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + REF_CARAC + " = '" + ref.replace("'", "''") + "'");
        return id == null ? -1 : id;
    }

    public static List<? extends LMBCaracteristique> getListOfCaracs(Usages usage) {
        return UIFront.getListOf(LMBCaracteristique.class, "SELECT * FROM " + SQL_TABLE + " WHERE " + USAGE + " = '" + usage.name() + "' AND " + ACTIF + " = 1 ORDER BY " + LIB, false);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    public String getRefCarac() {
        return getDataAsString(REF_CARAC);
    }

    public Usages getUsage() {
        try {
            return Usages.valueOf(getDataAsString(USAGE));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isActif() {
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
            return Type.valueOf(GetterUtil.getString(getParametre(), "type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setTypeCarac(Type type) {
        setParametre("type", type.name());
    }

    public boolean isInputSimple() {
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
        JSONArray array = GetterUtil.getJsonArray(getParametre(), "valeurs");
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    public void addValue(String value) {
        List<String> values = getValues();
        if (!values.contains(value)) {
            values.add(value);
            setParametre("valeurs", new JSONArray(values));
        }
    }

    public void removeValue(String value) {
        List<String> values = getValues();
        values.remove(value);
        setParametre("valeurs", new JSONArray(values));
    }

    /**
     * Une valeur vide : null, chaîne vide, ou liste sans élément.
     */
    public boolean isValueEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof List) {
            return ((List<?>) value).isEmpty();
        }
        return value.toString().trim().isEmpty();
    }

    @Override
    public String toString() {
        return getLib();
    }
}
