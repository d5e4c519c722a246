/*
 * Answers per-action access checks for the screens through a replaceable singleton. Each method
 * combines a licence or feature test with, where needed, a permission of the seller held by
 * VendeurHolder. Subclasses override single methods, and callers go through getInstance each time
 * to see a subclass set later.
 */
package fr.zalritia.core;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

/**
 * Tells whether an action is open to the current seller: the licensed feature must be on and,
 * where the action is restricted, the seller must hold the matching permission. The application
 * installs its own subclass at start (setInstance).
 */
public class ActionAccess {

    /**
     * Starts as this base class, so checks made before setInstance follow the rules below.
     */
    protected static ActionAccess INSTANCE = new ActionAccess();

    public static ActionAccess getInstance() {
        return INSTANCE;
    }

    public static void setInstance(ActionAccess actionAccess) {
        // Replaces the instance for every later getInstance call; references taken earlier still
        // point to the old one.
        INSTANCE = actionAccess;
    }

    protected boolean vendeurCan(LMBPermission.Permission permission) {
        LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        // With no current seller, every permission-based action is denied.
        return vendeur != null && vendeur.isAllowedTo(permission);
    }

    /**
     * A supervisor can be called in to unlock an action the seller lacks: same licence condition
     * as LMBVendeur.canAdminIntervenirSuperviseur, the supervisor's own permission being checked
     * when he identifies.
     */
    public boolean interventionSuperviseur() {
        return RoverCashLicense.getInstance().isRoverCashPro() || ApplicationTemplate.isGL();
    }

    public boolean remise() {
        // Needs the line-discount feature switched on and also the seller's perm_remiser_ligne.
        return Fonctionnalites.vente.gestionRemiseLigne.get() && vendeurCan(LMBPermission.Permission.perm_remiser_ligne);
    }

    public boolean manageDevis() {
        // Licence-only checks such as this one ignore the seller's permissions.
        return LMBLicencesFonctionnalites.isActive("devis.gestion_devis_enregistrement");
    }

    public boolean annulerCommande() {
        return LMBLicencesFonctionnalites.gestionCommande();
    }

    public boolean createArticle() {
        return vendeurCan(LMBPermission.Permission.perm_admin_articles);
    }

    public boolean createClient() {
        return vendeurCan(LMBPermission.Permission.perm_admin_clients);
    }

    public boolean historiqueClient() {
        return vendeurCan(LMBPermission.Permission.perm_historique_ventes);
    }

    public boolean displayFullFicheClient() {
        return vendeurCan(LMBPermission.Permission.perm_acces_annuaire_clients);
    }

    public boolean caracClients() {
        return LMBLicencesFonctionnalites.isActive("clients.caracs");
    }

    public boolean avoirs() {
        return RoverCashLicense.getInstance().isRoverCashPro();
    }

    public boolean operationsDeCaisse() {
        // Till operations need the till-opening licence as well as the seller's permission.
        return LMBLicencesFonctionnalites.isActive("caisse.ouverture_fermeture") && vendeurCan(LMBPermission.Permission.perm_acces_operation_caisse);
    }

    public boolean manageCaisseDatas() {
        return vendeurCan(LMBPermission.Permission.perm_caisse_gestion);
    }

    public boolean limiterMontantMaxReglement() {
        return LMBLicencesFonctionnalites.isActive("paiement.securite_minmax");
    }

    public boolean inventaire() {
        return LMBLicencesFonctionnalites.isActive("stock.gestion_inventaires") && vendeurCan(LMBPermission.Permission.perm_acces_inventaire);
    }

    /**
     * Saves are managed on every profile but demos.
     */
    public boolean manageSaveManager() {
        // Having no active profile also answers false.
        return ProfileHolder.getActive() != null && !ProfileHolder.isActiveProfileDemo();
    }
}
