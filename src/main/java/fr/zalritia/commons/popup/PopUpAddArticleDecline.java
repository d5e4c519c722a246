/*
 * Lets the user pick a variant of an article through its characteristic fields, choose a quantity,
 * and add the result as a line to the current document. open builds the popup and shows it on the
 * UI thread. show inflates a tablet or phone layout and initContent wires up the quantity box,
 * label, price, photo, validate button and the characteristic fields manager. article holds the
 * current selection and parent the article passed in. Whenever the fields resolve to exactly one
 * article the selection switches to it, otherwise it reverts to parent, and the label, price,
 * photo and button state are redrawn. Validation adds the line through DocHolder; a successful add
 * or update passes the line id to ResultAddArticleListener and dismisses the dialog.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.graphics.componants.LessOrMoreCaseBigDecimal;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.List;

public class PopUpAddArticleDecline {
    private Dialog dialog;
    private Activity activity;
    /**
     * parent keeps the article passed to open so the selection can fall back to it. article is the
     * one currently shown and added on validation.
     */
    private LMBArticle parent;
    private LMBArticle article;
    private ResultAddArticleListener onValidate;
    private DialogInterface.OnDismissListener onDismissListener;
    private ArticleCaracsFieldsManager caracsFieldsManager;
    private View layout_2;
    private LinearLayout personnalisationsContainer;
    private LinearLayout personnalisationsGlobaleContainer;
    private LessOrMoreCaseBigDecimal lessOrMoreCase;
    /**
     * Starting quantity; it also becomes the lower bound when it is negative (see initLessOrMore).
     */
    private final BigDecimal initialQty;

    /**
     * Opens with a quantity of one and no dismiss listener.
     */
    public static void open(Activity act, LMBArticle article, ResultAddArticleListener onValidate) {
        open(act, article, onValidate, null);
    }

    public static void open(Activity act, LMBArticle article, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener onDismissListener) {
        open(act, article, BigDecimal.ONE, onValidate, onDismissListener);
    }
    /**
     * The popup object is built on the calling thread, but inflating and showing the views is
     * posted to the UI thread.
     */
    public static void open(Activity act, LMBArticle article, BigDecimal qty, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener onDismissListener) {
        final PopUpAddArticleDecline popup = new PopUpAddArticleDecline(act, article, qty, onValidate, onDismissListener);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        });
    }

    private PopUpAddArticleDecline(Activity act, LMBArticle article, BigDecimal qty, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener onDismissListener) {
        this.activity = act;
        this.parent = article;
        this.article = article;
        this.onValidate = onValidate;
        this.onDismissListener = onDismissListener;
        // A null quantity is treated as one.
        this.initialQty =  (qty == null ? BigDecimal.ONE : qty);
    }

    private void show() {
        // Tablet mode and phone mode use different layouts. Both must define the same view ids,
        // since all later lookups go through layout_2.
        layout_2 = activity.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.popup_add_declinaison : R.layout.p_popup_add_declinaison, null, false);
        if (CommonsCore.isTabMode()) {
            dialog = DialogUtils.createAndShow(activity, layout_2, true, true);
        } else {
            // In phone mode the dialog uses a full-screen style and is stretched to fill the
            // window.
            dialog = DialogUtils.createAndShow(activity, layout_2, true, true, R.style.FullScreenDialog);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // The dismiss listener is attached after the content is built. onValidate's dismiss will
        // therefore reach it as well.
        initContent();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    private void initContent() {
        layout_2.findViewById(R.id.popup_add_declinaison_cross).setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(activity);
            dialog.dismiss();
        });
        personnalisationsContainer = layout_2.findViewById(R.id.popup_carac_personnalisation_container);
        personnalisationsGlobaleContainer = layout_2.findViewById(R.id.popup_carac_personnalisation_globale_container);

        // initLessOrMore must run before initInfos, because initPrix reads the quantity from
        // lessOrMoreCase.
        initLessOrMore();
        initInfos();
        initPhoto();
        initValidate();

        // 10 dp right and bottom margin for each generated characteristic field.
        int margin = (int) DisplayUtils.convertDpToPixel(10, activity);
        LinearLayout.LayoutParams paramEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramEdit.setMargins(0, 0, margin, margin);

        // Called back as options are chosen. Exactly one matching article makes it the selection;
        // zero or several revert to parent. If parent is itself a parent article, that keeps the
        // validate button disabled. Validate, info and photo are then rebuilt for the new
        // selection.
        caracsFieldsManager = new ArticleCaracsFieldsManager(activity, article, personnalisationsContainer, personnalisationsGlobaleContainer, paramEdit, LINE_STYLE.BASIC, InputGenerator.STYLE.BASIC, false, new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
            @Override
            public void onCaracSelected(ModelArticleCarac caracteristique) {

            }

            @Override
            public void onFound(List<LMBArticle> lstFound) {
                if (lstFound.size() == 1) {
                    article = lstFound.get(0);
                } else {
                    article = parent;
                }
                initValidate();
                initInfos();
                initPhoto();
            }
        });
        caracsFieldsManager.generateFields(activity);
        // Preselects the fields with the current article's variant options, so a matching variant
        // can be resolved as soon as the popup opens.
        caracsFieldsManager.notifyOnCaracSelected(article.getAllCaracsOptionsDeclinaisons());
    }

    private void initInfos() {
        TextView libelle = layout_2.findViewById(R.id.popup_add_declinaison_libelle);

        libelle.setText(article.getLibelle());

        initPrix();
    }

    private void initPrix() {
        PriceTextView prix = layout_2.findViewById(R.id.popup_add_declinaison_prix);
        // Price is shown for the current quantity, converted to float for PriceTextView.
        prix.setText(article, true, false, lessOrMoreCase.getValue().floatValue());
    }

    private void initPhoto() {
        ImageView photo = layout_2.findViewById(R.id.popup_add_declinaison_img);
        List<LMBArticlePhoto> photos = article.getArticlePhotos();
        if (photos.isEmpty()) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            RCPicasso.get().load("file://" + photos.get(0).getFullSizeImgPath())
                    .fit().centerCrop().into(photo);
        }
    }

    /**
     * The step is 10 to the power of minus the article's decimal count. For example, 2 decimals
     * gives a step and minimum of 0.01, and 0 decimals gives 1. A negative starting quantity such
     * as -3 becomes the minimum itself, so it is not raised to the step. The box gets a larger
     * text for whole quantities and is editable only if the article allows editing its quantity.
     */
    private void initLessOrMore() {
        int nbDec = article.getQteNbDecimales();
        BigDecimal init = initialQty;
        BigDecimal min = BigDecimal.ONE.movePointLeft(nbDec);
        lessOrMoreCase = layout_2.findViewById(R.id.popup_add_declinaison_less_or_more);
        lessOrMoreCase.setStep(min);
        lessOrMoreCase.setMin(init.compareTo(BigDecimal.ZERO) < 0 ? initialQty : min);
        lessOrMoreCase.setTextSize(nbDec == 0 ? 25 : 17);
        lessOrMoreCase.setValue(init);
        lessOrMoreCase.setEnabled(article.isVeEditQte());

        // Any manual edit of the quantity refreshes the displayed price.
        lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCaseBigDecimal.OnValueEditedListener() {
            @Override
            public void onEdited(BigDecimal newVal) {
                initPrix();
            }
        });

        //Gestion des effets sur la quantité
        final ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();
        // A quantity effect may override the value. A static result locks the box and drops the
        // edit listener, so the price is no longer refreshed on edits. A non-static result
        // re-registers the price refresh.
        DefaultQuantity defaultQuantity = new DefaultQuantity(new DefaultQuantity.UIListener() {
            @Override
            public void onEffectFinished(BigDecimal newQuantity, boolean isStatic) {
                lessOrMoreCase.setValue(newQuantity);
                if (isStatic) {
                    lessOrMoreCase.setEnabled(false);
                    lessOrMoreCase.setOnValueEditedListener(null);
                } else {
                    lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCaseBigDecimal.OnValueEditedListener() {
                        @Override
                        public void onEdited(BigDecimal newVal) {
                            initPrix();
                        }
                    });
                }
            }
        });
        articleEffetProcess.pushArticleEffet(defaultQuantity);
        // The effect runs on the personalisation trigger against the current document, with the
        // article as it is at this point and a payload quantity of one regardless of initialQty.
        articleEffetProcess.startSync(
                LMBArticleEffetAssocie.Declenchement.personnalisation,
                new PayloadInfo(
                        article,
                        DocHolder.getInstance().getCurrentDoc(),
                        BigDecimal.ONE),
                null
        );
    }

    /**
     * Re-run whenever the selection changes. A parent article dims the button and removes its
     * click handler. An archived article dims it and only shows a toast on click. Any other
     * article enables adding the line.
     */
    private void initValidate() {
        View button = layout_2.findViewById(R.id.popup_add_declinaison_validate);
        if (article.isParent()) {
            button.setAlpha(0.5f);
            button.setOnClickListener(null);
        } else if (article.isArchived()) {
            button.setAlpha(0.5f);
            button.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_ARTICLE_DECLINE_VALIDER) {
                @Override
                public void performClick(View view) {
                    Toast.makeText(activity, R.string.article_archive, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            button.setAlpha(1f);
            button.setOnClickListener(new OnClickValidateListener());
        }
    }

    private class OnClickValidateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                KeyboardUtils.hideKeyboard(activity, lessOrMoreCase);
                // Called before addDocLine reads the quantity from the box.
                lessOrMoreCase.refreshCurrentValue();
                addDocLine();
            } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
                e.printStackTrace();
                RCToast.makeText(activity, activity.getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT);
            } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
                e.printStackTrace();
            }
        }

        /**
         * getLinesCaracs may throw the field exceptions handled in onClick, in which case no line
         * is added. ADDED runs the automatic marketing animation check for the article trigger
         * before reporting. UPDATED reports without it. Associated articles are handed to
         * AssociatedArticleProcess, whose validation closes this popup through onValidate() with
         * id -1. A non-updatable quantity only shows a toast and leaves the dialog open.
         */
        private void addDocLine() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
            DocHolder.getInstance().addDocLineStdImpl(
                    article,
                    lessOrMoreCase.getValue(),
                    caracsFieldsManager.getLinesCaracs(), new OnResultAddDocLine("PopUpAddArticleDecline - addDocLine") {

                @Override
                public void ADDED(LMBDocLineWithCarac insertedLine) {
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PopupAddArticleDecline initValidate");
                    onValidate(insertedLine.getKeyValue());
                }

                @Override
                public void UPDATED(LMBDocLineWithCarac updatedLine) {
                    onValidate(updatedLine.getKeyValue());
                }

                @Override
                public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject linkedObject, BigDecimal qte2, LMBDocLineWithCarac parentDocLine) {
                    AssociatedArticleProcess.start(activity, parentDocLine, qte2, linkedObject, onAssociatedArticleListener);
                }

                @Override
                public void NOT_ADDED_QTE_NOT_UPDATABLE() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.not_added_qte_not_updatable));
                }
            });
        }
    }

    private void onValidate() {
        // -1 stands for no specific line id, used after associated articles are validated.
        onValidate(-1);
    }

    private void onValidate(long id) {
        // The caller is notified before the dismiss, so its callback runs while the dialog is
        // still showing.
        onValidate.onDone(id);
        dialog.dismiss();
    }

    private AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener onAssociatedArticleListener = new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
        @Override
        public void onValidated() {
            onValidate();
        }
    };
    public interface ResultAddArticleListener{
        void onDone(long newDocLineId);
    }
}
