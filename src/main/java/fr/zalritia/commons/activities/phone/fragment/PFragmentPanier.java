/*
 * Basket page at index 2 of the phone home. createView inflates the layout, has the subclass
 * create panierAdapter, and wires the search field, the options popup and the pay, catalogue and
 * client buttons. refreshDatas redraws the lines, total and article count from DocHolder's current
 * document, then lets the subclass refresh the activity. Refreshes arrive from onResume, from
 * onShow through the base class, from askRefresh and from onDataRefresh, and all of them end in
 * refreshDatas.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.activities.phone.adapter.IAskRefresh;
import fr.zalritia.commons.activities.phone.adapter.PTicketListAdapter;
import fr.zalritia.commons.activities.phone.popup.PhoneListPopup;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Basket page of the phone home: the lines of the current sale, its total, a search / scan field
 * that adds the article found, the basket options and the pay button.
 */
public abstract class PFragmentPanier extends PhoneAccueilFragment implements IAskRefresh {

    /**
     * Receives the trimmed text typed or scanned in the search field.
     */
    public interface OnDisplayScan {
        void onDisplayScan(String code);
    }

    /**
     * Assigned by instatiateAdapter during createView, before it is bound to the list.
     */
    protected PTicketListAdapter panierAdapter;
    protected PhoneListPopup popupOptionsPanier = new PhoneListPopup();
    /**
     * Root of the inflated page; null until createView runs, and refreshDatas returns early while
     * it is.
     */
    protected View layout_2;
    private TextView txtTotal;
    private TextView txtNbArticles;

    /**
     * Ignores the data it is passed and always redraws the whole page.
     */
    protected final OnDataRefresh onDataRefresh = data -> refreshDatas();

    protected abstract void goToCatalogue();

    protected abstract void goToAnnuaire();

    protected abstract void goToAttribution(ViewGroup view);

    protected abstract void refreshActivityContent(Activity activity);

    protected abstract OnDisplayScan getOnDisplayScan();

    /**
     * Must assign panierAdapter, since the list is bound to that field right after this call.
     */
    protected abstract void instatiateAdapter();

    protected abstract Class getClassAMActivity();

    protected abstract void openRemise(LMBVendeur vendeur);

    public abstract void goToResearchActivity(LMDocument.SourceAddArticle source);

    public abstract void goToResearchActivity(LMDocument.SourceAddArticle source, List<String> listIdArticles);

    protected abstract PanierOptionsManager.OptionAM getOptionAM();

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        layout_2 = inflater.inflate(R.layout.p_fragment_panier, null, false);
        txtTotal = layout_2.findViewById(R.id.p_panier_total);
        txtNbArticles = layout_2.findViewById(R.id.p_panier_nb_articles);
        // Called before setAdapter so the list gets the subclass's adapter rather than null.
        instatiateAdapter();
        ((ListView) layout_2.findViewById(R.id.p_panier_liste)).setAdapter(panierAdapter);
        final EditText search = layout_2.findViewById(R.id.p_panier_search);
        search.setOnEditorActionListener((v, actionId, event) -> {
            // The trimmed text goes to the subclass's handler, then the field is cleared for the
            // next entry or scan.
            getOnDisplayScan().onDisplayScan(search.getText().toString().trim());
            search.setText("");
            return true;
        });
        // The option lines are rebuilt on every tap through getOptionLines, so the popup reflects
        // the current state.
        layout_2.findViewById(R.id.p_panier_options).setOnClickListener(v -> popupOptionsPanier.show(getActivity(), getOptionLines()));
        layout_2.findViewById(R.id.p_panier_encaisser).setOnClickListener(new Encaissement.OnClickEncaisser(getActivity()));
        layout_2.findViewById(R.id.p_panier_catalogue).setOnClickListener(v -> goToCatalogue());
        layout_2.findViewById(R.id.p_panier_client).setOnClickListener(v -> goToAnnuaire());
        return layout_2;
    }

    @Override
    public void refreshDatas() {
        // refreshDatas can be called before the view exists, for example through askRefresh; the
        // guard keeps it away from views not yet found.
        if (layout_2 == null) return;
        panierAdapter.refresh();
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // With no current document the total shows zero.
        txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc != null ? doc.getMontantTTC() : java.math.BigDecimal.ZERO));
        // stripTrailingZeros then toPlainString prints 3.000 as "3" and 2.50 as "2.5", and writes
        // 10 as "10" rather than "1E+1".
        txtNbArticles.setText(getString(R.string.nb_articles, DocHolder.getInstance().getNbArticles().stripTrailingZeros().toPlainString()));
        refreshActivityContent(getActivity());
    }

    /**
     * The home's pager resumes the page shown: opened on the basket, its lines and count load at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The ticket count is updated only when the host is an LMBPhoneActivity; other hosts skip
        // it.
        if (getActivity() instanceof LMBPhoneActivity) {
            ((LMBPhoneActivity) getActivity()).showNbTickets();
        }
    }

    @Override
    public void askRefresh() {
        refreshDatas();
    }

    protected void onDataRefresh(int code) {
        onDataRefresh.onDataRefresh(new LMBRefreshData(code));
    }

    /**
     * The article of this barcode or reference: one found is searched with it preselected, several
     * are listed, none opens the search with the text typed.
     */
    protected void executeArticleSearch(String saisie, LMDocument.SourceAddArticle.ModeSaisie modeSaisie) {
        // Null or empty input does nothing, so an empty key press opens no search.
        if (saisie == null || saisie.isEmpty()) return;
        LMDocument.SourceAddArticle source = new LMDocument.SourceAddArticle(modeSaisie, saisie);
        // Collects the ids of articles matching the WHERE clause that SearchRequestGenerator
        // builds from the input.
        List<String> ids = QueryExecutor.rawSelectValues("SELECT articles.id_article FROM articles" + SearchRequestGenerator.generateWhereClauseBarCode(saisie));
        if (ids.isEmpty()) {
            goToResearchActivity(source);
        } else {
            // The ids are copied into a new ArrayList before they are handed over.
            goToResearchActivity(source, new ArrayList<>(ids));
        }
    }

    protected List<OptionLine> getOptionLines() {
        List<OptionLine> options = new ArrayList<>();
        // The global discount option closes the popup first, then opens the discount for the
        // seller it supplies.
        options.add(new PanierOptionsManager.OptionRemiseGlobale() {
            @Override
            protected void onOpenRemiseGlobale(LMBVendeur vendeur) {
                popupOptionsPanier.close();
                openRemise(vendeur);
            }
        });
        // The list order is fixed: global discount first, then the subclass's option.
        options.add(getOptionAM());
        return options;
    }
}
