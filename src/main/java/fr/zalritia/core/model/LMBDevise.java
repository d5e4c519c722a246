/*
 * Represents a currency row from the devises table and does the money arithmetic around it.
 * Amounts convert through each currency's taux_change, and the currency held by DeviseHolder is
 * the default source. updateRovercashConfigDevise changes that current currency in both the stored
 * config variable and the holder. Labels, plural labels and flag drawables come from resources
 * keyed on the symbole column. The same symbol, with CPF read as XPF, yields the numeric code
 * passed to the tpe Currency object. Banknote and coin denominations are read from comma-separated
 * columns.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.Currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBDevise extends LMBMetaModel {

    public static final String PRIMARY = "id_devise";

    public static final String SQL_TABLE = "devises";

    public static final String ABREV = "abrev";
    public static final String TAUX_CHANGE = "taux_change";
    public static final String SYMBOLE_IS_AFTER_PRICE = "symbole_is_after_price";
    public static final String NB_DECIMALS = "nb_decimals";
    public static final String ACTIVE = "active";
    public static final String LIB = "lib";
    public static final String LIBS = "libs";
    public static final String SYMBOLE = "symbole";

    public static final String BILLETS = "billets";
    public static final String PIECES = "pieces";

    /**
     * These are built in memory through createMap, so they carry a symbol, abrev, position flag,
     * decimal count and rate, but no id. Here symbole holds the code ("EUR") and abrev holds the
     * sign ("€").
     */
    public static LMBDevise EUR = new LMBDevise("EUR","€",1,2,BigDecimal.ONE);
    public static LMBDevise USD = new LMBDevise("USD","US$",0,2,new BigDecimal(1.32));

    public static final Creator<LMBDevise> CREATOR = new Creator<LMBDevise>() {
        @Override
        public LMBDevise createFromParcel(Parcel in) {
            return new LMBDevise(in);
        }

        @Override
        public LMBDevise[] newArray(int size) {
            return new LMBDevise[size];
        }
    };


    public LMBDevise(HashMap<String, Object> hashMap) {
        super(hashMap);
    }

    public LMBDevise() {
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String getEvtModelName() {
        return "devise";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, LIBS, SYMBOLE, ABREV, TAUX_CHANGE, ACTIVE, SYMBOLE_IS_AFTER_PRICE, NB_DECIMALS, BILLETS, PIECES};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }


    /**
     * Looks the currency up in MetaModelCache by id rather than querying the devises table.
     */
    public static LMBDevise getByID(long id) {
        return (LMBDevise) MetaModelCache.getByID(LMBDevise.class, id);
    }


    public BigDecimal getTauxChange() {
        return getDataAsBigDecimal(TAUX_CHANGE);
    }

    public static BigDecimal Convertir(BigDecimal montant, LMBDevise to) {
        return Convertir(montant, getCurrentDevise(), to);
    }

    public BigDecimal convertir(BigDecimal montant) {
        return convertir(montant, getCurrentDevise());
    }

    public BigDecimal convertir(BigDecimal montant, LMBDevise to) {
        return Convertir(montant, this, to);
    }

    /**
     * Computes montant × to rate ÷ from rate. divide with only a rounding mode keeps the scale of
     * the product, so the quotient is rounded at that scale before the final rescale to the
     * target's decimal count. Example: 10.00 with a from rate of 1 and a to rate of 1.30 gives
     * 13.0000, which becomes 13.00 for two decimals. A zero from rate throws ArithmeticException.
     */
    public static BigDecimal Convertir(BigDecimal montant, LMBDevise from, LMBDevise to) {
        return montant.multiply(to.getTauxChange()).divide(from.getTauxChange(), RoundingMode.HALF_UP).setScale(to.getNbDecimals(), BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Returns the rate of from relative to the current currency, and the result keeps the scale of
     * from's rate. Example: a from rate of 1.32 against a current rate of 2 gives 0.66.
     */
    public static BigDecimal getTaux(LMBDevise from) {
        return BigDecimal.ONE.multiply(from.getTauxChange()).divide(DeviseHolder.getInstance().getCurrentDevise().getTauxChange(), RoundingMode.HALF_UP);
    }

    /**
     * For the EUR constant, this gives the resource label followed by " (EUR - €)".
     */
    @Override
    public String toString() {
        return getLib() + " (" + getDataAsString(SYMBOLE) + " - " + getDataAsString(ABREV) + ")";
    }

    @Deprecated
    public String getLib() {
        return getLib(CommonsCore.getContext());
    }

    public String getLib(Context context) {
        return CommonsCore.getResourceString(context, "devises.lib." + getDataAsString(SYMBOLE));
    }

    /**
     * The drawable name is flag_ plus the lower-cased symbol, so EUR gives flag_eur. A null symbol
     * throws here.
     */
    public Drawable getFlag(Context context) {
        return ContextCompat.getDrawable(context, CommonsCore.getResourceDrawable(context, "flag_" + getDataAsString(SYMBOLE).toLowerCase()));
    }

    public String getLibs(Context context) {
        return CommonsCore.getResourceString(context, "devises.libs." + getDataAsString(SYMBOLE));
    }

    public int getCode() {
        return symbolToCode(getRealSymbole());
    }

    public String getSymbole() {
        return getDataAsString(SYMBOLE);
    }

    /**
     * CPF is stored in place of XPF and is swapped back here, so getCode and getRCCurrency see
     * XPF. Any other value is returned as it is, and a null symbol throws NullPointerException.
     */
    public String getRealSymbole() {
        if (getSymbole().equals("CPF")) {
            return "XPF";
        } else {
            return getDataAsString(SYMBOLE);
        }
    }

    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    /**
     * Only a stored value of exactly 1 means the sign goes after the price.
     */
    public boolean abrevIsAfterPrice() {
        return getDataAsInt(SYMBOLE_IS_AFTER_PRICE) == 1;
    }

    public int getNbDecimals() {
        return getDataAsInt(NB_DECIMALS);
    }

    /**
     * Writes the id into the persisted config variable first. It then updates the in-memory holder
     * that getCurrentDevise and the conversion defaults read.
     */
    public static void updateRovercashConfigDevise(LMBDevise devise) {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_DEVISE_ID, devise.getKeyValue());
        DeviseHolder.getInstance().setCurrentDevise(devise);
    }

    public static LMBDevise getCurrentDevise() {
        return DeviseHolder.getInstance().getCurrentDevise();
    }

    /**
     * Returns only the rows whose active column equals 1.
     */
    public static List<LMBDevise> getActiveDevises() {
        return UIFront.getListOf(LMBDevise.class, "SELECT * FROM " + SQL_TABLE + " WHERE " + ACTIVE + " = 1");
    }


    /**
     * Any symbol not listed falls back to 978, the same as EUR, so an unknown currency is silently
     * treated as EUR. Several symbols share a code (CFP/XPF). s must not be null.
     */
    public static int symbolToCode(String s) {
        int symbolCode = 978;
        if (s.equals("EUR")) {
            symbolCode = 978;
        } else if (s.equals("USD")) {
            symbolCode = 840;
        } else if (s.equals("GBP")) {
            symbolCode = 826;
        } else if (s.equals("CFP")) {
            symbolCode = 953;
        } else if (s.equals("XPF")) {
            symbolCode = 953;
        } else if (s.equals("MAD")) {
            symbolCode = 504;
        } else if (s.equals("CNY")) {
            symbolCode = 156;
        } else if (s.equals("JPY")) {
            symbolCode = 392;
        } else if (s.equals("CAD")) {
            symbolCode = 124;
        } else if (s.equals("AUD")) {
            symbolCode = 36;
        } else if (s.equals("THB")) {
            symbolCode = 764;
        } else if (s.equals("HKD")) {
            symbolCode = 344;
        } else if (s.equals("SEK")) {
            symbolCode = 752;
        } else if (s.equals("TND")) {
            symbolCode = 788;
        } else if (s.equals("XAF")) {//FCFA Afrique Centrale
            symbolCode = 950;
        } else if (s.equals("XOF")) {
            symbolCode = 952;
        } else if (s.equals("MUR")) { //ROUPIES MAURICIENNE
            symbolCode = 480;
        } else if (s.equals("SGD")) {//dollar de singapour
            symbolCode = 702;
        } else if (s.equals("MYR")) {//Il ringit malaisien
            symbolCode = 458;
        } else if (s.equals("ZAR")) {//Rand afrique du sud
            symbolCode = 710;
        } else if (s.equals("MGA")) {//Ariary
            symbolCode = 969;
        } else if (s.equals("AED")) {//dirham des EAU
            symbolCode = 784;
        }
        return symbolCode;
    }

    /**
     * Builds the Currency from the symbol, its numeric code as a string and the decimal count.
     * Both the symbol and the code use the XPF-corrected symbol.
     */
    public Currency getRCCurrency() {
        return new Currency(getRealSymbole(), String.valueOf(symbolToCode(getRealSymbole())), getNbDecimals());
    }


    /**
     * sqlEscapeString quotes and escapes the symbol, so the result is a ready WHERE clause such as
     * symbole = 'EUR'.
     */
    public static LMBDevise getBySymbol(String symbole) {
        String protectedArg = DatabaseUtils.sqlEscapeString(symbole);
        String sql = SYMBOLE+" = " + protectedArg;

        return UIFront.get(LMBDevise.class, sql, true);
    }

    private LMBDevise(Parcel in) {
        super(in);
    }

    private static HashMap<String, Object> createMap(String symbole, String abrev, int symboleIsAfterPrice, int nbDecimals, BigDecimal tauxChange) {
        HashMap<String, Object> devise = new HashMap<String, Object>();
        devise.put(SYMBOLE, symbole);
        devise.put(ABREV, abrev);
        devise.put(SYMBOLE_IS_AFTER_PRICE, symboleIsAfterPrice);
        devise.put(NB_DECIMALS, nbDecimals);
        devise.put(TAUX_CHANGE, tauxChange);
        return devise;
    }

    public LMBDevise(String symbole, String abrev, int symboleIsAfterPrice, int nbDecimals, BigDecimal tauxChange) {
        this(createMap(symbole, abrev, symboleIsAfterPrice, nbDecimals, tauxChange));
    }

    /**
     * Splits the billets column on commas and sets each value to the currency's decimal count with
     * HALF_DOWN. For example, "5,10,20" with two decimals yields 5.00, 10.00 and 20.00. A blank or
     * null column gives an empty list. getPieces below works the same way on the pieces column.
     */
    public List<BigDecimal> getBillets() {
        List<BigDecimal> billets = new ArrayList<>();
        String billetsStr = getDataAsString(BILLETS);
        if (StringUtils.isNotBlank(billetsStr)) {
            for (String s : billetsStr.split(",")) {
                BigDecimal bd = GetterUtil.getBigDecimal(s);
                bd = bd.setScale(getNbDecimals(), RoundingMode.HALF_DOWN);
                billets.add(bd);
            }
        }
        return billets;
    }

    public List<BigDecimal> getPieces() {
        List<BigDecimal> pieces = new ArrayList<>();
        String piecesStr = getDataAsString(PIECES);
        if (StringUtils.isNotBlank(piecesStr)) {
            for (String s : piecesStr.split(",")) {
                BigDecimal bd = GetterUtil.getBigDecimal(s);
                bd = bd.setScale(getNbDecimals(), RoundingMode.HALF_DOWN);
                pieces.add(bd);
            }
        }
        return pieces;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

}
