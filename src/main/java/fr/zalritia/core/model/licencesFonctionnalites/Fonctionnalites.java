/*
 * Groups licensed feature flags into nested classes by the first segment of their reference, each
 * flag being a Fonctionnalite that holds a dotted ref. get does no caching: every call asks
 * LMBLicencesFonctionnalites whether the value for that ref is above zero, so a licence change in
 * the table shows on the next call.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

/**
 * Licensed features grouped as in licences_fonctionnalites refs ("group.feature"); get() reads
 * the current value for the active profile.
 */
public class Fonctionnalites {

    /**
     * Fixed handle on one reference; the constants below are shared, and only the ref identifies
     * them.
     */
    public static class Fonctionnalite {
        private final String ref;

        public Fonctionnalite(String ref) {
            this.ref = ref;
        }

        public String getRef() {
            return ref;
        }

        public boolean get() {
            return LMBLicencesFonctionnalites.isActive(ref);
        }
    }

    /**
     * Field names do not always follow the ref string, so go by the string, not the name, when
     * looking up or adding a flag.
     */
    public static class vente {
        public static final Fonctionnalite miseEnAttente = new Fonctionnalite("vente.mise_en_attente");
        public static final Fonctionnalite gestionRemiseGlobale = new Fonctionnalite("vente.remise_globale");
        public static final Fonctionnalite gestionRemiseLigne = new Fonctionnalite("vente.remise_ligne");
        public static final Fonctionnalite commandeTable = new Fonctionnalite("vente.a_table");
        public static final Fonctionnalite commandeAirkitchen = new Fonctionnalite("vente.commandes");
    }

    public static class ticket {
        public static final Fonctionnalite ticketDemat = new Fonctionnalite("ticket.demat_mail");
        public static final Fonctionnalite ticketSansPrix = new Fonctionnalite("ticket.sans_prix");
    }

    public static class catalogue {
        public static final Fonctionnalite pieceJointe = new Fonctionnalite("catalogue.pj");
        public static final Fonctionnalite preparation = new Fonctionnalite("catalogue.preparation");
        public static final Fonctionnalite ordrePreparation = new Fonctionnalite("catalogue.ordre_preparation");
    }

    public static class clients {
        public static final Fonctionnalite clientCategories = new Fonctionnalite("clients.categories");
    }

    public static class materiel {
        public static final Fonctionnalite afficheurClient = new Fonctionnalite("materiel.afficheur_client");
        public static final Fonctionnalite imprimanteCheque = new Fonctionnalite("materiel.imprimante_cheque");
    }

    public static class stock {
        public static final Fonctionnalite dateReapprovisionnement = new Fonctionnalite("stock.date_reappro");
    }

    /**
     * The ref prefix here is tarif, while the class is named tarifs.
     */
    public static class tarifs {
        public static final Fonctionnalite multiTarif = new Fonctionnalite("tarif.multi_tarifs");
    }

    public static class vendeur {
        public static final Fonctionnalite vendeurAssignation = new Fonctionnalite("vendeur.assignation");
        public static final Fonctionnalite vendeurAssignationLignes = new Fonctionnalite("vendeur.assignation_lignes");
    }
}
