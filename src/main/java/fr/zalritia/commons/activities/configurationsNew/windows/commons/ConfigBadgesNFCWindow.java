/*
 * Lists every seller with its NFC badge code in the device-list layout and lets a tap set that
 * code. getView inflates the layout, hides the empty-list message and fills the list. Each line's
 * listener opens an input popup, stores the trimmed text as the seller's nfc login, then refills
 * the list so the new code appears. The list field is set in getView, which must therefore run
 * before refresh.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;

import org.apache.commons.lang3.StringUtils;

/**
 * NFC badges of the sellers: each seller with its badge; a tap asks the badge code (read by the
 * reader as keyboard input, or typed) and stores it as the seller's NFC login.
 */
public class ConfigBadgesNFCWindow extends ConfigurationWindow {

    private LinearLayout list;

    public ConfigBadgesNFCWindow(Activity activity, ConfigurationWindowManager windowManager) {
        // Level 0, as in the certification window.
        super(activity, R.string.config_badges, windowManager, 0);
    }

    @Override
    public View getView() {
        View view = inflater.inflate(R.layout.configuration_devices_window, null);
        // The no_device message is hidden once here and refresh never shows it again, even with no
        // sellers.
        view.findViewById(R.id.no_device).setVisibility(View.GONE);
        list = view.findViewById(R.id.layout_available);
        refresh();
        return view;
    }

    private void refresh() {
        list.removeAllViews();
        for (final LMBVendeur vendeur : UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class))) {
            View line = inflater.inflate(R.layout.configuration_device_line, list, false);
            // A badge that is null, empty or only spaces (StringUtils.isBlank) shows the none text
            // and hides the favourite icon; INVISIBLE keeps the icon's space so the names stay
            // aligned.
            String badge = LMBVendeurLogin.getLoginNFC(vendeur);
            ((TextView) line.findViewById(R.id.config_device_name)).setText(vendeur.getPseudo() + " : "
                    + (StringUtils.isBlank(badge) ? activity.getString(R.string.config_badge_aucun) : badge));
            line.findViewById(R.id.config_device_favori).setVisibility(StringUtils.isBlank(badge) ? View.INVISIBLE : View.VISIBLE);
            line.setOnClickListener(v -> {
                InputPopupNice popup = new InputPopupNice(activity.getString(R.string.config_badge_passer, vendeur.getPseudo()), activity.getString(R.string.valider));
                popup.setOnValidateListener(input -> {
                    // The input is trimmed before it is saved, so surrounding spaces or a trailing
                    // newline from the reader are not stored with the code.
                    LMBVendeurLogin.setLogin(vendeur.getKeyValue(), LMBVendeurLogin.RefType.nfc, input.trim());
                    refresh();
                });
                popup.show(activity);
            });
            list.addView(line);
        }
    }
}
