/*
 * Lists the references of the optional marketplace modules, matched by name in the database.
 */
package fr.zalritia.core.marketPlace.modules;

/** Modules complémentaires proposés sur la place de marché. */
public class LMBModule {

    public enum RefModules {
        octo, lyfpay, cap_adresse, garvimex, nepting
    }
}
