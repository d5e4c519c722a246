/*
 * Holds one marketplace module's configuration: the module id, a JSON config stored as a string,
 * and an active flag. The same MKP_CONFIG endpoint is used for fetching and for posting, and
 * getBody builds the POST payload from the stored values. refreshConfigs fetches the remote list
 * and saves each row locally, reusing any local key already held for that module. It then deletes
 * local rows for modules missing from the response and reports the outcome to a
 * RefreshConfigListener.
 */
package fr.zalritia.core.marketPlace;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.PostOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.RCGetMessage;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketplaceConfig extends LMBMetaModel implements GetOnClientRC, PostOnClientRC {

    public MarketplaceConfig() {
        // New configurations start active (ACTIF = 1), both here and in the two-argument
        // constructor.
        this.setData(ACTIF, 1);
    }

    public MarketplaceConfig(long id_module, JSONObject configs) {
        this.setData(ID_MKP_MODULE, id_module);
        this.setData(CONFIG, configs);
        this.setData(ACTIF, 1);
    }

    public JSONObject getConfigs() {
        // CONFIG is read as a string and parsed back into JSON by GetterUtil.getJson; to change
        // the stored config, pass an object to setConfifs.
        return GetterUtil.getJson(getDataAsString(CONFIG));
    }

    public boolean isActif() {
        return getDataAsInt(ACTIF) == 1;
    }

    @Override
    public String postApi() {
        return ApiUtil.APIs.MKP_CONFIG.toString();
    }

    @Override
    public JSONObject getBody() {
        // Every field goes out as a string, the config included, so the JSON travels as text
        // rather than as a nested object; an active flag of 1 is sent as "1".
        JSONObject config = new JSONObject();
        try {
            config.put(ID_MKP_MODULE, getDataAsString(ID_MKP_MODULE));
            config.put(CONFIG, getDataAsString(CONFIG));
            config.put(ACTIF, getDataAsString(ACTIF));
        } catch (JSONException e) {e.printStackTrace();}
        return config;
    }

    public long getIdModule() {
        return getDataAsLong(ID_MKP_MODULE);
    }
    public void setConfifs(JSONObject values) {
        setData(CONFIG, values);
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_CONFIG.toString();
    }


    public final static String ID_MKP_MODULE = "id_mkp_module";
    public final static String CONFIG = "config";
    public final static String ACTIF = "actif";
    public final static String LOGIN = "login";
    public final static String PWD = "pwd";
    public final static String URL = "url";
    @Override
    public String[] getDBModel() {
        // The primary key id_mkp_config is not a persisted column here; getKeyName names it.
        return new String[]{ID_MKP_MODULE, CONFIG, ACTIF};
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public final static String PRIMARY = "id_mkp_config";
    public final static String SQL_TABLE = "marketplace_configs";
    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }


    public static final Parcelable.Creator<MarketplaceConfig> CREATOR = new Parcelable.Creator<MarketplaceConfig>() {
        @Override
        public MarketplaceConfig createFromParcel(Parcel source) {
            return new MarketplaceConfig(source);
        }

        @Override
        public MarketplaceConfig[] newArray(int size) {
            return new MarketplaceConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MarketplaceConfig(Parcel in) {
        super(in);
    }


    /**
     * listener.onSucceed is called only after every fetched row is saved and stale local rows are
     * deleted; a failed fetch is forwarded as listener.onFailed.
     */
    public static void refreshConfigs(RefreshConfigListener listener) {
        RCGetMessage.getListener getListener = new RCGetMessage.getListener<MarketplaceConfig>() {
            @Override
            public void ok(List<MarketplaceConfig> results) {
                try {
                    List<Long> ids = new ArrayList<>();
                    for(MarketplaceConfig config : results){
                        long ident = config.getIdModule();
                        // Looks up the local row for the same module id, so the saved config keeps
                        // the key value the local table already holds for that module.
                        MarketplaceConfig defaultConfig = (MarketplaceConfig) UIFront.get(new LMBSimpleSelect(MarketplaceConfig.class, ID_MKP_MODULE + " = "+ ident), false);
                        if(defaultConfig != null){
                            //j'essai de conserver l'id depuis la DB local
                            config.setKeyValue((defaultConfig.getKeyValue()));
                        }
                        config.save();
                        ids.add(config.getIdModule());
                    }
                    if(!ids.isEmpty()){
                        // If the response holds modules 3 and 7, this runs "DELETE FROM
                        // marketplace_configs WHERE id_mkp_module NOT IN (3, 7)", removing local
                        // configs for every other module.
                        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_MKP_MODULE + " NOT IN (" + StringUtils.join(ids, ", ") + ")");
                    }else{
                        // An empty response clears the whole table, because an empty NOT IN ()
                        // list is not valid SQL.
                        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE);
                    }
                    // If an IllegalStateException is thrown anywhere above, this call is skipped
                    // and neither listener method runs.
                    listener.onSucceed();
                }catch (IllegalStateException e){
                    // ignoré
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        };
        // A fresh instance is passed to the request as the model for the fetch; the results arrive
        // in getListener.
        RCGetMessage<MarketplaceConfig> message = new RCGetMessage<>(new MarketplaceConfig(), getListener);
        message.execute();
    }

    /**
     * Callback contract for refreshConfigs: exactly one method runs per successful or failed
     * fetch.
     */
    public interface RefreshConfigListener{
        void onSucceed();
        void onFailed();
    }
}
