/*
 * Shows the active top-level catalogue categories as a row of buttons in a BaseAdapter, with an
 * optional favourites entry placed first when that setting is on. Both constructors load the list
 * once through initListVignette. Each button's colours come from three inputs: whether any
 * category has its own colour, the colour and label settings, and whether the button is the
 * current selection. A button shows either a picture or an icon, depending on the display mode. A
 * click stores the tapped category in selectedCateg, reports it to the listener and redraws every
 * button, so the listener must be set before clicks are enabled.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.util.AKCategUtils;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.ArrayList;
import java.util.List;

public class CategMenuNavigationAdapter extends BaseAdapter {
    private Context context;
    private MenuObjetAdapterInterface menuObjetAdapterInterface;

    public interface MenuObjetAdapterInterface {
        void onSelectMenuObjet(Long idCatalogue);
    }

    public void setMenuObjetAdapterInterface(MenuObjetAdapterInterface menuObjetAdapterInterface) {
        this.menuObjetAdapterInterface = menuObjetAdapterInterface;
    }
    /**
     * Favourites entry (when enabled) comes first, then the depth-0 categories in ordre_general
     * order, so a position maps straight to this list.
     */
    private List<LMBCategArticle> lstCategNavigation;
    private boolean onClickEnabled;
    /**
     * Key of the highlighted category, compared against each item's getKeyValue during binding and
     * replaced on every click.
     */
    private long selectedCateg;

    /**
     * Computed once at construction: true when at least one catalogue_categories row has a
     * non-null, non-empty colour. Rows added later do not change it.
     */
    private final boolean isCouleurPerso;
    /**
     * Holds the item layout of the view bound most recently by initView. setAppiumIds reads it
     * right afterwards, so the two calls must stay paired in that order.
     */
    private LinearLayout lstViewMenuObject;


    /**
     * Clicks are enabled and the starting selection comes from the default-category setting.
     */
    public CategMenuNavigationAdapter(Context context) {
        this(context, true);
    }

    private CategMenuNavigationAdapter(Context context, boolean onClickEnabled) {
        this.context = context;
        this.onClickEnabled = onClickEnabled;
        selectedCateg = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_DEFAULT_CATEG);
        // If the default category is the favourites entry but favourites are disabled, that entry
        // is not in the list. The selection then moves to the first catalogue category, or keeps
        // the default when getFirstCateg returns null.
        if(!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED) && selectedCateg == LMBCategArticle.getCategFavoris(context).getKeyValue()){
            AKArticleCategorie firstCateg = AKCategUtils.getFirstCateg();
            if(firstCateg != null){
                selectedCateg = firstCateg.getKeyValue();
            }
        }
        isCouleurPerso = QueryExecutor.getCountOf("catalogue_categories","color IS NOT NULL AND color != ''") > 0;

        initListVignette();
    }

    /**
     * Uses the given selection as is, without the favourites fallback that the other constructor
     * applies.
     */
    public CategMenuNavigationAdapter(Context context, boolean onClickEnabled, long selectedCateg) {
        this.context = context;
        this.onClickEnabled = onClickEnabled;
        this.selectedCateg = selectedCateg;
        isCouleurPerso = QueryExecutor.getCountOf("catalogue_categories","color IS NOT NULL AND color != ''") > 0;

        initListVignette();
    }

    private void initListVignette() {
        lstCategNavigation = new ArrayList<>();
        // With favourites on, every catalogue category sits one position further down. For
        // example, the first catalogue category is at position 1 instead of 0.
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)) {
            lstCategNavigation.add(getFavoriteMenuObject(context));
        }
        // Only root categories (profondeur 0) whose actif column is stored as the text 'true' or
        // as 1.
        LMBSimpleSelect selectCats = new LMBSimpleSelect(LMBCategArticle.class, "profondeur = 0 AND (actif LIKE 'true' OR actif = 1) ");
        selectCats.setOrderByClause("ordre_general ASC");
        List<LMBCategArticle> lstCategNavigationCatalogue = UIFront.getListOf(selectCats);
        lstCategNavigation.addAll(lstCategNavigationCatalogue);
    }

    /**
     * Takes the favourites category and overrides its label, its icon (an empty star) and its
     * colour with a fixed value.
     */
    private static LMBCategArticle getFavoriteMenuObject(Context context) {
        final LMBCategArticle categFavorite = LMBCategArticle.getCategFavoris(context);
        categFavorite.setLibelle(CommonsCore.getResourceString(context, R.string.article_favorite_l, new Object[0]));
        categFavorite.setIconResID(R.drawable.star_empty);
        categFavorite.setColor(Color.parseColor("#ff" + "EB6363"));
        return categFavorite;
    }

    @Override
    public int getCount() {
        return lstCategNavigation.size();

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return lstCategNavigation.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled view is reused without inflating a new one. initView then rewrites its text,
        // colours, visibility and tag for the new position.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.vente_bouton_filtres, parent, false);
        }
        initView(view, position);
        // Must run after initView, which sets lstViewMenuObject for this view.
        setAppiumIds(position);
        return view;
    }

    private void initView(final View view, final int position) {
        final Context context = view.getContext();

        final LMBCategArticle categTmp = lstCategNavigation.get(position);
        ImageView imgVignette = view.findViewById(R.id.vente_bouton_img);
        ImageViewColored imgLogo = view.findViewById(R.id.vente_bouton_icon);
        TextView txtLibelle = view.findViewById(R.id.vente_bouton_txt);
        final LinearLayout lstViewItem = view.findViewById(R.id.vente_bouton_item);
        this.lstViewMenuObject = lstViewItem;

        // Looks for a translated label whose key is built from the item's label, lowercased and
        // with é replaced by e. For example, "Favoris" gives "vente_favoris_favoris". When the
        // lookup returns an empty string, the raw label is shown.
        String resourceKey = "vente_favoris_" + categTmp.getLibelle(context).toLowerCase().replace("é","e");
        String label = CommonsCore.getResourceString(context, resourceKey, new String[0]);
        if(label.isEmpty()){
            label = categTmp.getLibelle(context);
            txtLibelle.setText(label);
        } else {
            txtLibelle.setText(label);
        }

        MappingManager mapping = MappingManager.getInstance();
        boolean couleursActivees = mapping.getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS);
        boolean libellesActives = mapping.getVariableValue(RoverCashVariableInstance.ACTIVE_LIBELLES);

        // Only the values "active_images" and "active_icones" turn on a visual. Any other value
        // leaves just the label and the separator.
        String modeAffichage = mapping.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION);
        boolean isAffichageImagesActive = modeAffichage.equals("active_images");
        boolean isAffichageIconesActive = modeAffichage.equals("active_icones");

        txtLibelle.setVisibility(libellesActives ? View.VISIBLE : View.GONE);

        boolean isSelected = categTmp.getKeyValue() == selectedCateg;
        // These hold colour resource ids, not colours. couleurLogo stays a resource id in every
        // branch and is handed to ImageViewColored for tinting.
        int couleurBouton = R.color.blanc;
        int couleurTexte = R.color.noir;
        int couleurLogo = R.color.noir;

        // Custom palette: an unselected category that is not white uses its own background and
        // text colour, with a black logo when the text is black and white otherwise. A selected or
        // white category gets a white background and black text.
        if (isCouleurPerso && couleursActivees) {
            if (!isSelected && categTmp.getColor() != Color.WHITE) {
                couleurBouton = categTmp.getColor();
                couleurTexte = categTmp.getTextColor();
                couleurLogo = couleurTexte == Color.BLACK ? R.color.noir : R.color.blanc;
                view.setBackgroundColor(couleurBouton);
                txtLibelle.setTextColor(couleurTexte);
            } else {
                view.setBackgroundColor(Color.WHITE);
                txtLibelle.setTextColor(ContextCompat.getColor(context, R.color.noir));
            }
        } else {
            // Default palette alternates by position parity: even positions use ak_red and odd
            // ones ak_light_red, so position 3 is light red. The selected button is white with a
            // red logo and red text.
            if (!isSelected) {
                couleurBouton = position % 2 == 0 ? R.color.ak_red : R.color.ak_light_red;
                view.setBackgroundColor(ContextCompat.getColor(context, couleurBouton));
                couleurLogo = R.color.blanc;
            } else {
                view.setBackgroundColor(Color.WHITE);
                couleurLogo = R.color.ak_red;
            }
            txtLibelle.setTextColor(isSelected ? ContextCompat.getColor(context, R.color.ak_red) : categTmp.getTextColor());
        }

        String uid = categTmp.getRefImage();
        // Image mode with a non-empty image reference loads the picture from its local file path
        // and hides the logo. It also forces a white background, overriding the colour chosen
        // above.
        if(isAffichageImagesActive && !uid.isEmpty()){//Comportement pour l'affichage des images uniquement
            imgVignette.setVisibility(View.VISIBLE);
            LMBImageLoader.getInstance().displayImage("file://"+categTmp.getFullSizeImgPath(), imgVignette);
            imgLogo.setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);
        } else {
            imgVignette.setVisibility(View.GONE);
        }


        int resID = categTmp.getIconResID();
        // Icon mode draws the tinted icon only when the category has a positive drawable id.
        // Otherwise the icon is hidden and the separator is shown.
        if(isAffichageIconesActive && resID > 0){//Comportement pour l'affichage des icônes uniquement
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageDrawable(ContextCompat.getDrawable(context, resID), couleurLogo);
        } else {
            imgLogo.setVisibility(View.GONE);
            view.findViewById(R.id.vente_bouton_separator).setVisibility(View.VISIBLE);
        }

        //On marque la vue
        view.setTag(position);

        // The position stored in the tag just above is what the click listener reads back, since
        // the listener is shared by all buttons.
        if (onClickEnabled) {
            //sur clic
            view.setOnClickListener(onClickMenuObjet);
        }
    }

    private void setAppiumIds(int position) {
        Appium.setId(lstViewMenuObject, Appium.AppiumId.VENTE_MENU_LISTVIEW_OBJECT, position);
    }


    /**
     * Shared by every button. It reads the position from the tag, stores that category as the
     * selection and notifies the listener. It then redraws all buttons so the highlight moves to
     * the tapped one.
     */
    private final View.OnClickListener onClickMenuObjet = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            selectedCateg = lstCategNavigation.get(position).getKeyValue();
            menuObjetAdapterInterface.onSelectMenuObjet(lstCategNavigation.get(position).getKeyValue());
            notifyDataSetChanged();
        }
    };


}
