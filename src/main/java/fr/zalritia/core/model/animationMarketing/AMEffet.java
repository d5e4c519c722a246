/*
 * Holds one effect of a marketing animation: its effect type, its group, its raw params text, its
 * uuid and its position. The object is read from a JSON object and stored in am_effets through
 * getMapForPersistency. It can also travel as a Parcelable. The parcel write and the parcel read
 * must keep the same field order.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class AMEffet extends LMBMetaContent {
    public static final String SQL_TABLE = "am_effets";

    //SQL
    public static final String PRIMARY = "id_am_effet";

    public static final String ID_AM_EFFET_TYPE = "id_am_effet_type";
    public static final String PARAMS = "params";
    public static final String ORDRE = "ordre";
    public static final String UUID = "uuid";
    public static final String ID_AM_EFFET_GROUPE = "id_am_effet_groupe";

    public static final Parcelable.Creator<AMEffet> CREATOR = new Parcelable.Creator<AMEffet>() {
        @Override
        public AMEffet createFromParcel(Parcel in) {
            return new AMEffet(in);
        }

        @Override
        public AMEffet[] newArray(int size) {
            return new AMEffet[size];
        }
    };


    private long idEffetType;
    private String params;
    private String uuid;
    private long idEffetGroupe;
    private int ordre;

    public AMEffet(){
        super();
    }

    /**
     * ordre is taken from the caller rather than from the JSON. The uuid is read from
     * uuid_am_effet but is saved under the uuid column.
     */
    public AMEffet(JSONObject jsonObject, int ordre){
        super(jsonObject);
        this.idEffetType = GetterUtil.getLong(jsonObject, ID_AM_EFFET_TYPE);
        // params stays raw text here; no parsing into JSON happens in this class.
        this.params = GetterUtil.getString(jsonObject, PARAMS);
        this.uuid = GetterUtil.getString(jsonObject, "uuid_am_effet");
        this.idEffetGroupe = GetterUtil.getLong(jsonObject, ID_AM_EFFET_GROUPE);
        this.ordre = ordre;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // Starts from the inherited map and adds this class's columns, including the primary key
        // from getKeyValue.
        Map values = getMap();
        values.put(PRIMARY, getKeyValue());
        values.put(ID_AM_EFFET_TYPE, idEffetType);
        values.put(ID_AM_EFFET_GROUPE, idEffetGroupe);
        values.put(PARAMS, params);
        values.put(ORDRE, ordre);
        values.put(UUID, uuid);
        return values;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in AMEffet(Parcel): effect type, params,
        // uuid, group, then ordre, all after the superclass fields.
        super.writeToParcel(parcel, flags);
        parcel.writeLong(idEffetType);
        parcel.writeString(params);
        parcel.writeString(uuid);
        parcel.writeLong(idEffetGroupe);
        parcel.writeInt(ordre);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a change to one side must be
     * mirrored on the other.
     */
    protected AMEffet(Parcel in) {
        super(in);
        this.idEffetType = in.readLong();
        this.params = in.readString();
        this.uuid = in.readString();
        this.idEffetGroupe = in.readLong();
        this.ordre = in.readInt();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    public void onSave() {

    }
}
