/*
 * Stores per-seller login identifiers in vendeurs_logins, one kind per RefType. The RefType enum
 * can post-process a raw read value using a configuration variable named "login_" plus the type
 * name; only piste_gl has such a rule. Static helpers read, insert or update, reverse-look-up and
 * count identifiers with raw SQL. getLoginNFC caches the nfc identifier on the LMBVendeur under
 * login_rapide.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBVendeurLogin extends LMBMetaModel {

    public static final String SQL_TABLE = "vendeurs_logins";
    public static final String PRIMARY = "id_vendeur_login";

    public static final String ID_VENDEUR = "id_vendeur";

    public static final String REF_VENDEUR_LOGIN_TYPE = "ref_vendeur_login_type";
    public static final String IDENTIFIANT = "identifiant";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif";

    /**
     * Constant names are written verbatim into ref_vendeur_login_type and into the config variable
     * name, so renaming a constant changes the keys used for stored data and configuration.
     */
    public enum RefType {
        nfc, piste, piste_gl;

        /**
         * Only piste_gl transforms the input; every other type returns it unchanged. Any exception
         * in the transform, such as an out-of-range substring, is logged and the input is returned
         * as received.
         */
        public String applyConfig(String extracted){
            try {
                switch (this){
                    case piste_gl:
                        extracted = applyConfigPisteGL(extracted);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log_Dev.vendeur.e(LMBVendeurLogin.class, "applyConfig", e);
            }
            return extracted;
        }

        /**
         * Config positions are 1-based. starting_position defaults to 1 and is shifted to a
         * 0-based index, and length defaults to the whole input. Example: "ABCDEFGH" with
         * starting_position 3 and length 4 takes indices 2 to 6 and gives "CDEF". With length 10
         * the end is capped at 8, giving "CDEFGH". A null config returns the input unchanged.
         */
        private static String applyConfigPisteGL(String extracted) {
            JSONObject config = piste_gl.getConfig();
            if(config != null) {
                int starting_position = Utils.JSONUtils.getInt(config, "starting_position", 1)-1;
                int length = Utils.JSONUtils.getInt(config, "length", extracted.length());
                extracted = extracted.substring(starting_position, Math.min(extracted.length(), length+starting_position));
            }
            return extracted;
        }

        /**
         * Reads the mapping variable "login_" plus the constant name. Any failure is logged and
         * gives null, which applyConfigPisteGL treats as no config.
         */
        private JSONObject getConfig(){
            JSONObject json = null;
            try {
                String varStr = "login_" + this.name();
                json = GetterUtil.getJson(MappingManager.getInstance().getVariableValue(varStr));
            } catch (Exception e) {
                Log_Dev.vendeur.e(RefType.class, "getConfig", e);
            }
            return json;
        }
    }

    public LMBVendeurLogin() {
        super();
    }

    /**
     * Missing fields default to -1 for the seller id, empty strings for the text fields and 0 for
     * actif.
     */
    public LMBVendeurLogin(JSONObject json) {
        super();
        setData(ID_VENDEUR, GetterUtil.getLong(json, ID_VENDEUR, -1L));
        setData(REF_VENDEUR_LOGIN_TYPE, GetterUtil.getString(json, REF_VENDEUR_LOGIN_TYPE, ""));
        setData(IDENTIFIANT, GetterUtil.getString(json, IDENTIFIANT, ""));
        setData(PARAMS, GetterUtil.getString(json, PARAMS, ""));
        setData(ACTIF, GetterUtil.getInt(json, ACTIF, 0));
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_VENDEUR,
                REF_VENDEUR_LOGIN_TYPE,
                IDENTIFIANT,
                PARAMS,
                ACTIF
        };
    }

    /**
     * Uses the value already stored on the seller under login_rapide when it reads back non-null.
     * Otherwise it queries the table and stores the result. getLogin never returns null, so an
     * empty result is stored too.
     */
    public static String getLoginNFC(LMBVendeur vendeur){
        String loginNFC = GetterUtil.getString(vendeur.getData("login_rapide"));

        if(loginNFC == null){
            loginNFC = getLogin(vendeur.getKeyValue(), RefType.nfc);
            vendeur.setData("login_rapide", loginNFC);
        }
        return loginNFC;
    }
    /**
     * Never returns null: a blank result and a query error both become "". The type filter uses
     * the enum constant name.
     */
    public static String getLogin(long vendeurId, RefType refType){
        String login;
        try {
            login = QueryExecutor.rawSelectValue("SELECT identifiant FROM vendeurs_logins WHERE id_vendeur = " + vendeurId
                    + " AND ref_vendeur_login_type = '" + refType.name() +"'");
            if(StringUtils.isBlank(login)){
                login = "";
            }
        } catch (Exception e) {
            login = "";
            e.printStackTrace();
        }
        return login;
    }

    /**
     * Inserts an active row when getLogin finds no non-blank identifier for that seller and type.
     * Otherwise it updates only the identifier, and the new value is escaped in both statements.
     * Errors are printed and swallowed.
     */
    public static void setLogin(long vendeurId, RefType refType, String loginRapide) {
        try {
            String existingLogin = getLogin(vendeurId, refType);

            String query;

            if (StringUtils.isBlank(existingLogin)) {
                query = "INSERT INTO vendeurs_logins (id_vendeur, ref_vendeur_login_type, identifiant, actif) VALUES ("
                        + vendeurId
                        + ", '"
                        + refType.name()
                        + "', "
                        + DatabaseUtils.sqlEscapeString(loginRapide)
                        + ", 1)";
            } else {
                query = "UPDATE vendeurs_logins SET identifiant = " + DatabaseUtils.sqlEscapeString(loginRapide)
                        + " WHERE id_vendeur = " + vendeurId + " AND ref_vendeur_login_type = '" + refType.name() + "'";
            }
            QueryExecutor.rawQuery(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse lookup from a scanned code to a seller id. It returns -1 when no row matches, when
     * the id cannot be parsed, or when the query throws.
     */
    public static long getVendeurID(RefType refType, String logCode) {
        try {
            String query = "SELECT id_vendeur FROM vendeurs_logins WHERE ref_vendeur_login_type = '"
                    + refType.name() + "' AND identifiant = " + DatabaseUtils.sqlEscapeString(logCode);

            String idStr = QueryExecutor.rawSelectValue(query);
            return GetterUtil.getLong(idStr, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * True when at least one non-empty identifier of that type exists; false on error.
     */
    public static boolean hasVendeurWith(RefType refType) {
        try {
            String condition = "ref_vendeur_login_type = '"
                    + refType.name() + "' AND identifiant IS NOT NULL AND identifiant != ''";

            return QueryExecutor.getCountOf(LMBVendeurLogin.SQL_TABLE, condition) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Converts each of the seller's rows to a JSONObject. Unlike the other helpers, this one does
     * not catch query exceptions.
     */
    public static JSONArray getLogins(long idVendeur) {
        JSONArray identifiant = new JSONArray();

        for (HashMap<String, Object> map : QueryExecutor.rawSelect("SELECT * FROM vendeurs_logins WHERE id_vendeur = "
                + idVendeur)) {
            identifiant.put(JsonUtils.mapToJSON(map));
        }

        return identifiant;
    }
}
