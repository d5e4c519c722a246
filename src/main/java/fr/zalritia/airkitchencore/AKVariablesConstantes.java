/*
 * Key strings under which the app's settings are stored and read through AKVariablesInstances.
 * MENU_IDENTIFICATION_VALUES lists the values of the menu identification setting, which are stored
 * by enum name.
 */
package fr.zalritia.airkitchencore;

public class AKVariablesConstantes {

	public static final String HIDE_TARIFS_PANIER = "hide_tarifs_panier";
	public static final String AK_PREF_TYPE_VENTE = "ak_pref_type_vente";
	public static final String DEFAUT_TARIF_SP = "defaut_tarif_sp";
	public static final String DEFAUT_TARIF_AE = "defaut_tarif_ae";
	public static final String ALLOW_TICKET_PRODUCTION = "allow_ticket_production";
	public static final String AK_VENTE_A_TABLE = "ak_vente_a_table";
	public static final String AK_VENTE_COMPTOIR_SUR_PLACE = "ak_vente_comptoir_sur_place";
	public static final String AK_VENTE_COMPTOIR_EMPORTER = "ak_vente_comptoir_emporter";
	public static final String AK_COMMANDE_A_LIVRER = "ak_commande_a_livrer";
	public static final String AK_COMMANDE_A_EMPORTER = "ak_commande_a_emporter";

	/**
	 * The constant names are the stored strings, so renaming one would stop saved values from
	 * matching it.
	 */
	public enum MENU_IDENTIFICATION_VALUES{
		none,
		manuelle,
		auto;
	}

	public static final String AK_MENU_IDENTIFICATION = "ak_menu_identification";

}
