/*
 * List adapter that shows article categories indented by depth and draws the selected one in red.
 * When a different category is clicked it refreshes the list and passes the category to the
 * listener. Selection is compared by reference, so an equal but separate category object counts as
 * a different one.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.core.interfaces.SimpleBaseAdapter;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

class CategAdapter extends SimpleBaseAdapter {
    private Activity activity;
    private MenuCreationWindow.OnCategSelected listener;
    /**
     * Null until the first click, so no row starts highlighted.
     */
    private LMBCategArticle selectedCateg = null;

    public CategAdapter(Activity activity, List<? extends LMBCategArticle> cats) {
        super(cats);
        this.activity = activity;
    }

    public void setListener(MenuCreationWindow.OnCategSelected listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LMBCategArticle categ = (LMBCategArticle) getItem(i);
        // Recycled rows are reused, so every field set below has to be set again on each bind.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.menu_creation_categ_item, viewGroup, false);
        DisplayUtils.addRippleEffect(R.color.gris_clair2, view);
        TextView categView = view.findViewById(R.id.catalogue_filtre_text);
        StringBuilder categText = new StringBuilder();
        // Each depth level adds TAB, which is ten spaces: a category at depth 2 gets twenty
        // leading spaces before its label.
        for (int s = 0; s < categ.getProfondeur(); s++) {
            categText.append(TAB);
        }
        categText.append(categ.getLibelle(activity));
        categView.setText(categText.toString());

        colorText(view, categView, categ);

        view.setOnClickListener(v -> onClickCateg(categ));

        return view;
    }

    protected void colorText(View view, TextView categView, LMBCategArticle categ) {
        // The validation image is hidden on every row.
        view.findViewById(R.id.img_categ_validation).setVisibility(View.GONE);
        categView.setTextColor(activity.getResources().getColor(selectedCateg == categ ? R.color.ak_red : R.color.noir));
    }

    protected void onClickCateg(LMBCategArticle categ) {
        // Clicking the category that is already selected does nothing. The listener is called
        // without a null check, so setListener must run before the first click.
        if (selectedCateg != categ) {
            selectedCateg = categ;
            // The list is refreshed before the listener runs, so the red highlight moves at once
            // whatever the listener does.
            notifyDataSetChanged();
            listener.run(selectedCateg);
        }
    }

    private static final String TAB = "          ";
}
