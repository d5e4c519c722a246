/*
 * Holds one characteristic value for an owning record and writes it as a row of a table chosen by
 * the subclass, keyed by the owner's id and id_carac. Subclasses supply only the table name and
 * the owner key column. The characteristic object and its label are loaded from idCarac the first
 * time they are needed, not when the object is built. A parcel carries id, value and label in that
 * order; the characteristic object is not parcelled and is looked up again when first asked for.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;

/**
 * Valeur d'une caractéristique rattachée à un objet (vente, commande, client, article...), rangée
 * dans getSqlTable() avec la clé de l'objet (getModelKeyName()).
 */
public abstract class ModelCarac implements Parcelable {

    public static final String ID_CARAC = "id_carac";
    public static final String VALEUR = "valeur";

    private LMBCaracteristique carac;
    private long idCarac;
    private String value;
    private String libelle;

    public ModelCarac(LMBCaracteristique carac, String value) {
        this.carac = carac;
        // A null characteristic gives idCarac 0 and an empty label, and getCarac never looks it up
        // later because it needs idCarac above 0.
        this.idCarac = carac == null ? 0 : carac.getKeyValue();
        this.libelle = carac == null ? "" : carac.getLib();
        this.value = value;
    }

    public ModelCarac(long idCarac, String valeur, String libelle) {
        this.idCarac = idCarac;
        this.value = valeur;
        this.libelle = libelle;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other mixes up value and label.
     */
    protected ModelCarac(Parcel in) {
        idCarac = in.readLong();
        value = in.readString();
        libelle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idCarac);
        dest.writeString(value);
        dest.writeString(libelle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract String getModelKeyName();

    public abstract String getSqlTable();

    public LMBCaracteristique getCarac() {
        // The lookup runs at most once after it succeeds, since carac is then non-null; an id of 0
        // or less never triggers it and keeps returning null.
        if (carac == null && idCarac > 0) {
            carac = UIFront.getById(LMBCaracteristique.class, idCarac);
        }
        return carac;
    }

    public long getIdCarac() {
        return idCarac;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLib() {
        // A null or empty label is filled from the characteristic and kept, so later calls skip
        // the lookup; without a characteristic the empty or null label is returned as is.
        if ((libelle == null || libelle.isEmpty()) && getCarac() != null) {
            libelle = getCarac().getLib();
        }
        return libelle;
    }

    protected ContentValues getContentValuesOfCarac(long idModel) {
        ContentValues values = new ContentValues();
        values.put(getModelKeyName(), idModel);
        values.put(ID_CARAC, idCarac);
        values.put(VALEUR, value);
        return values;
    }

    /**
     * Remplace la valeur de cette caractéristique pour l'objet idModel.
     */
    public void save(long idModel) {
        // Deleting the row for this owner and characteristic first means the insert replaces an
        // earlier value instead of adding a second row for the same pair.
        DatabaseMaster.getInstance().getDatabase().delete(getSqlTable(), getModelKeyName() + " = ? AND " + ID_CARAC + " = ?",
                new String[]{String.valueOf(idModel), String.valueOf(idCarac)});
        DatabaseMaster.getInstance().insert(getSqlTable(), null, getContentValuesOfCarac(idModel));
    }
}
