/*
 * Feeds the drop-down of an auto-complete field with the articles whose label contains the typed
 * text. Both the label and the text are compared after accents are stripped and the text is
 * lower-cased. The full list given at construction is never changed: the filter builds a new list
 * of matches and swaps it into filtres, which getCount, getItem, getItemId and getView read.
 * Clicking a row passes that row's article to the listener, if one is set.
 */
package fr.zalritia.airkitchen.tablet.catalogue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.zalritia.airkitchencore.modele.article.AKArticle;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of an auto-complete field among articles: those whose label contains the text typed
 * (accents and case ignored); choosing one reports the article.
 */
public class InputPopupAutoAdapter extends BaseAdapter implements Filterable {

    public interface OnDropDownSelectecListener {
        void onValidated(AKArticle article);
    }

    private final Context context;
    private final List<AKArticle> articles;
    /**
     * The suggestions currently shown. It starts as a copy of all the articles, so every article
     * is offered before the first filtering.
     */
    private List<AKArticle> filtres;
    private OnDropDownSelectecListener onSelectedListener;

    public InputPopupAutoAdapter(Context context, List<AKArticle> articles) {
        this.context = context;
        this.articles = articles;
        this.filtres = new ArrayList<>(articles);
    }

    public void setOnSelectedListener(OnDropDownSelectecListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Splits each accented letter into its base letter and a mark (NFD), drops the marks, then
     * lower-cases with the root locale so the result does not depend on the device language. For
     * example, "Crème Brûlée" becomes "creme brulee".
     */
    private static String normaliser(CharSequence texte) {
        return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public int getCount() {
        return filtres.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label, not the article; the article itself is only reached through the click
        // listener set in getView.
        return filtres.get(position).getLibelle();
    }

    @Override
    public long getItemId(int position) {
        return filtres.get(position).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        final AKArticle article = filtres.get(position);
        view.setText(article.getLibelle());
        // A new listener is set on every bind, recycled rows included, so a click always reports
        // the article now shown in that row.
        view.setOnClickListener(v -> {
            if (onSelectedListener != null) onSelectedListener.onValidated(article);
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AKArticle> resultat = new ArrayList<>();
                // A null constraint becomes the empty text, which every label contains, so the
                // whole list comes back.
                String recherche = constraint != null ? normaliser(constraint) : "";
                // Runs on Filter's worker thread. It only reads the unchanged full list and builds
                // a new result list; filtres is replaced only in publishResults, on the main
                // thread.
                for (AKArticle article : articles) {
                    if (normaliser(article.getLibelle()).contains(recherche)) resultat.add(article);
                }
                FilterResults results = new FilterResults();
                results.values = resultat;
                results.count = resultat.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtres = (List<AKArticle>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
