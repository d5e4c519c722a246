/*
 * Models a cash-drawer withdrawal (prélèvement) stored in tiroir_caisses_prelevements, with its
 * lines held by the nested contenu class in tiroir_caisses_prelevements_contenu. The contenu rows
 * point back through a column whose name equals this class's primary key. The typed constructor
 * records the operation type name and a generated UUID, and addExtra gathers free-form details
 * into one JSON object under prelevement_infos. Parceling writes the UUID, then the type, then the
 * infos after the superclass state, and the Parcel constructor reads them back in that order.
 * getMapForEDI reports bank-deposit withdrawals to EDI as external ones.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Document / modèle d'une opération de prélèvement au sein du tiroir de caisse.
 */
public class TiroirCaissePrelevement extends TiroirCaisseOperation {

    /**
     * Column and key names read and written through setData/getData; PRIMARY has the same text as
     * the contenu class's ID_TIROIR_CAISSE_PRELEVEMENT, which is why it also serves as the parent
     * key name.
     */
    public static final String PRIMARY = "id_tiroir_caisse_prelevement";
    public static final String UUID_TIROIR_CAISSE_PRELEVEMENT = "uuid_tiroir_caisse_prelevement";
    public static final String PRELEVEMENT_TYPE = "prelevement_type";
    public static final String PRELEVEMENT_INFOS = "prelevement_infos";

    public static final String SQL_TABLE = "tiroir_caisses_prelevements";


    public TiroirCaissePrelevement() {
        super();
    }

    /**
     * Unlike the no-arg constructor, this one fills in the type, as the enum constant's name, and
     * a freshly generated UUID.
     */
    public TiroirCaissePrelevement(TiroirCaisseOperation.TiroirCaisseOperationType tpe) {
        setData(PRELEVEMENT_TYPE, tpe.name());
        setData(UUID_TIROIR_CAISSE_PRELEVEMENT, LMBUUID.generateUUID(this));
    }

    @Override
    protected void addExtra(String key, Object value) {

        //Récupération des infos supplémentaires du prélèvement, création si besoin
        JSONObject infos_supp = GetterUtil.getJson(getData(PRELEVEMENT_INFOS), new JSONObject());
        // The current infos object, or a new empty one when none is set yet, gets the key, and
        // setData stores it back so that successive extras build up in the same JSON object.
        Utils.JSONUtils.put(infos_supp, key, value);
        setData(PRELEVEMENT_INFOS, infos_supp);
    }

    @Override
    public String[] getDBModel() {
        // Persisted columns for this table; the primary key is not listed here and is reported
        // separately by getKeyName.
        return new String[]{
                UUID_TIROIR_CAISSE_PRELEVEMENT,
                PRELEVEMENT_TYPE,
                PRELEVEMENT_INFOS,
                "id_user",
                "date",
                "commentaire"
        };
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    protected String getKeyUUID() {
        return TiroirCaissePrelevement.UUID_TIROIR_CAISSE_PRELEVEMENT;
    }

    @Override
    public final LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        // Declared final, so subclasses cannot change the UUID object type used for withdrawals.
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_PRELEVEMENT;
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_prelevement";
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    protected String getTableContenu() {
        return TiroirCaissePrelevementContenu.SQL_TABLE;
    }

    @Override
    protected String getParentKeyName() {
        // The parent key for contenu rows is the primary key column name itself, because the
        // lines' foreign key column uses the identical name.
        return PRIMARY;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> map = super.getMapForEDI();

        // The stored type string is turned back into the enum to compare it; only
        // prelevement_remise_bancaire is rewritten, and only in the outgoing map, while the
        // object's own data keeps the original type.
        TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType = TiroirCaisseOperation.TiroirCaisseOperationType.get(getDataAsString(PRELEVEMENT_TYPE), false);
        if(tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_remise_bancaire) {
            map.put(PRELEVEMENT_TYPE, TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_externe.name());
        }

        return map;
    }

    /**
     * One line of a withdrawal, tying an amount in a currency to its parent withdrawal through
     * ID_TIROIR_CAISSE_PRELEVEMENT.
     */
    public static class TiroirCaissePrelevementContenu extends TiroirCaisseOperation.TiroirCaisseOperationContenu {
        public static final String SQL_TABLE = "tiroir_caisses_prelevements_contenu";
        public static final String PRIMARY = "id_tiroir_caisse_prelevement_contenu";
        public static final String ID_TIROIR_CAISSE_PRELEVEMENT = "id_tiroir_caisse_prelevement";

        public TiroirCaissePrelevementContenu() {
            super();
        }

        public TiroirCaissePrelevementContenu(TiroirCaisseMove tiroirCaisseMove, long id_devise) {
            super(tiroirCaisseMove, id_devise);
        }

        /**
         * Routes the generic parent id to this class's foreign key column, letting code that knows
         * only the base type link a line to its withdrawal.
         */
        @Override
        public void setParentID(long id) {
            this.setTiroirCaissePrelevementID(id);
        }

        public void setTiroirCaissePrelevementID(long id) {
            setData(ID_TIROIR_CAISSE_PRELEVEMENT, id);
        }

        @Override
        public String[] getDBModel() {
            return new String[]{
                    ID_TIROIR_CAISSE_PRELEVEMENT,
                    "id_reglement_type",
                    "montant",
                    "id_devise",
                    "infos_supp"
            };
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getEvtModelName() {
            return "tiroir_caisse_prelevement_contenu";
        }

        @Override
        public String getSQLTable() {
            return SQL_TABLE;
        }

        protected TiroirCaissePrelevementContenu(Parcel in) {
            super(in);
            // Read after the superclass fields because writeToParcel appends the parent id last;
            // the two orders must stay in step.
            setTiroirCaissePrelevementID(in.readLong());
        }

        public static final Parcelable.Creator<TiroirCaissePrelevementContenu> CREATOR = new Parcelable.Creator<TiroirCaissePrelevementContenu>() {
            @Override
            public TiroirCaissePrelevementContenu createFromParcel(Parcel in) {
                return new TiroirCaissePrelevementContenu(in);
            }

            @Override
            public TiroirCaissePrelevementContenu[] newArray(int size) {
                return new TiroirCaissePrelevementContenu[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(getDataAsLong(ID_TIROIR_CAISSE_PRELEVEMENT));
        }
    }

    protected TiroirCaissePrelevement(Parcel in) {
        super(in);
        setData(UUID_TIROIR_CAISSE_PRELEVEMENT, in.readString());
        // The type string is resolved through the enum lookup here, and the infos string is parsed
        // back into a JSONObject on the next line.
        setData(PRELEVEMENT_TYPE, TiroirCaisseOperation.TiroirCaisseOperationType.get(in.readString(), false));
        setData(PRELEVEMENT_INFOS, Utils.JSONUtils.getJSONObject(in.readString()));
    }

    /**
     * This creator builds TiroirCaissePrelevement objects from a parcel written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<TiroirCaissePrelevement> CREATOR = new Parcelable.Creator<TiroirCaissePrelevement>() {
        @Override
        public TiroirCaissePrelevement createFromParcel(Parcel in) {
            return new TiroirCaissePrelevement(in);
        }

        @Override
        public TiroirCaissePrelevement[] newArray(int size) {
            return new TiroirCaissePrelevement[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (superclass, UUID, type, infos) must mirror the reads in the Parcel
        // constructor; infos travels as its string form.
        super.writeToParcel(dest, flags);
        dest.writeString(getDataAsString(UUID_TIROIR_CAISSE_PRELEVEMENT));
        dest.writeString(getDataAsString(PRELEVEMENT_TYPE));
        dest.writeString(getDataAsString(PRELEVEMENT_INFOS));
    }
}
