/*
 * Builds the header of an order ticket on top of the standard ticket header. It swaps in an order
 * date label and the order's own register reference. After the parent's client lines, it appends
 * how the order reaches the customer (delivery address and phone, or store pickup) and the
 * departure stock.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class RCEnteteCommandeWrapperBloc extends RCEnteteTicketWrapperBloc {
    @Override
    public BlocType getType() {
        return BlocType.EnteteCommandeRC;
    }

    /**
     * Reads the article-count switch from the bloc's JSON params; when the key is absent it
     * defaults to true, so the count shows unless it is turned off.
     */
    @Override
    public void manageOthersParams(JSONObject params,  LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
        showNbArticle = GetterUtil.getBoolean(params, "show_nb_article", true);
    }

    @Override
    protected int getStringDateID() {
        return R.string.commande_wrapper_date;
    }

    /**
     * An order answers with its own register reference; any other document falls back to the
     * parent's lookup.
     */
    @Override
    protected String getRefCaisse(LMDocument lmbDocument) {
        if (lmbDocument instanceof LMBCommande) {
            return ((LMBCommande) lmbDocument).getRefCaisse();
        }
        return super.getRefCaisse(lmbDocument);
    }

    @Override
    protected void addClientInfos(Context context, JsonWrapper jsonWrapper, LMDocument lmDocument) {
        super.addClientInfos(context, jsonWrapper, lmDocument);
        // isCommande() is taken to mean the document is an LMBCommande, and the cast below depends
        // on that.
        if(lmDocument.isCommande()){
            LMBCommande commande = (LMBCommande) lmDocument;
            LMBModeLivraison modeLivraison = commande.getModeLivraison();
            if(modeLivraison != null) {
                // For home delivery, line breaks inside address, postcode and city are removed so
                // the address prints on one line, with the city uppercased; e.g. address "3 rue
                // Haute\n", postcode "44000", city "nantes" gives "Adresse : 3 rue Haute 44000
                // NANTES".
                if (modeLivraison.isLivraison()) {
                    String textToShow = "Adresse : " + commande.getLivraisonAdresse().replaceAll("\n", "") + " "
                                        + commande.getLivraisonCp().replaceAll("\n", "") + " "
                                        + commande.getLivraisonVille().replaceAll("\n", "").toUpperCase();
                    jsonWrapper.addLine(new ColLine(textToShow, JsonWrapperReader.TextAlign.LEFT, true));

                    String phoneToShow = "Téléphone : " + commande.getTelephoneClient().replaceAll("\n", "");
                    jsonWrapper.addLine(new ColLine(phoneToShow, JsonWrapperReader.TextAlign.LEFT, true));
                } else {
                    // Pickup prints the localised label, followed by " : " and the store name only
                    // when a pickup store is set.
                    String modeLivraisonText = CommonsCore.getResourceString(context, R.string.enlevement_magasin);
                    LMBMagasin magasinLivraison = commande.getMagasinLivraison();
                    if (magasinLivraison != null) {
                        modeLivraisonText += " : " + magasinLivraison.getLibelle();
                    }
                    jsonWrapper.addLine(new ColLine(modeLivraisonText, JsonWrapperReader.TextAlign.LEFT));
                }
            }
            else {
                jsonWrapper.addLine(new ColLine("Mode de livraison inconnu", JsonWrapperReader.TextAlign.LEFT));
            }
            // The departure stock line does not depend on the delivery mode and prints whenever
            // the order has a stock.
            LMBStock stockDepart = commande.getStockDepart();
            if(stockDepart != null){

                String text = "Stock de départ : " + stockDepart.getLib();
                jsonWrapper.addLine(new ColLine(text, JsonWrapperReader.TextAlign.LEFT));
            }
        }
    }
}
