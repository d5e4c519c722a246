/*
 * Binds each setting key from AKVariablesConstantes to a typed variable with a storage scope and a
 * default value. Most use the Boolean or Long helper classes, while the two string settings
 * override getDefaultValue so that their defaults are enum names.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

public class AKVariablesInstances {

	/**
	 * Like ALLOW_TICKET_PRODUCTION, this uses GLOBAL scope rather than ENTREPRISE.
	 */
	public static final RoverCashVariable<Boolean> HIDE_TARIFS_PANIER = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.HIDE_TARIFS_PANIER, RoverCashScope.GLOBAL, true);

	/**
	 * A stored value is an AKVente.TypeVente constant name, with aEmporter as the default.
	 */
	public static final RoverCashVariable<String> AK_PREF_TYPE_VENTE = new RoverCashVariable<String>(AKVariablesConstantes.AK_PREF_TYPE_VENTE, RoverCashScope.ENTREPRISE, String.class) {
		@Override
		public String getDefaultValue() {
			return AKVente.TypeVente.aEmporter.name();
		}
	};

	/**
	 * Default pricing ids: 1 for table orders, read by AKDocHolder.requestNewCommandeSurPlace, and
	 * 2 for the AE setting.
	 */
	public static final RoverCashVariable<Long> DEFAUT_TARIF_SP = new RoverCashVariableInstance.RoverCashVariableLong(AKVariablesConstantes.DEFAUT_TARIF_SP, RoverCashScope.ENTREPRISE, 1L);
	public static final RoverCashVariable<Long> DEFAUT_TARIF_AE = new RoverCashVariableInstance.RoverCashVariableLong(AKVariablesConstantes.DEFAUT_TARIF_AE, RoverCashScope.ENTREPRISE, 2L);

	public static final RoverCashVariable<String> IDENTIFICATION_MENUS = new RoverCashVariable<String>(AKVariablesConstantes.AK_MENU_IDENTIFICATION, RoverCashScope.ENTREPRISE, String.class) {
		@Override
		public String getDefaultValue() {
			return AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.none.name();
		}
	};

	/**
	 * Five mode switches, all on by default.
	 */
	public static final RoverCashVariable<Boolean> AK_VENTE_A_TABLE = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.AK_VENTE_A_TABLE, RoverCashScope.ENTREPRISE, true);
	public static final RoverCashVariable<Boolean> AK_VENTE_COMPTOIR_SUR_PLACE = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.AK_VENTE_COMPTOIR_SUR_PLACE, RoverCashScope.ENTREPRISE, true);
	public static final RoverCashVariable<Boolean> AK_VENTE_COMPTOIR_EMPORTER = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.AK_VENTE_COMPTOIR_EMPORTER, RoverCashScope.ENTREPRISE, true);
	public static final RoverCashVariable<Boolean> AK_COMMANDE_A_LIVRER = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.AK_COMMANDE_A_LIVRER, RoverCashScope.ENTREPRISE, true);
	public static final RoverCashVariable<Boolean> AK_COMMANDE_A_EMPORTER = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.AK_COMMANDE_A_EMPORTER, RoverCashScope.ENTREPRISE, true);
	/**
	 * Built without a default argument, unlike the other booleans, so its default comes from the
	 * helper class.
	 */
	public static final RoverCashVariable<Boolean> ALLOW_TICKET_PRODUCTION = new RoverCashVariableInstance.RoverCashVariableBoolean(AKVariablesConstantes.ALLOW_TICKET_PRODUCTION, RoverCashScope.GLOBAL);
}
