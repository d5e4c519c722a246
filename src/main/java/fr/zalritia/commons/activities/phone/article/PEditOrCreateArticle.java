/*
 * Builds the phone screen that edits the article passed in the intent under "article", or a new
 * instance of the article class supplied by ModelBridge when none is passed. getContentLayout
 * loads the taxes and the active categories into two spinners, fills the fields from the article
 * in edition mode, and wires the footer to save. save checks the fields, writes the label,
 * category, tax, prices including and excluding tax and a price entry for the current price list,
 * then calls saveAndSend and returns the article to the caller. Subclasses decide through
 * displayOptionsPrep whether the preparation-options checkbox is shown and saved.
 */
package fr.zalritia.commons.activities.phone.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Phone article editor: label, price incl. tax, tax rate, category (and preparation options when
 * the app has them) of the article given ("article"), or of a new one. A blank label or an invalid
 * price is refused.
 */
public abstract class PEditOrCreateArticle extends LMBPhoneActivity {

    /**
     * The instance being edited. It is set in getContentLayout, changed in place by save and then
     * sent back in the result intent.
     */
    private LMBArticle article;
    private EditText edtLibelle, edtPrix;
    private Spinner spinnerTaxe, spinnerCateg;
    private CheckBox chkOptionsPrep;
    /**
     * Kept in the same order as the spinner adapter, so a spinner position indexes straight into
     * this list in save.
     */
    private List<LMBTaxe> taxes;
    /**
     * Same order as the category spinner adapter, which lets save read the chosen category by the
     * spinner's position.
     */
    private List<LMBCategArticle> categs;

    protected abstract boolean displayOptionsPrep();

    @Override
    protected String getActivityTitle() {
        // The title depends only on whether the "article" key is present, not on what it holds.
        return getString(getIntent().hasExtra("article") ? R.string.modifier_article : R.string.titre_creation_fiche_article);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        article = getIntent().getParcelableExtra("article");
        boolean edition = article != null;
        if (!edition) {
            try {
                // A new article is built by reflection from the class ModelBridge returns, which
                // needs an accessible no-argument constructor. Any reflective failure becomes an
                // IllegalStateException instead of a screen with a null article.
                article = (LMBArticle) ModelBridge.getInstance().getArticle().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        View view = inflater.inflate(R.layout.p_edit_article, container, false);
        edtLibelle = view.findViewById(R.id.p_edit_article_libelle);
        edtPrix = view.findViewById(R.id.p_edit_article_prix);
        spinnerTaxe = view.findViewById(R.id.p_edit_article_taxe);
        spinnerCateg = view.findViewById(R.id.p_edit_article_categ);
        chkOptionsPrep = view.findViewById(R.id.p_edit_article_options_prep);
        taxes = UIFront.getListOf(new LMBSimpleSelect<>(LMBTaxe.class));
        spinnerTaxe.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, taxes));
        // Only categories with actif = 1 are offered. The raw LMBSimpleSelect is used because the
        // category class comes from ModelBridge at run time.
        categs = UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getCategArticle(), "actif = 1"));
        spinnerCateg.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categs));
        chkOptionsPrep.setVisibility(displayOptionsPrep() ? View.VISIBLE : View.GONE);
        if (edition) {
            edtLibelle.setText(article.getLibelle());
            edtPrix.setText(LMBPriceDisplay.getDisplayablePrice(article.getPuTTC()));
            // When no category matches, the spinner keeps its default first position, so saving
            // without touching it files the article under the first listed category.
            for (int i = 0; i < categs.size(); i++) {
                if (categs.get(i).getKeyValue() == article.getIdCateg()) spinnerCateg.setSelection(i);
            }
            LMBTaxe tva = article.getTVA();
            for (int i = 0; i < taxes.size(); i++) {
                // An article without a tax leaves the tax spinner on its first entry.
                if (tva != null && taxes.get(i).getKeyValue() == tva.getKeyValue()) spinnerTaxe.setSelection(i);
            }
            // The option is stored as an int flag: 1 means checked, and any other value leaves the
            // box unchecked.
            chkOptionsPrep.setChecked(GetterUtil.getInt(article.getData("options_preparation")) == 1);
        }
        setFooterText(getString(R.string.enregistrer));
        setFooterTextListener(v -> save());
        return view;
    }

    private void save() {
        BigDecimal prix;
        try {
            // A comma is accepted as the decimal separator: "12,50" becomes "12.50" and then
            // 12.50. Empty or non-numeric text throws and leaves prix null, which the check below
            // refuses.
            prix = new BigDecimal(edtPrix.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            prix = null;
        }
        // A blank label, a missing or negative price, or an empty tax or category list shows the
        // error toast and saves nothing. A price of zero is accepted.
        if (StringUtils.isBlank(edtLibelle.getText()) || prix == null || prix.signum() < 0 || taxes.isEmpty() || categs.isEmpty()) {
            RCToast.makeText(this, getString(R.string.article_edition_champs_invalides));
            return;
        }
        LMBTaxe taxe = taxes.get(spinnerTaxe.getSelectedItemPosition());
        // The price excluding tax is derived from the typed price including tax and the chosen
        // tax.
        BigDecimal puHt = Maths.getHTOf(prix, taxe);
        article.setLibelle(edtLibelle.getText().toString().trim());
        article.setData("id_catalogue_categorie", categs.get(spinnerCateg.getSelectedItemPosition()).getKeyValue());
        article.upsertTVA(taxe);
        article.setPuTTC(prix);
        article.setPuHT(puHt);
        // The current price list gets both the excl. and incl. tax price, so the article's price
        // entry for that list matches the values just set.
        article.putArticleTarif(new ArticleTarif(DocHolder.getInstance().getCurrentIdTarif(), puHt, prix, new ArrayList<>()));
        // When the checkbox is hidden, the stored options value is left untouched rather than
        // reset to 0.
        if (displayOptionsPrep()) {
            article.setData("options_preparation", chkOptionsPrep.isChecked() ? 1 : 0);
        }
        article.saveAndSend();
        // The changed article goes back under the same "article" key with result code 100.
        setResult(100, getIntent().putExtra("article", article));
        finish();
    }
}
