/*
 * Holds a component's display settings and converts them to and from a JSONObject under the key
 * constants below. getParams builds an instance through the private constructor, and toJsonObject
 * writes one back out. Forme is the only optional key: a missing or empty value reads as carre.
 * getTextColor turns the stored colour name into an Android color resource id, falling back to
 * "blanc".
 */
package fr.zalritia.airkitchencore.modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentParams {
    public enum Forme{
        carre, rectangle;

        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for names outside the
         * enum, so "Carre" or any unknown shape fails here. Only null or empty input falls back to
         * carre.
         */
        public static Forme getValue(String value) {
            if(value != null && !value.isEmpty())
                return valueOf(value);
            else
                return carre;
        }
    };
    /**
     * The same keys are used for writing and reading, so renaming one breaks round-tripping of
     * JSON saved under the old key.
     */
    public static final String LABEL = "label";
    public static final String COULEUR = "couleur";
    public static final String TEXT_COLOR = "textColor";
    public static final String ORIENTATION = "orientation";
    public static final String DIMENSION = "dimension";
    public static final String NB_COURVERTS = "nbCouverts";
    public static final String IS_TABLE = "isTable";
    public static final String RESIZE = "resize";
    public static final String FORME = "forme";

    private String label;
    private boolean couleur;
    private String textColor;
    private boolean orientation;
    private String dimension;
    private int nbCouverts;
    private boolean isTable;
    private boolean resize;
    private Forme forme;

    /**
     * Private, so instances come only from getParams.
     */
    private ComponentParams(String label, boolean couleur, String textColor, boolean orientation, String dimension, int nbCouverts, boolean isTable, boolean resize, Forme forme) {
        this.label = label;
        this.couleur = couleur;
        this.textColor = textColor;
        this.orientation = orientation;
        this.dimension = dimension;
        this.nbCouverts = nbCouverts;
        this.isTable = isTable;
        this.resize = resize;
        this.forme = forme;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isCouleur() {
        return couleur;
    }

    public void setCouleur(boolean couleur) {
        this.couleur = couleur;
    }

    public boolean isOrientation() {
        return orientation;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public int getNbCouverts() {
        return nbCouverts;
    }

    public void setNbCouverts(int nbCouverts) {
        this.nbCouverts = nbCouverts;
    }

    public boolean isTable() {
        return isTable;
    }

    public void setTable(boolean table) {
        isTable = table;
    }

    public boolean isResize() {
        return resize;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }

    public Forme getForme() {
        return forme;
    }

    public void setForme(Forme forme) {
        this.forme = forme;
    }

    public int getTextColor(Context context) {
        // Resolves textColor as a color resource name in the application package and returns the
        // resource id, not the colour value. An unknown name yields id 0 and falls back to
        // "blanc", as does an empty string. A null textColor would throw NullPointerException
        // here.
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

    public String getTextColorStr() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    private JSONObject toJson(){
        JSONObject data = new JSONObject();
        try {
            data.put(LABEL, label);
            data.put(COULEUR, couleur);
            data.put(TEXT_COLOR, textColor);
            data.put(ORIENTATION, orientation);
            data.put(DIMENSION, dimension);
            data.put(NB_COURVERTS, nbCouverts);
            data.put(IS_TABLE, isTable);
            data.put(RESIZE, resize);
            // Forme is stored by enum name so Forme.getValue can read it back. A null forme throws
            // NullPointerException, which this JSONException catch does not handle.
            data.put(FORME, forme.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Static entry point to the private toJson.
     */
    public static JSONObject toJsonObject(ComponentParams params){
        return params.toJson();
    }

    public static ComponentParams getParams(JSONObject jsonObject){
        ComponentParams params = null;
        try {
            // getString, getBoolean and getInt throw JSONException when a key is missing or cannot
            // be converted. Any missing key other than forme therefore makes getParams print the
            // trace and return null, so callers must handle null.
            params = new ComponentParams(
                    jsonObject.getString(LABEL),
                    jsonObject.getBoolean(COULEUR),
                    jsonObject.getString(TEXT_COLOR),
                    jsonObject.getBoolean(ORIENTATION),
                    jsonObject.getString(DIMENSION),
                    jsonObject.getInt(NB_COURVERTS),
                    jsonObject.getBoolean(IS_TABLE),
                    jsonObject.getBoolean(RESIZE),
                    jsonObject.has(FORME) ? Forme.getValue(jsonObject.getString(FORME)) : Forme.carre
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
