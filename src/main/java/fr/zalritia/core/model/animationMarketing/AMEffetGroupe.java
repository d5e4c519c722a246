/*
 * Describes a group of effects within an animation, stored in am_effets_groupes under the columns
 * listed by getDBModel and keyed by id_am_effet_groupe. The class adds no fields of its own, so
 * parcelling relies entirely on the superclass.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMEffetGroupe extends LMBMetaModel{
    public static final String SQL_TABLE = "am_effets_groupes";

    public static final String PRIMARY = "id_am_effet_groupe";

    public static final String ID_AM = "id_am";
    /**
     * AMDocLine also uses this key inside params to store the condition group ids.
     */
    public static final String CONDITIONS_GROUPE = "conditions_groupe";
    public static final String ORDRE = "ordre";
    public static final String UUID = "uuid";

    public AMEffetGroupe(){
        super();
    }

    @Override
    public String[] getDBModel() {
        // The primary key is not in this list; getKeyName supplies it separately.
        return new String[]{
                ID_AM,
                CONDITIONS_GROUPE,
                ORDRE,
                UUID
        };
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public static final Parcelable.Creator<AMEffetGroupe> CREATOR = new Parcelable.Creator<AMEffetGroupe>() {
        @Override
        public AMEffetGroupe createFromParcel(Parcel in) {
            return new AMEffetGroupe(in);
        }

        @Override
        public AMEffetGroupe[] newArray(int size) {
            return new AMEffetGroupe[size];
        }
    };

    protected AMEffetGroupe(Parcel in) {
        super(in);
    }
}
