/*
 * Drives the actions panel of one standard line. build fills the panel views held by
 * ExpandBuilder, hooks each button to a change on the document, and starts the article's quantity
 * effect synchronously. The effect's result comes through onQuantityEffectFinished, which may
 * impose a quantity. It may also lock the -/+ buttons through the builder's qteLocked flag, which
 * every quantity change checks. Subclasses decide which buttons show and what follows a return, a
 * removal or a quantity update.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.lineEdition.ModifLineDatas;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Actions panel opened under a basket line: quantity -/+, edit, offer, return, line discount and
 * delete. The article's quantity effect may impose (lock) the quantity.
 */
public abstract class ExpandMenuHolder {

    /**
     * Largest quantity accepted on a line.
     */
    public static final BigDecimal QTE_MAX = new BigDecimal(9999);

    protected final Activity activity;
    protected final LMDocument document;
    protected final LMBDocLineStandard line;

    public ExpandMenuHolder(Activity activity, LMDocument document, LMBDocLineStandard line) {
        this.activity = activity;
        this.document = document;
        this.line = line;
    }

    /**
     * The views of the panel.
     */
    public static class ExpandBuilder {
        public View layout;
        public TextView qte;
        public View moins, plus, edit, offert, retour, remise, supprimer;
        /**
         * Set only by onQuantityEffectFinished. While it is true, changeQuantity ignores every
         * request.
         */
        boolean qteLocked;

        public ExpandBuilder(View itemView) {
            layout = itemView.findViewById(R.id.panier_line_expand);
            qte = itemView.findViewById(R.id.panier_line_expand_qte);
            moins = itemView.findViewById(R.id.panier_line_expand_moins);
            plus = itemView.findViewById(R.id.panier_line_expand_plus);
            edit = itemView.findViewById(R.id.panier_line_expand_edit);
            offert = itemView.findViewById(R.id.panier_line_expand_offert);
            retour = itemView.findViewById(R.id.panier_line_expand_retour);
            remise = itemView.findViewById(R.id.panier_line_expand_remise);
            supprimer = itemView.findViewById(R.id.panier_line_expand_supprimer);
        }
    }

    protected abstract boolean isDisplayOffert();

    protected abstract void addRemiseLine(LMBVendeur vendeur);

    protected abstract boolean isDisplayRetour();

    protected abstract Class getClassPhoneEdit();

    protected abstract void onEndRetour();

    protected abstract void onEndRemoveLine();

    protected abstract void onUpdateQuantity();

    /**
     * Fills the panel; the article's quantity effect runs first and may lock the quantity.
     */
    public void build(final ExpandBuilder builder) {
        final LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        // Quantities print without trailing zeros, so 2.50 shows as 2.5.
        builder.qte.setText(line.getQuantity().stripTrailingZeros().toPlainString());
        builder.offert.setVisibility(isDisplayOffert() ? View.VISIBLE : View.GONE);
        builder.retour.setVisibility(isDisplayRetour() ? View.VISIBLE : View.GONE);
        // Each click reads the line's quantity at that moment, so repeated taps step from the
        // latest value.
        builder.moins.setOnClickListener(v -> changeQuantity(builder, line.getQuantity().subtract(BigDecimal.ONE)));
        builder.plus.setOnClickListener(v -> changeQuantity(builder, line.getQuantity().add(BigDecimal.ONE)));
        builder.edit.setOnClickListener(v -> {
            Intent intent = new Intent(activity, getClassPhoneEdit());
            intent.putExtras(ModifLineDatas.getDataBundle(Collections.singletonList(line)));
            activity.startActivity(intent);
        });
        builder.retour.setOnClickListener(v -> {
            // Return negates the whole quantity, so 3 becomes -3. The document is then repriced
            // and saved.
            DocHolder.getInstance().updateLineSettingQte(line, line.getQuantity().negate(), null);
            document.updatePrices();
            document.doSaveOrUpdate();
            onEndRetour();
        });
        builder.remise.setOnClickListener(v -> addRemiseLine(vendeur));
        builder.supprimer.setOnClickListener(v -> {
            document.remove(line, null);
            onEndRemoveLine();
        });
        ArticleEffetProcessNew process = ArticleEffetProcessNew.getInstance();
        // The effect is pushed before the process starts, with the quantity and button choices the
        // panel had at build time.
        process.pushArticleEffet(new DefaultQuantity(new EffectFinishedListener(this, builder, vendeur, line.getQuantity(), isDisplayOffert(), isDisplayRetour())));
        process.startSync(LMBArticleEffetAssocie.Declenchement.personnalisation,
                new PayloadInfo(line.getArticle(), document, line.getQuantity()), null);
    }

    /**
     * Result of the quantity effect: a locked quantity disables -/+.
     */
    public void onQuantityEffectFinished(ExpandBuilder builder, LMBVendeur vendeur, BigDecimal qteLine, boolean displayOffert, boolean displayRetour, BigDecimal qteEffet, boolean locked) {
        // Unlocked first so the imposed quantity below is not rejected by changeQuantity's lock
        // check. The lock is set only afterwards.
        builder.qteLocked = false;
        builder.moins.setEnabled(!locked);
        builder.plus.setEnabled(!locked);
        // Example: the line is at 3 and the effect locks it at 1, so the line goes to 1 and -/+
        // are disabled. If the lock is at 3, the quantity is left alone.
        if (locked && qteEffet != null && qteEffet.compareTo(qteLine) != 0) {
            changeQuantity(builder, qteEffet);
        }
        builder.qteLocked = locked;
    }

    private void changeQuantity(ExpandBuilder builder, BigDecimal qte) {
        if (builder.qteLocked) return;
        // Reaching zero or crossing sign removes the line. Minus on 1 gives 0 and plus on -1 gives
        // 0, and both remove it. Plus on -2 gives -1, which keeps the line.
        if (qte.signum() == 0 || qte.signum() != line.getQuantity().signum()) {
            document.remove(line, null);
            onEndRemoveLine();
            return;
        }
        BigDecimal qteConverted = checkQteLine(activity, qte);
        DocHolder.getInstance().updateLineSettingQte(line, qteConverted, null);
        builder.qte.setText(qteConverted.stripTrailingZeros().toPlainString());
        onUpdateQuantity();
    }

    /**
     * Quantity accepted on a line: at most QTE_MAX (the user is told when it is capped).
     */
    public static BigDecimal checkQteLine(Context context, BigDecimal qte) {
        // Compared by absolute value so returns are capped too. 12000 becomes 9999 and -12000
        // becomes -9999, keeping the sign.
        if (qte.abs().compareTo(QTE_MAX) > 0) {
            RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.quantite_max_atteinte, QTE_MAX.toPlainString()));
            return qte.signum() < 0 ? QTE_MAX.negate() : QTE_MAX;
        }
        return qte;
    }

    /**
     * Swipe removal of the row at this position (a real line; info lines are removed from the
     * document's info lines).
     */
    public static void remove(Activity activity, LMDocument document, List<LMBDocLine> docLines, int position, Runnable onRemoved) {
        // An out-of-range position or a missing document returns without running onRemoved.
        if (document == null || position < 0 || position >= docLines.size()) {
            return;
        }
        LMBDocLine line = docLines.get(position);
        if (line instanceof LMBDocLineStandard) {
            document.remove((LMBDocLineStandard) line, null);
        } else {
            // Info lines are removed from the list and the document is saved here; standard lines
            // go through document.remove.
            document.getInfoLines().remove(line);
            document.doSaveOrUpdate();
        }
        onRemoved.run();
    }
}
