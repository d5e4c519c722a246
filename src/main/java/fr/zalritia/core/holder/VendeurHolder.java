/*
 * Keeps the logged-in seller in memory only, as a field of a lazy singleton that the static
 * helpers reach through getInstance. VENDEUR_SYSTEM is a fixed seller built once by the static
 * block, separate from the current one.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.model.LMBVendeur;

/**
 * Seller logged in on the till, kept for the life of the process (each start goes through the
 * login screen).
 */
public class VendeurHolder {

    /**
     * Seller of the documents made by the system (id 0).
     */
    public static final LMBVendeur VENDEUR_SYSTEM = new LMBVendeur();

    static {
        // The key is stored as the text "0".
        VENDEUR_SYSTEM.setData(LMBVendeur.PRIMARY, "0");
        VENDEUR_SYSTEM.setData(LMBVendeur.PSEUDO, "Système");
    }

    private static VendeurHolder INSTANCE;

    private LMBVendeur current;

    public static synchronized VendeurHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VendeurHolder();
        }
        return INSTANCE;
    }

    public static LMBVendeur getCurrentVendeur() {
        return getInstance().getCurrent();
    }

    /**
     * Id of the current seller, -1 when nobody is logged in.
     */
    public static long getCurrentId() {
        LMBVendeur vendeur = getCurrentVendeur();
        // -1 marks that nobody is logged in.
        return vendeur == null ? -1 : vendeur.getKeyValue();
    }

    /**
     * Same id as text, as the payment devices take it; empty when nobody is logged in.
     */
    public static String getCurrentID() {
        LMBVendeur vendeur = getCurrentVendeur();
        return vendeur == null ? "" : String.valueOf(vendeur.getKeyValue());
    }

    public LMBVendeur getCurrent() {
        return current;
    }

    public void setCurrentVendeur(LMBVendeur vendeur) {
        current = vendeur;
    }

    public void logout() {
        // Same effect as setCurrentVendeur(null).
        current = null;
    }
}
