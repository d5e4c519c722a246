package fr.zalritia.core.model;

import fr.zalritia.core.LMBUUID;

/**
 * Objects identified by an LM uuid stored in column uuid_lm unless overridden.
 */
public interface WithLmUuid {

    String UUID_LM = "uuid_lm";

    /**
     * Retourne la colonne dans laquelle est stocké l'uuid lm
     * @return Nom de la colonne dans laquelle est stocké l'uuid lm
     */
    default String getUuidCol(){
        return UUID_LM;
    }

    /**
     * Retourne le type d'objet pour l'uuid lm
     * @return ID_TYPE
     */
    LMBUUID.ID_TYPE getTypeObjectIdForLmUuid();

    /**
     * Va chercher en base de donnée la valeur de l'uuid lm
     * @return Valeur en BDD de l'uuid lm
     */
    default String getLmUuidFromDB(){
        // By default no database read happens; the in-memory value is returned.
        return getLmUuidFromData();
    }

    /**
     * Retourne la valeur de l'uuid lm stockée dans l'objet
     * @return Valeur de l'uuid lm stocké dans l'objet
     */
    default String getLmUuidFromData(){
        return getLmUuid();
    }

    /**
     * Va définir la valeur en base de donnée de la colonne uuid lm avec la nouvelle
     * @param newUuid Nouvelle valeur de l'uuid lm
     */
    default void saveLmUuidToDB(String newUuid){

    }

    default void recreateUuidLm(){

    }
    /**
     * Renvoie l'uuidLm associé à l'objet courant. S'il n'existe pas : le génère.
     * @return l'uuidLm associé à l'objet courant.
     */
    default String getLmUuid(){
        return LMBUUID.generateUUID(this);
    }
}
