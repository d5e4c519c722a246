/*
 * Runs as a popup for one menu article, whose id, edition flag and menu line id arrive in the
 * intent built by start. onCreate reloads the article, builds a MenuObject from it (closing with a
 * message if that fails) and inflates one section view per menu section, listing the selectable
 * articles with their surcharge. Clicks record the picked article of each section in choix.
 * valider requires a pick in every section that has articles, builds the component list, removes
 * the old menu line in edition mode and passes the menu's composition and components to DocHolder.
 */
package fr.zalritia.commons.objects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu editor of the sale screen: one choice per section of the menu (the section's articles and
 * the articles of its categories, with their surcharge). Validation adds the menu with its
 * components to the current document; in edition mode the menu line already in the document is
 * replaced.
 */
public abstract class VenteMenuEditionActivity extends RCPopupActivity {

    /**
     * The extra keys are shared by start, which writes them, and onCreate, which reads them back.
     */
    public static final String EXTRA_ID_ARTICLE = "id_article_menu";
    public static final String EXTRA_EDITION = "edition_menu";
    public static final String EXTRA_ID_LIGNE_MENU = "id_ligne_menu";

    private LMBArticle article;
    private MenuObject menuObject;
    private boolean edition;
    /**
     * The key of the menu line already in the document. It is -1 when the extra is absent.
     */
    private long idLigneMenu;
    /**
     * Holds one article per section, and a later pick in a section replaces the earlier one.
     * LinkedHashMap keeps the order in which sections were first picked; re-picking keeps that
     * position, and valider builds the components in this order.
     */
    private final Map<MenuObject.AKMenuSection, LMBArticle> choix = new LinkedHashMap<>();

    /**
     * Only the article's key travels in the intent, and the popup reloads the article from the
     * database.
     */
    public static void start(Class<? extends VenteMenuEditionActivity> clazz, Activity activity, LMBArticle article, boolean edition, long idLigneMenu) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(EXTRA_ID_ARTICLE, article.getKeyValue());
        intent.putExtra(EXTRA_EDITION, edition);
        intent.putExtra(EXTRA_ID_LIGNE_MENU, idLigneMenu);
        activity.startActivity(intent);
    }

    /**
     * Layout of one article choice: a CheckBox menu_edition_article_check, a TextView
     * menu_edition_article_lib and a TextView menu_edition_article_plus_value.
     */
    protected abstract int getArticleLineEditionLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_vente_menu_edition);
        edition = getIntent().getBooleanExtra(EXTRA_EDITION, false);
        idLigneMenu = getIntent().getLongExtra(EXTRA_ID_LIGNE_MENU, -1);
        article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), getIntent().getLongExtra(EXTRA_ID_ARTICLE, -1)));
        ((TextView) findViewById(R.id.menu_edition_titre)).setText(article.getLibelle());
        try {
            // Any exception from the MenuObject constructor shows the invalid-menu toast and
            // closes the popup. The return stops the section views from being built on a null
            // menu.
            menuObject = new MenuObject(this, article);
        } catch (Exception e) {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.menu_invalide));
            finish();
            return;
        }
        LinearLayout sections = findViewById(R.id.menu_edition_sections);
        for (MenuObject.AKMenuSection section : menuObject.sections) {
            sections.addView(createSectionView(section, sections));
        }
        findViewById(R.id.menu_edition_btn_close).setOnClickListener(v -> finish());
        findViewById(R.id.menu_edition_btn_valider).setOnClickListener(v -> valider());
    }

    private View createSectionView(final MenuObject.AKMenuSection section, LinearLayout parent) {
        View view = getLayoutInflater().inflate(R.layout.menu_edition_section, parent, false);
        ((TextView) view.findViewById(R.id.menu_edition_section_lib)).setText(section.libelle);
        final LinearLayout lines = view.findViewById(R.id.menu_edition_section_articles);
        final List<CheckBox> checks = new ArrayList<>();
        for (final LMBArticle composant : getArticlesOfSection(section)) {
            View line = getLayoutInflater().inflate(getArticleLineEditionLayout(), lines, false);
            final CheckBox check = line.findViewById(R.id.menu_edition_article_check);
            ((TextView) line.findViewById(R.id.menu_edition_article_lib)).setText(composant.getLibelle());
            // The surcharge is shown only when it exists and is not zero. For 1.50 the text is "+"
            // followed by the formatted price with currency, and for 0 or none the text is empty.
            BigDecimal plusValue = menuObject.getPlusValue(composant.getKeyValue());
            ((TextView) line.findViewById(R.id.menu_edition_article_plus_value)).setText(
                    plusValue != null && plusValue.compareTo(BigDecimal.ZERO) != 0 ? "+" + LMBPriceDisplay.getDisplayablePriceWithDevise(plusValue) : "");
            checks.add(check);
            // The same listener serves the whole line and its checkbox, so a tap on either one
            // selects the article.
            View.OnClickListener onChoix = v -> {
                // One component per section: picking one unchecks the others.
                for (CheckBox other : checks) other.setChecked(other == check);
                choix.put(section, composant);
            };
            line.setOnClickListener(onChoix);
            check.setOnClickListener(onChoix);
            lines.addView(line);
        }
        return view;
    }

    /**
     * Lists the section's own non-archived articles first, then each category's articles loaded by
     * id, skipping those that are missing or archived. Nothing removes duplicates, so an article
     * reachable both ways is listed twice.
     */
    private List<LMBArticle> getArticlesOfSection(MenuObject.AKMenuSection section) {
        List<LMBArticle> articles = new ArrayList<>();
        for (LMBArticle a : section.articles) {
            if (!a.isArchived()) articles.add(a);
        }
        for (Object categ : section.categories) {
            for (Long id : MenuObject.getArticlesForCateg((fr.zalritia.core.model.MetaFilter.LMBCategArticle) categ)) {
                LMBArticle a = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), id));
                if (a != null && !a.isArchived()) articles.add(a);
            }
        }
        return articles;
    }

    private void valider() {
        for (MenuObject.AKMenuSection section : menuObject.sections) {
            // A section with no available article may stay without a choice. Any other unpicked
            // section stops validation, and the message names that section.
            if (!choix.containsKey(section) && !getArticlesOfSection(section).isEmpty()) {
                RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.menu_choix_section_obligatoire, section.libelle));
                return;
            }
        }
        List<ArticleCaracsCompositions> composants = new ArrayList<>();
        for (Map.Entry<MenuObject.AKMenuSection, LMBArticle> entry : choix.entrySet()) {
            // A component without a surcharge is recorded with zero.
            BigDecimal plusValue = menuObject.getPlusValue(entry.getValue().getKeyValue());
            composants.add(new ArticleCaracsCompositions(entry.getValue(), new ArrayList<>(), new ArrayList<>(),
                    menuObject.sections.indexOf(entry.getKey()), plusValue != null ? plusValue : BigDecimal.ZERO));
        }
        // In edition the old menu line goes first, so the document does not end up holding both
        // the old and the new menu.
        if (edition) {
            removeMenuLine();
        }
        ArticleComposition composition = UIFront.getById(ArticleComposition.class, article.getIdArticleComposition());
        DocHolder.getInstance().addMenuAndContent(composition, composants);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Edition: the edited menu line is removed before the new one is added.
     */
    private void removeMenuLine() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc == null) return;
        // Only the first line whose key equals idLigneMenu is removed. When none matches (for
        // example with -1), nothing is removed and valider still adds the new menu.
        for (Object o : doc.getContentList()) {
            LMBDocLine line = (LMBDocLine) o;
            if (line.getKeyValue() == idLigneMenu) {
                doc.remove(line);
                return;
            }
        }
    }
}
