/*
 * Holds the values of am_vente_entete on top of AMDoc, with static helpers that read, fill and
 * empty that table. getListFromVente joins this table with the document's own table and loads the
 * matching rows through UIFront. fillTable hands the filling to the document's fillAttributs, and
 * cleanTable deletes every row. fillTable and cleanTable each start a Log_Kpi before their work
 * and end it after, so the measured time covers only that work.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

public class AMVenteEntete extends AMDoc {

    public static final String SQL_TABLE = "am_vente_entete";
    public static final String ID = "id";
    public static final String ID_VENTE = "id_vente";
    public static final String VALEUR = "valeur";
    public static final String ATTRIBUT = "attribut";

    public AMVenteEntete(Long id, Attribut attribut, Long idVente, Object valeur) {
        super(id, attribut, idVente, valeur);
    }

    public static List<AMVenteEntete> getListFromVente(LMDocument vente, Attribut attribut) {
        // The join pins the document table row by its own key value and links it to amv.id_vente;
        // the WHERE clause keeps only rows whose attribut column equals attribut.toString(),
        // quoted as text.
        String tableVente = vente.getSQLTable();
        String nomIdDocument = vente.getKeyName();
        long idDocument = vente.getKeyValue();
        String nomIdVente = vente.getKeyName();
        String nomAttribut = attribut.toString();
        String request = "SELECT amv.* " +
                " FROM " + SQL_TABLE + " amv " +
                " JOIN " + tableVente + " dc ON dc." + nomIdDocument + " = " + idDocument +
                " AND dc." + nomIdVente + " = amv." + ID_VENTE +
                " WHERE amv." + ATTRIBUT + " = '" + nomAttribut + "'";

        return UIFront.getListOf(AMVenteEntete.class, request);
    }

    public static void fillTable(LMDocument document) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.FILL_TABLE);
        document.fillAttributs();
        Log_Dev.am.d(AMDocContenu.class, "cleanTable", "Table am_vente_entete remplie avec le document : " + document.getKeyValue());
        kpi.end();
    }

    public static void cleanTable() {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.CLEAN_TABLE);
        // There is no WHERE clause, so every row of the table is removed whatever the sale.
        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE);
        Log_Dev.am.d(AMVenteEntete.class, "cleanTable", "Table am_vente_entete vidée");
        kpi.end();
    }

    @Override
    protected String getIdModelKey() {
        return ID_VENTE;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AMVenteEntete(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AMVenteEntete> CREATOR = new Parcelable.Creator<AMVenteEntete>() {
        @Override
        public AMVenteEntete createFromParcel(Parcel in) {
            return new AMVenteEntete(in);
        }

        @Override
        public AMVenteEntete[] newArray(int size) {
            return new AMVenteEntete[size];
        }
    };
}
