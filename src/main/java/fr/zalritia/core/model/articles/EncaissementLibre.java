/*
 * Holds one shared placeholder article for free-amount sales, built once in a static initializer.
 * It gets id 0, zero purchase prices, empty tax and component lists, and a single zero-price tarif
 * on the default price list carrying the default VAT.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.utils.TvaUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class EncaissementLibre {
    /**
     * Being static and final, this one instance is shared by every user, so data set on it later
     * is seen everywhere.
     */
    public static final LMBArticle ENCAISSEMENT_LIBRE = new LMBArticle();
    public static final String ENCAISSEMENT_LIBRE_KEY = "encaissement_libre";

    static {
        ENCAISSEMENT_LIBRE.setKeyValue(0L);
        ENCAISSEMENT_LIBRE.setData("lib", CommonsCore.getResourceString(R.string.encaissement_libre_vente));
        ENCAISSEMENT_LIBRE.setData("description", CommonsCore.getResourceString(R.string.encaissement_libre_vente));
        ENCAISSEMENT_LIBRE.setData("pa_fournisseur_ht", "0.00");
        ENCAISSEMENT_LIBRE.setData("pa_fournisseur_ttc", "0.00");
        ENCAISSEMENT_LIBRE.setData("liste_taxes_achat", "[]");
        ENCAISSEMENT_LIBRE.setData("qte_nb_decimales", 10);
        ENCAISSEMENT_LIBRE.setData("liste_composants", "[]");
        ENCAISSEMENT_LIBRE.setData("date_debut_dispo", "1970-01-01");
        ENCAISSEMENT_LIBRE.setData("ve_edit_lib", 2);
        ENCAISSEMENT_LIBRE.setData("ve_edit_description", 2);
        ENCAISSEMENT_LIBRE.setData("ve_edit_prix", 2);
        ENCAISSEMENT_LIBRE.setData("ve_edit_tva", 2);
        ENCAISSEMENT_LIBRE.setData("ve_edit_qte", 2);
        ENCAISSEMENT_LIBRE.setData("ve_allow_retours", 1);
        ENCAISSEMENT_LIBRE.setData("ordre_preparation", 0);
        ENCAISSEMENT_LIBRE.setData(ENCAISSEMENT_LIBRE_KEY, true);
        ENCAISSEMENT_LIBRE.setData("qte_nb_decimales", 0);
        ENCAISSEMENT_LIBRE.setData("price_nb_decimales", 2);

        ArticleTarif articleTarif = new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>(Arrays.asList(TvaUtils.getDefaultTva())));
        // Article id 0 is passed, so if put has to load the cache first, loadArticleTarifs skips
        // the database because it only reads for ids above 0.
        ENCAISSEMENT_LIBRE.getTarifsManager().put(0, articleTarif);
    }

}
