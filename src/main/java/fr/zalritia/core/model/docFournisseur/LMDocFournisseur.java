/*
 * Base for supplier documents: stores supplier, seller, creation and validation dates and a status
 * in the data map, while subclasses name the reference and status columns. The status methods
 * always go through getStatutColName, so each subclass keeps its own column. indexOf finds the
 * line for an article so subclasses can merge quantities, and loadMetaDatas rereads the header by
 * key before reloading the lines.
 */
package fr.zalritia.core.model.docFournisseur;

import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBAbstractDocument;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Document fournisseur (commande, réception) : un fournisseur, un vendeur, un statut et des
 * lignes d'articles.
 */
public abstract class LMDocFournisseur<T extends LMDocFournisseurLine> extends LMBAbstractDocument<T> {

    public static final String ID_FOURNISSEUR = "id_fournisseur";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_VALIDATION = "date_validation";

    /** Statuts communs des documents fournisseur (les sous-classes ajoutent les leurs). */
    public static class DocFournisseurState {
        public static final String EN_SAISIE = "en_saisie";
    }

    public LMDocFournisseur() {
        super();
    }

    public LMDocFournisseur(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMDocFournisseur(LMBFournisseur fournisseur) {
        // Takes the seller held by VendeurHolder at the time of construction.
        this(fournisseur, VendeurHolder.getInstance().getCurrent());
    }

    public LMDocFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        super();
        // No supplier is stored as -1 and no seller as 0; getFournisseur treats any id of 0 or
        // less as none and returns null.
        setData(ID_FOURNISSEUR, fournisseur == null ? -1 : fournisseur.getKeyValue());
        setData(ID_VENDEUR, vendeur == null ? 0 : vendeur.getKeyValue());
        // The creation date is the device's current time in the request format.
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    protected LMDocFournisseur(Parcel in) {
        super(in);
    }

    public abstract String getDisplayableStatut();

    public abstract boolean addDocFournisseurLine(T line);

    public abstract boolean addDocFournisseurLine(fr.zalritia.core.model.articles.LMBArticle article);

    public abstract String getNicePrefix();

    public abstract String getRefColName();

    public abstract String getStatutColName();

    public long getIdFournisseur() {
        return getDataAsLong(ID_FOURNISSEUR);
    }

    public LMBFournisseur getFournisseur() {
        // Looks the supplier up on every call; nothing is cached.
        return getIdFournisseur() > 0 ? UIFront.getById(LMBFournisseur.class, getIdFournisseur()) : null;
    }

    public String getStatut() {
        return getDataAsString(getStatutColName());
    }

    public void setEnSaisie() {
        setData(getStatutColName(), DocFournisseurState.EN_SAISIE);
    }

    public boolean isEnSaisie() {
        // The constant is the receiver, so a null status gives false instead of throwing.
        return DocFournisseurState.EN_SAISIE.equals(getStatut());
    }

    public void setDateValidation(Date date) {
        // date must not be null, since it is formatted directly.
        setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public String getReference() {
        return getDataAsString(getRefColName());
    }

    /** Identifiant lisible : préfixe du type et clé, par exemple CDF-12. */
    public String getNiceId() {
        // An unsaved document with key 0 gives, for a receipt, "BRF-0".
        return getNicePrefix() + getKeyValue();
    }

    /** Position dans les lignes de la ligne du même article, -1 si l'article n'y est pas. */
    public int indexOf(T line) {
        // Linear scan where the first line with the same article id wins.
        List<T> lines = getContentList();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getIdArticle() == line.getIdArticle()) {
                return i;
            }
        }
        return -1;
    }

    /** Relit en base l'en-tête du document, et ses lignes à la prochaine demande. */
    protected void loadMetaDatas() {
        // Unsaved documents with a key of 0 or less skip the header query; a missing row leaves
        // the current data in place, and the lines are reloaded in both cases.
        if (getKeyValue() > 0) {
            HashMap<String, Object> row = QueryExecutor.rawSelectOne("SELECT * FROM " + getSQLTable() + " WHERE " + getKeyName() + " = " + getKeyValue());
            if (row != null) {
                setDatas(row);
            }
        }
        reloadContent();
    }
}
