/*
 * Describes the rows of table permissions. The Permission enum lists every permission the
 * application knows, with the type of its value and the administrator default. A constant and a
 * row are tied by name: Permission.get looks up the row whose ref_permission equals the constant
 * name, and isBigDecimal goes the other way, from a row to its constant. The static finders go
 * through UIFront for reads by id, by reference and as a full list.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;
import android.os.Parcel;

import fr.zalritia.core.database.UIFront;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Permission d'un vendeur (table permissions : id_permission, ref_permission, lib). La valeur
 * accordée à chaque vendeur est dans users_permissions (LMBUserPermission).
 */
public class LMBPermission extends LMBMetaModel {

    public static final String SQL_TABLE = "permissions";
    public static final String PRIMARY = "id_permission";
    public static final String REF_PERMISSION = "ref_permission";
    public static final String LIB = "lib";

    /**
     * Permissions connues de l'application, avec le type de leur valeur : Boolean (1 = accordée),
     * BigDecimal (montant maximal, 0 = sans limite) ou String (liste, ALL = toutes).
     * La valeur par défaut est celle donnée à l'administrateur.
     */
    public enum Permission {
        perm_acces_annuaire_clients, perm_acces_catalogue, perm_acces_creances_clients, perm_acces_etat_stocks,
        perm_acces_inventaire, perm_acces_operation_caisse, perm_acces_sauvegardes, perm_admin_articles,
        perm_admin_clients, perm_admin_config, perm_ajouter_commentaire_ligne, perm_annulation_reglement,
        perm_caisse_apport_externe, perm_caisse_gestion, perm_caisse_prelevement_externe,
        perm_consulte_historique_operation_caisse, perm_correction_operation_caisse, perm_degrade_use_avoir_client,
        perm_depasser_montant_max_reglement, perm_depasser_montant_max_remboursement, perm_edit_current_bdp,
        perm_edit_vendeur_ligne_vente, perm_enregistrer_retour, perm_enregistrer_retour_degrade,
        perm_enregistrer_retour_hors_delai, perm_enregistrer_retour_libre, perm_entregistrer_commande_client,
        perm_entregistrer_devis_client, perm_historique_ventes, perm_impression_duplicata, perm_intervenir_superviseur,
        perm_mise_en_attente_vente, perm_modifer_tva_ligne, perm_modification_avatar, perm_modification_password,
        perm_modifier_ligne, perm_modifier_prix_ligne, perm_nostock_forcer_vente, perm_ouvrir_tiroir_caisse,
        perm_reduire_qte_ligne_vente, perm_remboursement_reglement,
        /**
         * Only these four constants carry a non-Boolean type; every other one uses the no-argument
         * constructor.
         */
        perm_remiser_ligne(String.class, "ALL"),
        perm_retour_difference_montant_max(BigDecimal.class, "0"),
        perm_retour_montant_max(BigDecimal.class, "0"),
        perm_statistiques_ca, perm_statistiques_marges, perm_statistiques_ventes, perm_supprimer_ligne_servie,
        perm_supprimer_ligne_vente, perm_supprimer_ticket,
        perm_vente_montant_max(BigDecimal.class, "0"),
        perm_visualiser_montants_caisse, use_mode_non_autorise_remboursement, use_mode_non_autorise_rendu_monnaie;

        private final Class<?> type;
        private final String defaultValue;

        Permission() {
            // Default for every constant listed without arguments: a Boolean permission granted
            // with 1.
            this(Boolean.class, "1");
        }

        Permission(Class<?> type, String defaultValue) {
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public Class<?> getType() {
            return type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        /** La ligne de la table permissions de cette permission (null si elle n'y est pas). */
        public LMBPermission get() {
            // Runs a database query on each call; nothing is cached in the enum.
            return getPermissionByName(name());
        }

        /** La permission de cette référence (null si l'application ne la connaît pas). */
        public static Permission getPermission(String refPermission) {
            // Unlike valueOf, this returns null for an unknown or null reference instead of
            // throwing.
            for (Permission p : values()) {
                if (p.name().equals(refPermission)) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Libellé à afficher : la chaîne de ressource du même nom si elle existe, sinon le libellé
         * de la table permissions, sinon la référence.
         */
        public String getLibPermission(android.content.Context context) {
            // getIdentifier returns 0 when the package has no string resource with exactly this
            // name.
            int res = context.getResources().getIdentifier(name(), "string", context.getPackageName());
            if (res != 0) {
                return context.getString(res);
            }
            LMBPermission permission = get();
            // Falls back to the raw constant name when the row is missing or has no lib.
            return permission != null && permission.getLib() != null ? permission.getLib() : name();
        }
    }

    /** Permissions spécifiques à certaines enseignes. */
    public enum PermSpeGL {
        SPEC_CCM_ALLOW_VIEW_COMMANDE
    }

    public LMBPermission() {
    }

    public LMBPermission(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBPermission(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator; it rebuilds the row through the Parcel constructor.
     */
    public static final Creator<LMBPermission> CREATOR = new Creator<LMBPermission>() {
        @Override
        public LMBPermission createFromParcel(Parcel in) {
            return new LMBPermission(in);
        }

        @Override
        public LMBPermission[] newArray(int size) {
            return new LMBPermission[size];
        }
    };

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, REF_PERMISSION, LIB};
    }

    @Override
    public String getEvtModelName() {
        return "permission";
    }

    public String getRefPermission() {
        return getDataAsString(REF_PERMISSION);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    /** Permission à valeur de montant ? */
    public boolean isBigDecimal() {
        try {
            // valueOf throws IllegalArgumentException for a reference the enum does not know. Such
            // a row is reported as not an amount permission.
            return BigDecimal.class.equals(Permission.valueOf(getRefPermission()).getType());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static LMBPermission getPermissionById(long id) {
        return UIFront.getById(LMBPermission.class, id);
    }

    public static LMBPermission getPermissionByName(String refPermission) {
        // sqlEscapeString quotes and escapes the reference, so a value containing a quote stays a
        // single SQL literal.
        return UIFront.get(LMBPermission.class, REF_PERMISSION + " = " + DatabaseUtils.sqlEscapeString(refPermission));
    }

    public static List<LMBPermission> getAllPermission() {
        return UIFront.getListOf(LMBPermission.class);
    }
}
