/*
 * Maps one row of catalogue_categories onto the generic LMBMetaModel key/value store and adds
 * typed accessors for label, activity flag, parent link, interval bounds, colour, icon, image and
 * preparation order. The parent is resolved through UIFront.getById on each call, so walking to
 * the root costs one lookup per level. References stored in the icon column are resolved through
 * the static LMBCategIcon registry, which must be filled by init before getIconResID can return
 * anything but -1 or an in-memory icon. Parcelling adds only iconResID on top of what the
 * superclass writes.
 */
package fr.zalritia.core.model.MetaFilter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Catégorie du catalogue (catalogue_categories), rangée dans un arbre par intervalles
 * (arbre_gauche / arbre_droit) et par son parent direct.
 */
public class LMBCategArticle extends LMBMetaModel {

    public static final String SQL_TABLE = "catalogue_categories";
    public static final String PRIMARY = "id_catalogue_categorie";
    public static final String PARENT = "parent_id_catalogue_categorie";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";
    public static final String ARBRE_GAUCHE = "arbre_gauche";
    public static final String ARBRE_DROIT = "arbre_droit";
    public static final String PROFONDEUR = "profondeur";
    public static final String ORDRE_GENERAL = "ordre_general";
    public static final String REF_SYSTEM = "ref_system";
    public static final String COLOR = "color";
    public static final String REF_IMAGE = "ref_image";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String ICON = "icon";

    /**
     * Icône proposée pour les catégories : une référence (rangée dans la colonne icon de la
     * catégorie) et son image. La liste est donnée par le thème de l'application (init).
     */
    public static class LMBCategIcon {
        /**
         * One registry for the whole process; getAll returns this same list, so callers see later
         * init calls and can change its contents.
         */
        private static final List<LMBCategIcon> icons = new ArrayList<>();

        public final String ref;
        public final int resID;

        public LMBCategIcon(String ref, int resID) {
            this.ref = ref;
            this.resID = resID;
        }

        /**
         * Clears before adding so repeated calls replace the icons rather than accumulate them.
         */
        public static void init(List<LMBCategIcon> list) {
            icons.clear();
            icons.addAll(list);
        }

        public static List<LMBCategIcon> getAll() {
            return icons;
        }

        /** Image de la référence, -1 si elle est inconnue. */
        public static int getResID(String ref) {
            // Linear scan in list order; when refs repeat, the first match wins.
            for (LMBCategIcon icon : icons) {
                if (icon.ref.equals(ref)) {
                    return icon.resID;
                }
            }
            return -1;
        }
    }

    /** Icône d'une catégorie construite par l'application (favoris), -1 sinon. */
    private int iconResID = -1;

    public LMBCategArticle() {
    }

    public LMBCategArticle(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBCategArticle(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: superclass data first, then iconResID.
        iconResID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(iconResID);
    }

    public static final Creator<LMBCategArticle> CREATOR = new Creator<LMBCategArticle>() {
        @Override
        public LMBCategArticle createFromParcel(Parcel in) {
            return new LMBCategArticle(in);
        }

        @Override
        public LMBCategArticle[] newArray(int size) {
            return new LMBCategArticle[size];
        }
    };

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, PARENT, LIB, ACTIF, ARBRE_GAUCHE, ARBRE_DROIT, PROFONDEUR, ORDRE_GENERAL, REF_SYSTEM, COLOR, REF_IMAGE, ORDRE_PREPARATION, ICON};
    }

    @Override
    public String getEvtModelName() {
        return "catalogue_categorie";
    }

    @Override
    public int getIdRefType() {
        return 4;
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    /** Libellé traduit quand une ressource porte ce nom (catégories système), sinon tel quel. */
    public String getLibelle(Context context) {
        // An empty result from getResourceString is taken as no translation, so the stored label
        // is returned unchanged.
        String traduit = CommonsCore.getResourceString(context, getLibelle());
        return traduit.isEmpty() ? getLibelle() : traduit;
    }

    public String getLib() {
        return getLibelle();
    }

    public void setLibelle(String libelle) {
        setData(LIB, libelle);
    }

    public boolean isActif() {
        String actif = getDataAsString(ACTIF);
        // Any stored value other than "0" or "false" (in any case) counts as active, e.g. "1",
        // "true" or "yes".
        return !actif.equals("0") && !actif.equalsIgnoreCase("false");
    }

    public void setActif(boolean actif) {
        // Stored as 1 or 0, which isActif reads back as active or inactive.
        setData(ACTIF, actif ? 1 : 0);
    }

    public long getCategParentId() {
        return getDataAsLong(PARENT);
    }

    public void setCategParent(Long idParent) {
        setData(PARENT, idParent);
    }

    public boolean hasParent() {
        // A parent id of 0 or below means a top-level category, so getDirectParent returns null
        // without a lookup.
        return getCategParentId() > 0;
    }

    public LMBCategArticle getDirectParent() {
        return hasParent() ? UIFront.getById(LMBCategArticle.class, getCategParentId()) : null;
    }

    /** Catégorie de premier niveau qui contient celle-ci (elle-même si elle n'a pas de parent). */
    public LMBCategArticle getParentRacine() {
        // Walks up through getDirectParent until it returns null; the parent chain must end at a
        // category without a parent for the loop to stop.
        LMBCategArticle categ = this;
        LMBCategArticle parent = categ.getDirectParent();
        while (parent != null) {
            categ = parent;
            parent = categ.getDirectParent();
        }
        return categ;
    }

    public int getArbreGauche() {
        return getDataAsInt(ARBRE_GAUCHE);
    }

    public void setArbreGauche(int arbreGauche) {
        setData(ARBRE_GAUCHE, arbreGauche);
    }

    public int getArbreDroit() {
        return getDataAsInt(ARBRE_DROIT);
    }

    public void setArbreDroit(int arbreDroit) {
        setData(ARBRE_DROIT, arbreDroit);
    }

    public int getProfondeur() {
        return getDataAsInt(PROFONDEUR);
    }

    /** Couleur du bouton de la catégorie (#RRGGBB en base), -1 sans couleur. */
    public int getColor() {
        String color = getDataAsString(COLOR);
        // Blank and unparsable values both give -1, which getTextColor treats as no colour.
        if (StringUtils.isBlank(color)) {
            return -1;
        }
        try {
            // Accepts the value with or without a leading #, e.g. "FF8800" and "#FF8800" both
            // parse to the same opaque orange.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public void setColor(int color) {
        // Masks off alpha and writes six uppercase hex digits, e.g. 0xFF3366CC becomes "#3366CC",
        // which getColor parses back as opaque.
        setData(COLOR, String.format("#%06X", 0xFFFFFF & color));
    }

    /** Noir sur une couleur claire (ou sans couleur), blanc sur une couleur foncée. */
    public int getTextColor() {
        int color = getColor();
        if (color == -1) {
            return Color.BLACK;
        }
        // Weighted luminance in 0..1; e.g. pure yellow (255,255,0) gives 0.299+0.587 = 0.886, so
        // text is black, while pure blue gives 0.114, so text is white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    /** Icône donnée en mémoire (favoris), sinon celle de la référence de la colonne icon, sinon -1. */
    public int getIconResID() {
        // An iconResID set in memory takes precedence over the icon column; otherwise the registry
        // lookup yields -1 for an unregistered reference.
        return iconResID != -1 ? iconResID : LMBCategIcon.getResID(getDataAsString(ICON));
    }

    /** Catégorie des articles favoris (clé 0), construite en mémoire. */
    public static LMBCategArticle getCategFavoris(Context context) {
        LMBCategArticle favoris = new LMBCategArticle();
        // Built only in memory with key 0 and never saved here; callers can attach an icon through
        // setIconResID.
        favoris.setKeyValue(0);
        favoris.setLibelle(CommonsCore.getResourceString(context, "articles_favoris"));
        return favoris;
    }

    public void setIconResID(int iconResID) {
        this.iconResID = iconResID;
    }

    public String getRefImage() {
        return getDataAsString(REF_IMAGE);
    }

    public String getFullSizeImgPath() {
        // Joins the external app folder, images/categories and the ref_image value without
        // checking that the file exists or that a reference is set.
        return AppFileStorage.getAppExternalFolderPath() + File.separator + "images" + File.separator + "categories" + File.separator + getRefImage();
    }

    /** Ordre de préparation en cuisine des articles de la catégorie, -1 s'il n'est pas fixé. */
    public int getOrdrePreparation() {
        // The key must exist and its value be non-null before an int is read, so a missing or null
        // column gives -1; LMBArticle.getOrdrePreparation falls back to this value.
        return hasData(ORDRE_PREPARATION) && getData(ORDRE_PREPARATION) != null ? getDataAsInt(ORDRE_PREPARATION) : -1;
    }

    public void setOrdrePreparation(int ordre) {
        setData(ORDRE_PREPARATION, ordre);
    }

    @Override
    public String toString() {
        return getLibelle();
    }
}
