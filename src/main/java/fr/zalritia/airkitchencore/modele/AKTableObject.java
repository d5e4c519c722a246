/*
 * Maps a table to a row of the "tables" SQL table through the LMBMetaObject layer and answers
 * whether it holds an active commande. The column constants feed getDBModel, and
 * onLoadedFromDatabase calls loadMetaObject after the parent's load hook. Occupancy is checked two
 * ways: by the commandes.id_table column (isOccupe, getIdCommande) or by a commande characteristic
 * whose value is the table id (isOccupeWithCaracs, getRelatedCommandeWithCaracs). Both ways are
 * filtered by AKSearch.commandeActiveStatutClause. Display order lives in the ordre column, and
 * switchOrder shifts the rows between the old and new positions. The lm uuid is read lazily and
 * created and saved on first need.
 */
package fr.zalritia.airkitchencore.modele;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.util.AKSearch;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class AKTableObject extends LMBMetaObject implements WithLmUuid {

    /**
     * Serves as both the SQL table name and the event model name.
     */
    static final public String SQL_TABLE = "tables";

    static final public String PRIMARY = "id_table";
    static final public String ID_SALLE= "id_salle";
    static final public String ID_COMMANDE= "id_commande";
    static final public String LIBELLE= "lib";
    static final public String NB_COUVERTS= "nb_couverts";
    static final public String ORDRE= "ordre";
    static final public String ACTIF= "actif";
    static final public String COORDONNEES= "coordonnees";
    static final public String FORME= "forme";
    static final public String UUID="uuid_lm";

    private String lib;
    private int nb_couverts;
    private int ordre;
    /**
     * Stored as an int flag: isActif and getListTables treat only the value 1 as active, so any
     * other value, such as 2, counts as inactive.
     */
    private int actif;
    private long id_salle;
    private String uuid_lm;
    public long getId_salle() {
        return id_salle;
    }
    public void setId_salle(long id_salle) {
        this.id_salle = id_salle;
    }

    private int forme;

    public AKTableObject(){
    }

    @Override
    public String toString(){
        // String concatenation turns a null lib into the text "null" after the resource word.
        return CommonsCore.getResourceString(R.string.table) +" " +this.lib;
    }

    /**
     * Stays null until loadCoordonnees or a setter runs, so getCoordonnees and fusionWith need one
     * of them called first.
     */
    private List<TableCoordonnes> coordonnees;

    public void loadCoordonnees(JSONArray coord){
        // getListOfCoord builds a fresh ArrayList, so a list loaded here accepts the addAll in
        // fusionWith. Malformed entries are skipped rather than failing the load.
        this.coordonnees = TableCoordonnes.getListOfCoord(coord);
    }

    public void setCoordonnees(TableCoordonnes coord){
        this.coordonnees = Collections.singletonList(coord);
    }

    public void setCoordonnees(List<TableCoordonnes> coordonnees){
        this.coordonnees = coordonnees;
    }

    public List<TableCoordonnes> getCoordonnees() {
        return coordonnees;
    }

    /**
     * Appends the other table's coordinates to this one and adds its covers, then deletes the
     * other table's row, not this one. coordonnees must be a mutable list: after the
     * single-coordinate setter it is a singleton list and addAll throws
     * UnsupportedOperationException.
     */
    public void fusionWith(AKTableObject tableToFusion){
        coordonnees.addAll(tableToFusion.getCoordonnees());
        nb_couverts+= tableToFusion.getNb_couverts();
        tableToFusion.delete();
    }

    public String getUuid_lm() {
        return uuid_lm;
    }

    public void setUuid_lm(String uuid_lm) {
        this.uuid_lm = uuid_lm;
    }

    public int getForme() {
        return forme;
    }

    public void setForme(int forme) {
        this.forme = forme;
    }

    /**
     * Sets lib to the bare resource word and marks the table active. id_salle and forme keep 0 and
     * coordonnees stays null.
     */
    public AKTableObject(int nb_couverts, int ordre){
        this.lib = CommonsCore.getResourceString(R.string.table);
        this.nb_couverts = nb_couverts;
        this.ordre = ordre;
        this.actif = 1;
    }

    public boolean isOccupe() {
        return isOccupe(getKeyValue());
    }

    public static boolean isOccupe(long id_table) {
        // The id is a long, so it is concatenated unquoted into the clause.
        String where = "id_table = "+id_table+" " +
                "AND "+AKSearch.commandeActiveStatutClause+"";
        // Counts LMBCommande rows that match the clause, so one active commande or several all
        // give true.
        return QueryExecutor.getCountOf(new LMBCommande(), where) >= 1;
    }

    /**
     * Matches commandes whose characteristic with ref "ak_numero_table" equals this table's id.
     * Any count of at least 1 counts as occupied, so two active commandes on the same table
     * return true.
     */
    public boolean isOccupeWithCaracs() {
        String where = "caracs.ref_carac = " + DatabaseUtils.sqlEscapeString("ak_numero_table") + " " +
                "AND commandes_caracs.valeur = " + getKeyValue() + " " +
                "AND " + AKSearch.commandeActiveStatutClause;
        // The joins link each commande to its characteristic values and those values to their
        // definitions, so the clause can filter on ref_carac.
        long exist = QueryExecutor.getCountOf("commandes INNER JOIN commandes_caracs " +
                        "ON commandes.id_commande = commandes_caracs.id_commande " +
                        "INNER JOIN caracs " +
                        "ON commandes_caracs.id_carac = caracs.id_carac",
                where
        );
        return (exist >= 1);
    }

    /**
     * Uses the same clause as isOccupeWithCaracs, but selects the commande columns and turns the
     * raw result into an AKCommande through setToModel.
     */
    public AKCommande getRelatedCommandeWithCaracs() {
        String where = "caracs.ref_carac = " + DatabaseUtils.sqlEscapeString("ak_numero_table") + " " +
                "AND commandes_caracs.valeur = " + getKeyValue() + " " +
                "AND " + AKSearch.commandeActiveStatutClause;
        String sql = "SELECT commandes.* " +
                "FROM commandes " +
                "INNER JOIN commandes_caracs " +
                "ON commandes.id_commande = commandes_caracs.id_commande " +
                "INNER JOIN caracs " +
                "ON commandes_caracs.id_carac = caracs.id_carac " +
                "WHERE " + where;
        return LMBQueryPoolExecutor.setToModel(AKCommande.class, QueryExecutor.rawSelectById(sql), true);
    }

    public static long getIdCommande(long id_table){
        // The leading space is needed because the clause is appended directly after "commandes".
        String where = " WHERE id_table = "+id_table+" " +
                "AND "+AKSearch.commandeActiveStatutClause+"";
        // GetterUtil.getLong converts the single raw value read by rawSelectValue into a long.
        return GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_commande FROM commandes"+where));
    }


    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public int getNb_couverts() {
        return nb_couverts;
    }

    public void setNb_couverts(int nb_couverts) {
        this.nb_couverts = nb_couverts;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public boolean isActif() {
        return actif == 1;
    }

    public void setActif(int actif) {
        this.actif = actif;
    }

    public int getActif() {
        return actif;
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        // Runs after the parent's load hook, so the meta data is loaded once the row's own fields
        // have been read.
        loadMetaObject();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                LIBELLE,
                NB_COUVERTS,
                ORDRE,
                ACTIF,
                ID_SALLE,
                COORDONNEES,
                FORME,
                UUID,
        };
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        return 62;
    }

    public void delete(){
        QueryExecutor.delete(this);
    }

    public void switchOrder(int newOrder){
        // Reads the old position from the in-memory ordre field, which none of these updates
        // change. Example moving from 2 to 5: rows at 3..5 drop to 2..4, then this row gets 5.
        // Moving from 5 to 2: rows at 2..4 rise to 3..5. When newOrder equals ordre, the else
        // clause matches no row and only the final update runs. No clause filters on id_salle, so
        // the shift covers every row of the table.
        if(newOrder > getOrdre()){
            QueryExecutor.rawQuery("UPDATE "+SQL_TABLE+" SET "+ORDRE+"  = "+ORDRE+" -1 WHERE "+ORDRE+" > "+getOrdre()+" AND "+ORDRE+" <= "+newOrder);
        }else{
            QueryExecutor.rawQuery("UPDATE "+SQL_TABLE+" SET "+ORDRE+"  = "+ORDRE+" +1 WHERE "+ORDRE+" >= "+newOrder+" AND "+ORDRE+" < "+getOrdre());
        }
        // Runs after the shift, so this row's new position lands in the gap the shift opened.
        QueryExecutor.rawQuery("UPDATE "+SQL_TABLE+" SET "+ORDRE+"  = "+newOrder+" WHERE "+PRIMARY+" = "+getKeyValue());
    }

    public static List<AKTableObject> getalltables(){
        // Returns every row, inactive ones included, with no ORDER BY.
        return UIFront.<AKTableObject>getListOf(new LMBSimpleSelect(AKTableObject.class));
    }

    public static List<AKTableObject> getListTables(){
        // The ORDER BY is carried inside the where string, so results come back active-only and
        // sorted by ordre ascending.
        return UIFront.<AKTableObject>getListOf(new LMBSimpleSelect(AKTableObject.class, ACTIF + " = 1 ORDER BY " + ORDRE + " ASC"));
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_TABLE;
    }

    /**
     * The table's uuid from the back office (tablets lock tables on it). A table without one gets
     * one, made once and saved, so its lock is taken and released under the same uuid.
     */
    @Override
    public String getLmUuid() {
        if (uuid_lm == null || uuid_lm.isEmpty()) {
            uuid_lm = getLmUuidFromDB();
        }
        // Still empty after the database read: a uuid is generated from this object and written
        // back, so later calls read the same value.
        if (uuid_lm == null || uuid_lm.isEmpty()) {
            uuid_lm = LMBUUID.generateUUID(this);
            saveLmUuidToDB(uuid_lm);
        }
        return uuid_lm;
    }

    @Override
    public String getLmUuidFromDB() {
        // The query binds the key as a parameter. It returns null when no row exists, and
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = DatabaseMaster.getInstance().getDatabase().rawQuery("SELECT " + UUID + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = ?", new String[]{String.valueOf(getKeyValue())})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public void saveLmUuidToDB(String newUuid) {
        ContentValues values = new ContentValues();
        values.put(UUID, newUuid);
        // Only the row with this key is updated. If that row does not exist yet, nothing is
        // written, but the field keeps the new uuid.
        DatabaseMaster.getInstance().getDatabase().update(SQL_TABLE, values, PRIMARY + " = ?", new String[]{String.valueOf(getKeyValue())});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. The key, id_salle,
        // uuid_lm and coordonnees are not written, so a table rebuilt from a Parcel has defaults
        // for them.
        dest.writeString(this.lib);
        dest.writeInt(this.nb_couverts);
        dest.writeInt(this.ordre);
        dest.writeInt(this.actif);
        dest.writeInt(this.forme);
    }

    public static final Parcelable.Creator<AKTableObject> CREATOR = new Parcelable.Creator<AKTableObject>() {
        @Override
        public AKTableObject createFromParcel(Parcel source) {
            return new AKTableObject(source);
        }

        @Override
        public AKTableObject[] newArray(int size) {
            return new AKTableObject[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected AKTableObject(Parcel in) {
        this.lib = in.readString();
        this.nb_couverts = in.readInt();
        this.ordre = in.readInt();
        this.actif = in.readInt();
        this.forme = in.readInt();
    }
}
