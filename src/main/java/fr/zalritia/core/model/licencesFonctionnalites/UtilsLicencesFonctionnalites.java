/*
 * Rewrites rows of the licences_fonctionnalites table so that each feature key holds the value
 * allowed by the current licence tier. The public methods take the shared database from
 * DatabaseMaster, and one of them also reads the tier from the RoverCashLicense singleton. They
 * then call private helpers, each running fixed UPDATE statements keyed on
 * ref_licence_fonctionnalite, whose valeur column holds both on/off flags (0 or 1) and numeric
 * limits. The set helpers are cumulative and are always called Starter, then Standard, then Plus,
 * because later tiers overwrite limits written by earlier ones. The reset helpers write back lower
 * values for tiers above the current one, and only when isForDev asks for it.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.database.DatabaseMaster;

/**
 * Holds no state of its own; every method writes straight to the database, so its effects last
 * beyond the call and nothing is returned to check them.
 */
public class UtilsLicencesFonctionnalites {

    /**
     * Définit la liste des fonctionnalités accessibles en fonction de l'offre souscrite.
     *
     * @param isForDev si vrai, remet aussi à zéro les fonctionnalités des offres supérieures
     */
    public static void setFoncionnalitesDependingOnLicence(boolean isForDev) {
        // Both singletons are fetched on each call, so the updates go to whatever database
        // DatabaseMaster holds at that moment. No transaction is opened here, so if one execSQL
        // throws, the statements already run keep their effect unless a caller opened a
        // transaction.
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        RoverCashLicense roverCashLicense = RoverCashLicense.getInstance();

        // Each case runs the set helpers for its own tier and for every tier below it, in
        // ascending order. An enum value not listed matches no case and changes nothing, since
        // there is no default branch. A null licence makes the switch throw a
        // NullPointerException.
        switch (roverCashLicense.getLicense()) {
            // The lowest tier runs no set helper, so outside dev mode the table is left as it was.
            // In dev mode all three resets run: the Starter flags go to 0, vendeur.nombre_max to
            // 1, limits to 100 and 2500, and all Standard and Plus flags to 0.
            case decouverte:
                if(isForDev){
                    resetLicencesFonctionnalitesStarter(database);
                    resetLicencesFonctionnalitesStandard(database);
                    resetLicencesFonctionnalitesPlus(database);
                }
                break;

            // Example with isForDev false: limit.nb_articles ends at 5000 and both sales limits at
            // 0, while Standard and Plus rows keep their earlier values unless isForDev triggers
            // their resets.
            case rc_starter:
            case ak_starter:
                setLicencesFonctionnalitesStarter(database);
                if(isForDev) {
                    resetLicencesFonctionnalitesStandard(database);
                    resetLicencesFonctionnalitesPlus(database);
                }
                break;

            // oem is grouped with the Standard tiers. Trace for limit.nb_articles: Starter writes
            // 5000, then Standard overwrites it with 10000, which is the final value.
            case oem:
            case rc_standard:
            case ak_standard:
                setLicencesFonctionnalitesStarter(database);
                setLicencesFonctionnalitesStandard(database);
                if(isForDev) {
                    resetLicencesFonctionnalitesPlus(database);
                }
                break;

            // There is no reset branch because no tier sits above Plus. After the three calls,
            // limit.nb_articles and limit.nb_clients end at 0 (5000, then 10000, then 0), and both
            // sales limits end at the 0 written by Starter.
            case rc_plus:
            case ak_plus:
                setLicencesFonctionnalitesStarter(database);
                setLicencesFonctionnalitesStandard(database);
                setLicencesFonctionnalitesPlus(database);
                break;
        }
    }

    /**
     * Runs the same three set helpers as the Plus branch of the licence switch, without reading
     * RoverCashLicense and without any reset, so it leaves the rows these helpers touch in the
     * same state as a Plus licence.
     */
    public static void setFonctionnalitesMax() {
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();

        // The order matters as it does in the switch: running Plus before Standard would leave
        // 10000 in the article and client limits instead of 0.
        setLicencesFonctionnalitesStarter(database);
        setLicencesFonctionnalitesStandard(database);
        setLicencesFonctionnalitesPlus(database);
    }

    /**
     * Writes the Starter tier back to its restricted values; only the decouverte branch calls it,
     * and only when isForDev is true.
     */
    private static void resetLicencesFonctionnalitesStarter(SQLiteDatabase database) {
        // Rows are matched by exact key: a key absent from the table is simply not updated, and no
        // row is inserted.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'vente.mise_en_attente' " +
                "OR ref_licence_fonctionnalite = 'vente.code_remise' " +
                "OR ref_licence_fonctionnalite = 'ticket.demat_mail' " +
                "OR ref_licence_fonctionnalite = 'vendeur.auth_badge' " +
                "OR ref_licence_fonctionnalite = 'stats.mobile_rapport' " +
                "OR ref_licence_fonctionnalite = 'stats.export_compta' " +
                "OR ref_licence_fonctionnalite = 'caisse.ouverture_fermeture' " +
                "OR ref_licence_fonctionnalite = 'materiel.afficheur_client'");

        // Counterpart of the 3 written by the Starter set helper.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE ref_licence_fonctionnalite = 'vendeur.nombre_max'");

        // The monthly sales limit gets 100 here, alongside articles and clients, whereas the
        // Starter set helper writes 0 to it.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 100 WHERE ref_licence_fonctionnalite = 'limit.nb_articles' " +
                "OR ref_licence_fonctionnalite = 'limit.nb_clients' " +
                "OR ref_licence_fonctionnalite = 'limit.nb_ventes_mois'");

        // The total sales limit gets its own cap of 2500 rather than the 100 used for the monthly
        // one.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 2500 WHERE ref_licence_fonctionnalite = 'limit.nb_ventes_total'");
    }

    /**
     * Clears the Standard flags to 0. It writes no numeric limits, so limit.nb_articles and
     * limit.nb_clients keep what an earlier step wrote, for instance the 5000 from the Starter set
     * helper in the rc_starter dev case.
     */
    private static void resetLicencesFonctionnalitesStandard(SQLiteDatabase database) {
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'vente.produit_offert' " +
                "OR ref_licence_fonctionnalite = 'ticket.sans_prix' " +
                "OR ref_licence_fonctionnalite = 'ticket.personnalisation' " +
                "OR ref_licence_fonctionnalite = 'retour.depuis_ticket' " +
                "OR ref_licence_fonctionnalite = 'retour.controle' " +
                "OR ref_licence_fonctionnalite = 'marketing.fidelite' " +
                "OR ref_licence_fonctionnalite = 'marketing.fidelite_personnalise' " +
                "OR ref_licence_fonctionnalite = 'marketing.am' " +

                "OR ref_licence_fonctionnalite = 'catalogue.caracs' " +
                "OR ref_licence_fonctionnalite = 'catalogue.declinaisons' " +
                "OR ref_licence_fonctionnalite = 'catalogue.compo_simples' " +
                "OR ref_licence_fonctionnalite = 'catalogue.effets_liaisons' " +
                "OR ref_licence_fonctionnalite = 'catalogue.tracabilite' " +
                "OR ref_licence_fonctionnalite = 'catalogue.pj' " +
                "OR ref_licence_fonctionnalite = 'tarif.prix_avances_poids' " +
                "OR ref_licence_fonctionnalite = 'tarif.multi_tarifs' " +
                "OR ref_licence_fonctionnalite = 'tarifs.promotions' " +
                "OR ref_licence_fonctionnalite = 'stock.gestion_stock' " +
                "OR ref_licence_fonctionnalite = 'stock.ajustement_stock' " +
                "OR ref_licence_fonctionnalite = 'stock.gestion_inventaires' " +

                "OR ref_licence_fonctionnalite = 'clients.categories' " +
                "OR ref_licence_fonctionnalite = 'clients.optin' " +

                "OR ref_licence_fonctionnalite = 'vendeur.deconnexion_auto' " +
                "OR ref_licence_fonctionnalite = 'vendeur.assignation' " +
                "OR ref_licence_fonctionnalite = 'vendeur.assignation_lignes' " +
                "OR ref_licence_fonctionnalite = 'vendeur.permissions_simples' " +
                "OR ref_licence_fonctionnalite = 'stats.details' " +
                "OR ref_licence_fonctionnalite = 'stats.comparaison' " +
                "OR ref_licence_fonctionnalite = 'stats.requeteur_vente' " +

                "OR ref_licence_fonctionnalite = 'caisse.gestion_avancee_controle' " +
                "OR ref_licence_fonctionnalite = 'encaissement.tpe' " +
                "OR ref_licence_fonctionnalite = 'materiel.afficheur_message' " +
                "OR ref_licence_fonctionnalite = 'materiel.balance' " +
                "OR ref_licence_fonctionnalite = 'vente.a_table'");
    }

    /**
     * Clears the Plus flags to 0 and, like the Standard reset, leaves every limit row untouched.
     * It runs last in each dev branch that calls it, so any key it shares with a set helper called
     * earlier in that branch ends at 0.
     */
    private static void resetLicencesFonctionnalitesPlus(SQLiteDatabase database) {
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'vente.code_remise' OR ref_licence_fonctionnalite = 'vente.motifs_abandon' " +
                "OR ref_licence_fonctionnalite = 'vente.transfert_panier' " +
                "OR ref_licence_fonctionnalite = 'retour.motifs' " +
                "OR ref_licence_fonctionnalite = 'encaissement.multi_devise' " +
                "OR ref_licence_fonctionnalite = 'paiement.securite_minmax' " +
                "OR ref_licence_fonctionnalite = 'paiement.remboursement_initial' " +
                "OR ref_licence_fonctionnalite = 'marketing.am_avancee' " +

                "OR ref_licence_fonctionnalite = 'catalogue.article_inconnu' " +
                "OR ref_licence_fonctionnalite = 'catalogue.personnalisation' " +
                "OR ref_licence_fonctionnalite = 'catalogue.compo_avancees' " +
                "OR ref_licence_fonctionnalite = 'catalogue.epc_rfid' " +
                "OR ref_licence_fonctionnalite = 'catalogue.avis_clients' " +
                "OR ref_licence_fonctionnalite = 'stock.date_reappro' " +

                "OR ref_licence_fonctionnalite = 'clients.caracs' " +
                "OR ref_licence_fonctionnalite = 'clients.aide_saisie' " +

                "OR ref_licence_fonctionnalite = 'vendeur.permissions_avancees' " +
                "OR ref_licence_fonctionnalite = 'vendeur.historique_actions' " +

                "OR ref_licence_fonctionnalite = 'stats.objectifs' " +

                "OR ref_licence_fonctionnalite = 'materiel.imprimante_cheque' " +
                "OR ref_licence_fonctionnalite = 'materiel.scanner_rfid_panier' " +
                "OR ref_licence_fonctionnalite = 'materiel.portique_rfid' " +
                "OR ref_licence_fonctionnalite = 'materiel.supervision_centrale' " +

                "OR ref_licence_fonctionnalite = 'devis.gestion_devis_enregistrement' " +
                "OR ref_licence_fonctionnalite = 'cdc.gestion_cdc_enregistrement' " +
                "OR ref_licence_fonctionnalite = 'cdc.click_n_collect_livraison' " +

                "OR ref_licence_fonctionnalite = 'si.ext_catalogue' " +
                "OR ref_licence_fonctionnalite = 'si.ext_clients' " +
                "OR ref_licence_fonctionnalite = 'si.ext_controle_retour' " +
                "OR ref_licence_fonctionnalite = 'si.ext_fidelite' " +
                "OR ref_licence_fonctionnalite = 'si.ext_users' " +
                "OR ref_licence_fonctionnalite = 'si.ext_sso' " +
                "OR ref_licence_fonctionnalite = 'vente.commandes'");
    }

    /**
     * Enables the Starter flags and writes the Starter limits. Every licence except decouverte
     * calls it first, and the higher-tier set helpers depend on running after it to overwrite its
     * limits.
     */
    private static void setLicencesFonctionnalitesStarter(SQLiteDatabase database) {
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE ref_licence_fonctionnalite = 'vente.mise_en_attente' OR ref_licence_fonctionnalite = 'vente.code_remise' " +
                "OR ref_licence_fonctionnalite = 'ticket.demat_mail' " +
                "OR ref_licence_fonctionnalite = 'vendeur.auth_badge' " +
                "OR ref_licence_fonctionnalite = 'stats.mobile_rapport' " +
                "OR ref_licence_fonctionnalite = 'stats.export_compta' " +
                "OR ref_licence_fonctionnalite = 'caisse.ouverture_fermeture' " +
                "OR ref_licence_fonctionnalite = 'materiel.afficheur_client'");

        // The Standard set helper also lists this key in its valeur = 1 update, so when both run,
        // the later write decides the stored value.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 3 WHERE ref_licence_fonctionnalite = 'vendeur.nombre_max'");

        // 5000 for articles and clients; the Standard helper raises these to 10000, and the Plus
        // helper then writes 0.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 5000 WHERE ref_licence_fonctionnalite = 'limit.nb_articles'" +
                " OR ref_licence_fonctionnalite = 'limit.nb_clients'");

        // Both sales limits go to 0 here, unlike the 100 and 2500 that the Starter reset writes.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'limit.nb_ventes_mois'" +
                " OR ref_licence_fonctionnalite = 'limit.nb_ventes_total'");
    }


    /**
     * Enables the Standard flags and raises the article and client limits. It leaves the sales
     * limits alone, so they keep the 0 from the Starter helper, which runs before it in every
     * caller.
     */
    private static void setLicencesFonctionnalitesStandard(SQLiteDatabase database) {
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE ref_licence_fonctionnalite = 'vente.produit_offert' " +
                "OR ref_licence_fonctionnalite = 'ticket.sans_prix' " +
                "OR ref_licence_fonctionnalite = 'ticket.personnalisation' " +
                "OR ref_licence_fonctionnalite = 'retour.depuis_ticket' " +
                "OR ref_licence_fonctionnalite = 'retour.controle' " +
                "OR ref_licence_fonctionnalite = 'marketing.fidelite' " +
                "OR ref_licence_fonctionnalite = 'marketing.fidelite_personnalise' " +
                "OR ref_licence_fonctionnalite = 'marketing.am' " +

                "OR ref_licence_fonctionnalite = 'catalogue.caracs' " +
                "OR ref_licence_fonctionnalite = 'catalogue.compo_simples' " +
                "OR ref_licence_fonctionnalite = 'catalogue.effets_liaisons' " +
                "OR ref_licence_fonctionnalite = 'catalogue.tracabilite' " +
                "OR ref_licence_fonctionnalite = 'catalogue.pj' " +
                "OR ref_licence_fonctionnalite = 'tarif.prix_avances_poids' " +
                "OR ref_licence_fonctionnalite = 'tarif.multi_tarifs' " +
                "OR ref_licence_fonctionnalite = 'tarifs.promotions' " +
                "OR ref_licence_fonctionnalite = 'stock.gestion_stock' " +
                "OR ref_licence_fonctionnalite = 'stock.ajustement_stock' " +
                "OR ref_licence_fonctionnalite = 'stock.gestion_inventaires' " +

                "OR ref_licence_fonctionnalite = 'clients.categories' " +
                "OR ref_licence_fonctionnalite = 'clients.optin' " +

                "OR ref_licence_fonctionnalite = 'vendeur.nombre_max' " +
                "OR ref_licence_fonctionnalite = 'vendeur.deconnexion_auto' " +
                "OR ref_licence_fonctionnalite = 'vendeur.assignation' " +
                "OR ref_licence_fonctionnalite = 'vendeur.assignation_lignes' " +
                "OR ref_licence_fonctionnalite = 'vendeur.permissions_simples' " +

                "OR ref_licence_fonctionnalite = 'stats.details' " +
                "OR ref_licence_fonctionnalite = 'stats.comparaison' " +
                "OR ref_licence_fonctionnalite = 'stats.requeteur_vente' " +

                "OR ref_licence_fonctionnalite = 'caisse.gestion_avancee_controle' " +
                "OR ref_licence_fonctionnalite = 'encaissement.tpe' " +
                "OR ref_licence_fonctionnalite = 'materiel.afficheur_message' " +
                "OR ref_licence_fonctionnalite = 'materiel.balance' " +
                "OR ref_licence_fonctionnalite = 'vente.a_table'");

        // Overwrites the 5000 from the Starter helper; when the Plus tier applies, its helper
        // later replaces this with 0.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 10000 WHERE ref_licence_fonctionnalite = 'limit.nb_articles'" +
                " OR ref_licence_fonctionnalite = 'limit.nb_clients'");
    }

    /**
     * Enables the Plus flags; every caller runs it after the Starter and Standard helpers.
     */
    private static void setLicencesFonctionnalitesPlus(SQLiteDatabase database){
        // vente.code_remise was already set to 1 by the Starter helper, so writing it again here
        // keeps it at 1.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE ref_licence_fonctionnalite = 'vente.code_remise' " +
                "OR ref_licence_fonctionnalite = 'vente.motifs_abandon' " +
                "OR ref_licence_fonctionnalite = 'vente.transfert_panier' " +
                "OR ref_licence_fonctionnalite = 'retour.motifs' " +
                "OR ref_licence_fonctionnalite = 'encaissement.multi_devise' " +
                "OR ref_licence_fonctionnalite = 'paiement.securite_minmax' " +
                "OR ref_licence_fonctionnalite = 'paiement.remboursement_initial' " +
                "OR ref_licence_fonctionnalite = 'marketing.am_avancee' " +

                "OR ref_licence_fonctionnalite = 'catalogue.article_inconnu' " +
                "OR ref_licence_fonctionnalite = 'catalogue.compo_avancees' " +
                "OR ref_licence_fonctionnalite = 'catalogue.epc_rfid' " +
                "OR ref_licence_fonctionnalite = 'catalogue.avis_clients' " +
                "OR ref_licence_fonctionnalite = 'stock.date_reappro' " +

                "OR ref_licence_fonctionnalite = 'clients.caracs' " +
                "OR ref_licence_fonctionnalite = 'clients.aide_saisie' " +

                "OR ref_licence_fonctionnalite = 'vendeur.permissions_avancees' " +
                "OR ref_licence_fonctionnalite = 'vendeur.historique_actions' " +

                "OR ref_licence_fonctionnalite = 'stats.objectifs' " +

                "OR ref_licence_fonctionnalite = 'materiel.imprimante_cheque' " +
                "OR ref_licence_fonctionnalite = 'materiel.scanner_rfid_panier' " +
                "OR ref_licence_fonctionnalite = 'materiel.portique_rfid' " +
                "OR ref_licence_fonctionnalite = 'materiel.supervision_centrale' " +

                "OR ref_licence_fonctionnalite = 'devis.gestion_devis_enregistrement' " +
                "OR ref_licence_fonctionnalite = 'cdc.gestion_cdc_enregistrement' " +
                "OR ref_licence_fonctionnalite = 'cdc.click_n_collect_livraison' " +

                "OR ref_licence_fonctionnalite = 'si.ext_catalogue' " +
                "OR ref_licence_fonctionnalite = 'si.ext_clients' " +
                "OR ref_licence_fonctionnalite = 'si.ext_controle_retour' " +
                "OR ref_licence_fonctionnalite = 'si.ext_fidelite' " +
                "OR ref_licence_fonctionnalite = 'si.ext_users' " +
                "OR ref_licence_fonctionnalite = 'si.ext_sso' " +
                "OR ref_licence_fonctionnalite = 'vente.commandes'");

        // This is the last write to these two limits on the Plus path: the 10000 from Standard
        // becomes 0, the same value the Starter helper already gave the sales limits.
        database.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'limit.nb_articles' OR ref_licence_fonctionnalite = 'limit.nb_clients'");
    }
}
