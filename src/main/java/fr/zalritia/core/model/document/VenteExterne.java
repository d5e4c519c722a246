/*
 * LMBVente subclass whose two constructors switch saving off right after the parent constructor
 * runs, so each instance starts with saving disabled.
 */
package fr.zalritia.core.model.document;

import java.util.HashMap;

/**
 * Vente reçue du back-office (vente d'un autre magasin retrouvée pour un retour) : elle n'est
 * jamais enregistrée localement.
 */
public class VenteExterne extends LMBVente {

    public VenteExterne() {
        super();
        enableSave(false);
    }

    public VenteExterne(HashMap<String, Object> datas) {
        super(datas);
        enableSave(false);
    }
}
