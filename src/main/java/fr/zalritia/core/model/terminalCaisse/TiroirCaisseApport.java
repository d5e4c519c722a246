/*
 * Models a cash-drawer deposit ("apport") and its per-payment content lines, supplying the table
 * names, column lists and key names that the TiroirCaisseOperation parent uses for storage and
 * sync. A deposit keeps its type, a generated UUID and a JSON object of extra details in its data
 * map; each nested contenu line points back to its deposit through the deposit's primary key. Both
 * classes round-trip through Android Parcels, writing their own fields after the parent's in a
 * fixed order.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class TiroirCaisseApport extends TiroirCaisseOperation {

    public static final String SQL_TABLE = "tiroir_caisses_apports";
    public static final String PRIMARY = "id_tiroir_caisse_apport";
    public static final String UUID_TIROIR_CAISSE_APPORT = "uuid_tiroir_caisse_apport";

    public static final String APPORT_TYPE = "apport_type";
    public static final String APPORT_INFOS = "apport_infos";

    public TiroirCaisseApport(){}
    /**
     * Creates a new deposit of the given type; the UUID is generated from this instance, so each
     * deposit built this way gets its own identifier at construction time.
     */
    public TiroirCaisseApport(TiroirCaisseOperationType type){
        setData(APPORT_TYPE, type);
        setData(UUID_TIROIR_CAISSE_APPORT, LMBUUID.generateUUID(this));
    }

    @Override
    protected void addExtra(String key, Object value){
        JSONObject infos = GetterUtil.getJson(getData(APPORT_INFOS), new JSONObject());
        Utils.JSONUtils.put(infos, key, value);
        setData(APPORT_INFOS, infos);
    }

    @Override
    protected String getTableContenu() {
        return TiroirCaisseApportContenu.SQL_TABLE;
    }

    @Override
    protected String getParentKeyName() {
        return PRIMARY;
    }

    @Override
    protected String getKeyUUID() {
        return UUID_TIROIR_CAISSE_APPORT;
    }

    @Override
    public String[] getDBModel() {
        return new String[] { UUID_TIROIR_CAISSE_APPORT, APPORT_TYPE, APPORT_INFOS, "id_user", "date", "commentaire"};
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_apport";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public final LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_APPORT;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> out = super.getMapForEDI();
        TiroirCaisseOperationType newType = TiroirCaisseOperationType.get(getDataAsString(APPORT_TYPE), false);

        if(newType == TiroirCaisseOperationType.apport_retrait_bancaire){
            out.put(APPORT_TYPE, TiroirCaisseOperationType.apport_externe.name());
        }

        return out;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (parent data, then UUID,
     * type, infos); changing one side without the other misaligns every later read.
     */
    public TiroirCaisseApport(Parcel in) {
        super(in);
        setData(UUID_TIROIR_CAISSE_APPORT, in.readString());
        // The type is rebuilt as an enum value from the parcelled string rather than kept as raw
        // text.
        setData(APPORT_TYPE, TiroirCaisseOperationType.get(in.readString(), true));
        setData(APPORT_INFOS, Utils.JSONUtils.getJSONObject(in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getDataAsString(UUID_TIROIR_CAISSE_APPORT));
        dest.writeString(getDataAsString(APPORT_TYPE));
        dest.writeString(getDataAsString(APPORT_INFOS));
    }

    public static final Parcelable.Creator<TiroirCaisseApport> CREATOR = new Parcelable.Creator<TiroirCaisseApport>() {
        public TiroirCaisseApport createFromParcel(Parcel in) {
            return new TiroirCaisseApport(in);
        }

        public TiroirCaisseApport[] newArray(int size) {
            return new TiroirCaisseApport[size];
        }
    };

    /**
     * Contenu
     **/

    public static class TiroirCaisseApportContenu extends TiroirCaisseOperationContenu {

        public static final String SQL_TABLE = "tiroir_caisses_apports_contenu";
        public static final String PRIMARY = "id_tiroir_caisse_apport_contenu";

        public static final String ID_TIROIR_CAISSE_APPORT = "id_tiroir_caisse_apport";

        public TiroirCaisseApportContenu(){}
        public TiroirCaisseApportContenu(TiroirCaisseMove move, long idTiroirCaisseApport){
            super(move, idTiroirCaisseApport);
        }


        @Override
        public void setParentID(long parentID) {
            setTiroirCaisseApportID(parentID);
        }

        public void setTiroirCaisseApportID(long id){
            setData(ID_TIROIR_CAISSE_APPORT, id);
        }

        @Override
        public String[] getDBModel() {
            return new String[] { ID_TIROIR_CAISSE_APPORT, "id_reglement_type", "montant", "id_devise", "infos_supp"};
        }

        @Override
        public String getEvtModelName() {
            return "tiroir_caisse_apport_contenu";
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSQLTable() {
            return SQL_TABLE;
        }

        protected TiroirCaisseApportContenu(Parcel in) {
            // The parent id is read last because writeToParcel writes it after the parent's
            // fields.
            super(in);
            setTiroirCaisseApportID(in.readLong());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong( getDataAsLong(ID_TIROIR_CAISSE_APPORT) );
        }

        public static final Parcelable.Creator<TiroirCaisseApportContenu> CREATOR = new Parcelable.Creator<TiroirCaisseApportContenu>() {
            public TiroirCaisseApportContenu createFromParcel(Parcel in) {
                return new TiroirCaisseApportContenu(in);
            }

            public TiroirCaisseApportContenu[] newArray(int size) {
                return new TiroirCaisseApportContenu[size];
            }
        };

    }

}
