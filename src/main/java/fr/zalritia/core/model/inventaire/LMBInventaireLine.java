/*
 * Maps one counted article of an inventory, holding the quantity recorded before counting and the
 * quantity counted, and computes the difference between them. The full constructor fills every
 * column from an LMBArticle, copying its key and first barcode, and keeps the article object in
 * memory. Rows loaded from a map or a Parcel carry only the stored columns. Like LMBInventaire, it
 * exposes its table, key, columns, event name and a Parcel CREATOR.
 */
package fr.zalritia.core.model.inventaire;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Ligne d'inventaire (inv_lines) : l'article compté, la quantité avant et la quantité comptée,
 * l'emplacement, la zone et l'utilisateur.
 */
public class LMBInventaireLine extends LMBMetaModel {

    public static final String SQL_TABLE = "inv_lines";
    public static final String PRIMARY = "id_inv_line";
    public static final String ID_INVENTAIRE = "id_inventaire";
    public static final String ID_ARTICLE = "id_article";
    public static final String QTE_BEFORE = "qte_before";
    public static final String QTE_INVENTAIRE = "qte_inventaire";
    public static final String EMPLACEMENT = "emplacement";
    public static final String DATE_AJOUT = "date_ajout";
    public static final String DATE_MAJ_QTE = "date_maj_qte";
    public static final String CODE_BARRE = "code_barre";
    public static final String ID_USER = "id_user";
    public static final String ID_ZONE = "id_zone";

    /**
     * Set only by the full constructor and not a column, so a line loaded from a map or a Parcel
     * returns null from getArticle.
     */
    private LMBArticle article;

    public LMBInventaireLine() {
    }

    public LMBInventaireLine(HashMap<String, Object> map) {
        super(map);
    }

    /**
     * article must be non-null because its key and barcode are read immediately.
     */
    public LMBInventaireLine(long idInventaire, LMBArticle article, BigDecimal qteBefore, BigDecimal qteInventaire, String emplacement,
                             String dateAjout, String dateMajQte, long idZone, long idUser) {
        this.article = article;
        setData(ID_INVENTAIRE, idInventaire);
        setData(ID_ARTICLE, article.getKeyValue());
        // The barcode is taken from the article's first barcode at creation, so later changes to
        // the article do not update the line.
        setData(CODE_BARRE, article.getDataAsString(LMBArticle.CODE_BARRE1));
        setData(QTE_BEFORE, qteBefore);
        setData(QTE_INVENTAIRE, qteInventaire);
        setData(EMPLACEMENT, emplacement);
        setData(DATE_AJOUT, dateAjout);
        setData(DATE_MAJ_QTE, dateMajQte);
        setData(ID_ZONE, idZone);
        setData(ID_USER, idUser);
    }

    protected LMBInventaireLine(Parcel in) {
        super(in);
    }

    public static final Creator<LMBInventaireLine> CREATOR = new Creator<LMBInventaireLine>() {
        @Override
        public LMBInventaireLine createFromParcel(Parcel in) {
            return new LMBInventaireLine(in);
        }

        @Override
        public LMBInventaireLine[] newArray(int size) {
            return new LMBInventaireLine[size];
        }
    };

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
        return new String[]{PRIMARY, ID_INVENTAIRE, ID_ARTICLE, QTE_BEFORE, QTE_INVENTAIRE, EMPLACEMENT, DATE_AJOUT, DATE_MAJ_QTE, CODE_BARRE, ID_USER, ID_ZONE};
    }

    @Override
    public String getEvtModelName() {
        return "inventaire_ligne";
    }

    public LMBArticle getArticle() {
        return article;
    }

    public BigDecimal getQteBefore() {
        return getDataAsBigDecimal(QTE_BEFORE);
    }

    public BigDecimal getQteInventaire() {
        return getDataAsBigDecimal(QTE_INVENTAIRE);
    }

    /** Écart entre la quantité comptée et la quantité avant inventaire. */
    public BigDecimal getEcart() {
        // Counted minus before, so a before quantity of 10 and a counted quantity of 7 give -3, a
        // shortfall.
        return getQteInventaire().subtract(getQteBefore());
    }
}
