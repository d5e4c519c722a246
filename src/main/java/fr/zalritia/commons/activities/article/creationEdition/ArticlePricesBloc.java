/*
 * Builds the price section: a price incl. tax field, a spinner over all taxes preselected on the
 * article's tax, and an optional variable-price box. check accepts a non-negative decimal price
 * and needs at least one tax. save derives the price excl. tax from the chosen tax, stores both
 * prices and the tax on the article, and records them as a tariff for the current tariff id. save
 * assumes check has passed, since it reads the price and the tax position without guarding them.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Price of the article: price incl. tax (required, not negative), tax rate, and whether the price
 * is entered at sale time (variable price).
 */
public abstract class ArticlePricesBloc<T extends LMBArticle> extends ArticleEditionBloc<T> {

    private EditText edtPrix;
    private Spinner spinnerTaxe;
    private CheckBox chkPrixVariable;
    /**
     * Same order as the spinner's adapter, so the selected position indexes it directly.
     */
    private List<LMBTaxe> taxes;

    public ArticlePricesBloc(T article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    /**
     * Whether the price may be entered at sale time.
     */
    protected abstract boolean prixVariable();

    @Override
    protected String getTitle() {
        return activity.getString(R.string.article_edition_prix);
    }

    @Override
    protected void initArticleEditionLines() {
        View view = activity.getLayoutInflater().inflate(R.layout.article_edition_prix, linesContainer, false);
        edtPrix = view.findViewById(R.id.article_edition_prix_ttc);
        spinnerTaxe = view.findViewById(R.id.article_edition_taxe);
        chkPrixVariable = view.findViewById(R.id.article_edition_prix_variable);
        // A new article starts with an empty price, which check rejects until a price is typed.
        if (editionMode) {
            edtPrix.setText(LMBPriceDisplay.getDisplayablePrice(article.getPuTTC()));
        }
        taxes = UIFront.getListOf(new LMBSimpleSelect<>(LMBTaxe.class));
        spinnerTaxe.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, taxes));
        LMBTaxe tva = article.getTVA();
        for (int i = 0; i < taxes.size(); i++) {
            // Without a tax on the article, or with no matching key, the spinner keeps its default
            // first entry.
            if (tva != null && taxes.get(i).getKeyValue() == tva.getKeyValue()) spinnerTaxe.setSelection(i);
        }
        // Hidden when a variable price is not offered, and in that case save leaves prix_variable
        // untouched.
        chkPrixVariable.setVisibility(prixVariable() ? View.VISIBLE : View.GONE);
        chkPrixVariable.setChecked(GetterUtil.getInt(article.getData("prix_variable")) == 1);
        addView(view);
    }

    private BigDecimal getPrix() {
        // Accepts a comma as the decimal separator, so "12,50" becomes 12.50; empty or other
        // unparsable text gives null.
        String texte = edtPrix.getText().toString().trim().replace(',', '.');
        try {
            return new BigDecimal(texte);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean check() {
        BigDecimal prix = getPrix();
        if (prix == null || prix.signum() < 0) {
            edtPrix.setError(activity.getString(R.string.montant_invalide));
            return false;
        }
        // An empty tax list fails here because save indexes the list by the selected position.
        return !taxes.isEmpty() && super.check();
    }

    @Override
    public void save() {
        BigDecimal puTtc = getPrix();
        LMBTaxe taxe = taxes.get(spinnerTaxe.getSelectedItemPosition());
        // The price excl. tax comes from the typed price and the chosen tax, and the same pair is
        // stored both on the article and in its tariff.
        BigDecimal puHt = Maths.getHTOf(puTtc, taxe);
        article.upsertTVA(taxe);
        article.setPuTTC(puTtc);
        article.setPuHT(puHt);
        article.putArticleTarif(new ArticleTarif(DocHolder.getInstance().getCurrentIdTarif(), puHt, puTtc, new ArrayList<>()));
        if (prixVariable()) {
            article.setData("prix_variable", chkPrixVariable.isChecked() ? 1 : 0);
        }
        super.save();
    }
}
