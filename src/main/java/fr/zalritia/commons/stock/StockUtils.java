/*
 * Builds the stock lines on an article screen and guards adding an article whose stock is
 * exhausted. initStock shows a single line for non-LMB profiles. Otherwise it gathers the
 * article's own stock plus the visible stocks, sorts them by stock id and adds one row each. Under
 * a RoverCash Pro licence each row carries a LoadingLayout tagged with its stock id.
 * ReapproProcess then fills these layouts from an LMBGetReapprovisionnementStock request.
 * verifieStockAddArticle hands the article to the callback either directly or after a seller
 * permission prompt.
 */
package fr.zalritia.commons.stock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.LoadingLayout;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StockUtils {
    public static void initStock(final Activity a, LinearLayout container, LMBArticle article, boolean isParametre) {
        // Articles without stock management get no stock line at all.
        if (article.haveGestionStock()) {

            // For a non-LMB profile, only the article's own quantity is shown, as row index 0.
            if (!ProfileHolder.isActiveProfileLMB()) {
                String label = a.getResources().getString(R.string.stock);
                BigDecimal qteStock = article.getStock();
                String quanty;

                if (article.getValorisation().isShown()) {
                    String valo = article.getValorisation().getLibelle();
                    // The quantity is formatted with the article's decimal count, and the
                    // valuation label is appended after a space when it is shown; for example, a
                    // formatted "3" with the label "kg" gives "3 kg".
                    quanty = LMBNumberDisplay.getDisplayableNumber(qteStock, article.getQteNbDecimales()) + " " + valo;
                } else {
                    quanty = LMBNumberDisplay.getDisplayableNumber(qteStock, article.getQteNbDecimales());
                }

                addBasicInfo(a, container, isParametre, 0, label, quanty);
            } else {
                // Filled by addStockPlusInfo while the rows are built, so it is complete before
                // ReapproProcess receives it.
                List<LoadingLayout> listLoadingLayoutReappro = new ArrayList<>();
                List<StocksHolder.LMBStockArticle> stockArticles = new ArrayList<>();
                // The article's own stock entry comes first, then the visible ones; duplicates are
                // not filtered.
                stockArticles.add(StocksHolder.getStockArticle(article.getKeyValue()));
                stockArticles.addAll(StocksHolder.getVisibleStocksLMB(article.getKeyValue()));
                generateBasicInfosContainerStock(a, container, stockArticles, article, isParametre, listLoadingLayoutReappro);

                // The restocking request is only sent when this feature flag is on.
                if (Fonctionnalites.stock.dateReapprovisionnement.get()) {
                    new ReapproProcess(a, listLoadingLayoutReappro, article).execute();
                }
            }


        }
    }

    private static void generateBasicInfosContainerStock(Activity a, LinearLayout list, List<StocksHolder.LMBStockArticle> stockArticles, LMBArticle article, boolean isParametre, List<LoadingLayout> listLoadingLayoutReappro) {
        // Sorts by ascending idStock, so the article's own entry has no fixed position; the index
        // after sorting decides which row gets the icon.
        Collections.sort(stockArticles, (first, second) -> first.idStock > second.idStock ? 1 : -1);
        for (int i = 0; i < stockArticles.size(); i++) {
            StocksHolder.LMBStockArticle stockArticle = stockArticles.get(i);


            String label = stockArticle.getLib();
            int nbDecimales = article.getQteNbDecimales();
            BigDecimal qteStock = stockArticle.getQte();
            String quanty;

            if (article.getValorisation().isShown()) {
                String valo = article.getValorisation().getLibelle();
                quanty = LMBNumberDisplay.getDisplayableNumber(qteStock, nbDecimales) + " " + valo;
            } else {
                quanty = LMBNumberDisplay.getDisplayableNumber(qteStock, nbDecimales);
            }

            // Pro rows get a loading area for restocking data; plain rows leave the reappro list
            // empty, so ReapproProcess has nothing to update.
            if (RoverCashLicense.getInstance().isRoverCashPro()) {
                addStockPlusInfo(a, list, isParametre, i, label, quanty, listLoadingLayoutReappro, stockArticle.getIdStock());
            } else {
                addBasicInfo(a, list, isParametre, i, label, quanty);
            }

        }
    }

    /**
     * mustDisplay is the isParametre flag: when false the icon is hidden on every row; when true
     * only row 0 is given the closed-box drawable and other rows keep the layout's default.
     */
    private static void addBasicInfo(Activity a, LinearLayout containerInfo, boolean mustDisplay, int indice, String label, String value) {
        ViewGroup child = (ViewGroup) a.getLayoutInflater().inflate(R.layout.fiche_article_activity_basic_info_line, null, false);
        ImageView imageView = child.findViewById(R.id.article_info_icone);
        if (!mustDisplay) {
            imageView.setVisibility(View.GONE);
        } else if (indice == 0) {
            ImageView logo = child.findViewById(R.id.article_info_icone);
            logo.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.box_closed_black));
        }

        TextView labelView = ((TextView) child.findViewById(R.id.article_info_label));
        // The label goes through the label_two_points format rather than being shown raw.
        labelView.setText(CommonsCore.getResourceString(a, R.string.label_two_points, label));
        TextView valueView = ((TextView) child.findViewById(R.id.article_info_value));
        valueView.setText(value);
        containerInfo.addView(child);
    }

    /**
     * Same as addBasicInfo, but the row also holds a LoadingLayout tagged with idStock; the list
     * keeps row order.
     */
    private static void addStockPlusInfo(Activity a, LinearLayout containerInfo, boolean mustDisplay, int indice, String label, String value, List<LoadingLayout> listLoadingLayoutReappro, long idStock) {
        LinearLayout child = (LinearLayout) a.getLayoutInflater().inflate(R.layout.fiche_article_activity_stock_info_line, null, false);
        ImageView imageView = child.findViewById(R.id.article_info_icone);
        if (!mustDisplay) {
            imageView.setVisibility(View.GONE);
        } else if (indice == 0) {
            ImageView logo = child.findViewById(R.id.article_info_icone);
            logo.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.box_closed_black));
        }

        TextView labelView = ((TextView) child.findViewById(R.id.article_info_label));
        labelView.setText(CommonsCore.getResourceString(a, R.string.label_two_points, label));
        TextView valueView = ((TextView) child.findViewById(R.id.article_info_value));
        valueView.setText(value);

        LoadingLayout loadingLayout = (LoadingLayout) child.findViewById(R.id.article_loading_layout);
        loadingLayout.setIdentifiant(idStock);
        listLoadingLayoutReappro.add(loadingLayout);
        containerInfo.addView(child);
    }

    public interface OnAddArticle {
        void addArticle(LMBArticle article);
    }

    public static void verifieStockAddArticle(final Activity a, final LMBArticle article, final OnAddArticle onAddArticle) {
        // Blocked only when stock is managed, the integer part of the stock is zero or less, and
        // the current seller cannot force sales; for example, a stock of 0.4 gives intValue 0 and
        // is blocked.
        if (article.haveGestionStock() && article.getStock().intValue() <= 0 && !VendeurHolder.getInstance().getCurrent().canForceVenteWhenNoStock()) {

            // Asks for the perm_nostock_forcer_vente permission; the callback runs only if it is
            // accepted, and a refusal adds nothing.
            PermissionsManager.getInstance().askVendeurPermissions(a, new ArrayList<>(Arrays.asList(LMBPermission.Permission.perm_nostock_forcer_vente.get())),
                    a.getResources().getString(R.string.article_non_dispo_stock),
                    new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean isAccepted, LMBVendeur vendeur) {
                    if (isAccepted) {
                        onAddArticle.addArticle(article);
                    }
                }
            });
        } else {
            onAddArticle.addArticle(article);
        }
    }

    /**
     * Holds the rows' loading layouts and updates them from one restocking request keyed by the
     * article's ERP reference.
     */
    public static class ReapproProcess {
        Activity activity;
        List<LoadingLayout> listLoadingLayoutReappro;
        LMBArticle article;

        public ReapproProcess(Activity activity, List<LoadingLayout> listLoadingLayoutReappro, LMBArticle article) {
            this.activity = activity;
            this.listLoadingLayoutReappro = listLoadingLayoutReappro;
            this.article = article;
        }

        private void execute() {
            new LMBGetReapprovisionnementStock(activity, this.article.getRefErp(), new LMBGetReapprovisionnementStock.OnGetReapprovisionnementStockListener() {
                @Override
                public void onFailNoConnection() {
                    hideAllProgressReappro();
                }

                @Override
                public void onUnauthorized() {
                    hideAllProgressReappro();
                }

                // On a request failure, only the first layout shows the warning icon and the rest
                // just stop their progress; an empty list does nothing.
                @Override
                public void onFailRequest() {
                    for (int i = 0; i < listLoadingLayoutReappro.size(); i++) {
                        LoadingLayout loadingLayout = listLoadingLayoutReappro.get(i);
                        if (i == 0) {
                            loadingLayout.displayView(generateErrorView(activity.getResources().getString(R.string.erreur_api_reappro)));
                        } else {
                            loadingLayout.hideProgressBar();
                        }
                    }
                }

                @Override
                public void onAPINonDispo() {
                    hideAllProgressReappro();
                }

                @Override
                public void onTaskAccomplished(List<LMBReapproObject> listReappro) {
                    // Sorted by LMBReapproObject's natural order, so for each stock the first
                    // match in that order is displayed because of the break below.
                    Collections.sort(listReappro);
                    for (LoadingLayout loadingLayout : listLoadingLayoutReappro) {
                        boolean add = false;
                        for (LMBReapproObject reapproObject : listReappro) {
                            // Matches a layout to a restocking entry by stock id; each layout
                            // shows at most one entry.
                            if (loadingLayout.getIdentifiant() == reapproObject.getIdStock()) {
                                TypefaceTextView reapproView = new TypefaceTextView(activity, null);
                                LinearLayout.LayoutParams params = new
                                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                reapproView.setLayoutParams(params);
                                reapproView.setTextColor(ContextCompat.getColor(activity, R.color.purple));
                                // The plural form comes from the quantity converted through Float
                                // and GetterUtil.getInt, while the displayed number uses
                                // BigDecimal.toPlainString, which avoids exponent notation.
                                String unite = activity.getResources().getQuantityString(R.plurals.unite, GetterUtil.getInt(Float.valueOf(reapproObject.getQuantite()))).toLowerCase();
                                // With a date, the arrivage_date_quantite format is used; without
                                // one, arrivage_quantite shows only the quantity and unit.
                                if (reapproObject.getDate() != null) {
                                    String date = LMBDateDisplay.getDisplayableDate(reapproObject.getDate());
                                    reapproView.setText(activity.getResources().getString((R.string.arrivage_date_quantite), date, new BigDecimal(reapproObject.getQuantite()).toPlainString(), unite));
                                } else {
                                    reapproView.setText(activity.getResources().getString((R.string.arrivage_quantite), new BigDecimal(reapproObject.getQuantite()).toPlainString(), unite));
                                }
                                UiUtils.setFont(reapproView, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
                                loadingLayout.displayView(reapproView);
                                add = true;
                                break;
                            }
                        }
                        // Stocks with no restocking entry simply lose their progress bar.
                        if (!add) {
                            loadingLayout.hideProgressBar();
                        }
                    }
                }
            }).execute();
        }

        /**
         * Used for no connection, unauthorized and API-unavailable cases, where no message is
         * shown.
         */
        private void hideAllProgressReappro() {
            for (int i = 0; i < listLoadingLayoutReappro.size(); i++) {
                LoadingLayout loadingLayout = listLoadingLayoutReappro.get(i);
                loadingLayout.hideProgressBar();
            }
        }

        /**
         * Builds a yellow-tinted warning icon; tapping it opens a popup with the API error message
         * under the restocking error title.
         */
        private View generateErrorView(final String messageAPI) {
            ImageViewColored reapproErrorView = new ImageViewColored(activity);
            reapproErrorView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.warning_128));
            reapproErrorView.setColorId(R.color.yellow_warning);
            reapproErrorView.setOnClickListener(view -> {
                MessagePopupNice.show(activity, messageAPI, activity.getResources().getString(R.string.erreur_reapprovisionnement));
            });
            return reapproErrorView;
        }
    }
}
