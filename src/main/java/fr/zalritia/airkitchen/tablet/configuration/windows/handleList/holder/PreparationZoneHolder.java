/*
 * Row holder for a preparation zone line. It adds the favourite star and the delete view to the
 * inherited holder, and shades the row light grey while it is selected, then back to transparent
 * when it is cleared.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows.handleList.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;

public class PreparationZoneHolder extends ElementListHolder {

    public ImageView star;
    public View delete;

    public PreparationZoneHolder(View view) {
        super(view);
        delete = view.findViewById(R.id.element_line_delete);
        star = view.findViewById(R.id.preparation_zone_line_star);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(0);
    }
}
