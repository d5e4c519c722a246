/*
 * Describes a marketplace module fetched from the MKP_MODULES endpoint and maps its columns to the
 * local marketplace_modules table. Its state lives in the LMBMetaModel data store. isActivated and
 * exist answer by counting rows in the local marketplace_configs table whose module id equals this
 * module's key. Their answers therefore reflect whatever MarketplaceConfig rows are stored locally
 * at the time.
 */
package fr.zalritia.core.marketPlace;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBMetaModel;

public class MarketplaceModule extends LMBMetaModel implements GetOnClientRC {

    public MarketplaceModule() {
    }

    /**
     * Converts the stored ref to an LMBModule.RefModules constant by exact name; a ref with no
     * matching constant gives null instead of an exception.
     */
    public LMBModule.RefModules getRefModule() {
        try {
            return LMBModule.RefModules.valueOf(getDataAsString(REF_MKP_MODULE));
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_MODULES.toString();
    }
    public String getLib() {
        return getDataAsString(LIB);
    }
    public String getDescription() {
        return getDataAsString(DESCRIPTION);
    }
    public String getUrl() {
        return getDataAsString(URL);
    }
    public Long getIdCateg() {
        return getDataAsLong(ID_MKP_CATEG);
    }
    public boolean isDisponible() {
        return getDataAsInt(DISPONIBLE) == 1;
    }

    public boolean isActivated(){
        // For a module whose key is 5, one config row with id_mkp_module 5 and actif 1 gives a
        // count of 1 and returns true; a single row with actif 0 returns false.
        long countMkpModuleConfig = QueryExecutor.getCountOf(new MarketplaceConfig(), ID_MKP_MODULE + " = " + getKeyValue() + " AND " + MarketplaceConfig.ACTIF + " = 1");
        return 0 < countMkpModuleConfig;
    }

    public boolean exist(){
        // Same count as isActivated without the active filter, so a module with only an inactive
        // configuration still exists.
        long countMkpModuleConfig = QueryExecutor.getCountOf(new MarketplaceConfig(), ID_MKP_MODULE + " = "+ getKeyValue());
        return 0 < countMkpModuleConfig;
    }

    /**
     * This is the same column name as PRIMARY and as MarketplaceConfig.ID_MKP_MODULE, so the key
     * and the config queries use one column.
     */
    private final static String ID_MKP_MODULE = "id_mkp_module";
    public final static String REF_MKP_MODULE = "ref_mkp_module";
    public final static String LIB = "lib";
    public final static String DESCRIPTION = "description";
    public final static String URL = "url";
    public final static String ID_MKP_CATEG = "id_mkp_categ";
    public final static String ORDRE = "ordre";
    public final static String DISPONIBLE = "disponible";
    @Override
    public String[] getDBModel() {
        // Unlike the category and config models, this list includes the primary key, because
        // ID_MKP_MODULE has the same name as PRIMARY.
        return new String[]{ID_MKP_MODULE, REF_MKP_MODULE, LIB, DESCRIPTION, URL, ID_MKP_CATEG, ORDRE, DISPONIBLE};
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public final static String PRIMARY = "id_mkp_module";
    public final static String SQL_TABLE = "marketplace_modules";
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
}
