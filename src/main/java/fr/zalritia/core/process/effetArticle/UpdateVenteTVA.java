/*
 * Changes the tax of sold articles according to a characteristic of the current document. When the
 * document characteristic named by idCarac holds exactly the configured value, a tax is applied
 * and one unit price is recomputed from the other; otherwise the line takes its tax and price back
 * from its article. onAjoutPanier does this for the article and line being added and then
 * validates with a PayloadInfo. The static onCaracChanged reapplies it to every line of a
 * document, reading each line's parameters through EffetArticleCheck.getParams. Documents that are
 * not LMDocumentWithCarac are left unchanged.
 */
package fr.zalritia.core.process.effetArticle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

import java.math.BigDecimal;
import java.util.List;

public class UpdateVenteTVA extends ArticleEffetFilter implements OnAjoutPanier {

    private Params params;

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.update_vente_tva;
    }

    @Override
    protected void doSerializeParams() {
        params = new Gson().fromJson(jsonParam, Params.class);
    }

    @Override
    public void onAjoutPanier() {
        // params must be filled before updateLineTva reads it.
        serializeParams();
        updateLineTva();
        validate(new PayloadInfo(article, document, BigDecimal.ONE));
    }

    /**
     * Change l'article de la ligne en fonction des paramètres de l'effet
     */
    private void updateLineTva(){

        // For any other document type neither branch runs, so the article and the line keep their
        // current tax.
        if(document != null && document instanceof LMDocumentWithCarac){
            LMDocumentWithCarac documentWithCarac = (LMDocumentWithCarac) this.document;
            String caracValue = documentWithCarac.getDocCaracValue(params.idCarac);
            // A null or different value takes the reset branch. For example, with value X, a
            // document characteristic set to X applies the tax, while an unset characteristic
            // restores the line from its article.
            if(caracValue != null && caracValue.equals(params.value)) {
                LMBTaxe taxe = null;
                // The tax is loaded by idTaxe when one is given; if it is absent or not found, a
                // tax is built from tauxTva instead.
                if(params.idTaxe != null){
                    taxe = UIFront.getById(LMBTaxe.class, params.idTaxe);
                }
                if(taxe == null) {
                    taxe = LMBTaxe.newTVA(params.tauxTva);
                }

                if(article != null){
                    // With updateTtc 1 the HT price is kept and TTC is recomputed under the new
                    // tax; any other value, including 0 when the key is missing, keeps TTC and
                    // recomputes HT. The article itself is modified here, not only the line.
                    if(params.updateTtc == 1){
                        BigDecimal puTtc = Maths.getTTCOf(article.getPuHT(), taxe);
                        article.upsertTVA(taxe);
                        article.setPuTTC(puTtc);
                    }else{
                        BigDecimal puHt = Maths.getHTOf(article.getPuTTC(), taxe);
                        article.upsertTVA(taxe);
                        article.setPuHT(puHt);
                    }
                    String errorMessage = "Etat de l'article après application de la nouvelle TVA : " + article.getLibelle()
                            + " puttc " + article.getPuTTC() + " puht " + article.getPuHT() + " tva " + article.getTVA().getLibelle();
                    Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", errorMessage);
                }

                if(docLine != null) {
                    if(params.updateTtc == 1){
                        BigDecimal puTtc = Maths.getTTCOf(docLine.getPuHt(), taxe);
                        docLine.upsertTVA(taxe);
                        docLine.setPuTtc(puTtc);
                    }else{
                        BigDecimal puHt = Maths.getHTOf(docLine.getPuTtc(), taxe);
                        docLine.upsertTVA(taxe);
                        docLine.setPuHt(puHt);
                    }
                    String errorMessage = "Etat de la ligne après application de la nouvelle TVA : " + docLine.toString()
                            + " puttc " + docLine.getPuTtc() + " puht " + docLine.getPuHt() + " tva " + docLine.getTva().getLibelle();
                    Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", errorMessage);
                }

            }else{
                // Only the line is refreshed from its article here; the article's own tax and
                // prices are left as they are.
                if(docLine != null){
                    docLine.refreshTaxeFromArticle();
                    docLine.refreshPuFromArticle();
                    String errorMessage = "Etat de la ligne après reinitialisation de l'ancienne TVA : " + docLine.toString()
                            + " puttc " + docLine.getPuTtc() + " puht " + docLine.getPuHt() + " tva " + docLine.getTva().getLibelle();
                    Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", errorMessage);
                }
            }
        }
    }

    /**
     * Modifie les lignes du document en fonction des carac
     */
    public static void onCaracChanged(LMDocument document){
        // Lines whose article has no update_vente_tva parameters are left untouched. When an
        // article has several parameter sets, each one either applies its tax or resets the line,
        // so the last set processed decides the line's final state.
        if(document instanceof LMDocumentWithCarac){
            LMDocumentWithCarac documentWithCarac = (LMDocumentWithCarac) document;
            List<String> paramsEffet;
            List<LMBDocLineStandard> docLines = (List<LMBDocLineStandard>) document.getContentList();
            for(LMBDocLineStandard docLine : docLines){
                paramsEffet = EffetArticleCheck.getParams(docLine.getArticle().getKeyValue(), RefArticleEffet.update_vente_tva);
                for(String jsonParams : paramsEffet) {
                    Params effetParams = new Gson().fromJson(jsonParams, Params.class);
                    String caracValue = documentWithCarac.getDocCaracValue(effetParams.idCarac);
                    if(caracValue != null && caracValue.equals(effetParams.value)) {

                        LMBTaxe taxe = null;
                        if(effetParams.idTaxe != null){
                            taxe = UIFront.getById(LMBTaxe.class, effetParams.idTaxe);
                        }
                        if(taxe == null) {
                            taxe = LMBTaxe.newTVA(effetParams.tauxTva);
                        }
                        // As in updateLineTva, a value other than 1 keeps TTC and recomputes HT.
                        BigDecimal puTtc = Maths.getTTCOf(docLine.getPuHt(), taxe);
                        BigDecimal puHt = Maths.getHTOf(docLine.getPuTtc(), taxe);
                        docLine.upsertTVA(taxe);
                        if(effetParams.updateTtc == 1){
                            docLine.setPuTtc(puTtc);
                        }else{
                            docLine.setPuHt(puHt);
                        }

                        String errorMessage = "Etat de la ligne après application de la nouvelle TVA : " + docLine.toString()
                                + " puttc " + docLine.getPuTtc() + " puht " + docLine.getPuHt() + " tva " + docLine.getTva().getLibelle();
                        Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", errorMessage);
                    }else{
                        // No article is modified in this method; only the line is restored from
                        // its article.
                        docLine.refreshTaxeFromArticle();
                        docLine.refreshPuFromArticle();
                        String errorMessage = "Etat de la ligne après reinitialisation de l'ancienne TVA : " + docLine.toString()
                                + " puttc " + docLine.getPuTtc() + " puht " + docLine.getPuHt() + " tva " + docLine.getTva().getLibelle();
                        Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Gson fills these from the effect's JSON. The primitive tauxTva and updateTtc stay 0 when
     * their keys are absent, and the Long fields stay null.
     */
    private static class Params {
        @SerializedName("id_carac")
        Long idCarac;
        @SerializedName("value")
        String value;
        @SerializedName("taux_tva")
        float tauxTva;
        @SerializedName("id_taxe")
        Long idTaxe;
        @SerializedName("update_tarif_ttc")
        int updateTtc;
    }
}
