/*
 * Extends the shared article sheet with kitchen-specific blocks. When the preparation feature is
 * on, it adds an expandable block with the preparation order and zone. For menu articles it adds a
 * composition block. Its price selector has a dine-in side and a takeaway side. Lines can only be
 * added to an AKCommande document, and a successful add closes the sheet with a result.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.airkitchen.AKOnResultAddDocLine;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.graphics.componants.ExpandableItem;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

public class AKFicheArticle extends FicheArticle {

    AKFicheArticle(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void initMainInfos() {
        super.initMainInfos();
        // The preparation block is added before initMenu runs, so the composition view comes after
        // it.
        if(Fonctionnalites.catalogue.preparation.get()){
            addViewToContainer(getPreparationView());
        }
        initMenu();
    }

    /**
     * Opens a separate sheet activity for another article, identified by its key.
     */
    protected void openFicheArticle(LMBArticle ficheArticle) {
        AKFicheArticleActivity.open(activity, ficheArticle.getKeyValue());
    }

    private View getPreparationView(){
        // The layout is inflated with no parent and then wrapped in an ExpandableItem titled with
        // the preparation label.
        View preparationLayout = activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_preparation_article, null, false);
        TextView tvOrdrePreparation = preparationLayout.findViewById(R.id.txt_ordre_preparation);
        TextView tvLibelleZonePrep = preparationLayout.findViewById(R.id.txt_libelle_zone_preparation);
        TextView tvZonePrep = preparationLayout.findViewById(R.id.txt_zone_preparation);
        tvOrdrePreparation.setText(CommonsCore.getResourceString(activity, R.string.ordre_de_preparation, GetterUtil.getString(article.getOrdrePreparation())));
        String magasinRefInterne = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_REF_INTERNE);
        // The store reference is used in the label only when it is non-null, non-empty and not the
        // literal text "null". Otherwise a generic "zone:" label is shown.
        if(magasinRefInterne != null && !magasinRefInterne.isEmpty() && !magasinRefInterne.equals("null")){
            tvLibelleZonePrep.setText(CommonsCore.getResourceString(activity, R.string.zone_de_preparation_pour,
                    MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_REF_INTERNE)));
        } else {
            tvLibelleZonePrep.setText(CommonsCore.getResourceString(activity, R.string.zone_de_preparation_deux_points));
        }
        // Assumes the sheet's article is an AKArticle, which is the class AKFicheArticleActivity
        // loads. Without a zone, the "no one" string is shown.
        if(((AKArticle)article).getPreparationZone() != null){
            tvZonePrep.setText(((AKArticle)article).getPreparationZone().getLib());
        } else {
            tvZonePrep.setText(CommonsCore.getResourceString(activity, R.string.no_one));
        }
        ExpandableItem expandableItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.preparation), preparationLayout);
        return expandableItem.createView();
    }

    private void initMenu(){
        // Only menus get a composition block, and if MenuObject cannot be built the block is
        // silently skipped.
        if(!AKArticle.isMenu(article.getKeyValue())) return;
        MenuObject menuObject;
        try {
            menuObject = new MenuObject(activity, article);
        } catch (Exception e) {
            return;
        }

        // Builds HTML with one block per section. Each section name is bold with four non-breaking
        // spaces before it. Each non-archived article is indented by eight and followed by
        // "(+price)" when it has a non-zero surcharge. The section's categories are then listed
        // through the categ_name format. A blank line ends each section.
        StringBuilder content = new StringBuilder();
        for (MenuObject.AKMenuSection section : menuObject.sections) {
            content.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("<b>").append(section.libelle).append("</b>").append("<br/>");
            for (LMBArticle article : section.articles) {
                if(article.isArchived()) continue;
                content.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("&nbsp;&nbsp;&nbsp;&nbsp;").append(article.getLibelle());
                BigDecimal plusValue = menuObject.getPlusValue(article.getKeyValue());
                // A surcharge of zero, compared through BigDecimalUtils, prints no price.
                if(!RoverCashVariable.BigDecimalUtils.equals(BigDecimal.ZERO, plusValue)){
                    content.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("(").append("+").append(LMBPriceDisplay.getDisplayablePriceWithDevise(plusValue)).append(")");
                }
                content.append("<br/>");
            }
            for (LMBCategArticle categorie : section.categories) {
                content.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("&nbsp;&nbsp;&nbsp;&nbsp;");
                content.append(CommonsCore.getResourceString(activity, R.string.categ_name, categorie.getLibelle(activity)));
                content.append("<br/>");
            }
            content.append("<br/>");
        }

        View composition = activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_composition, null);
        ((TextView)composition.findViewById(R.id.txt_composition)).setText(Html.fromHtml(content.toString()));
        addViewToContainer(composition);
    }

    @Override
    protected List<ArticleCarac> getCaracsForCaracteristiqueBloc() {
        return article.getArticleCaracs(false);
    }

    @Override
    protected void displayMultiTarifs(BigDecimal prixActuel, List<LMBTarifs> otherTarifs) {
        // On the first call the selector is looked up in mainLayout and starts on the left
        // (dine-in). On later calls, eat keeps takeaway selected if the right side was already
        // chosen.
        boolean eat = false;
        if(selectorTarifs == null){
            selectorTarifs = (HorizontalSelectorCompoundView) mainLayout.findViewById(R.id.selector_tarif);
        } else if(selectorTarifs.isRightSelectorSelected()){
            eat = true;
        }
        // The left side is "sur place" and the right side is "emporte", matching the surPlace and
        // aEmporter tariffs used below.
        selectorTarifs.setSelectorsText(CommonsCore.getResourceString(activity, R.string.sur_place), CommonsCore.getResourceString(activity, R.string.emporte));
        if(eat){
            selectorTarifs.selectRightSelector();
        } else {
            selectorTarifs.selectLeftSelector();
        }
        // The price of the selected side is applied, dine-in unless takeaway was already selected.
        setPriceForTarif(eat ? AKVente.TypeVente.aEmporter.getIdTarif() : AKVente.TypeVente.surPlace.getIdTarif(), prixActuel);
        selectorTarifs.setVisibility(View.VISIBLE);
        // Each switch re-prices from the same prixActuel captured here, using the tariff id of the
        // chosen side.
        selectorTarifs.setOnSelectorChangedListener((left, right) -> {
            if(left){
                setPriceForTarif(AKVente.TypeVente.surPlace.getIdTarif(), prixActuel);
            } else {
                setPriceForTarif(AKVente.TypeVente.aEmporter.getIdTarif(), prixActuel);
            }
        });
    }

    protected void addDocLine(LMDocument doc, BigDecimal prix){
        // Documents other than AKCommande get no line, and nothing is reported to the user.
        if(doc instanceof AKCommande){
            doc.addDocLineStdImpl(article, prix, new AKOnResultAddDocLine(activity, article, prix, new AKOnResultAddDocLine.AKResultAddArticleListener() {
                @Override
                public void onDone(long idLine) {
                    // RESULT_LINE_ADDED tells the caller that a line was added before this sheet closes.
                    activity.setResult(RESULT_LINE_ADDED);
                    activity.finish();
                }
            }));
        }
    }
}
