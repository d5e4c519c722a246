/*
 * Stores and queries attribute rows for content lines in the am_vente_contenu table, keyed by
 * id_vente_contenu. fillTable asks each line of a document to write its own attribute rows,
 * cleanTable empties the table and removeLine drops the rows of one content line. getListFromVente
 * reads rows back by joining them to the document's content table, so each result also carries
 * that line's qte. The bulk steps are timed with a Log_Kpi started before the work and ended after
 * it.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

public class AMDocContenu extends AMDoc {

    public static final String SQL_TABLE = "am_vente_contenu";
    public static final String ID_VENTE_CONTENU = "id_vente_contenu";
    /**
     * Column read from the document's content table through the join, not from am_vente_contenu
     * itself.
     */
    public static final String QTE = "qte";

    public static final Parcelable.Creator<AMDocContenu> CREATOR = new Parcelable.Creator<AMDocContenu>() {
        @Override
        public AMDocContenu createFromParcel(Parcel in) {
            return new AMDocContenu(in);
        }

        @Override
        public AMDocContenu[] newArray(int size) {
            return new AMDocContenu[size];
        }
    };

    public AMDocContenu(){
        super();
    }

    public AMDocContenu(Long idModel, Attribut attribut, Long id, Object valeur){
        super(idModel, attribut, id, valeur);
    }

    @Override
    protected String getIdModelKey() {
        return ID_VENTE_CONTENU;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public Integer getQte(){
        return GetterUtil.getInt(getDataAsString(QTE), 1);
    }

    /**
     * Inner join: it returns only rows whose content line belongs to this document and has a qte
     * above 0, limited to one attribute. With attribut MARQUE the filter becomes amvc.attribut =
     * 'MARQUE'. The document supplies the table, key column, key value and content-key column, so
     * the same query serves any document type.
     */
    public static List<AMDocContenu> getListFromVente(LMDocument doc, Attribut attribut){
        String amVenteContenuTable = SQL_TABLE;

        String contentTable = doc.getContentTableName();
        String contentKey = doc.getKeyName();
        long contentKeyValue = doc.getKeyValue();
        String venteContenuKey = doc.getContentKeyName();

        String attributStr = attribut.toString();

        return UIFront.getListOf(AMDocContenu.class, "SELECT amvc.*, dc."+QTE+" FROM " + amVenteContenuTable + " amvc " +
                " JOIN " + contentTable + " dc ON dc."+contentKey+" = "+contentKeyValue+" AND dc." + venteContenuKey + " = amvc." + ID_VENTE_CONTENU + " AND dc." + QTE + " > 0" +
                " WHERE amvc.attribut = '"+ attributStr + "'");
    }

    /**
     * Same join without the qte and attribute filters, so it also returns rows for lines with zero
     * or negative quantity and rows of every attribute.
     */
    public static List<AMDocContenu> getListFromVente(LMDocument doc){
        String amVenteContenuTable = SQL_TABLE;

        String contentTable = doc.getContentTableName();
        String contentKey = doc.getKeyName();
        long contentKeyValue = doc.getKeyValue();
        String venteContenuKey = doc.getContentKeyName();

        return UIFront.getListOf(AMDocContenu.class, "SELECT amvc.*, "+QTE+" FROM " + amVenteContenuTable + " amvc " +
                " JOIN " + contentTable + " dc ON dc."+contentKey+" = "+contentKeyValue+" AND dc." + venteContenuKey + " = amvc." + ID_VENTE_CONTENU + "");
    }

    /**
     * Deletes every row, whatever document it came from, and logs the time taken under
     * CLEAN_TABLE.
     */
    public static void cleanTable(){
        Log_Kpi timer = new Log_Kpi(Log_Kpi.KpiMetrics.CLEAN_TABLE);
        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE);
        Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table am_doc_contenu vidée");
        timer.end();
    }

    public static void fillTable(LMDocument vente){
        Log_Kpi timer = new Log_Kpi(Log_Kpi.KpiMetrics.FILL_TABLE);
        // This method only loops and times; each line writes its own attribute rows through
        // fillTableAttribut.
        for(LMBDocLineStandard line : (List<LMBDocLineStandard>) vente.getContentListCopy()){
            line.fillTableAttribut();
        }
        Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table am_doc_contenu remplie avec le document : " + vente.getKeyValue());
        timer.end();
    }

    /**
     * Removes every attribute row of the given content line, across all attributes.
     */
    public static void removeLine(long idVenteContenu){
        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_VENTE_CONTENU + " = " + idVenteContenu);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    protected AMDocContenu(Parcel in) {
        super(in);
    }
}
