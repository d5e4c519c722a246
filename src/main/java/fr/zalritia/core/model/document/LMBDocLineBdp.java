/*
 * Holds one row of the bons_preparations_contenu table. A line can be built from a line with
 * characteristics, copied from another line, read from a JSON row or rebuilt from a Parcel. The
 * quantity to prepare lives in the inherited quantity and is stored in qte_a_preparer, next to the
 * prepared quantity, order, comment, source content uuid, a statut and a details JSON. During
 * correction, onQteUpdated and onLineRemoved change statut and details and write the row, and
 * setCorrected clears them again. getDocLine reloads the linked content row by uuid so that
 * getLibWithM can mark lines that have a parent.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineBdp extends LMBDocLineWithCarac {

    public static final String SQL_TABLE = "bons_preparations_contenu";

    public static final String PRIMARY = "id_bdp_contenu";
    public static final String COMMENTAIRE = "commentaire";
    public static final String UUID_LM_DOC_CONTENU = "uuid_lm_doc_contenu";
    public static final String PARENT_ID_BDP_CONTENU = "parent_id_bdp_contenu";
    public static final String QTE_PREPAREE = "qte_preparee";
    public static final String QTE_A_PREPARER = "qte_a_preparer";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String STATUT = "statut";
    public static final String DETAILS_STATUT = "details_statut";

    /**
     * none is the starting value and the fallback for any unknown name; new_line is the one statut
     * that onLineRemoved and onQteUpdated handle differently.
     */
    public enum BdpLineStatut {
        none, deleted, new_line, updated
    }


    private String commentaire;
    private BigDecimal qtePreparee;
    private int ordrePreparation;
    private String contenu_uuid;
    /**
     * Keeps correction history; only the qte_before and composition_before keys are read here, and
     * qteUpdated and compoUpdated test only whether they are present.
     */
    private JSONObject details;
    private BdpLineStatut statut;

    /**
     * Takes article and characteristics from the given line but the quantity from qteAPrep;
     * prepared quantity starts at zero, statut at none, details empty, and compositions are not
     * copied.
     */
    public LMBDocLineBdp(long idBase, LMBDocLineWithCarac line, BigDecimal qteAPrep, int ordrePrep, String commentaire, long idBdpParent, String contenu_uuid) {
        super(idBase, null, line.getArticle(), qteAPrep, line.getDocLineCaracs());
        qtePreparee = BigDecimal.ZERO;
        this.ordrePreparation = ordrePrep;
        this.commentaire = commentaire;
        setIdParentLine(idBdpParent);
        this.contenu_uuid = contenu_uuid;
        statut = BdpLineStatut.none;
        details = new JSONObject();
    }

    /**
     * details is assigned, not rebuilt, so both lines hold the same JSONObject until one of them
     * calls setCorrected.
     */
    public LMBDocLineBdp(long idBase, LMBDocLineBdp line) {
        super(idBase, null, line.article, line.getQuantity(), line.getDocLineCaracs());
        setKeyValue(line.getKeyValue());
        qtePreparee = line.qtePreparee;
        this.ordrePreparation = line.ordrePreparation;
        this.commentaire = line.getCommentaire();
        setIdParentLine(line.getIdParentLine());
        this.contenu_uuid = line.contenu_uuid;
        details = line.details;
        statut = line.statut;
        this.setDocLineCompositions(line.getComposition());
    }

    /**
     * A statut name matching no constant falls back to none instead of failing the load.
     */
    public LMBDocLineBdp(long idBase, JSONObject data){
        super(idBase, data);
        qtePreparee = GetterUtil.getBigDecimal(data, QTE_PREPAREE);
        ordrePreparation = GetterUtil.getInt(data, ORDRE_PREPARATION);
        commentaire = GetterUtil.getString(data, COMMENTAIRE);
        contenu_uuid = GetterUtil.getString(data, UUID_LM_DOC_CONTENU);
        details = GetterUtil.getJson(data, DETAILS_STATUT);
        try {
            statut = BdpLineStatut.valueOf(GetterUtil.getString(data, STATUT));
        } catch (IllegalArgumentException e) {
            statut = BdpLineStatut.none;
        }
    }

    @Override
    protected String getSqlTableDocument() {
        return "bons_preparations";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_bdp";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_BDP_CONTENU;
    }

    /**
     * Afterwards qteUpdated and compoUpdated return false; nothing is written to the database
     * here.
     */
    public void setCorrected(){
        Log_Dev.vente.i(getClass(), "setCorrected", "Correction de bons: on flag la ligne à none");
        statut = BdpLineStatut.none;
        details = new JSONObject();
    }

    public boolean isDeleted() {
        return statut == BdpLineStatut.deleted;
    }

    public String getContenu_uuid() {
        return contenu_uuid;
    }

    public BdpLineStatut getStatut() {
        return statut;
    }

    public String getCommentaire() {
        return commentaire;
    }

    /**
     * The prefix is added when the linked content line has a parent id other than -1 or 0; e.g.
     * parent 12 with mAsMenu true gives "(Menu) " plus the label. Each call runs one query through
     * getDocLine.
     */
    public String getLibWithM(long idBase, String completeDocRef, boolean mAsMenu) {
        LMBDocLineStandard crossLine = getDocLine(idBase, completeDocRef);
        String str = "";
        if (crossLine != null && crossLine.getIdParentLine() != -1L && crossLine.getIdParentLine() != 0) {
            str += mAsMenu ? "(Menu) " : "M - ";
        }
        return str + getLibelle();
    }

    @Override
    public boolean isSameAsLazy(LMBDocLine line) {
        // The cast is reached only when the inherited check passes, because && short-circuits.
        return super.isSameAsLazy(line) && statut == ((LMBDocLineBdp) line).getStatut();
    }

    public BigDecimal getQteAPreparer() {
        return getQuantity();
    }

    public BigDecimal getQtePreparee() {
        return qtePreparee;
    }

    public int getOrdrePreparation() {
        return ordrePreparation;
    }

    public void setQteAPreparer(BigDecimal qte) {
        setQuantity(qte);
    }

    /**
     * details is stored as a JSON string and statut by name, the forms the JSON constructor reads
     * back.
     */
    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> data = super.getMapForPersistency();
        data.put(QTE_PREPAREE, qtePreparee);
        data.put(ORDRE_PREPARATION, ordrePreparation);
        data.put(COMMENTAIRE, commentaire);
        data.put(UUID_LM_DOC_CONTENU, contenu_uuid);
        data.put(DETAILS_STATUT, details.toString());
        data.put(STATUT, statut.name());
        return data;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
        Map<String, Object> map = super.getSubMapForEDI();
        // Persistence values overwrite any entry with the same key from the inherited EDI map.
        map.putAll(getMapForPersistency());
        map.put("type_of_line", "article");
        return map;
    }

    @Override
    public boolean isSameAs(LMBDocLine line, boolean withPrices) {
        // A line with characteristics and a positive parent id is never the same as this one; all
        // other lines go to the inherited comparison.
        if (line instanceof LMBDocLineWithCarac) {
            if (((LMBDocLineWithCarac) line).getIdParentLine() > 0) {
                return false;
            }
        }
        return super.isSameAs(line, withPrices);
    }

    /**
     * Uses a blank document of type completeDocRef only to get its content table and uuid column,
     * then selects by contenu_uuid escaped with sqlEscapeString. Returns null when no row matches;
     * otherwise always an LMBDocLineCdc, whatever the document type.
     */
    public LMBDocLineStandard getDocLine(long idBase, String completeDocRef) {
        LMDocument doc = DocumentUtils.docTypeToBlankDocument(completeDocRef);

        String req = "SELECT * FROM "+doc.getContentTableName()+" WHERE "+doc.getUuidCol()+" = "+DatabaseUtils.sqlEscapeString(contenu_uuid);
        HashMap<String, Object> dataCross = QueryExecutor.rawSelectById(req);
        if(dataCross == null){
            return null;
        }
        LMDocument.MODE_CALCUL modeCalcul;
        try {
            modeCalcul = LMDocument.MODE_CALCUL.valueOf(GetterUtil.getString(dataCross.get("mode")));
        }catch (IllegalArgumentException e){
           // An unknown mode name falls back to TTC.
           modeCalcul = LMDocument.MODE_CALCUL.TTC;
        }

        return new LMBDocLineCdc(idBase, modeCalcul, new JSONObject(dataCross));
    }

    private static class DetailsStatut {
        static final String QTE_BEFORE = "qte_before";
        static final String COMPOSITION_BEFORE = "composition_before";
    }

    /**
     * True from the first onQteUpdated until setCorrected.
     */
    public boolean qteUpdated(){
        return details.has(DetailsStatut.QTE_BEFORE);
    }

    public BigDecimal getQteBefore(){
        return GetterUtil.getBigDecimal(details, DetailsStatut.QTE_BEFORE);
    }

    public boolean compoUpdated(){
        return details.has(DetailsStatut.COMPOSITION_BEFORE);
    }

    public boolean ifFrom(LMBDocLineStandard line) {
        // String.matches treats the other line's uuid as a regular expression that must match the
        // whole of contenu_uuid.
        return contenu_uuid.matches(line.getLmUuid());
    }

    public void setStatut(BdpLineStatut statut) {
        this.statut = statut;
    }

    /**
     * A new_line row is deleted outright; any other row is kept, flagged deleted and updated, so
     * isDeleted then returns true.
     */
    public void onLineRemoved(){
        if(statut != BdpLineStatut.new_line){
            Log_Dev.vente.i(getClass(), "onLineRemoved", "Correction de bons: on flag la ligne comme supprimée");
            this.statut = BdpLineStatut.deleted;
            this.updateRowInDatabase();
        } else {
            Log_Dev.vente.i(getClass(), "onLineRemoved", "Correction de bons: la ligne est supprimée");
            this.deleteRowInDatabase();
        }
    }

    /**
     * Example: quantity 5 corrected to 3, then to 2, leaves qte_before at 5 and quantity at 2. A
     * new_line keeps its statut, and the row is written on every call.
     */
    public void onQteUpdated(LMBDocLineStandard dlc) {
        if(statut != BdpLineStatut.new_line){
            Log_Dev.vente.i(getClass(), "onQteUpdate", "Correction de bons: on flag la ligne comme updated");
            this.statut = BdpLineStatut.updated;
        }
        // Only the first quantity before any correction is kept
        if(!details.has(DetailsStatut.QTE_BEFORE)){
            try {
                details.put(DetailsStatut.QTE_BEFORE, getQuantity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setQteAPreparer(dlc.getQuantity());
        this.updateRowInDatabase();
    }

    /**
     * details is parcelled as a JSON string and statut by name. The write order must match the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(qtePreparee);
        dest.writeInt(ordrePreparation);
        dest.writeString(commentaire);
        dest.writeString(contenu_uuid);
        dest.writeString(details != null ? details.toString() : null);
        dest.writeString(statut != null ? statut.name() : null);
    }

    /**
     * An unreadable details string gives empty details and an unknown statut falls back to none.
     */
    protected LMBDocLineBdp(Parcel in) {
        // The superclass fields are read first, matching the order in writeToParcel.
        super(in);
        qtePreparee = (BigDecimal) in.readSerializable();
        ordrePreparation = in.readInt();
        commentaire = in.readString();
        contenu_uuid = in.readString();
        String detailsStr = in.readString();
        try {
            details = detailsStr != null ? new JSONObject(detailsStr) : new JSONObject();
        } catch (JSONException e) {
            details = new JSONObject();
        }
        String statutStr = in.readString();
        try {
            statut = statutStr != null ? BdpLineStatut.valueOf(statutStr) : BdpLineStatut.none;
        } catch (IllegalArgumentException e) {
            statut = BdpLineStatut.none;
        }
    }


    /**
     * Android uses this to rebuild lines written by writeToParcel.
     */
    public static final Parcelable.Creator<LMBDocLineBdp> CREATOR = new Parcelable.Creator<LMBDocLineBdp>() {
        @Override
        public LMBDocLineBdp createFromParcel(Parcel in) {
            return new LMBDocLineBdp(in);
        }

        @Override
        public LMBDocLineBdp[] newArray(int size) {
            return new LMBDocLineBdp[size];
        }
    };

    @Override
    public String getQteColName() {
        return QTE_A_PREPARER;
    }
}
