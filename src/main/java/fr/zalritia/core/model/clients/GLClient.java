/*
 * Extends the local client with values kept under extra keys of its data map: split address parts,
 * client type, confidentiality and coupon totals. Each address setter also sets adresse_modifiee
 * to 1 so a change can be detected later. Only an explicit setAdressChange(false) clears that flag
 * here. GlAdresse is an inner class that writes into the data of the client that created it.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Client de l'enseigne Galeries : adresse découpée (numéro, voie, complément), client interne
 * (RH), confidentialité et coupons.
 */
public class GLClient extends LMBClient {

    public static final String REF_CARAC_TYPE_CLIENT = "gl_type_client";

    /**
     * Adresse contrôlée par le service d'adresse (code qualité du contrôle).
     */
    public class GlAdresse {
        /**
         * Stored as text; a null code is written as "" rather than removing the key.
         */
        public void setCapQuality(Object codeQualite) {
            setData("cap_qualite", codeQualite == null ? "" : codeQualite.toString());
        }
    }

    public GLClient() {
        super();
    }

    public GLClient(HashMap<String, Object> datas) {
        super(datas);
    }

    public static LMBCaracteristique getGlTypeClientCarac() {
        // An id of 0 or less, meaning no characteristic has this reference, gives null without a
        // second query.
        long id = LMBCaracteristique.getIdCaracByRef(REF_CARAC_TYPE_CLIENT);
        return id > 0 ? fr.zalritia.core.database.UIFront.getById(LMBCaracteristique.class, id) : null;
    }

    public LMBFideliteCompteClient getFideliteCompte() {
        return getCompteFidelite();
    }

    public boolean isClientRH() {
        // Only the exact string "RH" counts; any other value, including "rh", is not an internal
        // client.
        return "RH".equals(getDataAsString("type_client"));
    }

    public boolean isConfidentiel() {
        return getDataAsBoolean("confidentiel");
    }

    public int getNbCoupons() {
        return getDataAsInt("nb_coupons");
    }

    public BigDecimal getCouponsValue() {
        return getDataAsBigDecimal("valeur_coupons");
    }

    public String getNum() {
        return getDataAsString("adresse_num");
    }

    public void setNum(String num) {
        setData("adresse_num", num);
        setAdressChange(true);
    }

    public String getVoie() {
        return getDataAsString("adresse_voie");
    }

    public void setVoie(String voie) {
        setData("adresse_voie", voie);
        setAdressChange(true);
    }

    public String getAddress1() {
        return getDataAsString("adresse_complement");
    }

    public void setAddress1(String value) {
        setData("adresse_complement", value);
        setAdressChange(true);
    }

    public void setAdressChange(boolean changed) {
        // Kept as 1 or 0 rather than a boolean.
        setData("adresse_modifiee", changed ? 1 : 0);
    }

    public GlAdresse getGlAddres() {
        // Each call returns a new view without state of its own, so instances are interchangeable.
        return new GlAdresse();
    }
}
