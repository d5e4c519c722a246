/*
 * Model for rows of users_permissions, each linking a seller to a permission with a string value.
 * Instances are built empty, from explicit ids, or from a column map, and LMBMetaModel persists
 * them using the three non-key columns from getDBModel. The static helpers query the table
 * directly. getPermissionValues turns a seller's rows into a map keyed by the Permission enum,
 * resolving each permission id through LMBPermission. getPermissionValue fetches one value by
 * permission reference through a join on permissions.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LMBUserPermission extends LMBMetaModel implements Parcelable {

    public static final String SQL_TABLE = "users_permissions";
    public static final String PRIMARY = "id";

    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ID_PERMISSION = "id_permission";
    public static final String VALUE = "value";

    public LMBUserPermission() {
        super();
    }

    /**
     * Package-private constructor that fills every column, including the primary key.
     */
    LMBUserPermission(Long id, Long id_permission, Long id_vendeur, String value) {
        super();
        setData(PRIMARY, id);
        setData(ID_PERMISSION, id_permission);
        setData(ID_VENDEUR, id_vendeur);
        setData(VALUE, value);
    }

    LMBUserPermission(HashMap<String, Object> params) {
        super(params);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Builds the column list through a temporary list. The primary key id is not included, so it
     * is not part of the written columns.
     */
    @Override
    public String[] getDBModel() {
        List<String> table = new ArrayList<>();
        Collections.addAll(table, ID_VENDEUR, ID_PERMISSION, VALUE);
        String[] res = new String[table.size()];
        return table.toArray(res);
    }

    public void setPrimary(String id) {
        this.setData(PRIMARY, id);
    }

    public void setIdVendeur(String idVendeur) {
        this.setData(ID_VENDEUR, idVendeur);
    }

    public void setIdPermission(long idPermission) {
        this.setData(ID_PERMISSION, idPermission);
    }

    public void setValue(String value) {
        this.setData(VALUE, value);
    }

    /**
     * Returns null when the row query failed, since getUserPermissionByUserId gives null on error,
     * and an empty map when the seller has no rows. Rows are skipped when the permission id is not
     * positive, the permission is unknown, or ref_permission is not a Permission constant; only
     * the last case is printed. When two rows map to the same constant, the later row wins. Values
     * are stored as Strings.
     */
    public static HashMap<LMBPermission.Permission, Object> getPermissionValues(String idVendeur) {
        List<HashMap<String, Object>> userPermissions = getUserPermissionByUserId(idVendeur);
        HashMap<LMBPermission.Permission, Object> permissionValues = new HashMap<>();
        if (userPermissions != null) {
            for (HashMap<String, Object> userPermission : userPermissions) {
                long idPermission = GetterUtil.getLong(userPermission, ID_PERMISSION);
                if (idPermission > 0) {
                    LMBPermission permission = LMBPermission.getPermissionById(idPermission);
                    if (permission != null) {
                        try {
                            permissionValues.put(
                                    LMBPermission.Permission.valueOf(GetterUtil.getString(permission, "ref_permission")),
                                    GetterUtil.getString(userPermission, VALUE));
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                        }
                    }
                }
            }
            return permissionValues;

        }
        return null;
    }

    /**
     * Returns every column of every row for the seller, or null if the query throws. idVendeur is
     * placed into the SQL text as given.
     */
    public static List<HashMap<String, Object>> getUserPermissionByUserId(String idVendeur) {
        try {
            return QueryExecutor.rawSelect("SELECT * FROM users_permissions WHERE id_vendeur = " + idVendeur);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the permission by reference through a join. ref_permission is escaped with
     * sqlEscapeString, and the seller id is embedded as a double-quoted literal. The result is
     * whatever single row rawSelectOne returns for the value column.
     */
    public static HashMap<String, Object> getPermissionValue(long id_vendeur, String ref_permission) {
        return QueryExecutor.rawSelectOne("SELECT up.value FROM users_permissions AS up"
                + " JOIN permissions AS p ON p.id_permission = up.id_permission AND p.ref_permission = " + DatabaseUtils.sqlEscapeString(ref_permission)
                + " WHERE up.id_vendeur = \"" + id_vendeur + "\"");
    }

    private LMBUserPermission(Parcel in) {
        super(in);
    }

    /**
     * Android Parcelable creator, using the private Parcel constructor.
     */
    public static final Creator<LMBUserPermission> CREATOR = new Creator<LMBUserPermission>() {
        @Override
        public LMBUserPermission createFromParcel(Parcel in) {
            return new LMBUserPermission(in);
        }

        @Override
        public LMBUserPermission[] newArray(int size) {
            return new LMBUserPermission[size];
        }
    };
}
