/*
 * Defines the client action options shown as clickable option lines. Option fixes the click layout
 * and shows a lock mark on any option whose isAllowed() is false. The three abstract subclasses
 * each set a label and a user-log element, and pass the client name as user info. They leave the
 * click action to their concrete subclasses.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.core.logger.Log_User;

public class ClientOptionsManager {

    public static abstract class Option extends OptionLine.Click {
        public Option(int label, Log_User.Element element, String userInfos){
            super(android.R.color.white, label, element, userInfos);
        }


        @Override
        final protected int getClickResLayoutId() {
            return R.layout.layout_option_client;
        }

        @Override
        protected View generateView(Activity activity, ViewGroup parent) {
            View v = super.generateView(activity, parent);
            // The lock view is only ever switched to visible here; for allowed options it keeps
            // whatever state the layout gives it.
            if(!isAllowed()){
                v.findViewById(R.id.option_locked).setVisibility(View.VISIBLE);
            }
            return v;
        }
    }


    public static abstract class OptionModifierFiche extends Option {
        public OptionModifierFiche(String clientName){
            super( R.string.modifier_la_fiche_all_caps, Log_User.Element.ANNUAIRE_OPEN_COMMANDES_CLIENT, clientName);
        }
    }

    public abstract static class OptionOpenCommandes extends Option{
        public OptionOpenCommandes(String clientName){ super(R.string.commandes_all_caps, Log_User.Element.ANNUAIRE_OPEN_COMMANDES_CLIENT, clientName); }
    }

    public abstract static class OptionOpenHistorique extends Option{
        public OptionOpenHistorique(String clientName){ super(R.string.achats_all_caps, Log_User.Element.ANNUAIRE_OPEN_HISTORIQUE_CLIENT, clientName); }
    }
}
