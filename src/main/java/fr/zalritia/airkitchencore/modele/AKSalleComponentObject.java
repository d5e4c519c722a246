/*
 * Models one component placed on a room plan, stored in plans_salles_composants with its room id,
 * plan component id, occupied grid cells and parameters. invalidateDimension rebuilds the occupied
 * cells from the first cell and the width*height dimension. It checks them against the room's
 * largeur and hauteur and saves only when all cells fit. onLoadedFromDatabase runs the parent's
 * step and then loadMetaObject. Parceling carries only the three id fields.
 */
package fr.zalritia.airkitchencore.modele;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AKSalleComponentObject extends LMBMetaObject{


    public static final String PRIMARY = "id_plan_salle_composant";
    public static final String ID_TABLE = "id_table";
    public static final String ID_TABLE_SALLE = "id_table_salle";
    public static final String ID_PLAN_COMPOSANT = "id_plan_composant";

    public static final String POSITION = "position";
    public static final String PARAMETERS = "parameters";

    public static final String SQL_TABLE = "plans_salles_composants";

    private long id_table;
    private long id_table_salle;
    private int id_plan_composant;


    /**
     * Occupied cells. After invalidateDimension they are ordered by row then column, and the first
     * entry is the origin used for resizing.
     */
    private List<ComposantCoordonnes> position;
    private SalleComponentParams parameters;

    public AKSalleComponentObject() {
    }

    public long getId_table() {
        return id_table;
    }

    public void setId_table(long id_table) {
        this.id_table = id_table;
    }

    public long getId_table_salle() {
        return id_table_salle;
    }

    public void setId_table_salle(long id_table_salle) {
        this.id_table_salle = id_table_salle;
    }

    public int getId_plan_composant() {
        return id_plan_composant;
    }

    public void setId_plan_composant(int id_plan_composant) {
        this.id_plan_composant = id_plan_composant;
    }

    public List<ComposantCoordonnes> getPosition() {
        return position;
    }

    public void loadPosition(JSONArray array){
        position = ComposantCoordonnes.getListOfCoord(array);
    }
    public void setPosition(List<ComposantCoordonnes> position) {
        this.position = position;
    }

    /**
     * Wraps one cell in Collections.singletonList, which cannot be added to, so a list later
     * returned by getPosition must not be extended.
     */
    public void setPosition(ComposantCoordonnes position) {
        this.position = Collections.singletonList(position);
    }

    public SalleComponentParams getParameters() {
        return parameters;
    }

    public void loadParameters(JSONObject jsonObject) {
        parameters = SalleComponentParams.getParams(jsonObject);
    }

    public void setParameters(SalleComponentParams parameters) {
        this.parameters = parameters;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_TABLE, ID_TABLE_SALLE, ID_PLAN_COMPOSANT, POSITION, PARAMETERS};
    }

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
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
    public int getIdRefType() {
        return 63;
    }

    /**
     * Only the three ids are written; id_plan_composant is widened to long here and narrowed back
     * to int in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id_table);
        dest.writeLong(this.id_table_salle);
        dest.writeLong(this.id_plan_composant);
    }

    /**
     * Deletes the row, then queues a DELETE event only when the active profile is an LMB profile.
     */
    public void delete() {
        QueryExecutor.delete(this);
        if(ProfileHolder.getActive().isLMBProfile()) {
            MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, this));
        }
    }

    private AKSalleComponentObject(Parcel in) {
        this.id_table = in.readLong();
        this.id_table_salle = in.readLong();
        this.id_plan_composant = (int) in.readLong();
    }

    /**
     * The parent's load step runs first, then loadMetaObject.
     */
    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        loadMetaObject();
    }

    @Deprecated
    public AKComponentObject getPlanComponentById(long id) {
        return (AKComponentObject) UIFront.getById(AKComponentObject.class, id);
    }

    /**
     * First cell (2,3) with dimension "2*1" gives cells (2,3) and (3,3). In a room of largeur 3,
     * x=3 is outside, so a toast shows and false is returned with nothing changed or saved.
     */
    public boolean invalidateDimension(Context context) {
        AKSalle salle = (AKSalle) UIFront.getById(new LMBSimpleSelectById(AKSalle.class, this.getId_table_salle()));
        int x = position.get(0).getX();
        int y = position.get(0).getY();
        int wi = getWidth();
        int hi = getHeight();

        List<ComposantCoordonnes> composantCoordonnees = new ArrayList<>();

        for(int i = x; i < x+wi; i++){
            for(int j = y; j < y+hi; j++){
                if(i < 0 || i >= salle.getLargeur() || j < 0 || j >= salle.getHauteur()){
                    // The first cell outside 0..largeur-1 or 0..hauteur-1 aborts the whole resize.
                    Toast.makeText(context, CommonsCore.getResourceString(context, R.string.resizing_error), Toast.LENGTH_LONG).show();
                    return false;
                }else {
                    ComposantCoordonnes composantCoordonnes = new ComposantCoordonnes(i, j);
                    composantCoordonnees.add(composantCoordonnes);
                }
            }
        }
        // Tri des coordonnées par ligne puis par colonne avant l'enregistrement
        Collections.sort(composantCoordonnees, (pos1, pos2) -> sortPositionComponent(pos1, pos2));
        // Replaces the old position list with the new cells and persists the component.
        setPosition(composantCoordonnees);
        save();
        return true;
    }

    /** The sort above as a static entry point (used by AKSalleComponentObjectComparator). */
    static int comparePositions(AKSalleComponentObject object, ComposantCoordonnes o1, ComposantCoordonnes o2) {
        return object.sortPositionComponent(o1, o2);
    }

    /**
     * Orders cells by y, then by x within the same row; (5,1) comes before (0,2), and (1,2) before
     * (4,2).
     */
    private int sortPositionComponent(ComposantCoordonnes o1, ComposantCoordonnes o2) {
        if (o1.getY() < o2.getY()){
            return -1;
        }else if (o1.getY() > o2.getY()){
            return 1;
        }else if (o1.getY() == o2.getY()){
            return (o1.getX() >= o2.getX()) ? 1 : -1;
        }
        return 0;
    }

    /**
     * dimension is text like "3*2": width is the part before '*' and height the part after, so
     * "3*2" gives width 3 and height 2. The pattern "[*]" matches a literal asterisk.
     */
    public int getWidth() {
        return Integer.parseInt(parameters.getDimension().split("[*]")[0]);
    }

    public int getHeight() {
        return Integer.parseInt(parameters.getDimension().split("[*]")[1]);
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AKSalleComponentObject> CREATOR = new Parcelable.Creator<AKSalleComponentObject>() {
        @Override
        public AKSalleComponentObject createFromParcel(Parcel source) {
            return new AKSalleComponentObject(source);
        }

        @Override
        public AKSalleComponentObject[] newArray(int size) {
            return new AKSalleComponentObject[size];
        }
    };
}
