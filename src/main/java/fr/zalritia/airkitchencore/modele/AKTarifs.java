/*
 * Extends LMBTarifs with a label read from the "lib_tarif" data key and a short code per tarif.
 * Ref "AE" gives "E", "SP" gives "SP", and any other falls back to the loaded tarif's toString.
 * isDoubleAffichage returns false for every id.
 */
package fr.zalritia.airkitchencore.modele;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBTarifs;

public class AKTarifs extends LMBTarifs {

    public String getLibelle(){
        return getDataAsString("lib_tarif");
    }

    public static boolean isDoubleAffichage(long id_tarif){
        return false;
    }

    public static String getAbrevTarif(long id_tarif){
        LMBTarifs tarif = UIFront.getById(LMBTarifs.class, id_tarif);
        String ref = tarif.getRefTarif();
        if("AE".equals(ref)){
            return "E";
        }else if("SP".equals(ref)){
            return "SP";
        }else {
            return tarif.toString();
        }
    }


}
