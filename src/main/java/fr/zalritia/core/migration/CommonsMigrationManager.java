/*
 * Applies the numbered company-level data migrations and keeps the last one applied in the
 * ENTREPRISE_UPDATES variable. migrate enters a switch at the given version and falls through
 * every later case, so each step runs in order up to VERSION_5. Each step records its own number
 * through setVersion when it ends. The steps rewrite database rows: they split JSON-array
 * conditions into one row each, move paired payment devices from a variable into the
 * peripheriques_tpe table, split device identification JSON into type and value, delete virtual
 * devices and clear bitmap print data.
 */
package fr.zalritia.core.migration;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonsMigrationManager extends MigrationManager {

    private static final int VERSION_1 = 1;//MAJ am_conditions_types_article_carac et am_conditions_types_article_option
    private static final int VERSION_2 = 2;//tpv_paired_devices => peripheriques_tpe
    private static final int VERSION_3 = 3;//MAJ PrinterModel et PaymentDevice
    private static final int VERSION_4 = 4;//Suppression des intégrations virtuelles
    private static final int VERSION_5 = 5;//Suppression des logo BitMap dans impressions
    /**
     * Highest migration number; used by getVersionMax and passed to the batch inserts of migration
     * 1.
     */
    public static final int MAX = VERSION_5;

    @Override
    protected int getCurrentVersion() {
        return RoverCashVariableInstance.ENTREPRISE_UPDATES.get().intValue();
    }

    @Override
    protected int getVersionMax() {
        return MAX;
    }

    @Override
    protected void setVersion(int version) {
        // Called at the end of each step, so an interruption leaves the number of the last
        // finished step stored.
        RoverCashVariableInstance.ENTREPRISE_UPDATES.set(version);

        Log_Dev.general.i(CommonsMigrationManager.class, "migrate", "migration " + version);
    }

    @Override
    protected void migrate(int from) {
        // No break between cases: from 3 runs migration3, migration4 and migration5 in that order;
        // a value outside 1 to 5 runs nothing.
        switch (from) {
            case VERSION_1:
                migration1();
            case VERSION_2:
                migration2();
            case VERSION_3:
                migration3();
            case VERSION_4:
                migration4();
            case VERSION_5:
                migration5();
            default:
                break;
        }
    }

    protected void migration5() {
        // Every print whose stored content contains bitmap anywhere has that content replaced by
        // an empty string.
        QueryExecutor.rawQuery("update impressions set imprime = '' where imprime like '%bitmap%'");
        setVersion(VERSION_5);
    }

    private void migration4() {
        // Removes every paired device whose stored JSON contains VIRTUAL anywhere in its text.
        QueryExecutor.rawQuery("DELETE FROM peripheriques_tpe where json like '%VIRTUAL%'");
        setVersion(VERSION_4);
    }

    protected void migration3() {

        for (PrinterModel m : UIFront.getListOf(PrinterModel.class)) {
            // The identification value is read as a JSON object with identification_type and value
            // keys, which the loop writes back as two separate fields before saving each printer.
            JSONObject jsonIdentification = GetterUtil.getJson(m.getDeviceIdentificationValue());

            DeviceIdentification.DeviceIdentificationType identificationType;
            try {
                identificationType = DeviceIdentification.DeviceIdentificationType.valueOf(GetterUtil.getString(jsonIdentification, "identification_type"));
            } catch (Exception e) {
                // A missing or unknown type name makes valueOf throw, so the type falls back to
                // QR_CODE.
                identificationType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
            }

            String identificationValue = GetterUtil.getString(jsonIdentification, "value");

            m.setDeviceIdentificationType(identificationType);
            m.setIdentification(new DeviceIdentification(identificationValue));
            m.saveAndSend();
        }

        List<RCPaymentDevice> paymentDevices = RCPaymentDevice.Utils.getPaymentDevices();
        for (RCPaymentDevice pd : paymentDevices) {
            try {
                // Unlike the printer loop, parsing uses org.json directly, so invalid JSON or a
                // missing value key skips the device with a warning and leaves it unchanged.
                JSONObject jsonIdentification = new JSONObject(pd.getIdentificationValue());
                DeviceIdentification.DeviceIdentificationType identificationType;
                try {
                    identificationType = DeviceIdentification.DeviceIdentificationType.valueOf(jsonIdentification.getString("identification_type"));
                } catch (Exception e) {
                    identificationType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
                }
                String identificationValue = jsonIdentification.getString("value");

                pd.setIdentificationType(identificationType);
                pd.setIdentification(new DeviceIdentification(identificationValue));
                pd.saveDevice();
            } catch (Exception e) {
                Log_Dev.printers.w(CommonsMigrationManager.class, "maj_5_7_0_5", "Erreur lors de la maj de l'identification json vers deux champs distincts");
            }
        }
        // Recorded even when some devices failed to convert.
        setVersion(VERSION_3);
    }

    protected void migration2() {
        // Without the peripheriques_tpe table, nothing is copied and the variable is kept, but the
        // version still advances.
        if (DatabaseMaster.tableExists("peripheriques_tpe")) {
            Object variableValue = MappingManager.getInstance().getVariableValue("tpv_paired_devices");
            String rapport = "";
            if (variableValue != null) {
                JSONArray jsonArray = GetterUtil.getJsonArray(variableValue);
                // An empty array skips the copy and the report but still reaches the variable
                // removal below.
                if (jsonArray.length() > 0) {
                    int devicesSaved = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject dev = Utils.JSONUtils.getJSONObject(jsonArray, i);
                            String uuid = GetterUtil.getString(dev, "uuid");
                            ContentValues values = new ContentValues();
                            values.put("uuid", uuid);
                            values.put("json", dev.toString());
                            // The where clause matches by the escaped uuid, so insertOrUpdate can
                            // find a row already stored for that device.
                            String where = "uuid = " + DatabaseUtils.sqlEscapeString(uuid);
                            rapport += "PaymentDevice[" + uuid + "]" + " : OK\n\r<br/>";
                            DatabaseMaster.getInstance().insertOrUpdate("peripheriques_tpe", values, where);
                            // Counted only after insertOrUpdate returns without throwing.
                            devicesSaved++;
                        } catch (Exception e) {
                            CrashlyticsUtils.recordException(e);
                            rapport += "PaymentDevice KO : " + e.getMessage();
                        }
                    }
                    // Any device that threw is left out of the count: with 3 devices and one
                    // failure, 2 differs from 3 and one exception is recorded.
                    if (devicesSaved != jsonArray.length()) {
                        CrashlyticsUtils.recordException(new Exception("Erreur migration PaymentDevices"));
                    }
                    Log_Dev.tpe.i(CommonsMigrationManager.class, "getPaymentDevices", "Migration PaymentDevices :\n\r<br/>" + rapport);
                }
            }
            // The variable is removed whether or not it held devices and whether or not every copy
            // succeeded.
            MappingManager.getInstance().removeVariable("tpv_paired_devices", RoverCashScope.ENTREPRISE);
        }
        setVersion(VERSION_2);
    }

    protected void migration1() {
        // Both tables get the same conversion; the characteristic table is handled before the
        // option table.
        majAMCaracTable();
        majAMOptionTable();
        setVersion(VERSION_1);
    }

    private void majAMCaracTable() {
        // Selects rows whose value starts with [ and ends with ], i.e. a stored JSON array of
        // values.
        final String SQL_SELECT_FORM_AM_TYPE_CARAC = "SELECT * FROM am_conditions_types_article_carac WHERE value like '[%' AND  value like '%]' ";
        final String AM_CONDITION_TYPE_CARAC_TABLE = "am_conditions_types_article_carac";
        final String ID_AM_CONDITION = "id_am_condition";
        final String ID_CARAC = "id_carac";
        final String QTE_MAX = "qte_max";
        final String QTE_MIN = "qte_min";
        final String VALUE = "value";
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(SQL_SELECT_FORM_AM_TYPE_CARAC);
        final List<ContentValues> caracForms = new ArrayList<>();

        for (HashMap<String, Object> item : result) {

            JSONArray value = GetterUtil.getJsonArray(item.get(VALUE));

            Long idAmCondition = GetterUtil.getLong(item.get(ID_AM_CONDITION));
            Long idCarac = GetterUtil.getLong(item.get(ID_CARAC));
            Float qteMax = GetterUtil.getFloat(item.get(QTE_MAX));
            Float qteMin = GetterUtil.getFloat(item.get(QTE_MIN));
            // Removes every bracketed row of this condition; the rows were all read beforehand, so
            // a second bracketed row of the same condition is still expanded on its own pass.
            DatabaseMaster.getInstance().delete(AM_CONDITION_TYPE_CARAC_TABLE, ID_AM_CONDITION + " = " + idAmCondition + " AND value like '[%' AND  value like '%]'");
            // One new row per array element copies the other columns: value ["a","b"] becomes two
            // rows valued a and b. An element for which getString throws is skipped.
            for (int i = 0; i < value.length(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(ID_AM_CONDITION, idAmCondition);
                    values.put(ID_CARAC, idCarac);
                    values.put(VALUE, value.getString(i));
                    values.put(QTE_MAX, qteMax);
                    values.put(QTE_MIN, qteMin);
                    caracForms.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // All new rows are inserted in one batch after every delete; the items already are
        // ContentValues for the one table, and setKeyValue ignores the key it is given.
        DatabaseMaster.getInstance().insert(caracForms, new DatabaseMaster.InsertAllInterface<ContentValues>() {
            @Override
            public String getTable(ContentValues item) {
                return AM_CONDITION_TYPE_CARAC_TABLE;
            }

            @Override
            public ContentValues getContentValues(ContentValues item) {
                return item;
            }

            @Override
            public String getColumn(ContentValues item) {
                return null;
            }

            @Override
            public void setKeyValue(ContentValues value, Long key) {

            }
        }, MAX);
    }

    private void majAMOptionTable() {
        // Same conversion as majAMCaracTable, applied to the option conditions table with the same
        // columns.
        final String SQL_SELECT_FORM_AM_TYPE_OPTION = "SELECT * FROM am_conditions_types_article_option WHERE value like '[%' AND  value like '%]' ";
        final String AM_CONDITION_TYPE_OPTION_TABLE = "am_conditions_types_article_option";
        final String ID_AM_CONDITION = "id_am_condition";
        final String ID_CARAC = "id_carac";
        final String QTE_MAX = "qte_max";
        final String QTE_MIN = "qte_min";
        final String VALUE = "value";
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(SQL_SELECT_FORM_AM_TYPE_OPTION);
        final List<ContentValues> caracForms = new ArrayList<>();

        for (HashMap<String, Object> item : result) {

            JSONArray value = GetterUtil.getJsonArray(item.get("value"));

            Long idAmCondition = GetterUtil.getLong(item.get(ID_AM_CONDITION));
            Long idCarac = GetterUtil.getLong(item.get(ID_CARAC));
            Float qteMax = GetterUtil.getFloat(item.get(QTE_MAX));
            Float qteMin = GetterUtil.getFloat(item.get(QTE_MIN));
            // Deletes the condition's bracketed rows before their elements are reinserted below.
            DatabaseMaster.getInstance().delete(AM_CONDITION_TYPE_OPTION_TABLE, ID_AM_CONDITION + " = " + idAmCondition + " AND value like '[%' AND  value like '%]'");
            for (int i = 0; i < value.length(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(ID_AM_CONDITION, idAmCondition);
                    values.put(ID_CARAC, idCarac);
                    values.put(VALUE, value.getString(i));
                    values.put(QTE_MAX, qteMax);
                    values.put(QTE_MIN, qteMin);
                    caracForms.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Inserted as one batch, with the same adapter shape as the characteristic table.
        DatabaseMaster.getInstance().insert(caracForms, new DatabaseMaster.InsertAllInterface<ContentValues>() {
            @Override
            public String getTable(ContentValues item) {
                return AM_CONDITION_TYPE_OPTION_TABLE;
            }

            @Override
            public ContentValues getContentValues(ContentValues item) {
                return item;
            }

            @Override
            public String getColumn(ContentValues item) {
                return null;
            }

            @Override
            public void setKeyValue(ContentValues value, Long key) {

            }
        }, MAX);
    }
}
