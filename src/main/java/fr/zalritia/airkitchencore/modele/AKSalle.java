/*
 * Models a dining room row of tables_salles: label, grid size, zoom, background image path and
 * order. It loads the tables and plan components that refer to it by id_salle and id_table_salle.
 * delete removes those children before the room row and queues a DELETE event only when the active
 * profile is an LMB profile. Start coordinates are not held in fields but read and written through
 * ConfigLockTable, per room and axis.
 */
package fr.zalritia.airkitchencore.modele;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.airkitchencore.config.ConfigLockTable;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class AKSalle extends LMBMetaObject {

    public static final String PRIMARY = "id_salle";
    public static final String SQL_TABLE = "tables_salles";

    public static final String LIB = "lib";
    public static final String ACTIF = "actif";
    public static final String ZOOM = "zoom";

    public static final String IMAGE = "salle_image";
    public static final String LARGEUR = "largeur";
    public static final String HAUTEUR = "hauteur";
    public static final String URIIMAGE = "uri_image";
    public static final String ORDRE = "ordre";
    public static final String ID_TABLES = "id_tables";

    private long id_salle;
    private String lib;
    private int actif;
    private int ordre;
    private String zoom;

    private int hauteur;
    private int largeur;
    private String uri_image;


    public AKSalle(){
    }

    public String[] getDBModel() {
        return new String[] {PRIMARY, LIB, ACTIF, ORDRE, ZOOM, LARGEUR,HAUTEUR,URIIMAGE};
    }

    public String getEvtModelName() {
        return "salle";
    }

    public String getKeyName() {
        return PRIMARY;
    }

    public String getPrefixUriImage() {
        return "background_salle_";
    }

    public String getSuffixUriImage() {
        return ".png";
    }

    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        return 61;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id_salle);
        dest.writeString(this.lib);
        dest.writeInt(this.actif);
        dest.writeInt(this.ordre);
        dest.writeString(this.zoom);
        dest.writeInt(this.hauteur);
        dest.writeInt(this.largeur);
        dest.writeString(this.uri_image);
    }

    /**
     * A new room is active, has zoom "3", an 80 by 80 size and an empty image path.
     * AKSalleComponentObject.invalidateDimension uses that size as grid bounds. The room is not
     * saved here.
     */
    public static AKSalle createNewSalle(String name){
        AKSalle newSalle = new AKSalle();
        newSalle.setLib(name);
        newSalle.setActif(1);
        newSalle.setZoom("3");
        newSalle.setHauteur(80);
        newSalle.setLargeur(80);
        newSalle.setUri_image("");
        return newSalle;
    }

    /**
     * Loads the tables whose id_salle equals this room's key.
     */
    public List<AKTableObject> getTables() {
        return UIFront.getListOf(new LMBSimpleSelect(AKTableObject.class, "id_salle = "+ getKeyValue()));
    }

    public List<AKSalleComponentObject> getComponents(){
        return UIFront.getListOf(new LMBSimpleSelect(AKSalleComponentObject.class, AKSalleComponentObject.ID_TABLE_SALLE + " = " + getKeyValue()));
    }

    /**
     * Sums nb_couverts over this room's rows in tables; the int cast drops any fraction.
     */
    public int getNbCouvertMax() {
        return (int) QueryExecutor.getSum("nb_couverts", " FROM tables WHERE id_salle = " + getKeyValue());
    }

    /**
     * Reads the id from the params map, not from the id_salle field, so setId_salle does not
     * change what this returns.
     */
    public long getId_salle() {
        return GetterUtil.getLong(getParams().get(PRIMARY));
    }

    public void setId_salle(long id_salle) {
        this.id_salle = id_salle;
    }

    @Deprecated
    public String getLib() {
        return getLib(CommonsCore.getContext());
    }

    /**
     * Looks up the resource key plan_de_table_ plus lib in lower case, so lib "Terrasse" looks up
     * plan_de_table_terrasse. An empty result falls back to lib as stored.
     */
    public String getLib(Context context) {
        String res = CommonsCore.getResourceString(context, "plan_de_table"+"_"+lib.toLowerCase());
        if(res.isEmpty()){
            res = lib;
        }
        return res;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public int getActif() {
        return actif;
    }

    public void setActif(int actif) {
        this.actif = actif;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public int getHauteur() {
        return hauteur;
    }

    public void setHauteur(int hauteur) {
        this.hauteur = hauteur;
    }

    public int getLargeur() {
        return largeur;
    }

    public void setLargeur(int largeur) {
        this.largeur = largeur;
    }

    public String getUri_image() {
        return uri_image;
    }

    public void setUri_image(String uri_image) {
        this.uri_image = uri_image;
    }

    /**
     * The coordinate lives in ConfigLockTable, keyed by this room and the axis "x" or "y".
     */
    public float getStartX() {
        return ConfigLockTable.getCoordinateLock(this, "x");
    }

    /**
     * A JSONException from the store is only printed, so the new value may not be kept.
     */
    public void setStartX(float startX) {
        try {
            ConfigLockTable.setCoordinateLock(this,"x",startX);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public float getStartY() {
        return ConfigLockTable.getCoordinateLock(this, "y");
    }

    public void setStartY(float startY) {
        try {
            ConfigLockTable.setCoordinateLock(this,"y",startY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tables and components are deleted before the room row, and the DELETE event is queued only
     * for an LMB profile.
     */
    public void delete() {
        deleteAllComposant();
        QueryExecutor.delete(this);
        if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
            MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, this));
        }
    }

    public void deleteAllComposant(){
        for (AKTableObject planTable: getTables()){
            planTable.delete();
        }
        for (AKSalleComponentObject composant : getComponents()){
            composant.delete();
        }
    }

    /**
     * A blank stored zoom reads as "3", the same default that createNewSalle sets.
     */
    public String getZoom() {
        return StringUtils.isBlank(zoom) ? "3" : zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    /**
     * Returns null for a blank path; otherwise BitmapFactory's result, which is null when the file
     * cannot be decoded.
     */
    public Bitmap getBitmap(){
        return StringUtils.isBlank(uri_image) ? null : BitmapFactory.decodeFile(uri_image);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected AKSalle(Parcel in) {
        this.id_salle = in.readLong();
        this.lib = in.readString();
        this.actif = in.readInt();
        this.ordre = in.readInt();
        this.zoom = in.readString();
        this.hauteur = in.readInt();
        this.largeur = in.readInt();
        this.uri_image = in.readString();
    }

    public static final Parcelable.Creator<AKSalle> CREATOR = new Parcelable.Creator<AKSalle>() {
        @Override
        public AKSalle createFromParcel(Parcel source) {
            return new AKSalle(source);
        }

        @Override
        public AKSalle[] newArray(int size) {
            return new AKSalle[size];
        }
    };

    /**
     * Single quotes in id are doubled to keep it inside the SQL literal; returns the uri_image
     * column of the matching room.
     */
    public static String getFileUri(String id) {
        return QueryExecutor.rawSelectValue("SELECT " + URIIMAGE +" FROM " +  SQL_TABLE +" WHERE " + PRIMARY + "='" + StringUtils.replace(id, "'", "''") + "';");
    }
}
