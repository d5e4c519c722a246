/*
 * Supplier goods receipt stored in achats_brf, with its lines in achats_brf_contenu.
 * LMDocFournisseur handles supplier, seller, creation date and status, while this class gives the
 * table and column names, the "BRF-" prefix and the line merging. Adding a line writes to the
 * database at once, either as a new row or as a quantity update on the existing line for the same
 * article. A new receipt starts as en_saisie, and setReceptionnee moves it to receptionnee.
 */
package fr.zalritia.core.model.docFournisseur;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Réception de marchandises d'un fournisseur (achats_brf), liée aux commandes qu'elle solde.
 */
public class LMBReceptionFournisseur extends LMDocFournisseur<LMBRcpFournisseurLine> {

    public static final String SQL_TABLE = "achats_brf";
    public static final String PRIMARY = "id_brf";
    public static final String REF = "ref_brf";
    public static final String STATUT = "brf_statut";
    public static final String CONTENT_TABLE_NAME = "achats_brf_contenu";
    public static final String CONTENT_KEY_NAME = "id_brf_contenu";

    /** Statuts de la réception. */
    public static class StatutBrf extends DocFournisseurState {
        public static final String RECEPTIONNEE = "receptionnee";
        public static final String ANNULEE = "annulee";
    }

    public LMBReceptionFournisseur() {
        super();
    }

    public LMBReceptionFournisseur(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBReceptionFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        super(fournisseur, vendeur);
        // The status column comes from getStatutColName, so this writes en_saisie into brf_statut.
        setEnSaisie();
    }

    protected LMBReceptionFournisseur(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild a receipt from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LMBReceptionFournisseur> CREATOR = new Parcelable.Creator<LMBReceptionFournisseur>() {
        @Override
        public LMBReceptionFournisseur createFromParcel(Parcel source) {
            return new LMBReceptionFournisseur(source);
        }

        @Override
        public LMBReceptionFournisseur[] newArray(int size) {
            return new LMBReceptionFournisseur[size];
        }
    };

    @Override
    public String getDisplayableStatut() {
        return getStatut();
    }

    /** Ajoute la ligne ; un article déjà reçu voit sa quantité reçue augmenter. */
    @Override
    public boolean addDocFournisseurLine(LMBRcpFournisseurLine line) {
        // Lines are matched by article id only, so this method never leaves two lines for the same
        // article.
        int index = indexOf(line);
        if (index < 0) {
            addLine(line);
            line.insertRowInDatabase();
        } else {
            LMBRcpFournisseurLine prev = getLine(index);
            // Example: an existing line with 3 received plus a new line with 2 gives 5 on the
            // existing row; the new line object is neither added nor inserted.
            prev.setQteRecue(prev.getQteRecue().add(line.getQteRecue()));
            prev.updateRowInDatabase();
        }
        // Both branches count as success, so the result is always true.
        return true;
    }

    @Override
    public boolean addDocFournisseurLine(LMBArticle article) {
        // The new line is built bound to this document before the merge check.
        return addDocFournisseurLine(new LMBRcpFournisseurLine(this, article));
    }

    public void setReceptionnee() {
        setData(STATUT, StatutBrf.RECEPTIONNEE);
    }

    @Override
    public String getNicePrefix() {
        return "BRF-";
    }

    @Override
    public String getRefColName() {
        return REF;
    }

    @Override
    public String getStatutColName() {
        return STATUT;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getContentTableName() {
        return CONTENT_TABLE_NAME;
    }

    @Override
    public String getContentKeyName() {
        return CONTENT_KEY_NAME;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, REF, "ref_lmb", "id_vendeur", "id_fournisseur", "date_creation", "date_validation", STATUT, "note", "lib"};
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        return new LMBRcpFournisseurLine(jsonObject);
    }

    @Override
    public int getIdRefType() {
        return 40;
    }

    @Override
    public String getEvtModelName() {
        return "reception_fournisseur";
    }
}
