/*
 * Feeds a RecyclerView with a flat, read-only view of the current document. Each document line
 * gives one row with its undiscounted amount, followed by one negative row per unit or line
 * discount on it; the document-wide discounts come last as negative rows. The rows are built into
 * articleDisplays at construction and rebuilt only by updateDatas(), which also notifies the
 * adapter. Binding only formats a prepared row.
 */
package fr.zalritia.commons.activities.panier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SimplePanierRecyclerAdapter extends RecyclerView.Adapter<SimplePanierRecyclerAdapter.PanierItemViewHolder> {

    private Context context;
    private List<ArticleDisplay> articleDisplays;

    public SimplePanierRecyclerAdapter(Context context) {
        this.context = context;
        updateArticleDisplays();
    }

    @Override
    public PanierItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new PanierItemViewHolder(layoutInflater.inflate(R.layout.view_panier_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PanierItemViewHolder holder, int position) {
        ArticleDisplay articleDisplay = articleDisplays.get(position);
        // stripTrailingZeros followed by toPlainString gives 2.000 as "2 x" and 1.50 as "1.5 x".
        // It also gives 10.00 as "10 x" rather than the exponent form 1E+1.
        String quantityString = articleDisplay.qty.stripTrailingZeros().toPlainString() + " x";
        holder.qtyTextView.setText(quantityString);
        holder.libTextView.setText(articleDisplay.articleLib);
        holder.priceTextView.setText(LMBPriceDisplay.getDisplayablePrice(articleDisplay.articlePrice));
    }

    @Override
    public int getItemCount() {
        return articleDisplays.size();
    }

    /**
     * The list is rebuilt from scratch. With no current document it stays empty, so the adapter
     * shows zero items.
     */
    private void updateArticleDisplays() {

        articleDisplays = new ArrayList<>();

        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc != null) {
            // A copy of the document's content list is iterated, so the loop walks a fixed
            // snapshot of the lines.
            List<LMBDocLineStandard> documentContent = new ArrayList<>(doc.getContentList());
            for (LMBDocLineStandard docLine : documentContent) {

                LMBArticle article = docLine.getArticle();
                articleDisplays.add(new ArticleDisplay(article.getLibelle(), docLine.getQuantity(), docLine.getMontantSansRemises()));

                if (docLine.haveRemiseUnitaire() || docLine.haveRemiseLigne()) {
                    List<Remise> remiseList = docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne);
                    for (Remise remise : remiseList) {
                        // Discount rows use a quantity of one and the negated TTC amount, so a
                        // 2.00 discount appears as -2.00 directly under its article.
                        articleDisplays.add(new ArticleDisplay(remise.getLib(context), BigDecimal.ONE, remise.getMontantTTC().negate()));
                    }
                }
            }

            List<Remise> remises = doc.getRemises();
            for (Remise remise : remises) {
                articleDisplays.add(new ArticleDisplay(remise.getLib(context), BigDecimal.ONE, remise.getMontantTTC().negate()));
            }
        }
    }

    /**
     * Call this after the document changes. notifyDataSetChanged redraws every row, since no
     * per-item changes are computed.
     */
    public void updateDatas() {
        updateArticleDisplays();
        notifyDataSetChanged();
    }

    static class PanierItemViewHolder extends RecyclerView.ViewHolder {
        TextView qtyTextView;
        TextView libTextView;
        TextView priceTextView;

        PanierItemViewHolder(View itemView) {
            super(itemView);
            qtyTextView = itemView.findViewById(R.id.view_panier_item_qty);
            libTextView = itemView.findViewById(R.id.view_panier_item_lib);
            priceTextView = itemView.findViewById(R.id.view_panier_item_price);
        }
    }

    /**
     * Prepared text and amounts for one row, either an article line or a discount.
     */
    static class ArticleDisplay {
        String articleLib;
        BigDecimal qty;
        BigDecimal articlePrice;

        ArticleDisplay(String articleLib, BigDecimal qty, BigDecimal articlePrice) {
            this.articleLib = articleLib;
            this.qty = qty;
            this.articlePrice = articlePrice;
        }
    }
}
