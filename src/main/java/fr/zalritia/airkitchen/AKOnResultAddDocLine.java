/*
 * Adds an article to the current document and reacts to each outcome the document holder reports.
 * addArticle hides the keyboard, then, in a runnable given to ListenerUtils.initListener, calls
 * DocHolder.addDocLineStdImpl with a new instance of this class as the result callback. That
 * instance keeps the activity, article, quantity and listener. Most callbacks switch to the UI
 * thread to update the customer display, show a toast or open an editing screen. Successful paths
 * report to the listener a content line id or -1.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.os.Bundle;

import fr.zalritia.airkitchen.tablet.catalogue.popup.AKVenteMenuEditionActivity;
import fr.zalritia.airkitchencore.ui.AKPopupEncaissementLibre;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.activities.popup.VenteOptionEditionActivity;
import fr.zalritia.commons.objects.VenteMenuEditionActivity;
import fr.zalritia.commons.popup.PopUpAddArticleDecline;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AKOnResultAddDocLine extends OnResultAddDocLine {

    /**
     * Receives the id_commande_contenu of the affected line, or -1 on the associated-article path.
     */
    public interface AKResultAddArticleListener{
        void onDone(long idContenuCurrent);
    }

    /**
     * Quantity defaults to one.
     */
    public static void addArticle(Activity activity, LMBArticle article, AKResultAddArticleListener listener) {
        addArticle(activity, article, BigDecimal.ONE, listener);
    }

    /**
     * Ajoute un article au doc en cours.
     *
     * @param activity qui appelle cette methode
     * @param article  à ajouter
     */
    public static void addArticle(final Activity activity, final LMBArticle article, final BigDecimal qte, final AKResultAddArticleListener listener) {
        KeyboardUtils.hideKeyboard(activity);
        // The add runs inside the runnable given to ListenerUtils.initListener, so ListenerUtils
        // decides when it starts.
        ListenerUtils.initListener(activity, new Runnable() {
            @Override
            public void run() {
                DocHolder.getInstance().addDocLineStdImpl(article, qte, new AKOnResultAddDocLine(activity, article, qte, listener));
            }
        });
    }

    private Activity activity;
    private LMBArticle article;
    private BigDecimal qte;
    private AKOnResultAddDocLine.AKResultAddArticleListener listener;


    /**
     * Leaves the article null, yet ADDED, UPDATED and the other logging callbacks read
     * article.getLibelle(), so they need a non-null article.
     */
    public AKOnResultAddDocLine(Activity activity, AKOnResultAddDocLine.AKResultAddArticleListener listener) {
        this(activity, null, listener);
    }

    public AKOnResultAddDocLine(Activity activity, LMBArticle article, AKOnResultAddDocLine.AKResultAddArticleListener listener) {
        this(activity, article, BigDecimal.ONE, listener);
    }

    /**
     * qte and listener must be non-null: onAddedOrUpdated calls qte.intValue(), and several
     * callbacks call listener.onDone.
     */
    public AKOnResultAddDocLine(Activity activity, LMBArticle article, BigDecimal qte, AKOnResultAddDocLine.AKResultAddArticleListener listener) {
        super("AKOnResultAddDocLine");
        this.activity = activity;
        this.article = article;
        this.qte = qte;
        this.listener = listener;
    }

    /**
     * Shared ending of ADDED, UPDATED and the simple-menu case. The work is posted to the UI
     * thread, and the listener gets the line's id_commande_contenu after the display and toast
     * updates.
     */
    private void onAddedOrUpdated(LMBDocLineWithCarac line) {
        activity.runOnUiThread(() -> {

            LMBArticle article = (LMBArticle) line.getArticle();
            // intValue drops any fraction, so a quantity of 1.5 is posted as 1.
            LMBDisplayerManager.getInstance().post(article, qte.intValue());//Ajout de l'article en cours d'ajout...
            UiUtils.displayToastAddArticle(activity, article);
            CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "AKOnResultAddDocLine onAddedOrUpdated");

            listener.onDone(line.getDataAsLong("id_commande_contenu"));
        });
    }

    @Override
    public void ADDED(LMBDocLineWithCarac line) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "ADDED", "Article " + article.getLibelle() + " ajouté sur une nouvelle ligne dans le panier");
        onAddedOrUpdated(line);
    }

    @Override
    public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject liaison, BigDecimal qteParent, LMBDocLineWithCarac line) {
        activity.runOnUiThread(() -> {
            LMBArticle article = (LMBArticle) line.getArticle();
            LMBDisplayerManager.getInstance().post(article, qteParent.intValue());//Ajout de l'article en cours d'ajout...
            UiUtils.displayToastAddArticle(activity, article);
            AssociatedArticleProcess.start(activity, line, qteParent, liaison, onAssociatedArticleListener);

            listener.onDone(-1);
        });
    }

    @Override
    public void UPDATED(LMBDocLineWithCarac line) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "UPDATED", "Article " + article.getLibelle() + " ajouté sur une ligne existante dans le panier");
        onAddedOrUpdated(line);
    }

    @Override
    public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "NOT_ADDED_MUST_BE_EDITED", "Article " + article.getLibelle() + " doit être éditer avant l'ajout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CommonsCore.isTabMode()) {
                    AKPopupEncaissementLibre.open(activity, article);
                } else {
                    AbstractPhoneModifLineActivity.open(activity, article, new Bundle(), -1, null);
                }
            }
        });
        return true;
    }

    @Override
    public void NOT_ADDED_QTE_NOT_UPDATABLE() {
        // Only shows a toast; the listener is not told.
        activity.runOnUiThread(() -> {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.not_added_qte_not_updatable));
        });
    }


    @Override
    public void NOT_ADDED_PARENT_ARTICLE() {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "NOT_ADDED_PARENT_ARTICLE", "Article " + article.getLibelle() + " est un article parent");
        // The listener is called only from the decline popup, with the content id it returns.
        activity.runOnUiThread(() -> {
            PopUpAddArticleDecline.open(activity, article,
                    idContenu -> listener.onDone(idContenu));
        });
    }

    /**
     * Reads the listener field when validation fires, so it reports to the listener of the
     * instance it belongs to.
     */
    private AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener onAssociatedArticleListener = new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
        @Override
        public void onValidated() {
            listener.onDone(-1);
        }
    };

    @Override
    public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac line) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "NOT_ADDED_PERSONNALISATION", "Article " + article.getLibelle() + " doit être personnalisé");
        // Opens option editing for the stored article and returns true without calling the
        // listener.
        activity.runOnUiThread(() -> {
            VenteOptionEditionActivity.start(activity, article);
        });
        return true;
    }

    @Override
    public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac line) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "NOT_ADDED_IS_MENU", "Article " + article.getLibelle() + " est un menu");
        // The composition is fetched by the line's article composition id. For a simple menu, each
        // component goes in with empty lists, -1 and zero, the menu is added directly on the
        // calling thread, and the usual completion follows. Any other menu opens the menu editor
        // on the UI thread. Both branches return false.
        ArticleComposition composition = UIFront.getById(ArticleComposition.class, line.getArticle().getIdArticleComposition());
        if (composition.isMenuSimple()) {
            List<LMBArticle> components = composition.getAllArticlesComposants();
            List<ArticleCaracsCompositions> finalComponents = new ArrayList<>();
            for (LMBArticle component : components) {
                finalComponents.add(new ArticleCaracsCompositions(component,
                        new ArrayList<>(), new ArrayList<>(), -1, BigDecimal.ZERO));
            }
            DocHolder.getInstance().addMenuAndContent(composition, finalComponents);
            onAddedOrUpdated(line);
        } else {
            activity.runOnUiThread(() -> {
                VenteMenuEditionActivity.start(AKVenteMenuEditionActivity.class, activity, article, false, -1);
            });
        }

        return false;
    }

    @Override
    public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac line) {
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "ADDED_HAS_OPTIONS", "Article " + article.getLibelle() + " a des options à remplir avant l'ajout");
        // Opens the same option editor as NOT_ADDED_PERSONNALISATION but returns false where that
        // one returns true.
        activity.runOnUiThread(() -> {
            VenteOptionEditionActivity.start(activity, article);
        });
        return false;
    }

    @Override
    public void ASK_SERIAL(LMBDocLineWithCarac line) {
        // Only logs; nothing here asks for the serial numbers or calls the listener.
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "ASK_SERIAL", "Les numéros de série de l'article " + article.getLibelle() + " doivent être renseigner avant l'ajout");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void NOT_ADDED() {
        // Only logs the article; the listener is not called.
        Log_Dev.vente.d(AKOnResultAddDocLine.class, "NOT_ADDED", "Article " + article.getLibelle() + " n'as pas pu être ajouté " + article.toString());
    }

}
