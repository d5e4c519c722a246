/*
 * Models one line of a supplier document: article, purchase price before tax, ordered and received
 * quantities, line number, JSON details and VAT. A line is built in one of three ways: from a
 * parent document and an article, from a JSON row, or from a Parcel. It is written back through
 * writeToParcel and getMapForPersistency. Subclasses supply the parent key column, the
 * ordered-quantity column, the detail column and the table name, so the same fields land in
 * different columns for each kind of document. The Parcel read order must match the write order
 * field for field.
 */
package fr.zalritia.core.model.docFournisseur;

import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ligne d'un document fournisseur : article, prix d'achat HT, quantité commandée, quantité
 * reçue, numéro de ligne, détail des documents liés (JSON) et TVA.
 */
public abstract class LMDocFournisseurLine extends LMBMetaContent {

    public static final String ID_ARTICLE = "id_article";
    public static final String PA_HT = "pa_ht";
    public static final String QTE_RECUE = "qte_recue";
    public static final String NUM_LIGNE = "numero_ligne";
    public static final String LIB_ARTICLE = "lib_article";
    public static final String ID_TVA = "id_tva";
    public static final String TVA_LIB = "tva_lib";

    /**
     * Copy of the key value, kept equal to it by the setKeyValue override.
     */
    protected long id;
    protected long idDocFournisseur;
    /**
     * Only set by the document-based constructors, so it is null after a JSON or Parcel build;
     * getMapForPersistency falls back to it when idDocFournisseur is 0.
     */
    protected LMDocFournisseur docFournisseur;
    protected LMBArticle article;
    protected long idArticle;
    protected BigDecimal paHt;
    protected BigDecimal qteCommandee;
    protected BigDecimal qteRecue;
    protected int numLigne;
    protected String details;
    protected long idTva;
    protected String tvaLib;

    public LMDocFournisseurLine(LMDocFournisseur doc, LMBArticle article, BigDecimal paHt, BigDecimal qteCommandee, BigDecimal qteRecue) {
        // The line number is one past the parent's current line count (a document holding 3 lines
        // gives 4), or 0 with no document; details start as an empty string.
        this(doc, article, paHt, qteCommandee, qteRecue, doc == null ? 0 : doc.getContentList().size() + 1, "");
    }

    /** numLigne et details : numéro de la ligne et détail JSON des documents liés. */
    public LMDocFournisseurLine(LMDocFournisseur doc, LMBArticle article, BigDecimal paHt, BigDecimal qteCommandee, BigDecimal qteRecue, int numLigne, String details) {
        this.docFournisseur = doc;
        // Missing document or article gives id 0, which the rest of the class treats as unknown.
        this.idDocFournisseur = doc == null ? 0 : doc.getKeyValue();
        this.article = article;
        this.idArticle = article == null ? 0 : article.getKeyValue();
        // Only the price gets a default of zero; both quantities are stored exactly as passed,
        // null included.
        this.paHt = paHt == null ? BigDecimal.ZERO : paHt;
        this.qteCommandee = qteCommandee;
        this.qteRecue = qteRecue;
        this.numLigne = numLigne;
        this.details = details;
    }

    public LMDocFournisseurLine(JSONObject json) {
        // Column names come from getKeyName and the subclass hooks, so each subclass reads its own
        // column names; setKeyValue also reassigns id.
        id = GetterUtil.getLong(json, getKeyName());
        setKeyValue(id);
        idDocFournisseur = GetterUtil.getLong(json, getDocFournisseurKeyName());
        idArticle = GetterUtil.getLong(json, ID_ARTICLE);
        paHt = GetterUtil.getBigDecimal(json, PA_HT);
        qteCommandee = GetterUtil.getBigDecimal(json, getQteCommandeColName());
        qteRecue = GetterUtil.getBigDecimal(json, QTE_RECUE);
        numLigne = GetterUtil.getInt(json, NUM_LIGNE);
        details = GetterUtil.getString(json, getDetailColName());
        idTva = GetterUtil.getLong(json, ID_TVA);
        tvaLib = GetterUtil.getString(json, TVA_LIB);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's part; id is
     * taken from the key the parent just restored.
     */
    protected LMDocFournisseurLine(Parcel in) {
        super(in);
        id = super.getKeyValue();
        idDocFournisseur = in.readLong();
        idArticle = in.readLong();
        paHt = (BigDecimal) in.readSerializable();
        qteCommandee = (BigDecimal) in.readSerializable();
        qteRecue = (BigDecimal) in.readSerializable();
        numLigne = in.readInt();
        details = in.readString();
        idTva = in.readLong();
        tvaLib = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first because the Parcel constructor reads the parent's part before
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(idDocFournisseur);
        dest.writeLong(idArticle);
        dest.writeSerializable(paHt);
        dest.writeSerializable(qteCommandee);
        dest.writeSerializable(qteRecue);
        dest.writeInt(numLigne);
        dest.writeString(details);
        dest.writeLong(idTva);
        dest.writeString(tvaLib);
    }

    public abstract LMDocFournisseur getDocFournisseurRelated();

    public abstract String getTableName();

    public abstract String getDocFournisseurKeyName();

    public abstract String getQteCommandeColName();

    public abstract String getDetailColName();

    /** Documents liés à la ligne (réceptions d'une commande, commandes d'une réception). */
    public abstract List<Long> getRelatedsDocIds();

    /**
     * Keeps the local id in step with the inherited key, so both always read the same value.
     */
    @Override
    public void setKeyValue(long keyValue) {
        super.setKeyValue(keyValue);
        id = keyValue;
    }

    public long getIdDocFournisseur() {
        return idDocFournisseur;
    }

    public long getIdArticle() {
        return idArticle;
    }

    /**
     * Lazily loads the article when only its id is known (JSON or Parcel builds), caches it, and
     * returns null when idArticle is 0 or the lookup finds nothing.
     */
    public LMBArticle getArticle() {
        if (article == null && idArticle > 0) {
            article = UIFront.getById(LMBArticle.class, idArticle);
        }
        return article;
    }

    public BigDecimal getPaHt() {
        return paHt;
    }

    public BigDecimal getQteCommandee() {
        return qteCommandee;
    }

    public void setQteCommandee(BigDecimal qteCommandee) {
        this.qteCommandee = qteCommandee;
    }

    /**
     * BigDecimal is immutable, so the sum replaces the field: 2 ordered plus 1.5 gives 3.5.
     */
    public void addQteCommandee(BigDecimal qte) {
        this.qteCommandee = this.qteCommandee.add(qte);
    }

    public BigDecimal getQteRecue() {
        return qteRecue;
    }

    public void setQteRecue(BigDecimal qteRecue) {
        this.qteRecue = qteRecue;
    }

    public int getNumLigne() {
        return numLigne;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = getMap();
        // Prefers the stored parent id; if it is 0, uses the parent document's current key, which
        // covers a document saved after this line was built (built with 0, document later keyed
        // 12, so 12 is written).
        map.put(getDocFournisseurKeyName(), idDocFournisseur > 0 ? idDocFournisseur : (docFournisseur == null ? 0 : docFournisseur.getKeyValue()));
        map.put(ID_ARTICLE, idArticle);
        if (article != null) {
            // The label is written only when an article object is held (given or already loaded
            // through getArticle); otherwise the column is left out of the map.
            map.put(LIB_ARTICLE, article.getLibelle());
        }
        map.put(PA_HT, paHt);
        map.put(getQteCommandeColName(), qteCommandee);
        map.put(QTE_RECUE, qteRecue);
        map.put(NUM_LIGNE, numLigne);
        map.put(getDetailColName(), details);
        map.put(ID_TVA, idTva);
        map.put(TVA_LIB, tvaLib);
        return map;
    }
}
