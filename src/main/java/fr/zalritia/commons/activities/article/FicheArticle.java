/*
 * Builds and refreshes the sale-side sheet of one article for a host FragmentActivity. The
 * constructor loads the article from the intent's id; getContentLayout inflates the layout and
 * fill populates it, and onResume reloads the article and fills again once a layout exists. fill
 * clears the container, then runs the price, main info, add button and attachment steps in order,
 * and subclasses can add blocks through initMainInfos and addViewToContainer. prixAffiche holds
 * the price last shown, which the add button reads at click time, and a successful add closes the
 * host with RESULT_LINE_ADDED for manageResult on the caller's side.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.commons.graphics.componants.ExpandableItem;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Article sheet: photo, label, reference, prices (one per price list when several are active),
 * characteristics, stock, and a button that adds the article to the current document. The article
 * is the one whose id the host activity received as "selected_article".
 */
public class FicheArticle {

    /**
     * Intent extra holding the article id, read by loadArticle and written by openFicheArticle.
     */
    public static final String EXTRA_SELECTED_ARTICLE = "selected_article";
    /**
     * Result codes for the host activity; only RESULT_LINE_ADDED is set here, when a line was
     * added or updated.
     */
    public static final int RESULT_LINE_ADDED = 224;
    public static final int RESULT_BACK = 222;

    protected final FragmentActivity activity;
    protected LMBArticle article;
    protected View mainLayout;
    protected LinearLayout container;
    protected HorizontalSelectorCompoundView selectorTarifs;
    private TextView txtPrix;
    /**
     * Price currently displayed and the one the add button sends; it starts as the article's
     * default TTC price and changes with setPriceForTarif.
     */
    private BigDecimal prixAffiche;

    public FicheArticle(FragmentActivity activity) {
        this.activity = activity;
        loadArticle();
    }

    private void loadArticle() {
        // A missing extra gives -1, which is passed to the lookup as it is.
        long id = activity.getIntent().getLongExtra(EXTRA_SELECTED_ARTICLE, -1);
        article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), id));
    }

    public LMBArticle getArticle() {
        return article;
    }

    public String getPageTitle() {
        return article != null ? article.getLibelle() : "";
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        mainLayout = inflater.inflate(R.layout.fiche_article_activity, parent, false);
        container = mainLayout.findViewById(R.id.fiche_article_container);
        txtPrix = mainLayout.findViewById(R.id.fiche_article_prix);
        // fill uses the container and txtPrix found above, so it must run after them.
        fill();
        return mainLayout;
    }

    private void fill() {
        // Cleared first because onResume fills the same layout again.
        container.removeAllViews();
        ((TextView) mainLayout.findViewById(R.id.fiche_article_libelle)).setText(article.getLibelle());
        ((TextView) mainLayout.findViewById(R.id.fiche_article_ref)).setText(article.getRefDependingOnConfig());
        ImageView img = mainLayout.findViewById(R.id.fiche_article_img);
        List<LMBArticlePhoto> photos = article.getArticlePhotos();
        // Only the first photo is shown, loaded from its local full-size file; with no photo the
        // image is hidden.
        if (photos.isEmpty()) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            RCPicasso.get().load("file://" + photos.get(0).getFullSizeImgPath()).fit().centerInside().into(img);
        }
        initPrix();
        initMainInfos();
        initAjouter();
        initPiecesJointes();
    }

    private void initPrix() {
        BigDecimal prixActuel = article.getPuTTC();
        // Resets the displayed price on every fill, so a price list chosen earlier is dropped on
        // resume.
        prixAffiche = prixActuel;
        txtPrix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(prixActuel));
        List<LMBTarifs> tarifs = UIFront.getListOf(new LMBSimpleSelect<>(LMBTarifs.class, LMBTarifs.ACTIF + " = 1"));
        // The per-list block appears only when more than one price list is active; with one, the
        // default price alone is shown.
        if (tarifs.size() > 1) {
            displayMultiTarifs(prixActuel, tarifs);
        }
    }

    /**
     * Main blocks of the sheet: the description and the characteristics; subclasses add theirs.
     */
    protected void initMainInfos() {
        List<ArticleCarac> caracs = getCaracsForCaracteristiqueBloc();
        // The block is skipped on a null or empty list; each carac becomes one label and value
        // line inside a collapsible item.
        if (caracs != null && !caracs.isEmpty()) {
            LinearLayout caracsLayout = new LinearLayout(activity);
            caracsLayout.setOrientation(LinearLayout.VERTICAL);
            for (ArticleCarac carac : caracs) {
                View line = activity.getLayoutInflater().inflate(R.layout.fiche_article_carac_line, caracsLayout, false);
                ((TextView) line.findViewById(R.id.fiche_article_carac_lib)).setText(carac.getCarac().getLib());
                ((TextView) line.findViewById(R.id.fiche_article_carac_value)).setText(carac.getValue());
                caracsLayout.addView(line);
            }
            addViewToContainer(new ExpandableItem(activity.getLayoutInflater(),
                    CommonsCore.getResourceString(activity, R.string.caracteristiques), caracsLayout).createView());
        }
        // The stock line appears only when the stock display setting is on.
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE)) {
            TextView stock = new TextView(activity);
            stock.setText(CommonsCore.getResourceString(activity, R.string.stock_deux_points, String.valueOf(article.getStock())));
            addViewToContainer(stock);
        }
    }

    /**
     * Characteristics shown in the block; subclasses may return another list.
     */
    protected List<ArticleCarac> getCaracsForCaracteristiqueBloc() {
        return article.getArticleCaracs(true);
    }

    protected void addViewToContainer(View view) {
        container.addView(view);
    }

    /**
     * Lists the price of each active price list under the current price.
     */
    protected void displayMultiTarifs(BigDecimal prixActuel, List<LMBTarifs> otherTarifs) {
        LinearLayout tarifsLayout = new LinearLayout(activity);
        tarifsLayout.setOrientation(LinearLayout.VERTICAL);
        for (LMBTarifs tarif : otherTarifs) {
            TextView line = new TextView(activity);
            // Each active price list shows its own text, then the article's TTC price for that
            // list's key value.
            line.setText(tarif.toString() + " : " + LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC(tarif.getKeyValue())));
            tarifsLayout.addView(line);
        }
        addViewToContainer(tarifsLayout);
    }

    protected void setPriceForTarif(long idTarif, BigDecimal prixActuel) {
        BigDecimal prix = article.getPuTTC(idTarif);
        // A price list without a price for this article falls back to prixActuel. Example:
        // getPuTTC returning null with prixActuel 12.50 keeps 12.50 on screen and as the price
        // added.
        prixAffiche = prix != null ? prix : prixActuel;
        txtPrix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(prixAffiche));
    }

    private void initAjouter() {
        View btnAjouter = mainLayout.findViewById(R.id.fiche_article_btn_ajouter);
        // Shown only when the add-to-cart setting is on and the article is not archived; the
        // listener is set either way.
        boolean visible = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE)
                && !article.isArchived();
        btnAjouter.setVisibility(visible ? View.VISIBLE : View.GONE);
        // prixAffiche is read on click, not when the button is set up, so a later price list
        // choice changes the price added to the current document from DocHolder.
        btnAjouter.setOnClickListener(v -> addDocLine(DocHolder.getInstance().getNonNullCurrentDoc(), prixAffiche));
    }

    /**
     * Adds the article at the shown price; the sheet closes with result 224.
     */
    protected void addDocLine(LMDocument doc, BigDecimal prix) {
        // Both an added line and an updated existing line close the sheet with RESULT_LINE_ADDED.
        doc.addDocLineStdImpl(article, prix, new OnResultAddDocLine("FicheArticle - addDocLine") {
            @Override
            public void ADDED(LMBDocLineWithCarac insertedLine) {
                activity.setResult(RESULT_LINE_ADDED);
                activity.finish();
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac updatedLine) {
                activity.setResult(RESULT_LINE_ADDED);
                activity.finish();
            }
        });
    }

    private void initPiecesJointes() {
        LinearLayout pieces = mainLayout.findViewById(R.id.fiche_article_list_pieces);
        // Some layouts have no attachment list; nothing is shown then.
        if (pieces == null) return;
        pieces.removeAllViews();
        for (Object piece : article.getListPieceArticle()) {
            TextView line = new TextView(activity);
            // Each attachment is shown by its toString text.
            line.setText(piece.toString());
            pieces.addView(line);
        }
    }

    protected void openFicheArticle(LMBArticle ficheArticle) {
        // Opens another sheet in the app's article activity, passing that article's key value as
        // the id extra.
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getFicheArticleActivity());
        intent.putExtra(EXTRA_SELECTED_ARTICLE, ficheArticle.getKeyValue());
        activity.startActivity(intent);
    }

    public void onPause() {
    }

    public void onResume() {
        // Before getContentLayout has run there is nothing to refresh; afterwards the article is
        // reloaded so the sheet shows the stored article again.
        if (mainLayout != null) {
            loadArticle();
            fill();
        }
    }

    public Class getPreviousClassActivity() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Result of an article sheet opened from the sale screen: a line was added (224), the basket is
     * refreshed.
     */
    public static void manageResult(Activity activity, int resultCode, Intent data, AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener listener) {
        // Only RESULT_LINE_ADDED with a listener triggers onValidated; any other result,
        // RESULT_BACK included, does nothing.
        if (resultCode == RESULT_LINE_ADDED && listener != null) {
            listener.onValidated();
        }
    }
}
