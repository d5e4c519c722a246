/*
 * Supplier model for the fournisseurs table, with every field kept in the LMBMetaModel data map
 * and read or written through typed accessors. getDBModel lists the stored columns. getParams
 * builds the outgoing parameter map, normalising unset ids. getContentValues fills in a full name,
 * if blank, before delegating to the base class. The related civility, legal form and category are
 * loaded by id through UIFront on each call. The event model name "fournisseur" lets LMBEvent
 * produce names such as "fournisseur.create".
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBFournisseur extends LMBMetaModel {

    public static final String PRIMARY = "id_fournisseur";

    public static final String NOM_COMPLET = "nom_complet";
    public static final String ID_CIVILITE = "id_civilite";
    public static final String NOM = "nom";
    public static final String PRENOM = "prenom";
    public static final String ORGANISATION_COMPLET = "organisation_complet";
    public static final String ID_FORME_JURIDIQUE = "id_forme_juridique";
    public static final String NOM_ORGANISATION = "nom_organisation";
    public static final String SIRET = "siret";
    public static final String ID_FOURNISSEUR_CATEGORIE= "id_fournisseur_categorie";
    public static final String ID_CONTACT_PHOTO = "id_contact_photo";
    public static final String TEL1 = "tel1";
    public static final String TEL2 = "tel2";
    public static final String MAIL = "mail";
    public static final String ADRESSE = "adresse";
    public static final String CP = "cp";
    public static final String VILLE = "ville";
    public static final String ID_ETAT = "id_etat";
    public static final String ID_PAYS = "id_pays";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_MODIFICATION = "date_modification";
    public static final String NOTE = "note";
    public static final String ACTIF = "actif";
    public static final String CHAMPS_EXTERNES = "champs_externes";
    public static final String REF_ERP = "ref_erp";

    /**
     * A single shared placeholder supplier with id -1 and the localised "fournisseur" label, built
     * when the class loads. Changing its data affects every user of the constant.
     */
    public static final LMBFournisseur FOURNISSEUR_HOLDER;

    static{
        FOURNISSEUR_HOLDER = new LMBFournisseur();
        FOURNISSEUR_HOLDER.setData(PRIMARY, -1);
        FOURNISSEUR_HOLDER.setData(NOM_COMPLET, CommonsCore.getResourceString(R.string.fournisseur));
    }

    public final static String SQL_TABLE = "fournisseurs";

    public static final Parcelable.Creator<LMBFournisseur> CREATOR = new Parcelable.Creator<LMBFournisseur>() {
        public LMBFournisseur createFromParcel(Parcel source) {
            return new LMBFournisseur( source );
        }

        public LMBFournisseur[] newArray(int size) {
            return new LMBFournisseur[size];
        }
    };

    public LMBFournisseur(){}

    public LMBFournisseur(HashMap<String, Object> metaDatas){
        super(metaDatas);
    }

    private LMBFournisseur(Parcel source){
        super(source);
    }

    @Override
    public Map<String, Object> getParams() {
        // Sends the key, the string fields, the active flag and the id fields. Each id for which
        // getDataAsLong returns -1 is sent as 0L, for example an id_civilite of -1 becomes 0L and
        // 3 stays 3L. nom_organisation, the two dates, note and champs_externes are not included.
        Map<String, Object> ret = new HashMap<>();

        ret.put(getKeyName(), getKeyValue());
        ret.put(REF_ERP, getDataAsString(REF_ERP));
        ret.put(NOM_COMPLET, getDataAsString(NOM_COMPLET));
        ret.put(ID_CIVILITE, getDataAsLong(ID_CIVILITE) == -1 ? 0L : getDataAsLong(ID_CIVILITE));
        ret.put(NOM, getDataAsString(NOM));
        ret.put(PRENOM, getDataAsString(PRENOM));
        ret.put(ORGANISATION_COMPLET, getDataAsString(ORGANISATION_COMPLET));
        ret.put(ID_FORME_JURIDIQUE, getDataAsLong(ID_FORME_JURIDIQUE) == -1 ? 0L : getDataAsLong(ID_FORME_JURIDIQUE));
        ret.put(SIRET, getDataAsString(SIRET));
        ret.put(ID_FOURNISSEUR_CATEGORIE, getDataAsLong(ID_FOURNISSEUR_CATEGORIE) == -1 ? 0L : getDataAsLong(ID_FOURNISSEUR_CATEGORIE));
        // Unlike the other ids, the photo id is sent as Integer 0 when it is -1, and otherwise as
        // its string form, so its JSON type depends on the value.
        ret.put(ID_CONTACT_PHOTO, getDataAsLong(ID_CONTACT_PHOTO) == -1 ? 0 : getDataAsString(ID_CONTACT_PHOTO));
        ret.put(TEL1, getDataAsString(TEL1));
        ret.put(TEL2, getDataAsString(TEL2));
        ret.put(MAIL, getDataAsString(MAIL));
        ret.put(ADRESSE, getDataAsString(ADRESSE));
        ret.put(CP, getDataAsString(CP));
        ret.put(VILLE, getDataAsString(VILLE));
        ret.put(ID_ETAT, getDataAsLong(ID_ETAT) == -1 ? 0L : getDataAsLong(ID_ETAT));
        ret.put(ID_PAYS, getDataAsLong(ID_PAYS) == -1 ? 0L : getDataAsLong(ID_PAYS));
        ret.put(ACTIF, getDataAsBoolean(ACTIF));

        return ret;
    }

    @Override
    public String[] getDBModel() {
        // There are 24 columns, with the primary key excluded because getKeyName supplies it;
        // ref_erp comes last.
        ArrayList<String> ret = new ArrayList(24);
        ret.add(NOM_COMPLET);
        ret.add(ID_CIVILITE);
        ret.add(NOM);
        ret.add(PRENOM);
        ret.add(ORGANISATION_COMPLET);
        ret.add(ID_FORME_JURIDIQUE);
        ret.add(NOM_ORGANISATION);
        ret.add(SIRET);
        ret.add(ID_FOURNISSEUR_CATEGORIE);
        ret.add(ID_CONTACT_PHOTO);
        ret.add(TEL1);
        ret.add(TEL2);
        ret.add(MAIL);
        ret.add(ADRESSE);
        ret.add(CP);
        ret.add(VILLE);
        ret.add(ID_ETAT);
        ret.add(ID_PAYS);
        ret.add(DATE_CREATION);
        ret.add(DATE_MODIFICATION);
        ret.add(NOTE);
        ret.add(ACTIF);
        ret.add(CHAMPS_EXTERNES);
        ret.add(REF_ERP);
        return ret.toArray(new String[ret.size()]);
    }

    @Override
    public ContentValues getContentValues() {
        // Writes into the data map, so the derived name stays on the object after saving. Example:
        // nom "A" and prenom "B" with a blank full name give "A B".
        if(StringUtils.isBlank(getDataAsString(NOM_COMPLET))){
            setData(NOM_COMPLET, getDataAsString(NOM) + " " + getDataAsString(PRENOM));
        }
        return super.getContentValues();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public LMBCivilite getCivilite(){
        // Each of these lookups runs a query by id through UIFront; nothing is cached on the
        // supplier.
        return UIFront.getById(new LMBSimpleSelectById<>(LMBCivilite.class, getIdCivilite()));
    }

    public LMBFormeJuridique getFormeJuridique(){
        return UIFront.getById(new LMBSimpleSelectById<>(LMBFormeJuridique.class, getIdFormeJuridique()));
    }

    public LMBFournisseurCategorie getFournisseuCategorie(){
        return UIFront.getById(new LMBSimpleSelectById<>(LMBFournisseurCategorie.class, getIdFournisseurCategorie()));
    }

    public boolean isActif(){
        return getDataAsBoolean(ACTIF);
    }

    /**
     * Displays the stored full name, which getContentValues fills from nom and prenom when it is
     * blank.
     */
    public String toString(){
        return getNomComplet();
    }

    public void setNomComplet(String nomComplet){
        setData(NOM_COMPLET , nomComplet);
    }
    public String getNomComplet(){
        return getDataAsString(NOM_COMPLET);
    }

    public void setNom(String nom){
        setData(NOM , nom);
    }
    public String getNom(){
        return getDataAsString(NOM);
    }

    public void setPrenom(String prenom){
        setData(PRENOM , prenom);
    }
    public String getPrenom(){ return getDataAsString(PRENOM); }

    /**
     * The id is stored as a long, and getParams sends it as 0 when the stored value reads back as
     * -1.
     */
    public void setIdCivilite(long idCivilite){
        setData(ID_CIVILITE , idCivilite);
    }
    public long getIdCivilite(){
        return getDataAsLong(ID_CIVILITE);
    }

    public void setOrganisationComplet(String orgaComplet){
        setData(ORGANISATION_COMPLET , orgaComplet);
    }
    public String getOrganisationComplet(){
        return getDataAsString(ORGANISATION_COMPLET);
    }

    public void setIdFormeJuridique(long idFormeJuridique){
        setData(ID_FORME_JURIDIQUE , idFormeJuridique);
    }
    public long getIdFormeJuridique(){
        return getDataAsLong(ID_FORME_JURIDIQUE);
    }

    public void setIdFournisseurCategorie(long idFournisseurCategorie){
        setData(ID_FOURNISSEUR_CATEGORIE , idFournisseurCategorie);
    }
    public long getIdFournisseurCategorie(){
        return getDataAsLong(ID_FOURNISSEUR_CATEGORIE);
    }

    /**
     * There is no id reset here; isActif reads the same flag, and getParams sends it as a boolean.
     */
    public void setActif(boolean actif){
        setData(ACTIF , actif);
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
        return 20;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return "fournisseur";
    }
}
