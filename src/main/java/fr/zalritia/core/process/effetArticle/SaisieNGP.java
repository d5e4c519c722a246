/*
 * Makes the characteristics listed in the effect parameters mandatory for an article whose unit
 * price is strictly above a configured minimum, measured either excluding tax (ht) or including it
 * (ttc). Both entry points call serializeParams before reading params. They take the price from
 * the document line when it is a standard line, and otherwise from the article. onPersonnalisation
 * checks the values in the caracteristiques map and ends with validate or refuse. onAjoutPanier
 * flags the characteristics as mandatory on the article, adding any it lacks, and always
 * validates.
 */
package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SaisieNGP extends ArticleEffetFilter implements OnPersonnalisation, OnAjoutPanier {

    private Params params;
    private Map<LMBCaracteristique, Object> caracteristiques;
    /**
     * May be null; when set, it receives the characteristics that are still empty before the
     * effect refuses.
     */
    private final OnCaracRequired onCaracRequired;

    public SaisieNGP(Map<LMBCaracteristique, Object> caracteristiques, OnCaracRequired onCaracRequired) {
        this.caracteristiques = caracteristiques;
        this.onCaracRequired = onCaracRequired;
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.saisie_ngp_obligatoire;
    }

    @Override
    protected void doSerializeParams() {
        params = new Gson().fromJson(jsonParam, Params.class);
        verifParams();
    }

    /**
     * Fills in defaults so the price comparison never meets a null: a blank puMinHtTtc becomes
     * ttc, and a missing puMinMontant becomes zero, so any positive price then triggers the check.
     * A missing or empty idCaracs is only logged, and both entry points then require nothing.
     */
    private void verifParams(){
        if(StringUtils.isBlank(params.puMinHtTtc)){
            Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : puMinHtTtc");
            params.puMinHtTtc = "ttc";
        }
        if(params.puMinMontant == null){
            Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : puMinMontant");
            params.puMinMontant = BigDecimal.ZERO;
        }
        if(params.idCaracs == null || params.idCaracs.length <= 0){
            Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : idCaracs");
        }
    }

    @Override
    public void onPersonnalisation() {
        serializeParams();
        effetPersonnalisation();
    }

    private void effetPersonnalisation(){
        List<LMBCaracteristique>referencesError = new ArrayList<>();
        BigDecimal puHt, puTtc;
        if(docLine != null && docLine instanceof LMBDocLineStandard){
           puHt = docLine.getPuHt();
           puTtc = docLine.getPuTtc();
        }else{
           puHt = article.getPuHT();
           puTtc = article.getPuTTC();
        }
        Log_Dev.effetArticle.d(getClass(), "run", "PuHt de l'article " + puHt);
        Log_Dev.effetArticle.d(getClass(), "run", "PuTtc de l'article " + puTtc);
        Log_Dev.effetArticle.d(getClass(), "run", "Pu" + params.puMinHtTtc + " nécéssaire pour jouer l'effet : " + params.puMinMontant);

        try {
            // The comparison is strict: with ht and a minimum of 10, a puHt of 10 gives compareTo
            // 0, so doCheck is false and the effect validates without checking, while 10.01
            // triggers the check. A null price throws and ends in the catch, which refuses.
            boolean doCheck =  "ht".equals(params.puMinHtTtc) ? puHt.compareTo(params.puMinMontant) > 0 : puTtc.compareTo(params.puMinMontant) > 0;
            // doCheck and idCaracs are the same for every entry, so when there is nothing to check
            // the first iteration validates and returns. An empty map skips the loop and validates
            // below, because no error was recorded.
            for (Map.Entry<LMBCaracteristique, Object> entry : caracteristiques.entrySet()) {//On boucle sur une map avec toute les caracteristiques de l'article
                if(doCheck) {
                    if (params.idCaracs == null || params.idCaracs.length <= 0) {
                        validate(null);
                        return;
                    }else {
                        LMBCaracteristique carac = entry.getKey();
                        for (Long idCarac : params.idCaracs) {
                            if (idCarac == carac.getKeyValue()) {//Si on trouve la carac dans la liste de celle que l'on doit vérifier
                                if (LMBCaracteristique.isValueEmpty(entry.getValue())) { // Si caractéristique non remplie
                                    Log_Dev.effetArticle.d(getClass(), "run", String.format("Valeur de NGP non remplie, id carac = %s", idCarac));
                                    referencesError.add(carac);
                                }
                            }
                        }
                    }
                }else{
                    validate(null);
                    return;
                }
            }

            // The effect validates only when every listed characteristic has a value; otherwise
            // the toast and the callback report the empty ones before refusing.
            if(!referencesError.isEmpty()){ // S'il y a des carac non remplies
                Toast.makeText(activity, activity.getString(R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT).show();
                if(onCaracRequired != null) onCaracRequired.onCaracRequired(referencesError);
                refuse();
            }else{// Alors on a rempli tous les champs
                validate(null);
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.erreur_survenue, Toast.LENGTH_SHORT).show();
            Log_Dev.effetArticle.e(SaisieNGP.class, "effetPersonnalisation", e.getMessage());
            CrashlyticsUtils.recordException(e);
            e.printStackTrace();
            refuse();
        }

    }

    @Override
    public void onAjoutPanier() {
        serializeParams();
        BigDecimal puHt, puTtc;
        if(docLine != null && docLine instanceof LMBDocLineStandard){
            puHt = docLine.getPuHt();
            puTtc = docLine.getPuTtc();
        }else{
            puHt = article.getPuHT();
            puTtc = article.getPuTTC();
        }
        // Unlike effetPersonnalisation, an empty idCaracs or a price not above the minimum just
        // leaves the article unchanged, and there is no refusing path.
        if(params.idCaracs != null && params.idCaracs.length > 0){
            boolean doCheck =  params.puMinHtTtc.equals("ht") ? puHt.compareTo(params.puMinMontant) > 0 : puTtc.compareTo(params.puMinMontant) > 0;
            if(doCheck) {
                for (Long idCarac : params.idCaracs) {
                    boolean find = false;
                    // Only the first article characteristic with a matching id is flagged. When
                    // none matches, the characteristic is loaded by id and added with a null
                    // value, flagged mandatory.
                    for (ArticleCarac articleCarac : article.getListOfCaracs()) {
                        if (articleCarac.getCarac().getKeyValue() == idCarac) {
                            articleCarac.getCarac().setObligatoire(true);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        LMBCaracteristique nouvelleCarac = UIFront.getById(LMBCaracteristique.class, idCarac);
                        nouvelleCarac.setObligatoire(true);
                        article.addCarac(nouvelleCarac, null);
                    }
                }
            }
        }
        validate(null);
    }

    /**
     * Filled by Gson from the effect's JSON keys; absent keys leave the fields null, which
     * verifParams then covers.
     */
    private static class Params {
        @SerializedName("pu_min_ht_ttc")
        String puMinHtTtc;
        @SerializedName("pu_min_montant")
        BigDecimal puMinMontant;
        @SerializedName("id_caracs")
        Long[] idCaracs;
    }

}
