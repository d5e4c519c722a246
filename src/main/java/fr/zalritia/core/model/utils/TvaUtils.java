package fr.zalritia.core.model.utils;

import android.util.Pair;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the default VAT from configuration and locates a VAT inside the list returned by
 * LMBTaxe.getTVAS().
 */
public class TvaUtils {

	private static final float DEFAULT_TVA_AMT = 4.0f;
	/**
	 * Any unusable config value (blank, invalid JSON, or a rate absent from the known list) is
	 * overwritten with 4.0 and a new 4.0 tax is returned, so later calls read the reset value.
	 */
	public static LMBTaxe getDefaultTva() {
        String variable = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DEFAUT_TVA);
        if(StringUtils.isBlank(variable)){
            RoverCashVariableInstance.DEFAUT_TVA.set(String.valueOf(DEFAULT_TVA_AMT));
			return LMBTaxe.newTVA(DEFAULT_TVA_AMT);
        } else {
            try {
                LMBTaxe tvaFromConfig = LMBTaxe.fromJSONObject(new JSONObject(variable));
                // Membership relies on LMBTaxe equality; a configured rate not among the known
                // taxes is treated as invalid.
                if(LMBTaxe.getTVAS().contains(tvaFromConfig)) {
					return tvaFromConfig;
				} else {
					RoverCashVariableInstance.DEFAUT_TVA.set(String.valueOf(DEFAULT_TVA_AMT));
					return LMBTaxe.newTVA(DEFAULT_TVA_AMT);
				}
            } catch (JSONException e) {
                e.printStackTrace();
                RoverCashVariableInstance.DEFAUT_TVA.set(String.valueOf(DEFAULT_TVA_AMT));
				return LMBTaxe.newTVA(DEFAULT_TVA_AMT);
            }
        }
    }

	/**
	 * Retourne la liste des TVA ainsi que l'index de la tva par défaut.
	 * @return Pair avec <List<LMBTaxe>, Integer>
	 */
    public static Pair<List<LMBTaxe>,Integer> getTvaListAndDefaultIndex(){
        LMBTaxe defaultTca = getDefaultTva();
        return getTvaListAndTvaIndex(defaultTca);
    }

	/**
	 * Retourne la liste des TVA ainsi que l'index de la tva passées en paramètre
	 * @param tvaForIndex C'est la TVA dont on veut l'index dans la liste de TVA
	 * @return Pair avec <List<LMBTaxe>, Integer>
	 */
	public static Pair<List<LMBTaxe>,Integer> getTvaListAndTvaIndex(LMBTaxe tvaForIndex){
		List<LMBTaxe> tvas = LMBTaxe.getTVAS();
		Integer index = 0;

		if(tvaForIndex == null){
			return new Pair<>(tvas, index);
		}

		for(int i=0 ; i<tvas.size() ; i++){
			LMBTaxe currentTva = tvas.get(i);
			// compareTo ignores scale, so 20.0 and 20.00 match, while BigDecimal.equals would
			// treat them as different.
			if(tvaForIndex.getTvaValue().compareTo(currentTva.getTvaValue()) == 0) {  //on compare les deux bigDecimal de tva car equals() et != ne fonctionnent pas
				index = i;
				break;
			}
		}
		return new Pair<>(tvas, index);
	}
}
