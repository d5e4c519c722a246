/*
 * Holds the display settings of a component placed in a room and converts them to and from a
 * JSONObject. Compared with ComponentParams, couleur is a String and orientation an int, and there
 * is no cover count or resize flag. The constructors either take every value, default forme to
 * carre, copy settings from a ComponentParams, or copy another instance under a new label.
 * getParams reads through GetterUtil instead of the throwing JSONObject getters.
 */
package fr.zalritia.airkitchencore.modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SalleComponentParams {
    public static final String LABEL = "label";
    public static final String COULEUR = "couleur";
    public static final String TEXT_COLOR = "textColor";
    public static final String ORIENTATION = "orientation";
    public static final String DIMENSION = "dimension";
    public static final String IS_TABLE = "isTable";
    public static final String FORME = "forme";

    private String label;
    private String couleur;
    private String textColor;
    private int orientation;
    private String dimension;
    private boolean isTable;
    private ComponentParams.Forme forme;

    /**
     * Delegates with forme set to carre.
     */
    public SalleComponentParams(String label, String couleur, String text_color, int orientation, String dimension, boolean isTable) {
        this(label, couleur, text_color, orientation, dimension, isTable, ComponentParams.Forme.carre);
    }

    public SalleComponentParams(String label, String couleur, String text_color, int orientation, String dimension, boolean isTable, ComponentParams.Forme forme) {
        this.label = label;
        this.couleur = couleur;
        this.textColor = text_color;
        this.orientation = orientation;
        this.dimension = dimension;
        this.isTable = isTable;
        this.forme = forme;
    }

    /**
     * Label, couleur and orientation come from the arguments. Text colour, dimension, isTable and
     * forme come from params, and params' boolean couleur, cover count and resize flag are not
     * kept.
     */
    public SalleComponentParams(String label, String couleur, int orientation, ComponentParams params) {
        this.label = label;
        this.couleur = couleur;
        this.textColor = params.getTextColorStr();
        this.orientation = orientation;
        this.dimension = params.getDimension();
        this.isTable = params.isTable();
        this.forme = params.getForme();
    }

    /**
     * Copies every setting except the label from paramsInitiaux. Both instances then share the
     * same String and enum values, which are immutable.
     */
    public SalleComponentParams(String label, SalleComponentParams paramsInitiaux) {
        this.label = label;
        this.couleur = paramsInitiaux.getCouleur();
        this.textColor = paramsInitiaux.getTextColor();
        this.orientation = paramsInitiaux.getOrientation();
        this.dimension = paramsInitiaux.getDimension();
        this.isTable = paramsInitiaux.isTable();
        this.forme = paramsInitiaux.getForme();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCouleur() {
        return couleur;
    }

    public void setCouleur(String couleur) {
        this.couleur = couleur;
    }

    /**
     * Same lookup as ComponentParams.getTextColor: the name is resolved as a color resource in the
     * application package, with "blanc" used for an empty or unknown name. It returns a resource
     * id.
     */
    public int getTextCouleurId(Context context) {
        if (!textColor.isEmpty()) {
            int couleur_id = context.getResources().getIdentifier(textColor, "color", CommonsCore.getContext().getPackageName());
            if(couleur_id == 0){
                couleur_id = context.getResources().getIdentifier("blanc", "color", CommonsCore.getContext().getPackageName());
            }
            return couleur_id;
        } else {
            return context.getResources().getIdentifier("blanc", "color", CommonsCore.getContext().getPackageName());
        }
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public boolean isTable() {
        return isTable;
    }

    public void setIsTable(boolean isTable) {
        this.isTable = isTable;
    }

    public ComponentParams.Forme getForme() {
        return forme;
    }

    public void setForme(ComponentParams.Forme forme) {
        this.forme = forme;
    }

    private JSONObject toJson(){
        JSONObject data = new JSONObject();
        try {
            data.put(LABEL, label);
            data.put(COULEUR, couleur);
            data.put(TEXT_COLOR, textColor);
            data.put(ORIENTATION, orientation);
            data.put(DIMENSION, dimension);
            data.put(IS_TABLE, isTable);
            // A null forme throws NullPointerException here, which the JSONException catch does
            // not handle.
            data.put(FORME, forme.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject toJsonObject(SalleComponentParams params){
        return params.toJson();
    }

    /**
     * Always builds a new instance unless an exception is thrown. The forme key is optional and
     * defaults to carre, but a present forme name outside the enum makes Forme.getValue throw
     * IllegalArgumentException, and nothing here catches it.
     */
    public static SalleComponentParams getParams(JSONObject jsonObject){
        return new SalleComponentParams(
                GetterUtil.getString(jsonObject, LABEL),
                GetterUtil.getString(jsonObject, COULEUR),
                GetterUtil.getString(jsonObject, TEXT_COLOR),
                GetterUtil.getInt(jsonObject, ORIENTATION),
                GetterUtil.getString(jsonObject, DIMENSION),
                GetterUtil.getBoolean(jsonObject, IS_TABLE),
                jsonObject.has(FORME) ? ComponentParams.Forme.getValue(GetterUtil.getString(jsonObject, FORME)) : ComponentParams.Forme.carre
        );
    }
}
