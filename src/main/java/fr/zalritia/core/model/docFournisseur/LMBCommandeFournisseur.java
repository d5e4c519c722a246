/*
 * Models a supplier order whose header fields live in the key/value data map inherited from
 * LMDocFournisseur. The status column moves through preparee, transmise, reception and cloturee
 * values, and some transitions also stamp a date. Adding a line looks up an existing line with
 * indexOf. When one is found, its ordered quantity grows and that row is updated; otherwise the
 * line is appended and inserted. Static helpers reload an order by id and close it once
 * DocFournisseurQuery reports no unvalidated lines. Parcel writing puts the base data first and
 * then the line array, and the Parcel constructor reads them back in that same order.
 */
package fr.zalritia.core.model.docFournisseur;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBListeArticleLine;
import fr.zalritia.core.model.LMBListeArticles;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LMBCommandeFournisseur extends LMDocFournisseur<LMBCmdFournisseurLine> {

    public static final String CONTENT_KEY_NAME = "id_cdf_contenu";
    public static final String CONTENT_TABLE_NAME = "achats_cdf_contenu";
    public static final String DATE_LAST_MAJ = "date_last_maj";
    public static final String DATE_RECEPTION_PREV = "date_reception_prev";
    public static final String DATE_SEND_TO_SUPPLIER = "date_send_to_supplier";
    public static final String PRIMARY = "id_cdf";
    public static final String REF = "ref_cdf";
    public static final String SQL_TABLE = "achats_cdf";
    public static final String STATUT = "cdf_statut";

    /**
     * Uses LMBFournisseur.FOURNISSEUR_HOLDER as the supplier and goes through the one-argument
     * constructor, so the order starts in the state set by setEnSaisie.
     */
    public LMBCommandeFournisseur() {
        this(LMBFournisseur.FOURNISSEUR_HOLDER);
    }

    public LMBCommandeFournisseur(LMBFournisseur fournisseur) {
        super(fournisseur);
        setEnSaisie();
    }

    public LMBCommandeFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        super(fournisseur, vendeur);
        setEnSaisie();
    }

    public void setPreparee() {
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.PREPAREE);
    }

    public boolean isPreparee() {
        // String.matches compares the whole status value against the constant, and each StatutCdf
        // constant contains only letters and underscores.
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.PREPAREE);
    }

    /*
     * SETTER / GETTER
     */

    public void setTransmise() {
        // The sending date is set to the current time whenever the order is marked as transmitted.
        setDateOfSending(Calendar.getInstance().getTime());
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.TRANSMISE);
    }

    public boolean isTransmise() {
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.TRANSMISE);
    }

    public void setAttenteReception() {
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.ATTENTE_RECEPTION);
    }

    public boolean isAttenteReception() {
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.ATTENTE_RECEPTION);
    }

    public void setReceptionEnCours() {
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.RECEPTION_EN_COURS);
    }

    public boolean isReceptionEnCours() {
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.RECEPTION_EN_COURS);
    }

    public void setReceptionPartielle() {
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.RECEPTION_PARTIELLE);
    }

    public boolean isReceptionPartielle() {
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.RECEPTION_PARTIELLE);
    }

    public void setCloturee() {
        setData(LMBCommandeFournisseur.STATUT, LMBCommandeFournisseur.StatutCdf.CLOTUREE);
        // Closing the order also records the current time as the validation date.
        setDateValidation(Calendar.getInstance().getTime());
    }

    public boolean isCloturee() {
        return getStatut().matches(LMBCommandeFournisseur.StatutCdf.CLOTUREE);
    }

    @Override
    public String getDisplayableStatut() {
        // Only the prepared and transmitted states get a localized label; any other status is
        // returned as the raw column value.
        if (isPreparee()) {
            return CommonsCore.getResourceString(R.string.doc_state_ready);
        }
        if (isTransmise()) {
            return CommonsCore.getResourceString(R.string.doc_state_transmis);
        }
        return getDataAsString(LMBCommandeFournisseur.STATUT);
    }

    @Override
    public boolean addDocFournisseurLine(LMBCmdFournisseurLine ligne) {
        // A line built for a document of another supplier is rejected with false, and nothing is
        // added or written.
        if (ligne.getDocFournisseurRelated().getIdFournisseur() != getIdFournisseur()) {
            return false;
        }

        // A non-negative index means an equal line already exists, so its quantity is merged
        // instead of adding a duplicate. For example, an existing line for 2 units plus an
        // incoming one for 3 becomes one row of 5, and the incoming object is discarded.
        int index = indexOf(ligne);
        // The last-modification date is refreshed on both the insert path and the merge path.
        updateDateOfLastmAJ();
        if (index < 0) {
            addLine(ligne);
            ligne.insertRowInDatabase();
        } else {
            LMBCmdFournisseurLine prevLine = getLine(index);
            prevLine.addQteCommandee(ligne.getQteCommandee());
            prevLine.updateRowInDatabase();
        }
        return true;
    }

    @Override
    public boolean addDocFournisseurLine(LMBArticle article) {
        return addDocFournisseurLine(new LMBCmdFournisseurLine(this, article));
    }

    public boolean addDocFournisseurLine(LMBArticle article, BigDecimal qte) {
        return addDocFournisseurLine(new LMBCmdFournisseurLine(this, article, qte));
    }


    public void addListeArticle(LMBListeArticles articles) {
        // Each list entry goes through the merge logic, so an article that appears twice in the
        // list ends up as one order line holding the summed quantity.
        for (LMBListeArticleLine lmbListeArticleLine : articles.getContentList()) {
            addDocFournisseurLine(lmbListeArticleLine.getArticle(), lmbListeArticleLine.getQte());
        }
    }

    public void updateDateOfLastmAJ() {
        // The date is stored as text in the request format, and getDateLastMaj parses it back with
        // the same formatter.
        setData(LMBCommandeFournisseur.DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    public Date getDateLastMaj() {
        try {
            // A value that fails to parse yields the current time instead of an exception.
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(LMBCommandeFournisseur.DATE_LAST_MAJ));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    public void setDateOfSending(Date date) {
        setData(LMBCommandeFournisseur.DATE_SEND_TO_SUPPLIER, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public Date getDateOfSending() {
        // Unlike the last-modification date, the sending date is parsed by GetterUtil.getDate.
        return GetterUtil.getDate(getDataAsString(LMBCommandeFournisseur.DATE_SEND_TO_SUPPLIER));
    }

    /**
     * Definit la date prévu de réception de la commande
     *
     * @param date
     */
    public void setDateReceptionPrev(Date date) {
        setData(LMBCommandeFournisseur.DATE_RECEPTION_PREV, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    /**
     * Renvoi la date prévu de réception de la commande
     */
    public Date getDateReceptionPrev() {
        return GetterUtil.getDate(getDataAsString(LMBCommandeFournisseur.DATE_RECEPTION_PREV));
    }

    @Override
    public String getNicePrefix() {
        return "CDF-";
    }

    @Override
    public String getRefColName() {
        return LMBCommandeFournisseur.REF;
    }

    @Override
    public String getContentKeyName() {
        return CONTENT_KEY_NAME;
    }

    @Override
    public String getStatutColName() {
        return LMBCommandeFournisseur.STATUT;
    }

    @Override
    public long getKeyValue() {
        // The order id is read from the id_cdf entry of the data map.
        return getDataAsLong(getKeyName());
    }


    @Override
    public String getSQLTable() {
        return LMBCommandeFournisseur.SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return LMBCommandeFournisseur.PRIMARY;
    }

    @Override
    public String getContentTableName() {
        return LMBCommandeFournisseur.CONTENT_TABLE_NAME;
    }

    @Override
    public String[] getDBModel() {
        // Header columns of the order, including the status column and the three date columns
        // written by the setters of this class.
        return new String[]{PRIMARY, REF, "ref_lmb", "ref_externe1", "id_vendeur", "id_fournisseur", "date_creation", "date_validation", STATUT, "note", "lib", DATE_LAST_MAJ, DATE_RECEPTION_PREV, DATE_SEND_TO_SUPPLIER};
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        // Content rows are always rebuilt as LMBCmdFournisseurLine, which the select methods below
        // rely on when they cast.
        return new LMBCmdFournisseurLine(jsonObject);
    }

    public static boolean cmdCouldBeValidated(long idCmd) {
        // An order qualifies for closing only when its count of unvalidated lines is exactly zero.
        return DocFournisseurQuery.getNbUnvalidatedCmdLine(idCmd) == 0;
    }

    public static boolean validateIfAllCmdLinesAreDone(long idCmd) {
        // The order is reloaded by id and saved with saveAndSend in both branches; the return
        // value only says whether it was closed.
        LMBCommandeFournisseur commandeFournisseur = UIFront.getById(new LMBSimpleSelectById(LMBCommandeFournisseur.class, idCmd));
        if (LMBCommandeFournisseur.cmdCouldBeValidated(idCmd)) {
            commandeFournisseur.setCloturee();
            commandeFournisseur.saveAndSend();
            return true;
        }
        commandeFournisseur.saveAndSend();
        return false;

    }

    @Override
    public int getIdRefType() {
        return 39;
    }

    @Override
    public String getEvtModelName() {
        return "commande_fournisseur";
    }

    public static final Parcelable.Creator<LMBCommandeFournisseur> CREATOR = new Parcelable.Creator<LMBCommandeFournisseur>() {
        @Override
        public LMBCommandeFournisseur createFromParcel(Parcel source) {
            return new LMBCommandeFournisseur(source);
        }

        @Override
        public LMBCommandeFournisseur[] newArray(int size) {
            return new LMBCommandeFournisseur[size];
        }
    };

    /*
     * STATS
     */

    public Double getNbArticlesCommandes() {
        // Adds up qte_commandee over every content row of this order, with the order id
        // concatenated into the SQL.
        return QueryExecutor.getSum(CONTENT_TABLE_NAME + ".qte_commandee", "FROM " + CONTENT_TABLE_NAME + " WHERE " + CONTENT_TABLE_NAME + "." + PRIMARY + " = " + getKeyValue());
    }

    public Double getNbArticlesRecus() {
        // Same sum as above, but over the received quantity column.
        return QueryExecutor.getSum(CONTENT_TABLE_NAME + ".qte_recue", "FROM " + CONTENT_TABLE_NAME + " WHERE " + CONTENT_TABLE_NAME + "." + PRIMARY + " = " + getKeyValue());
    }

    public List<LMBCmdFournisseurLine> selectContentLinesWithArticlesFilter(String whereClause) {
        loadMetaDatas();

        // An empty whereClause selects all lines of the order. Otherwise the clause is inserted
        // verbatim into a subquery joined on articles, so it may test article columns, and only
        // lines whose article matches are kept.
        String query = "SELECT " + CONTENT_TABLE_NAME + ".* FROM " + CONTENT_TABLE_NAME + " WHERE " + PRIMARY + " = " + getKeyValue() + (whereClause.isEmpty() ? "" : (" AND " + CONTENT_TABLE_NAME + "." + getContentKeyName() + " IN ( SELECT " + CONTENT_TABLE_NAME + "." + getContentKeyName() + " FROM " + CONTENT_TABLE_NAME + ", articles WHERE " + CONTENT_TABLE_NAME + ".id_article = articles.id_article AND " + whereClause + " )"));

        List<LMBCmdFournisseurLine> result = new ArrayList<>();
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(query)) {
            // Each result row map is wrapped in a JSONObject and turned into a line through
            // fromJsonObject.
            result.add((LMBCmdFournisseurLine) fromJsonObject(new JSONObject(row)));
        }

        return result;
    };

    public List<LMBCmdFournisseurLine> selectContentLinesWithBarcode(String barcode) {
        // The barcode is escaped with sqlEscapeString and the order id is bound to the ?
        // placeholder. SELECT * over three joined tables puts order header and article columns
        // into each row as well.
        String query = "SELECT * FROM " + CONTENT_TABLE_NAME + "," + SQL_TABLE + ",articles WHERE " + SQL_TABLE + "." + PRIMARY + " = " + CONTENT_TABLE_NAME + "." + PRIMARY + " AND " + CONTENT_TABLE_NAME + "." + PRIMARY + " = ? AND " + CONTENT_TABLE_NAME + ".id_article = articles.id_article AND articles.code_barre1 = " + DatabaseUtils.sqlEscapeString(barcode);
        List<LMBCmdFournisseurLine> result = new ArrayList<>();
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(query, String.valueOf(getKeyValue()))) {
            result.add((LMBCmdFournisseurLine) fromJsonObject(new JSONObject(row)));
        }
        return result;
    }

    public static String buildNomFournisseurSearchClause(String searchedName) {
        // Case-insensitive substring match on the supplier's full name. For example, "dup" becomes
        // LIKE '%DUP%', and orders are selected through the subquery on id_cdf.
        return PRIMARY + " IN ( SELECT " + PRIMARY + " FROM " + LMBCommandeFournisseur.SQL_TABLE + ", fournisseurs WHERE " + LMBCommandeFournisseur.SQL_TABLE + ".id_fournisseur = fournisseurs.id_fournisseur AND UPPER(nom_complet) LIKE " + DatabaseUtils.sqlEscapeString("%" + searchedName.toUpperCase() + "%") + " )";
    }

    /*
     * PARCELABLE
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The lines are copied into an array in list order, which is the order the Parcel
        // constructor reads them back.
        LMBCmdFournisseurLine[] array = new LMBCmdFournisseurLine[getContentList().size()];
        for (int i = 0; i < getContentList().size(); i++) {
            array[i] = getLine(i);
        }
        dest.writeParcelableArray(array, flags);
    }

    protected LMBCommandeFournisseur(Parcel in) {
        super(in);
        // Read right after super(in), matching the write order; the content list is replaced by a
        // new list and refilled line by line.
        Parcelable[] lines = in.readParcelableArray(LMBCmdFournisseurLine.class.getClassLoader());
        setContentList(new ArrayList<LMBCmdFournisseurLine>());
        for (Parcelable line : lines) {
            addLine((LMBCmdFournisseurLine) line);
        }
    }

    /**
     * Raw status values stored in the cdf_statut column and compared by the is* methods.
     */
    public static class StatutCdf extends LMDocFournisseur.DocFournisseurState {
        public static final String PREPAREE = "preparee";
        public static final String TRANSMISE = "transmise";
        public static final String ATTENTE_RECEPTION = "attente_reception";
        public static final String CLOTUREE = "cloturee";
        public static final String RECEPTION_EN_COURS = "reception_en_cours";
        public static final String RECEPTION_PARTIELLE = "reception_partielle";

    }

}
