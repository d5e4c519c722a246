/*
 * Represents a line of a document's content: it carries the owning document id, an optional
 * in-memory document, a JSON bag of extra values, a lazily created uuid and a seller id.
 * Subclasses supply the column and table names, and getMapForPersistency builds the stored row
 * from them. The same fields travel through a Parcel in a fixed order, and the Parcel constructor
 * must read them back in that order. The NF525 and comparison methods return neutral values here.
 * NFUtils writes tariff, operation, operator, timestamp, profit-centre and till codes into a
 * "norme" JSON block.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ligne d'un document (article ou information). La ligne est rangée dans la table de contenu du
 * document (getSqlTableName) et rattachée au document par getSqlKeyNameDocument.
 */
public abstract class LMBDocLine extends LMBMetaContent implements WithLmUuid {

    public static final String UUID_LM = "uuid_lm";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String ID_VENDEUR = "id_vendeur";

    protected long idDocument;
    protected LMDocument document;
    protected JSONObject infos_supp = new JSONObject();
    protected String lmUuid;
    protected long idVendeur;

    /**
     * A new line takes the current seller from VendeurHolder. With no current seller idVendeur
     * stays 0, and getVendeur then falls back to the document's seller or the current one.
     */
    protected LMBDocLine(long idDocument) {
        super();
        this.idDocument = idDocument;
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        this.idVendeur = vendeur != null ? vendeur.getKeyValue() : 0;
    }

    /**
     * getIdColName and getUuidCol are called here, before any subclass field initializer has run,
     * so overrides used by this constructor must not depend on subclass instance fields.
     */
    protected LMBDocLine(long idDocument, JSONObject json) {
        super();
        this.idDocument = idDocument;
        setKeyValue(GetterUtil.getLong(json, getIdColName()));
        infos_supp = GetterUtil.getJson(json, INFOS_SUPP);
        lmUuid = GetterUtil.getString(json, getUuidCol());
        idVendeur = GetterUtil.getLong(json, ID_VENDEUR);
    }

    /**
     * Reads in the exact order writeToParcel writes: parent fields, idDocument, infos_supp as a
     * string, uuid, idVendeur.
     */
    protected LMBDocLine(Parcel in) {
        super(in);
        idDocument = in.readLong();
        infos_supp = GetterUtil.getJson(in.readString());
        lmUuid = in.readString();
        idVendeur = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(idDocument);
        dest.writeString(infos_supp.toString());
        // getLmUuid generates the uuid if there is none yet, so a parceled line keeps the same
        // identity on the other side.
        dest.writeString(getLmUuid());
        dest.writeLong(idVendeur);
    }

    protected abstract String getSqlKeyNameDocument();

    protected abstract String getSqlTableDocument();

    public abstract String getIdColName();

    public abstract String getIdParentColName();

    public long getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(long idDocument) {
        this.idDocument = idDocument;
    }

    public LMDocument getDocument() {
        return document;
    }

    /**
     * The document's key is copied only when it is positive, so attaching an unsaved document (key
     * 0) keeps the idDocument already known.
     */
    public void setDocument(LMDocument document) {
        this.document = document;
        if (document != null && document.getKeyValue() > 0) {
            idDocument = document.getKeyValue();
        }
    }

    public LMBArticle getArticle() {
        return null;
    }

    public long getIdArticle() {
        return 0;
    }

    /**
     * -1 means no parent line; the static getComposants skips lines whose parent id is <= 0.
     */
    public long getIdParentLine() {
        return -1;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return null;
    }

    @Override
    public String getLmUuid() {
        // Null and empty both count as missing. The uuid is created once and cached: a random UUID
        // while getTypeObjectIdForLmUuid returns null (the default here), otherwise
        // LMBUUID.generateUUID.
        if (lmUuid == null || lmUuid.isEmpty()) {
            lmUuid = getTypeObjectIdForLmUuid() != null ? LMBUUID.generateUUID(this) : UUID.randomUUID().toString();
        }
        return lmUuid;
    }

    @Override
    public String getUuidCol() {
        return UUID_LM;
    }

    public LMBVendeur getVendeur() {
        // Resolution order: the stored seller id, then the attached document's seller, then the
        // current seller.
        if (idVendeur > 0) {
            return UIFront.getById(LMBVendeur.class, idVendeur);
        }
        return document != null ? document.getVendeur() : VendeurHolder.getInstance().getCurrent();
    }

    public long getClientID() {
        return document != null ? document.getIdClient() : 0;
    }

    public Object getInfoSupp(String key) {
        return infos_supp.opt(key);
    }

    public void setInfoSupp(String key, Object value) {
        try {
            // If put throws, the exception is printed and the key keeps its previous value.
            infos_supp.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = new HashMap<>();
        // The id column is written only for saved lines (key > 0), so a new row gets its id from
        // the database.
        if (getKeyValue() > 0) {
            map.put(getIdColName(), getKeyValue());
        }
        // An attached, saved document's key wins over idDocument; otherwise idDocument is written
        // as is.
        map.put(getSqlKeyNameDocument(), document != null && document.getKeyValue() > 0 ? document.getKeyValue() : idDocument);
        map.put(getUuidCol(), getLmUuid());
        map.put(INFOS_SUPP, infos_supp.toString());
        map.put(ID_VENDEUR, idVendeur);
        return map;
    }

    /**
     * Données envoyées au back-office pour cette ligne.
     */
    public Map<String, Object> getSubMapForEDI() {
        // Works on a copy so the persistency map is left untouched. "uuid_lm" is written again and
        // equals UUID_LM unless getUuidCol is overridden.
        Map<String, Object> map = new HashMap<>(getMapForPersistency());
        map.put("uuid_lm", getLmUuid());
        return map;
    }

    @Override
    public void deleteRowInDatabase() {
        super.deleteRowInDatabase();
        // Runs only after the parent delete returns without throwing.
        onRowDeletedFromDatabase();
    }

    protected void onRowDeletedFromDatabase() {
    }

    // ----- NF525 (surchargées par les lignes certifiées)

    /**
     * Construction du bloc "norme" d'une ligne certifiée : tarif, opération, opérateur,
     * horodatage, centre de profit et caisse.
     */
    public static class NFUtils {
        public static JSONObject getNorme(String norme) throws JSONException {
            // Null or empty gives a fresh empty block; malformed text throws JSONException.
            return norme == null || norme.isEmpty() ? new JSONObject() : new JSONObject(norme);
        }

        public static void addCodeTarif(JSONObject norme, long idTarif) throws JSONException {
            norme.put(ConstantNF.CODE_TARIF.toString(), idTarif);
        }

        public static void addCodeOp(JSONObject norme, String codeOp) throws JSONException {
            norme.put(ConstantNF.CODE_OP.toString(), codeOp);
        }

        public static void addTypeOp(JSONObject norme, String typeOp) throws JSONException {
            norme.put(ConstantNF.TYPE_OP.toString(), typeOp);
        }

        public static void addNormeName(JSONObject norme, String name) throws JSONException {
            norme.put("nom_norme", name);
        }

        public static void addCodeOperateur(JSONObject norme, LMBVendeur vendeur) throws JSONException {
            norme.put(ConstantNF.CODE_OPERATEUR.toString(), vendeur == null ? 0 : vendeur.getKeyValue());
        }

        public static void addGDH(JSONObject norme) throws JSONException {
            // The timestamp is the current time, formatted with the request formatter.
            norme.put(ConstantNF.GDH.toString(), LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        }

        public static void addCodeCentreProfit(JSONObject norme) throws JSONException {
            norme.put(ConstantNF.CODE_CENTRE_PROFIT.toString(), RoverCashProfile.getRefCentreProfit());
        }

        public static void addCodeCaisse(JSONObject norme) throws JSONException {
            norme.put(ConstantNF.CODE_CAISSE.toString(), RoverCashProfile.getRefCaisse());
        }
    }

    public void initContenuNF(LinkedHashMap<String, Object> map) {
    }

    public String getNorme() {
        return "";
    }

    public void initNormeNFDatas() {
    }

    public String getTypeOp() {
        return "";
    }

    /**
     * Horodatage inscrit dans le bloc de norme de la ligne.
     */
    public String getGDH(String norme) {
        // Parses the given norme string and reads its GDH entry.
        return GetterUtil.getString(GetterUtil.getJson(norme), ConstantNF.GDH.toString());
    }

    // ----- comparaisons

    public boolean isSameAsLazy(LMBDocLine other) {
        // Matches only the exact same runtime class. The isSameAs overloads chain down to this
        // check: three arguments, then two, then this.
        return other != null && other.getClass() == getClass();
    }

    public boolean isSameAs(LMBDocLine other, boolean considerQte) {
        return isSameAsLazy(other);
    }

    public boolean isSameAs(LMBDocLine other, boolean considerQte, boolean considerEnchainements) {
        return isSameAs(other, considerQte);
    }
}
