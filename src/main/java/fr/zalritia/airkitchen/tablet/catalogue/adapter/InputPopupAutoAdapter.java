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
 * Suggestions of an article search field: the articles whose label contains the typed text
 * (accents and case ignored); touching one validates it.
 */
public class InputPopupAutoAdapter extends BaseAdapter implements Filterable {

    public interface OnDropDownSelectecListener {
        void onValidated(AKArticle article);
    }

    private final Context context;
    private final List<AKArticle> articles;
    private List<AKArticle> shown;
    private OnDropDownSelectecListener onSelectedListener;

    public InputPopupAutoAdapter(Context context, List<AKArticle> articles) {
        this.context = context;
        this.articles = articles == null ? new ArrayList<>() : articles;
        this.shown = new ArrayList<>(this.articles);
    }

    public void setOnSelectedListener(OnDropDownSelectecListener listener) {
        this.onSelectedListener = listener;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public AKArticle getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        final AKArticle article = shown.get(position);
        ((TextView) convertView).setText(article.getLibelle());
        convertView.setOnClickListener(v -> {
            if (onSelectedListener != null) {
                onSelectedListener.onValidated(article);
            }
        });
        return convertView;
    }

    private static String normalize(CharSequence text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AKArticle> found = new ArrayList<>();
                String typed = constraint == null ? "" : normalize(constraint);
                for (AKArticle article : articles) {
                    if (article.getLibelle() != null && normalize(article.getLibelle()).contains(typed)) {
                        found.add(article);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<AKArticle>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((AKArticle) resultValue).getLibelle();
            }
        };
    }
}
