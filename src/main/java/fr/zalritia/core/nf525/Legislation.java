/*
 * Holds the single fiscal-rules object of the till, created lazily as LegislationFR and dropped by
 * killInstance so the next call builds a fresh one. Subclasses record technical-journal events and
 * sign documents; the helpers here only build the event text and delegate.
 */
package fr.zalritia.core.nf525;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;

/**
 * Règles fiscales en vigueur pour la caisse. Active sauf quand la ressource "no_nf" vaut "true".
 * Le numéro de certificat est donné par l'application au démarrage.
 */
public abstract class Legislation {

    private static Legislation instance;
    /**
     * Static, so it survives killInstance and is shared by every instance; null is stored as an
     * empty string.
     */
    private static String numCertification = "";

    public static synchronized Legislation getInstance() {
        if (instance == null) {
            instance = new LegislationFR();
        }
        return instance;
    }

    public static synchronized void killInstance() {
        instance = null;
    }

    public static boolean isActive() {
        // Inactive whenever no Context is set yet, for example before the application has started.
        return CommonsCore.getContext() != null && !"true".equals(CommonsCore.getResourceString(R.string.no_nf));
    }

    public static void setNumCertification(String num) {
        numCertification = num == null ? "" : num;
    }

    public String getNumCertificat() {
        return numCertification;
    }

    /** Enregistre l'événement dans le journal technique. */
    public abstract void enregistrerJet(NFEvenement evenement, String info);

    public void enregistrerJet(NFEvenement evenement) {
        enregistrerJet(evenement, "");
    }

    public void enregistrerJetAbandonVente(LMBVente vente) {
        // The info text is the document number, a space, then the TTC total in plain notation such
        // as 12.50.
        enregistrerJet(NFEvenement.ABANDON_VENTE, vente.getNumDoc() + " " + vente.getMontantTTC().toPlainString());
    }

    public void enregistrerJetModeDemo(DemoSystem demo) {
        enregistrerJet(NFEvenement.MODE_DEMO, demo.getRef());
    }

    /** Données NF d'une ligne de document (opérateur, caisse, horodatage...). */
    public void initNorme(DocContentNormeNFBehavior line) {
        line.initNormeNFDatas();
    }

    /** Complète et signe le JSON "norme" du document avant impression. */
    public abstract void validateNFDatas(NormeNFBehavior doc);
}
