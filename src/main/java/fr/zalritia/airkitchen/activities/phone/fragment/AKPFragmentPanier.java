/*
 * Adapts the shared phone basket fragment to this app. Navigation uses the home activity's page
 * indices 0 and 1 or intents to AKPhoneResearchActivity. A scanned code can be converted from EPC
 * to EAN before the article search runs. The options popup gains abandon, table, price-display and
 * transfer entries, depending on feature flags and on the current document. The static
 * closeOnDelay lets any activity drop the current document and close itself half a second later.
 */
package fr.zalritia.airkitchen.activities.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.activities.phone.AKPhoneAMActivity;
import fr.zalritia.airkitchen.activities.phone.AKPhoneResearchActivity;
import fr.zalritia.airkitchen.activities.phone.adapter.AKPTicketListAdapter;
import fr.zalritia.airkitchen.panier.AKPanierOptionsManager;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.activities.phone.PhoneAddRemiseActivity;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.activities.phone.fragment.PFragmentPanier;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.utils.EpcUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKPFragmentPanier extends PFragmentPanier {
    /**
     * Schedules the work on the main looper 500 ms later and returns true at once, before the
     * document is cleared. The class check is exact, so the home activity stays open while any
     * other activity is finished, including a subclass of the home activity.
     */
    public static boolean closeOnDelay(Activity activity){
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            DocHolder.getInstance().clearCurrentDoc();
            if (activity.getClass() != AKPhoneAccueilActivity.class) {
                activity.finish();
            }
        }, 500);
        return true;
    }

    @Override
    public void onVendeurChange() {
    }

    public static void sendNextOrder(Activity activity, final AKCommande concerned){
    }

    @Override
    protected void goToCatalogue() {
        AKPhoneAccueilActivity.goToPage(getActivity(), 1);
    }

    @Override
    protected void goToAnnuaire() {
        AKPhoneAccueilActivity.goToPage(getActivity(), 0);
    }

    @Override
    protected void goToAttribution(ViewGroup view) {
    }

    @Override
    protected void refreshActivityContent(Activity activity) {
        // When the fragment is hosted by any other activity, nothing is refreshed.
        if(activity instanceof  AKPhoneAccueilActivity){
            ((AKPhoneAccueilActivity) activity).refreshActivityContent();
        }

    }

    @Override
    protected PFragmentPanier.OnDisplayScan getOnDisplayScan() {
        return new OnDisplayScan() {
            @Override
            public void onDisplayScan(String code) {
                // The EPC mode variable is read on each scan, so a configuration change applies to
                // the next code scanned.
                scan(code, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.EPC_SEARCH_MODE));
            }
        };
    }

    /**
     * If the EPC conversion throws, the stack trace is printed and the raw input is searched
     * unchanged. In both cases the search is tagged as scanned.
     */
    private void scan(String saisie, boolean isEpcMode){
        if(isEpcMode){
            try {
                saisie = EpcUtils.getEAN(saisie);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        executeArticleSearch(saisie, LMDocument.SourceAddArticle.ModeSaisie.scanned);
    }

    @Override
    protected void instatiateAdapter() {
        // Starts from an empty list and passes this fragment as the third argument.
        panierAdapter = new AKPTicketListAdapter(getActivity(), new ArrayList<>(), this);
    }

    @Override
    protected Class getClassAMActivity() {
        return AKPhoneAMActivity.class;
    }

    @Override
    protected void openRemise(LMBVendeur vendeur){
        Intent intent = new Intent(getActivity(), PhoneAddRemiseActivity.class);
        intent.putExtra("superviseur", vendeur);
        startActivity(intent);
    }

    @Override
    public void goToResearchActivity(LMDocument.SourceAddArticle source) {
        Intent intent = new Intent(getActivity(), AKPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
        intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), LMDocument.SourceAddArticle.nonNull(source).getValeurSaisie());
        LMDocument.SourceAddArticle.add(intent, source);
        getActivity().startActivity(intent);
    }

    @Override
    public void goToResearchActivity(LMDocument.SourceAddArticle source, List<String> listIdArticles) {
        Intent intent = new Intent(getActivity(), AKPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
        // The ids go as one bracketed string, not as a list extra. For example, ids 12 and 34 give
        // "[12, 34]", and an empty list gives "[]". This overload sets no search-terms extra.
        intent.putExtra(PhoneResearchActivity.getSelectedIdArticles(), "[" + StringUtils.join(listIdArticles, ", ") + "]");
        LMDocument.SourceAddArticle.add(intent, source);
        getActivity().startActivity(intent);
    }

    @Override
    protected List<OptionLine> getOptionLines() {
        // Entries are appended to the parent's list, so that list must be mutable. The final order
        // is the parent's options, then abandon, change table, show prices and transfer table; the
        // two table entries are conditional.
        List<OptionLine> resultat = super.getOptionLines();

        // Abandoning always asks for confirmation. It calls the fragment's own refresh with a bare
        // code, while the entries below go through the onDataRefresh listener with an
        // LMBRefreshData.
        resultat.add(new PanierOptionsManager.OptionAbandonVente() {
            @Override
            protected void clearDocAndRefreshPanier() {
                popupOptionsPanier.close();
                // 412: refresh of the basket
                onDataRefresh(412);
            }

            @Override
            protected boolean isConfirmationRequested() {
                return true;
            }
        });

        // Shown only when the table-order feature and AK_VENTE_A_TABLE are both on and at least
        // one AKSalle row has actif = 1. The query runs each time the list is built, but only
        // after both flags pass, because && short-circuits.
        if(Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get() && !UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1")).isEmpty()){
            resultat.add(new AKPanierOptionsManager.OptionChangerTable() {
                @Override
                protected void fullRefreshPanier() {
                    // 413: full refresh of the basket
                    onDataRefresh.onDataRefresh(new LMBRefreshData(413));
                }
            });
        }
        resultat.add(new AKPanierOptionsManager.OptionShowTarifs() {
            @Override
            protected void changePriceDisplay(boolean state) {
                popupOptionsPanier.close();
                panierAdapter.changeIsPriceDisplayed(!MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER));
                refreshDatas();
            }
        });
        // Transfer is offered only when the current document is a commande. It refreshes with the
        // same code 412 as abandoning.
        if(DocHolder.getInstance().isCommande()){
            resultat.add(new AKPanierOptionsManager.OptionTransfererTable() {
                @Override
                protected void refreshPanier() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }
            });

        }

        return resultat;
    }
    @Override
    protected PanierOptionsManager.OptionAM getOptionAM(){
        // Closes the options popup before starting the screen given by getClassAMActivity, which
        // here is AKPhoneAMActivity.
        return new AKPanierOptionsManager.OptionAMAK() {
            @Override
            public void goToAM() {
                popupOptionsPanier.close();
                Intent intent = new Intent(getActivity(), getClassAMActivity());
                startActivity(intent);
            }
        };
    }

}
