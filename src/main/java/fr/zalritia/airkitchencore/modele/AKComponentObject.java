/*
 * Models a floor-plan component, such as a table or a text element, stored in plans_composants
 * with a reference and a JSON parameters blob. Loading from the database or from a Parcel runs
 * loadMetaObject, and parameters arrive through loadParameters as ComponentParams. The size, seat
 * count and table flag are read from those parameters. Static helpers list all components and find
 * one by position or by reference.
 */
package fr.zalritia.airkitchencore.modele;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AKComponentObject extends LMBMetaObject {

    // Plans de table :
    public static final String PRIMARY = "id_plan_composant";
    public static final String SQL_TABLE = "plans_composants";
    public static final String REF_PLAN_COMPOSANT = "ref_plan_composant";
    public static final String PARAMETERS = "parameters";
    public static final String REF_COMPOSANT_TEXT = "layout_plan_composant_text";
    // Tables :
    public static final String REF_COMPOSANT_TABLE_FOUR_PERSONS = "layout_plan_composant_table_four_persons";
    public static final String REF_COMPOSANT_TABLE_FIVE_PERSONS = "layout_plan_composant_table_five_persons";
    public static final String REF_COMPOSANT_TABLE_SIX_PERSONS = "layout_plan_composant_table_six_persons";
    public static final String REF_COMPOSANT_TABLE_SEVEN_PERSONS = "layout_plan_composant_table_seven_persons";
    public static final String REF_COMPOSANT_TABLE_EIGHT_PERSONS = "layout_plan_composant_table_eight_persons";
    public static final String REF_COMPOSANT_TABLE_SIX_PERSONS_LONG = "layout_plan_composant_table_six_persons_long";
    public static final String REF_COMPOSANT_TABLE_FOUR_PERSONS_LONG = "layout_plan_composant_table_four_persons_long";
    public static final String REF_COMPOSANT_TABLE_THREE_PERSONS = "layout_plan_composant_table_three_persons";
    public static final String REF_COMPOSANT_TABLE_TWO_PERSONS = "layout_plan_composant_table_two_persons";
    public static final String REF_COMPOSANT_TABLE_ONE_PERSON = "layout_plan_composant_table_one_person";
    /**
     * Reference naming which layout the component uses; the REF_COMPOSANT_* constants above are
     * the known values.
     */
    private String ref_plan_composant;
    /**
     * Parsed parameters, which getWidth, getHeight, getNumPlaces and isTable read directly, so
     * they must be loaded before those getters are called.
     */
    private ComponentParams parameters;

    public AKComponentObject() {
    }

    public String getRef_plan_composant() {
        return ref_plan_composant;
    }

    public void setRef_plan_composant(String ref_plan_composant) {
        this.ref_plan_composant = ref_plan_composant;
    }

    public ComponentParams getParameters() {
        return parameters;
    }

    public void setParameters(ComponentParams parameters) {
        this.parameters = parameters;
    }

    public void loadParameters(JSONObject parameters) {
        setParameters(ComponentParams.getParams(parameters));
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data is written first and the reference after it. The Parcel constructor
        // reads in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(ref_plan_composant);
    }

    public static final Parcelable.Creator<AKComponentObject> CREATOR = new Parcelable.Creator<AKComponentObject>() {
        @Override
        public AKComponentObject createFromParcel(Parcel in) {
            return new AKComponentObject(in);
        }

        @Override
        public AKComponentObject[] newArray(int size) {
            return new AKComponentObject[size];
        }
    };

    /**
     * super(in) consumes the parent's part of the Parcel before readString, matching the order
     * used by writeToParcel.
     */
    private AKComponentObject(Parcel in) {
        super(in);
        loadMetaObject();
        ref_plan_composant = in.readString();
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();

        loadMetaObject();
    }

    public static AKComponentObject getComponentById(int id) {
        // The id is treated as a 1-based position in the unfiltered list, not matched against the
        // primary key. For example, id 3 returns the element at index 2, and 0 or any negative id
        // returns the first element.
        if(id > 0) {
            return getAllComponents().get(id - 1);
        } else {
            return getAllComponents().get(0);
        }
    }
    public static List<AKComponentObject> getAllComponents() {
        LMBSimpleSelect select = new LMBSimpleSelect(AKComponentObject.class);
        return UIFront.getListOf(select);
    }

    @SuppressWarnings("unused")
    public static int getIdComponentByRef(String ref) {
        // Looks up the primary key by reference with the value quoted, and returns -1 when no row
        // matches. If several rows match, the first one returned is used.
        String query = "SELECT id_plan_composant FROM plans_composants WHERE ref_plan_composant = " + DatabaseUtils.sqlEscapeString(ref);
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(query);
        if (!result.isEmpty()) {
            HashMap<String, Object> obj = result.get(0);
            return GetterUtil.getInt(obj.get("id_plan_composant"));
        }
        return -1;
    }

    // getter qui renvoie la largeu de l'objet
    public int getWidth() {
        // The dimension string has the form width*height. For example, "120*80" splits on the
        // literal asterisk into ["120","80"], so the width is 120 and the height is 120's partner,
        // 80.
        return Integer.parseInt(parameters.getDimension().split("[*]")[0]);

    }

    // getter qui renvoie la hauteur de l'objet
    public int getHeight() {
        return Integer.parseInt(parameters.getDimension().split("[*]")[1]);

    }

    public int getNumPlaces() {
        return parameters.getNbCouverts();
    }

    public boolean isTable() {
        return parameters.isTable();
    }

    @Override
    public String[] getDBModel() {
        // Columns mapped for this object: key, reference and parameters.
        return new String[]{PRIMARY, REF_PLAN_COMPOSANT, PARAMETERS};
    }

    public AKComponentObject getPlanComponentById(long idPlanComponent) {
        return UIFront.getById(AKComponentObject.class, idPlanComponent);
    }

    // region EVENT
    @Override
    public String getEvtModelName() {
        return "plans_composants";
    }

    @Override
    public int getIdRefType() {
        // This component reports reference type 0 for events.
        return 0;
    }
    // endregion

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }
    
}
