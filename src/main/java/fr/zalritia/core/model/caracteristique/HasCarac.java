/*
 * Contract for objects holding a list of carac values, with a default lookup that scans
 * getListOfCaracs for the value of a given caracteristique.
 */
package fr.zalritia.core.model.caracteristique;

import java.util.List;

/**
 * Objet portant des valeurs de caractéristiques rangées dans sa table de caractéristiques.
 */
public interface HasCarac<T extends ModelCarac> {

    String getCaracTableName();

    List<T> getListOfCaracs();

    void setListCaracs(List<T> caracs);

    void setCaracValue(T carac);

    void setCaracValue(LMBCaracteristique carac, String value);

    default T getValueFor(LMBCaracteristique carac) {
        for (T value : getListOfCaracs()) {
            // Returns the first value whose carac id matches; a null carac never matches, so the
            // result is then null.
            if (carac != null && value.getIdCarac() == carac.getKeyValue()) {
                return value;
            }
        }
        return null;
    }
}
