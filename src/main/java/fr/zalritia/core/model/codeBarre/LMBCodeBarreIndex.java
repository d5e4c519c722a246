/*
 * Keeps one persistent counter row per barcode type in code_barre_index and turns it into barcode
 * strings. A caller implementing WithBarCode supplies its type, which selects the row through a
 * SearchEngine filter on ref_cab_type. generateBarCode then increments last_index, stamps
 * date_last_maj, saves, and builds the code from the caller's id, the terminal id, a check group,
 * a year digit and the eight-digit index. updateLastIndex overwrites the counter directly, and
 * getCodeBarreNumber recovers the index part from a finished code. Saving happens before the
 * string is built, so a later call reads the advanced index.
 */
package fr.zalritia.core.model.codeBarre;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LMBCodeBarreIndex extends LMBMetaModel implements Parcelable {
    public static final String PRIMARY = "id_cab_index";
    public static final String SQL_TABLE = "code_barre_index";

    public static String REFERENCE_CAB_TYPE = "ref_cab_type";
    public static String LAST_INDEX = "last_index";
    public static String DATE_LAST_MAJ = "date_last_maj";

    /**
     * Two-digit type ids, paired with the type names below in CodeBarreTypes.
     */
    public static final String ID_TYPE_VENTE = "01";
    public static final String ID_TYPE_AVOIR = "02";
    public static final String ID_TYPE_ARTICLE = "03";
    public static final String ID_TYPE_COMMANDE = "04";
    public static final String ID_TYPE_BLC = "05";
    public static final String ID_TYPE_FAC = "19";
    public static final String ID_TYPE_RGM = "06";

    public static final String TYPE_VENTE = "vente";
    public static final String TYPE_AVOIR = "avoir";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_COMMANDE = "commande";
    public static final String TYPE_BLC = "blc";
    public static final String TYPE_FAC = "fac";
    public static final String TYPE_RGM = "rgm";
    /**
     * Used by getIdTerminal when the CAISSE_ID variable is unset or empty.
     */
    public static final String ID_TERMINAL_DEFAULT = "002";
    /**
     * Width of the zero-padded index that ends each generated code and that getCodeBarreNumber
     * cuts back out.
     */
    private static final int INDEX_LENGHT = 8;

    @Override
    public int getIdRefType() {
        return 0;
    }

    public LMBCodeBarreIndex() {
        super();
    }

    public LMBCodeBarreIndex(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                REFERENCE_CAB_TYPE,
                LAST_INDEX,
                DATE_LAST_MAJ
        };
    }

    /**
     * Copies the key and the three counter columns into a fresh map, each read as text, instead of
     * exposing all stored data.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> paramsAsMap = new HashMap<>();
        paramsAsMap.put(getKeyName(), getKeyValue());
        paramsAsMap.put(REFERENCE_CAB_TYPE, getDataAsString(REFERENCE_CAB_TYPE));
        paramsAsMap.put(LAST_INDEX, getDataAsString(LAST_INDEX));
        paramsAsMap.put(DATE_LAST_MAJ, getDataAsString(DATE_LAST_MAJ));
        return paramsAsMap;
    }

    /**
     * A negative index restarts at 1; otherwise it goes up by one, e.g. 0 becomes 1 and 41 becomes
     * 42.
     */
    public void incrementIndex(){
        if(getLastIndex() >= 0){
            setLastIndex(getLastIndex() + 1);
        } else {
            setLastIndex(1);
        }
    }

    /**
     * Sets the counter of the first row matching the caller's barcode type and saves it;
     * date_last_maj is left unchanged, and nothing happens when no row matches.
     */
    public static <T extends LMBMetaModel & WithBarCode> void updateLastIndex(final T caller, long newLastIndex){
        final SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter(SQL_TABLE, REFERENCE_CAB_TYPE, new UniqueValuable(caller.getBarCodeType())));
        List<LMBCodeBarreIndex> results = UIFront.getListOf(new LMBSimpleSelect<>(LMBCodeBarreIndex.class, engine.generateWhereClause()));
        if (results != null && results.size() > 0) {
            LMBCodeBarreIndex cabMain = results.get(0);
            cabMain.setLastIndex(newLastIndex);
            cabMain.save();
        }
    }

    /**
     * Only the first matching row is used. Its index is advanced and saved before
     * createBarcodeString reads it, so the code carries the new value; with no row for the type,
     * an empty string comes back and nothing is saved.
     */
    static <T extends WithBarCode> String generateBarCode(final T caller){
        final SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter(SQL_TABLE, REFERENCE_CAB_TYPE, new UniqueValuable(caller.getBarCodeType())));
        List<LMBCodeBarreIndex> results = UIFront.getListOf(new LMBSimpleSelect<>(LMBCodeBarreIndex.class, engine.generateWhereClause()));
        if (results != null && results.size() > 0) {
            LMBCodeBarreIndex cabMain = results.get(0);
            cabMain.incrementIndex();
            cabMain.setDateLastMaj(new Date());
            cabMain.save();
            return createBarcodeString(caller, cabMain);
        } else {
            return "";
        }
    }

    private static <T extends WithBarCode> String createBarcodeString(final T caller, LMBCodeBarreIndex cabMain) {
        String idTerminal = getIdTerminal();
        // Example: id "01", terminal "002" and index 5 give the check group (1 + 2 + 5) % 997 = 8,
        // padded to "008". substring(3) keeps the year's digits from the fourth on, which is one
        // digit for a four-digit year. The index is padded to eight digits, giving "01" + "002" +
        // "008" + that digit + "00000005".
        return caller.getIdBarCode() + idTerminal + String.format(Locale.FRANCE, generateFormatter(3), ((Integer.valueOf(caller.getIdBarCode()) + Integer.valueOf(idTerminal)) + (cabMain.getLastIndex())) % 997) + String.valueOf(DateUtils.getCurrentYear()).substring(3) + String.format(Locale.FRANCE, generateFormatter(INDEX_LENGHT), cabMain.getLastIndex());
    }

    public static String getIdTerminal(){
        MappingManager mappingManager = MappingManager.getInstance();
        String idTerminalVar = mappingManager.getVariableValue(RoverCashVariableInstance.CAISSE_ID);
        String treeDigitGrop;
        // An unset or empty value falls back to ID_TERMINAL_DEFAULT; otherwise it is read as an
        // int and padded to three digits, so "7" becomes "007".
        if (idTerminalVar == null || idTerminalVar.length() == 0) {
            treeDigitGrop = ID_TERMINAL_DEFAULT;
        } else {
            treeDigitGrop = String.format(Locale.FRANCE, generateFormatter(3), GetterUtil.getInt(idTerminalVar));
        }
        return treeDigitGrop;
    }

    public static String getCodeBarreNumber(String codeBarre){
        // Keeps the last INDEX_LENGHT characters; a null code, or one shorter than eight
        // characters, throws inside substring and yields an empty string.
        try {
            codeBarre = codeBarre.substring(codeBarre.length() - INDEX_LENGHT, codeBarre.length());
        } catch (Exception ex) {
            codeBarre = "";
        }
        return codeBarre;
    }

    /**
     * Builds a zero-padding format, e.g. 3 gives "%03d", which formats 8 as "008".
     */
    private static String generateFormatter(long i) {
        return "%0" + i + "d";
    }

    public String getReferenceCabType() {
        return getDataAsString(REFERENCE_CAB_TYPE);
    }

    public void setReferenceCabType(String ref_cab_type) {
        setData(REFERENCE_CAB_TYPE, ref_cab_type);
    }

    public long getLastIndex() {
        return getDataAsLong(LAST_INDEX);
    }

    public void setLastIndex(long last_index) {
        setData(LAST_INDEX, last_index);
    }

    public String getDateLastMaj() {
        return getDataAsString(DATE_LAST_MAJ);
    }

    /**
     * Stores the date as text produced by the request formatter, so the getter returns that text
     * rather than a Date.
     */
    public void setDateLastMaj(Date date_last_maj) {
        setData(DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(date_last_maj));
    }

    /**
     * Couples each barcode type name with its two-digit id from the constants above.
     */
    public enum CodeBarreTypes {
        vente(TYPE_VENTE, ID_TYPE_VENTE),
        avoirs(TYPE_AVOIR, ID_TYPE_AVOIR),
        article(TYPE_ARTICLE, ID_TYPE_ARTICLE),
        commande(TYPE_COMMANDE, ID_TYPE_COMMANDE),
        blc(TYPE_BLC, ID_TYPE_BLC),
        fac(TYPE_FAC, ID_TYPE_FAC),
        rgm(TYPE_RGM, ID_TYPE_RGM);

        public String type ;
        public String id;

        CodeBarreTypes(String type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * ********************************************************************************************
     * *****************************************PARCELABLE*****************************************
     * ********************************************************************************************/

    public static final Creator<LMBCodeBarreIndex> CREATOR = new Creator<LMBCodeBarreIndex>() {
        @Override
        public LMBCodeBarreIndex createFromParcel(Parcel in) {
            return new LMBCodeBarreIndex(in);
        }

        @Override
        public LMBCodeBarreIndex[] newArray(int size) {
            return new LMBCodeBarreIndex[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Reached only through CREATOR; the parent restores the data written by writeToParcel.
     */
    private LMBCodeBarreIndex(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return "code_barre_index";
    }
}
