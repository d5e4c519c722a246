/*
 * Shows the menus detected in a document, grouped by menu id, and lets the user create them in one
 * step. getView inflates the layout given by the phone or tablet holder. initContent then groups
 * the menus through initMap and hands the groups to MenuAdapter, which draws one card per group
 * with a photo, a title and counted line labels. Validating creates each flagged menu, saves the
 * document once, dismisses the popup and calls onDone. Cancelling only dismisses and calls onDone,
 * and in auto mode the cancel button is hidden.
 */
package fr.zalritia.airkitchencore.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchencore.AKVariablesConstantes;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.article.AKArticleImage;
import fr.zalritia.airkitchencore.util.AKDisplayUtils;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.popup.popupView.PopupViewHolder;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.IdentificatedMenu;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MenuIdentificationPopup extends PopupView<MenuIdentificationPopup.MenuIdentificationHolder> {

    private LMDocument currentDoc;
    private LinearLayout menuContainer;
    private Context context;
    private List<MenuAndQte> menusAndQte; //Menus regroupés par idMenu, avec leur quantité
    /**
     * This is the caller's own list, and initMap sorts it in place, so the caller sees the new
     * order.
     */
    private List<IdentificatedMenu> menus;
    protected IdentificationListener listener;
    private LinearLayout mainView;
    private MenuAdapter adapter;
    /**
     * Set by getView after initContent. The button handlers read this field only when clicked, and
     * by then it is set.
     */
    private Runnable dismissListener;

    public MenuIdentificationPopup(LMDocument document, List<IdentificatedMenu> menus, IdentificationListener identificationListener) {
        this.menus = menus;
        this.listener = identificationListener;
        this.currentDoc = document;
    }

    @Override
    public View getView(Context context, ViewGroup parent, Runnable dismissListener) {
        this.context = context;

        mainView = (LinearLayout) LayoutInflater.from(context).inflate(holder.getResLayoutId(), parent, false);
        initContent();
        this.dismissListener = dismissListener;
        return mainView;
    }

    private void initContent() {
        menuContainer = mainView.findViewById(holder.getMenuContainerResId());
        initMap();
        adapter = new MenuAdapter(context);
        adapter.setItems(menusAndQte);
        adapter.notifyDataSetChanged();
        View cancelBtn = mainView.findViewById(holder.getButtoncancelResId());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.run();
                listener.onDone();
            }
        });
        // Auto mode is detected by matching the configured value, as a regular expression, against
        // the name of the auto constant.
        boolean isAuto = AKVariablesInstances.IDENTIFICATION_MENUS.get().matches(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.auto.name());
        if (isAuto) {
            cancelBtn.setVisibility(View.GONE);
        }
        TextView messageView = mainView.findViewById(holder.getMessageResId());
        messageView.setText(context.getString(isAuto ? R.string.menu_identification_applicated : R.string.menu_identification_apply));
        View validerBtn = mainView.findViewById(holder.getButtonValidateResId());
        validerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMenus();
            }
        });
        DisplayUtils.addRippleEffect(validerBtn, cancelBtn);
    }

    private void initMap() {
        menusAndQte = new ArrayList<>();
        // Sorting puts equal idMenu values next to each other, so the loop below can group them in
        // one pass: ids 7, 3, 7 become 3, 7, 7, giving one group with one menu for id 3 and one
        // group with two menus for id 7.
        Collections.sort(menus, new Comparator<IdentificatedMenu>() {
            @Override
            public int compare(IdentificatedMenu o1, IdentificatedMenu o2) {
                return Long.compare(o1.idMenu, o2.idMenu);
            }
        });
        // -1 marks that no previous id exists on the first iteration.
        long lastMenuId = -1;
        for (IdentificatedMenu menuId : menus) {
            if (menuId.idMenu == lastMenuId) {
                menusAndQte.get(menusAndQte.size() - 1).add(menuId);
            } else {
                menusAndQte.add(new MenuAndQte(menuId));
            }
            lastMenuId = menuId.idMenu;
        }
    }

    private void createMenus() {
        listener.showLoading();
        // Only menus whose create flag is set are created. The document is saved once, after all
        // of them.
        for (IdentificatedMenu createMenu : menus) {
            if (createMenu.create) {
                createMenu.create();
            }
        }
        currentDoc.doSaveOrUpdate();
        dismissListener.run();
        listener.onDone();
    }


    private class MenuAdapter extends LinearLayoutAdapter {
        private Context context;

        public MenuAdapter(Context context) {
            super(menuContainer);
            this.context = context;
        }

        @Override
        public View createView(Object item, int index) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.menu_identification_popup_vignette, menuContainer, false);
            // Each card gets a minimum width of 300 dp, converted to pixels for the current
            // screen.
            convertView.setMinimumWidth(DisplayUtils.convertDpToPixelInt(300, context));
            return convertView;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void populateView(Object item, View convertView, int index) {
            ArticleHolder holder = new ArticleHolder();
            holder.setHolder(convertView);
            MenuAndQte menu = (MenuAndQte) item;
            //affichage
            //Image menu
            LMBArticle article = UIFront.get(new LMBSimpleSelect<>(LMBArticle.class, "id_article_composition = " + menu.idMenu), true);
            // The menu's own article is the one whose id_article_composition equals the group's
            // idMenu. Its photos are then looked up in articles_photos by that article's key.
            SearchEngine engine = new SearchEngine();
            engine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(article.getKeyValue()))));
            List<AKArticleImage> images = UIFront.getListOf(new LMBSimpleSelect<>(AKArticleImage.class, engine.generateWhereClause()));
            // The first photo's small-size file is loaded via a file URI, fitted and
            // center-cropped. Without photos, the category icon and colour are shown instead.
            if (images.size() > 0) { //afficher la 1ère photo
                holder.imgArticle.setVisibility(View.VISIBLE);
                holder.layoutDefaut.setVisibility(View.GONE);
                RCPicasso.get().load("file://" + images.get(0).getMiniSizeImgPath()).fit().centerCrop().into(holder.imgArticle);
            } else { //afficher couleur + image de la categ
                holder.imgArticle.setVisibility(View.GONE);
                holder.layoutDefaut.setVisibility(View.VISIBLE);
                LMBCategArticle categ = article.getCateg();
                if (categ != null) {
                    holder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(context, getIdImageDrawable(categ)));
                    // A colour of -1 means the category has none, and ak_red is used instead, as
                    // it is when the article has no category.
                    if (categ.getColor() != -1) {
                        holder.imgDefaut.setColor(new ColorDrawable(categ.getColor()).getColor());
                    } else {
                        holder.imgDefaut.setColorId(R.color.ak_red);
                    }
                } else {
                    holder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(context, AKDisplayUtils.getIdDefautImage(null)));
                    holder.imgDefaut.setColorId(R.color.ak_red);
                }
            }
            // The count prefix appears only for groups of more than one menu: two identical menus
            // titled Formule show as 2 x Formule, a single one as Formule.
            String title = (menu.menus.size() > 1 ? menu.menus.size() + " x " : "") + article.getLibelle();
            holder.txtNomArticle.setText(title);


            // The label height is set to the configured line count times the line height, so every
            // card's title area has the same height whatever the title length.
            int lineNum = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN).intValue();
            holder.txtNomArticle.setHeight(holder.txtNomArticle.getLineHeight() * lineNum);
            holder.txtNomArticle.setMaxLines(lineNum);

            // Middle truncation is used only when the setting equals the middle value, ignoring
            // case. Any other value truncates at the end.
            if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle")) {
                holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);
            }
            //Map des articles entrant dans le menu
            HashMap<Long, Integer> articlesAndQte = menu.getArticlesAndQte();
            // Builds one detail line per distinct id, taking the label from the document's content
            // table by its content key. HashMap iteration means the order of the lines is not
            // fixed.
            List<String> libsQtes = new ArrayList<>();
            for (Long idArticle : articlesAndQte.keySet()) {
                String libArticle = QueryExecutor.rawSelectValue("SELECT lib FROM " + currentDoc.getContentTableName() + " WHERE " + currentDoc.getContentKeyName() + " = " + idArticle);
                libsQtes.add(articlesAndQte.get(idArticle) + " x " + libArticle);
            }
            holder.details.setText(StringUtils.join(libsQtes, "\n"));
        }

        private int getIdImageDrawable(LMBCategArticle categ) {
            // The category's own icon takes priority. Otherwise the search climbs to the parent
            // while the parent id is positive, so a child without an icon under a parent with one
            // takes the parent's icon.
            if (categ.getIconResID() != -1) {
                return categ.getIconResID();
            } else if (categ.getCategParentId() > 0) {
                categ = categ.getDirectParent();
                if (categ != null) {
                    return getIdImageDrawable(categ);
                }
            }
            // Reached when no icon was found. The default image is chosen for the top category
            // reached, or for null when a parent id pointed to no category.
            return AKDisplayUtils.getIdDefautImage(categ);
        }

        /**
         * Looks up the card's views by id. populateView creates a new holder for each card it
         * fills.
         */
        private class ArticleHolder {

            ImageView imgArticle;
            ImageViewColored imgDefaut;
            LinearLayout layoutDefaut;
            TextView txtNomArticle;
            PriceTextView txtPrixArticle;
            PriceTextView txtPrixArticleBarre;
            TextView details;

            public void setHolder(View v) {
                this.layoutDefaut = v.findViewById(R.id.menu_creation_liste_object_layout_defaut);
                this.imgDefaut = v.findViewById(R.id.menu_creation_liste_objet_img_defaut);
                this.imgArticle = v.findViewById(R.id.menu_creation_liste_objet_img);
                this.txtNomArticle = v.findViewById(R.id.menu_creation_liste_objet_txt_nom);
                this.txtPrixArticle = v.findViewById(R.id.menu_creation_liste_objet_txt_prix);
                this.txtPrixArticleBarre = v.findViewById(R.id.menu_creation_liste_objet_txt_prix_barre);
                this.details = v.findViewById(R.id.menu_creation_liste_objet_txt_details);
            }
        }
    }

    @Override
    protected MenuIdentificationHolder getTabletHolder() {
        return new TabletHolder();
    }

    @Override
    protected MenuIdentificationHolder getPhoneHolder() {
        return new PhoneHolder();
    }


    /**
     * One group of detected menus sharing an idMenu. The size of the list is the quantity shown in
     * the card title.
     */
    private static class MenuAndQte {
        long idMenu;
        List<IdentificatedMenu> menus = new ArrayList<>();

        MenuAndQte(IdentificatedMenu menu) {
            this.idMenu = menu.idMenu;
            menus.add(menu);
        }

        void add(IdentificatedMenu menu) {
            menus.add(menu);
        }

        HashMap<Long, Integer> getArticlesAndQte() {
            HashMap<Long, Integer> articlesAndQte = new HashMap<>();
            for (IdentificatedMenu menu : menus) {
                for (Long idArticle : menu.idArticlesLines) {
                    if (articlesAndQte.containsKey(idArticle)) {
                        articlesAndQte.put(idArticle, articlesAndQte.get(idArticle) + 1);
                    } else {
                        articlesAndQte.put(idArticle, 1);
                    }
                }
            }
            return articlesAndQte;
        }
    }

    /**
     * Supplies the view ids the popup looks up inside the inflated layout, one set per device
     * holder.
     */
    abstract class MenuIdentificationHolder implements PopupViewHolder {
        protected abstract int getMenuContainerResId();

        protected abstract int getMessageResId();

        protected abstract int getButtoncancelResId();

        protected abstract int getButtonValidateResId();
    }

    /**
     * showLoading is called before any menu is created. onDone is called after dismissal, on both
     * validate and cancel.
     */
    public interface IdentificationListener {
        void onDone();

        void showLoading();
    }

    /**
     * The tablet and phone holders differ only in the layout they inflate and use the same view
     * ids inside it.
     */
    class TabletHolder extends MenuIdentificationHolder {

        @Override
        public int getResLayoutId() {
            return R.layout.menu_identification_layout;
        }

        protected int getMenuContainerResId() {
            return R.id.identification_menu_scroll;
        }

        protected int getMessageResId() {
            return R.id.menu_identification_msg;
        }

        protected int getButtoncancelResId() {
            return R.id.identification_menu_cancel;
        }

        protected int getButtonValidateResId() {
            return R.id.identification_menu_validate;
        }
    }

    class PhoneHolder extends MenuIdentificationHolder {

        @Override
        public int getResLayoutId() {
            return R.layout.p_menu_identification_layout;
        }

        protected int getMenuContainerResId() {
            return R.id.identification_menu_scroll;
        }

        protected int getMessageResId() {
            return R.id.menu_identification_msg;
        }

        protected int getButtoncancelResId() {
            return R.id.identification_menu_cancel;
        }

        protected int getButtonValidateResId() {
            return R.id.identification_menu_validate;
        }
    }

}
