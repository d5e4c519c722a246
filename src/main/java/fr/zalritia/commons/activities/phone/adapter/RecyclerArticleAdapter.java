/*
 * Recycler adapter for article search results, where each row is a column map of the articles
 * table carrying a pu_ttc price. setArticles replaces the whole list and its source, then redraws.
 * A tap builds an article of the model class given by ModelBridge from the row and adds it to the
 * document from getNonNullCurrentDoc. A toast then reports the article, whether a line was
 * inserted or an existing one updated.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Phone article list: label, reference and price of each article (rows of the articles table,
 * prices loaded); a tap adds the article to the current sale.
 */
public class RecyclerArticleAdapter extends RecyclerView.Adapter<RecyclerArticleAdapter.ArticleHolder> {

    private final Activity activity;
    private List<HashMap<String, Object>> articles = new ArrayList<>();
    private LMDocument.SourceAddArticle source;

    public RecyclerArticleAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setArticles(LMDocument.SourceAddArticle source, List<HashMap<String, Object>> articles) {
        this.source = source;
        // The list given is kept as it is, not copied, so the caller must not change it
        // afterwards.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleHolder(activity.getLayoutInflater().inflate(R.layout.p_article_line, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final HashMap<String, Object> data = articles.get(position);
        holder.libelle.setText(GetterUtil.getString(data.get(LMBArticle.LIB)));
        holder.ref.setText(GetterUtil.getString(data.get(LMBArticle.REFERENCE1)));
        // The price shown comes from the row's pu_ttc entry and is displayed with the currency.
        holder.prix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(GetterUtil.getBigDecimal(data.get("pu_ttc"))));
        // The row map is captured at each bind, so a recycled holder adds the article it now
        // shows.
        holder.itemView.setOnClickListener(v -> addArticle(data));
    }

    private void addArticle(HashMap<String, Object> data) {
        LMBArticle article;
        try {
            // The concrete article class comes from ModelBridge and is built through its
            // no-argument constructor; if that fails, the tap does nothing.
            article = (LMBArticle) ModelBridge.getInstance().getArticle().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return;
        }
        article.setDatas(data);
        // Both outcomes show the same toast, whether a new line was inserted or an existing line
        // was updated.
        DocHolder.getInstance().getNonNullCurrentDoc().addDocLineStdImpl(article, new OnResultAddDocLine("RecyclerArticleAdapter") {
            @Override
            public void ADDED(LMBDocLineWithCarac insertedLine) {
                // The toast is posted with runOnUiThread, so it appears whatever thread the
                // callback runs on.
                activity.runOnUiThread(() -> RCToast.makeText(activity, activity.getString(R.string.article_ajoute, article.getLibelle())));
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac updatedLine) {
                activity.runOnUiThread(() -> RCToast.makeText(activity, activity.getString(R.string.article_ajoute, article.getLibelle())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Keeps the three text views of a row so that binding does not look them up again.
     */
    static class ArticleHolder extends RecyclerView.ViewHolder {
        final TextView libelle, ref, prix;

        ArticleHolder(View itemView) {
            super(itemView);
            libelle = itemView.findViewById(R.id.p_article_libelle);
            ref = itemView.findViewById(R.id.p_article_ref);
            prix = itemView.findViewById(R.id.p_article_prix);
        }
    }
}
