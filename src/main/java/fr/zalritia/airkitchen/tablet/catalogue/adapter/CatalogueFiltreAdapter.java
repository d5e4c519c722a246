/*
 * Feeds a ListView of catalogue filters, which are articles or article categories. Each row shows
 * a label, translated where possible, and below it child rows for the sub-elements that the
 * WithSublist manager returns. Clicks on a row or a child row go through selectFilter, which
 * toggles the single selected filter, reports the new choice to the registered callback and
 * redraws the list. txtLineUI reads the selected filter on each bind and shows the matching
 * category in red and bold.
 */
package fr.zalritia.airkitchen.tablet.catalogue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.adapter.WithSublist;
import fr.zalritia.airkitchencore.modele.AKObject;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class CatalogueFiltreAdapter extends BaseAdapter {

    public interface CatalogueFiltreSelectInterface{
        void onFiltreSelected(AKObject filtre);
    }
    // Context
    private Context context;

    /**
     * Seven spaces of indent per category depth level; depth 2 gives fourteen leading spaces.
     */
    private static final String TAB = "       ";

    private List<? extends AKObject> listFiltres;

    private CatalogueFiltreSelectInterface catalogueFiltreSelectInterface;

    // Object selected
    private AKObject selectedFilter;

    /**
     * Reported instead of null when the selected filter is tapped again to deselect it.
     */
    private AKArticleCategorie defaultFilter;

    /**
     * Must return a non-null list for every filter, because getView calls isEmpty on the result.
     */
    private WithSublist subElementManager;

    /**
     * Must be set before any row is clicked, since selectFilter calls this callback on every
     * selection.
     */
    public void setOnFiltreSelected(CatalogueFiltreSelectInterface catalogueFiltreSelectInterface) {
        this.catalogueFiltreSelectInterface = catalogueFiltreSelectInterface;
    }

    public void setDefaultFilter(AKArticleCategorie defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    // Constructeur
    public CatalogueFiltreAdapter(Context context, List<? extends AKObject> listFiltres, WithSublist subElementManager) {
        this.context = context;
        this.listFiltres = listFiltres;
        this.subElementManager = subElementManager;
    }

    @Override
    public int getCount() {
        return listFiltres.size();
    }

    @Override
    public AKObject getItem(int i) {
        return listFiltres.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Articles and categories use their key value as the id; any other filter type gets 0.
        long itemId = 0;
        if(listFiltres.get(i) instanceof AKArticle){
            itemId = ((AKArticle)listFiltres.get(i)).getKeyValue();
        } else if(listFiltres.get(i) instanceof AKArticleCategorie){
            itemId = ((AKArticleCategorie)listFiltres.get(i)).getKeyValue();
        }

        return itemId;
    }

    public void selectFilter(AKObject filtre){
        // Choosing the filter that is already selected deselects it and reports the default
        // filter, or null when there is none; any other filter becomes the selection. The callback
        // runs before selectedFilter changes, so getSelectedFilter called inside it still returns
        // the previous selection.
        if(selectedFilter != null && selectedFilter.equals(filtre)){
            if(defaultFilter != null){
                catalogueFiltreSelectInterface.onFiltreSelected(defaultFilter);
            } else {
                catalogueFiltreSelectInterface.onFiltreSelected(null);
            }
            selectedFilter = null;
            notifyDataSetChanged();
        } else {
            catalogueFiltreSelectInterface.onFiltreSelected(filtre);
            selectedFilter = filtre;
            notifyDataSetChanged();
        }
    }

    public AKObject getSelectedFilter() {
        if(selectedFilter != null){
            return selectedFilter;
        }
        else{
            return null;
        }
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
        final AKObject filtre = listFiltres.get(i);

        // Rows are recycled, so the label, case, listener, highlight and children below are set on
        // every bind, not only when the row is inflated.
        if(convertView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
            convertView = mLayoutInflater.inflate(R.layout.catalogue_filtre_objet, parent, false);
            DisplayUtils.addRippleEffect(R.color.gris_clair2, convertView);
        }

        TextView txtFiltre = (TextView) convertView.findViewById(R.id.catalogue_filtre_text);

        String filtreLabel = "";

        if (filtre instanceof AKArticle) {
            filtreLabel = ((AKArticle) filtre).getLibelle();
        } else if (filtre instanceof AKArticleCategorie) {
            //On affiche la catégorie des niveaux 0 en uppercase.
            AKArticleCategorie categorie = (AKArticleCategorie) filtre;
            // Top-level categories are shown in capitals. Deeper ones are indented with one TAB
            // per level, and capitals are switched off again in case the recycled row had them on.
            if(categorie.getProfondeur() == 0) {
                txtFiltre.setAllCaps(true);
            } else {
                txtFiltre.setAllCaps(false);
                for (int j = 0; j < categorie.getProfondeur(); j++) {
                    filtreLabel += TAB;
                }
            }
            filtreLabel += ((AKArticleCategorie) filtre).getLibelle(context);
        }

        String traduction;
        // The translation key is the full label lower-cased with é replaced by e, indentation
        // included, e.g. "Entrées" gives "entrees"; an empty result means no translation, so the
        // raw label is shown.
        traduction = CommonsCore.getResourceString(context, filtreLabel.toLowerCase().replace("é", "e"));
        if(traduction.isEmpty()){
            txtFiltre.setText(filtreLabel);
        }else{
            txtFiltre.setText(traduction);
        }

        // The same highlight rule is applied to the row's own filter and to each child row.
        txtLineUI(parent, listFiltres.get(i), txtFiltre);
        convertView.setOnClickListener(view -> selectFilter(listFiltres.get(i)));

        List<AKObject> subElements = subElementManager.getSubList(filtre);
        // Child rows are cleared on every bind, as a recycled row may hold another filter's
        // children, and rebuilt only when the filter has sub-elements.
        LinearLayout container = (LinearLayout)convertView.findViewById(R.id.child_list_container);
        container.removeAllViews();
        if(!subElements.isEmpty()){
            for(AKObject filtreEnfant : subElements){
                View child = generateChildView(container, filtreEnfant);
                container.addView(child);
            }
        }

        return convertView;
    }

    private View generateChildView(ViewGroup parent, AKObject filtre){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.categorie_enfant_catalogue, parent, false);
        TextView clickTxt = root.findViewById(R.id.configuration_carte_txt_libelle);
        // Child rows show the object's toString, not the translated label used for main rows.
        clickTxt.setText(filtre.toString());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFilter(filtre);
            }
        });
        txtLineUI(parent, filtre, clickTxt);

        // Padding values are in pixels.
        root.setPadding(0, 15, 0, 15);

        return root;
    }

    private void txtLineUI(ViewGroup parent, AKObject object, TextView txtLine){
        // Only a selected category is highlighted; a selected article keeps the normal style. The
        // else branch resets the colour and weight that a recycled view may still carry.
        if(selectedFilter != null && selectedFilter instanceof AKArticleCategorie && selectedFilter.equals(object)){
            txtLine.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.ak_red));
            txtLine.setTypeface(null, Typeface.BOLD);
        } else {
            txtLine.setTextColor(Color.BLACK);
            txtLine.setTypeface(null, Typeface.NORMAL);
        }
    }
}
