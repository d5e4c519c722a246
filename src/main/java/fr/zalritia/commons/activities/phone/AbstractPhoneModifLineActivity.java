/*
 * Phone screen for one basket line, in one of two modes chosen by the extras. It is in edit mode
 * when the extras hold line data read by ModifLineDatas.fromBundle, and in new-line mode when they
 * hold only an article. setDatas fills the fields from the line or from defaults. save parses
 * them, adds the line first in new-line mode, then applies quantity, price and comment through
 * ModifLineDatas and closes with RESULT_OK. Subclasses may change the extra-info block's
 * visibility and the screen class that open starts.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.lineEdition.ModifLineDatas;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * Phone screen editing a basket line (quantity, unit price, comment), or entering a new line for
 * an article that must be priced first (free amount): the line is then added on save. A quantity
 * that is not above zero, or a missing price for a new line, is refused.
 */
public abstract class AbstractPhoneModifLineActivity extends LMBPhoneActivity {

    public static final String EXTRA_ARTICLE = "article";

    protected ModifLineDatas modifLineDatas;
    protected LMBArticle article;
    protected View mainLayout;
    protected EditText edtQte, edtPu, edtComment;

    /**
     * requestCode -1 starts the screen without a result; a null class opens PhoneModifLineActivity.
     */
    public static void open(Activity activity, LMBArticle article, Bundle lines, int requestCode, Class<? extends AbstractPhoneModifLineActivity> clazz) {
        // The given lines bundle is copied, so adding the article does not change the caller's
        // bundle.
        Intent intent = new Intent(activity, clazz != null ? clazz : PhoneModifLineActivity.class);
        Bundle extras = lines != null ? new Bundle(lines) : new Bundle();
        extras.putParcelable(EXTRA_ARTICLE, article);
        intent.putExtras(extras);
        // Any negative code, not only -1, starts the screen without a result.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected String getActivityTitle() {
        // The title follows the mode: line data means editing.
        return getString(modifLineDatas != null ? R.string.modifier_ligne : R.string.nouvelle_ligne);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideFooter();
        mainLayout = inflater.inflate(R.layout.p_modif_line, container, false);
        modifLineDatas = ModifLineDatas.fromBundle(getIntent().getExtras());
        // In edit mode the article comes from the main line and the article extra is ignored.
        article = modifLineDatas != null ? modifLineDatas.mainLine.getArticle() : getIntent().getParcelableExtra(EXTRA_ARTICLE);
        setDatas();
        mainLayout.findViewById(R.id.p_modif_line_valider).setOnClickListener(v -> {
            try {
                save();
            } catch (ArticleCaracsFieldsManager.FieldEmptyException | ArticleCaracsFieldsManager.CaracCheckException e) {
                RCToast.makeText(this, getString(R.string.champ_obligatoire));
            }
        });
        return mainLayout;
    }

    protected void setDatas() {
        edtQte = mainLayout.findViewById(R.id.p_modif_line_qte);
        edtPu = mainLayout.findViewById(R.id.p_modif_line_pu);
        edtComment = mainLayout.findViewById(R.id.p_modif_line_comment);
        ((TextView) mainLayout.findViewById(R.id.p_modif_line_libelle)).setText(article != null ? article.getLibelle() : "");
        if (modifLineDatas != null) {
            // Edit mode shows the line's current quantity, unit price with tax and comment.
            // New-line mode proposes quantity 1 and an empty price.
            edtQte.setText(modifLineDatas.getQuantity().stripTrailingZeros().toPlainString());
            edtPu.setText(LMBPriceDisplay.getDisplayablePrice(modifLineDatas.mainLine.getPuTtc()));
            edtComment.setText(GetterUtil.getString(modifLineDatas.mainLine.getComment()));
        } else {
            edtQte.setText("1");
        }
        mainLayout.findViewById(R.id.p_modif_line_infos_supp).setVisibility(displayInfosSupp() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown by default; subclasses return false to hide the extra-info block.
     */
    protected boolean displayInfosSupp() {
        return true;
    }

    protected void save() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
        KeyboardUtils.hideKeyboard(this, edtQte);
        // Commas become dots, so 1,5 reads as 1.5. A null result is refused below along with zero
        // and negatives.
        BigDecimal qte = GetterUtil.getBigDecimal(edtQte.getText().toString().replace(',', '.'));
        // A blank price field gives null, which leaves an existing line's price untouched.
        BigDecimal pu = edtPu.getText().toString().trim().isEmpty() ? null : GetterUtil.getBigDecimal(edtPu.getText().toString().replace(',', '.'));
        if (qte == null || qte.compareTo(BigDecimal.ZERO) <= 0) {
            RCToast.makeText(this, getString(R.string.quantite_invalide));
            return;
        }
        if (modifLineDatas == null) {
            // A new line needs a nonzero price; a blank or zero price is refused.
            if (pu == null || pu.compareTo(BigDecimal.ZERO) == 0) {
                RCToast.makeText(this, getString(R.string.montant_invalide));
                return;
            }
            LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
            // The line is added to the current document first. The callbacks do nothing; the line
            // is found again by the returned id.
            long id = doc.addDocLineStdImpl(article, qte, new OnResultAddDocLine("AbstractPhoneModifLineActivity") {
                @Override
                public void ADDED(LMBDocLineWithCarac insertedLine) {
                }

                @Override
                public void UPDATED(LMBDocLineWithCarac updatedLine) {
                }
            });
            Object line = doc.getDocLineByID(id);
            // If the id does not give a standard line, save stops without closing the screen.
            if (!(line instanceof LMBDocLineStandard)) return;
            // Wrapping the new line lets the price and comment steps below run the same way in
            // both modes.
            modifLineDatas = new ModifLineDatas(Collections.singletonList((LMBDocLineStandard) line));
        } else if (qte.compareTo(modifLineDatas.getQuantity()) != 0) {
            modifLineDatas.updateQuantity(qte);
        }
        if (pu != null) {
            modifLineDatas.updatePu(pu);
        }
        // The comment is always rewritten, even when it is unchanged or empty.
        modifLineDatas.updateComment(edtComment.getText().toString());
        modifLineDatas.save();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The screen as the commons open it.
     */
    public static class PhoneModifLineActivity extends AbstractPhoneModifLineActivity {
    }
}
