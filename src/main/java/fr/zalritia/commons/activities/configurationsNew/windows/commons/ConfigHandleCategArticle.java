/*
 * Shows article categories ordered by ordre_general, each row indented by its depth, with add and
 * edit popups supplied by subclasses through getPopupManageCategArticle. When the active profile
 * is LMB, isAddElement reports false and an explanatory text is shown. Deleting from the edit
 * popup branches: a category with no linked articles and no child categories is removed after a
 * yes/no confirmation. Otherwise the user picks a substitute from the other active categories,
 * article links are moved to it, and a full recalculation runs under a progress overlay before the
 * list reloads. onResume registers a message handler that refreshes elements on IMAGE_CATEG, and
 * onPause must unregister it.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleElementWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

/**
 * Configuration list of article categories. Subclasses supply the create/edit popup, and the list
 * refreshes itself when message IMAGE_CATEG arrives while the window is resumed.
 */
public abstract class ConfigHandleCategArticle<HOLDER extends ElementListHolder> extends ConfigHandleElementWindow<LMBCategArticle, HOLDER> {

    /**
     * Created lazily in onResume and then reused, so the unregister in onPause removes the same
     * instance that was registered.
     */
    private MSHandler mRCHandler;

    public ConfigHandleCategArticle(Activity activity, ConfigurationWindowManager windowManager, int layout_id) {
        super(activity, windowManager, layout_id, R.string.synced_categ_articles, R.string.config_add_new_categ_article);
    }

    @Override
    protected List<LMBCategArticle> selectAll() {
        // Ascending ordre_general fixes the display order; no other sort is applied before rows
        // are drawn and indented by manageLine.
        LMBSimpleSelect selectCatalogues = new LMBSimpleSelect(ModelBridge.getInstance().getCategArticle());
        selectCatalogues.setOrderByClause("ordre_general ASC");
        return UIFront.getListOf(selectCatalogues);
    }

    @Override
    protected boolean isAddElement() {
        // Returns false while the LMB profile is active, the same condition under which
        // manageUtilisations shows config_categ_impossible.
        return !ProfileHolder.isActiveProfileLMB();
    }

    /**
     * Passing null to getPopupManageCategArticle asks for a new category. After a save the list
     * reloads and notifyConfigUpdate(102) is sent; the same code follows substitution and
     * deletion, but an edit save sends none.
     */
    private PerformedClickListener onClickAddCategArticle = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View v) {
            PopupManageCategArticle popupManageCategArticle = getPopupManageCategArticle(null);
            popupManageCategArticle.setOnSaveListener(new PopupManageCategArticle.CategArticleSavedResponseListener() {
                @Override
                public void onResponse(LMBCategArticle categArticle) {
                    refreshList();
                    windowManager.notifyConfigUpdate(102);
                }
            });
            popupManageCategArticle.show(activity);
        }
    };

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        return onClickAddCategArticle;
    }

    protected abstract PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle categArticle);

    @Override
    protected void manageLine(final int position, HOLDER holder, LMBCategArticle lmbCategArticle) {
        // Indents the label by 20dp per level of the profondeur column: depth 2 gives 40dp
        // converted to pixels, depth 0 gives none. Top, right and bottom padding are reset to 0.
        int paddingDecal = lmbCategArticle.getDataAsInt("profondeur") * DisplayUtils.convertDpToPixelInt(20, getActivity());
        holder.tvLib.setPadding(paddingDecal, 0, 0, 0);
    }

    @Override
    protected void manageUtilisations() {
        // The parent runs first, so for the LMB profile the text set here is applied after the
        // parent's setup of txtComplementaire.
        super.manageUtilisations();
        if (ProfileHolder.isActiveProfileLMB()) {
            txtComplementaire.setVisibility(View.VISIBLE);
            txtComplementaire.setText(activity.getResources().getString(R.string.config_categ_impossible));
        }
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(final LMBCategArticle lmbCategArticle) {
        return new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                updateCateg(lmbCategArticle);
            }
        };
    }

    /**
     * Edit flow: a save only reloads the list, while a delete first checks what still points at
     * the category.
     */
    protected void updateCateg(final LMBCategArticle lmbCategArticle) {
        PopupManageCategArticle popupManageCategArticle = getPopupManageCategArticle(lmbCategArticle);
        popupManageCategArticle.setOnSaveListener(new PopupManageCategArticle.CategArticleSavedResponseListener() {
            @Override
            public void onResponse(LMBCategArticle categArticle) {
                refreshList();
            }
        });
        popupManageCategArticle.setOnDeletedListener(new PopupManageCategArticle.CategArticleSavedResponseListener() {
            @Override
            public void onResponse(LMBCategArticle categArticle) {
                // Counts articles linked to this category and categories naming it as parent. Both
                // zero allows a plain confirmed delete; any link, for example 3 articles and 0
                // children, leads to substituteCateg instead.
                long nbArticles = QueryExecutor.getCountOf("articles_categories", "id_catalogue_categorie = " + categArticle.getKeyValue());
                long nbChildren = QueryExecutor.getCountOf("catalogue_categories", "parent_id_catalogue_categorie = " + categArticle.getKeyValue());
                if (nbArticles == 0 && nbChildren == 0) {
                    askRemoveCateg(categArticle);
                } else {
                    substituteCateg(categArticle);
                }
            }
        });
        popupManageCategArticle.show(activity);
    }

    private void substituteCateg(final LMBCategArticle categArticle) {
        SearchEngine se = new SearchEngine();
        // Substitution candidates exclude the category being deleted and any whose actif column is
        // 'false'.
        se.addFilter(new ColumnFilter("catalogue_categories", "id_catalogue_categorie", new UnlikeValuable(categArticle.getKeyValue())));
        se.addFilter(new ColumnFilter("catalogue_categories", "actif", new UnlikeValuable("false")));

        LMBSimpleSelect select = new LMBSimpleSelect(LMBCategArticle.class, se.generateWhereClause());
        select.setOrderByClause("ordre_general ASC");
        List<LMBCategArticle> categList = UIFront.getListOf(select);

        // The last argument is the label of the empty choice; the instanceof check below makes
        // validation do nothing unless an actual category is selected.
        final SpinnerPopupNice<LMBCategArticle> popupCategArticle = new
                SpinnerPopupNice<LMBCategArticle>(getActivity(),
                activity.getResources().getString(R.string.substitute),
                categList,
                activity.getResources().getString(fr.zalritia.core.R.string.no_one));
        popupCategArticle.setOnValidateListener(new SpinnerPopupNice.validateListener() {
            @Override
            public void onValidate() {
                Object selectedItem = popupCategArticle.getSelectedItem();
                if (selectedItem instanceof LMBCategArticle) {
                    LMBCategArticle replacement = (LMBCategArticle) selectedItem;
                    // When the chosen item is the same object as the category being deleted, links
                    // are left as they are, but the recalculation below still runs.
                    if (replacement != categArticle) {
                        long toReplaceKey = categArticle.getKeyValue();
                        // Moves every article link from the old key to the replacement in one
                        // update, then CategArticleUtils.substituteCateg receives both categories.
                        QueryExecutor.rawQuery("update articles_categories set id_catalogue_categorie = "
                                + replacement.getKeyValue()
                                + " where id_catalogue_categorie = " + toReplaceKey);
                        CategArticleUtils.substituteCateg(categArticle, replacement);
                    }
                    final LMBSVProgressHUD progress = new LMBSVProgressHUD(getActivity(), activity.getResources().getString(R.string.loading));
                    // onStart shows the progress overlay; onEnded reloads the list, sends code 102
                    // and dismisses the overlay.
                    CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
                        @Override
                        public void onStart() {
                            progress.showInView();
                        }

                        @Override
                        public void onEnded() {
                            refreshList();
                            windowManager.notifyConfigUpdate(102);
                            progress.dismiss();
                        }
                    }, true);
                }
            }
        });
        popupCategArticle.show();
    }

    private void askRemoveCateg(final LMBCategArticle categArticle) {
        final YesNoPopupNice popup = new YesNoPopupNice(
                activity.getResources().getString(R.string.config_remove, categArticle.getLibelle(activity)));
        popup.setOnValidateListener(new YesNoPopupNice.validateListener() {
            @Override
            public void onValidate(boolean answer) {
                if (answer) {
                    // Only a yes answer deletes and refreshes; a no leaves the list and window
                    // manager untouched.
                    QueryExecutor.delete(categArticle);
                    refreshList();
                    windowManager.notifyConfigUpdate(102);
                }
            }
        });
        popup.show(getActivity());
    }

    @Override
    public void onResume() {
        if (mRCHandler == null) {
            mRCHandler = new HandleCategHandler(handlerListener);
        }
        // Registration happens on every resume and is undone by onPause.
        RoverCashMessageService.getInstance().register(mRCHandler);
    }

    /**
     * Must pair with onResume. Without it, the handler keeps receiving IMAGE_CATEG and refreshes a window
     * that is no longer shown.
     */
    public void onPause() {
        RoverCashMessageService.getInstance().unregister(mRCHandler);
    }

    /**
     * Links the static handler to this window: each IMAGE_CATEG message ends in
     * refreshListElements on the enclosing instance.
     */
    private CategHandlerListener handlerListener = new CategHandlerListener() {

        @Override
        public void doRefreshElements() {
            refreshListElements();
        }
    };

    private interface CategHandlerListener {
        void doRefreshElements();
    }

    /**
     * Static nested class, so it holds no implicit reference to the window, only the listener. It
     * is subscribed to message code IMAGE_CATEG and reacts only to that code.
     */
    private static class HandleCategHandler extends MSHandler {

        private CategHandlerListener handlerListener;

        public HandleCategHandler(CategHandlerListener listener) {
            super(ConfigHandleCategArticle.class, MSMasks.IMAGE_CATEG);
            this.handlerListener = listener;
        }

        @Override
        public void handle(Message msg) {
            // Any other message code falls through the switch with no effect.
            switch (msg.what) {
                case MSMasks.IMAGE_CATEG:
                    handlerListener.doRefreshElements();
                    break;
            }
        }
    }
}
