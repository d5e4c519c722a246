/*
 * A list adapter that shows one row per ObjectMenuFicheClient entry, with an icon and a label, and
 * draws active entries in the strong colour on a white rounded background. Inactive entries are
 * drawn white on the colour from RCCommons.getColor(). Clicking a row clears the actif flag of
 * every entry, hides the keyboard, passes the clicked entry to the OnChangeMenuListener, calls
 * show() on it and then redraws all rows. This adapter never sets an entry to active itself, so
 * after the redraw only entries whose isActif() returns true are highlighted.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.clients.fiche.util.ObjectMenuFicheClient;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

import java.util.List;

@Deprecated
public class MenuFicheClientAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity context;
    /**
     * Kept by reference from the constructor, so the click handler changes the actif flags on the
     * caller's own objects.
     */
    private List<ObjectMenuFicheClient> lstMenuObjects;
    private OnChangeMenuListener onChangeMenuListener;

    public MenuFicheClientAdapter(Activity context, LayoutInflater inflater, List<ObjectMenuFicheClient> lstMenuObjects, OnChangeMenuListener onChangeMenuListener) {
        this.context = context;
        this.inflater = inflater;
        this.onChangeMenuListener = onChangeMenuListener;
        this.lstMenuObjects = lstMenuObjects;
    }

    @Override
    public int getCount() {
        return lstMenuObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return lstMenuObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the list order rather than the entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ObjectMenuFicheClient menuCurrrent = lstMenuObjects.get(position);

        MenuHolder holder;
        // A recycled view with no tag is inflated again, so the cast in the else branch only ever
        // meets a MenuHolder set here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.element_menu_fiche_client, parent, false);
            holder = new MenuHolder();
            holder.imgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
            holder.txtIntitule = (TextView) convertView.findViewById(R.id.txt_intitule);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        holder.txtIntitule.setText(menuCurrrent.getIntitule());
        // Both branches set the icon, text colour and background, so a recycled row never keeps
        // the styling of the entry it showed before.
        if (menuCurrrent.isActif()) {
            holder.imgMenu.setImageDrawable(CommonsCore.getDrawableColored(context, menuCurrrent.getIconID(), RCCommons.getColorFonce()));
            holder.txtIntitule.setTextColor(ContextCompat.getColor(context, R.color.black_metal));
            convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.left_side_rounded_white));
        } else {
            holder.imgMenu.setImageDrawable(CommonsCore.getDrawableColored(context, menuCurrrent.getIconID(), R.color.blanc));
            holder.txtIntitule.setTextColor(ContextCompat.getColor(context, R.color.blanc));
            convertView.setBackgroundColor(ContextCompat.getColor(context, RCCommons.getColor()));
        }

        // Every call to getView replaces the listener, so a recycled row always acts on its
        // current entry.
        convertView.setOnClickListener(v -> {
            for (ObjectMenuFicheClient objectMenuFicheClient : lstMenuObjects) {
                // Every entry is cleared first, so the previously active entry loses its highlight
                // when the rows are redrawn below.
                objectMenuFicheClient.setActif(false);
            }
            KeyboardUtils.hideKeyboard(context);
            onChangeMenuListener.onChange(menuCurrrent);
            menuCurrrent.show();
            notifyDataSetChanged();
        });

        // Tags the row with a test id built from its position.
        Appium.setId(convertView, Appium.AppiumId.CLIENT_FICHE_MENU, position);
        return convertView;
    }

    public interface OnChangeMenuListener {
        void onChange(ObjectMenuFicheClient menuCurrent);
    }

    private static class MenuHolder {

        ImageView imgMenu;
        TextView txtIntitule;

    }

}
