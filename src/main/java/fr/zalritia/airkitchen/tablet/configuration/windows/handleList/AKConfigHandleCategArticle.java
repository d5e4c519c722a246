/*
 * Adapts the shared tablet category and article list screen to this app: edit popups use the app's
 * own category popup, and, when the preparation-order feature is on, each row also shows its
 * preparation step.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows.handleList;

import android.app.Activity;
import android.view.View;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.popup.AKPopupTabletManageCategArticle;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.CategArticleHolder;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.TabletConfigHandleCategArticle;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.utils.GetterUtil;

/**
 * La gestion des articles et categories est la meme mais on a besoin d'instanciures différentes selon l'environnement.
 */
public class AKConfigHandleCategArticle extends TabletConfigHandleCategArticle {
    public AKConfigHandleCategArticle(Activity activity, ConfigurationWindowManager superCalled, int titleResID) {
        super(activity, superCalled, titleResID);
    }

    @Override
    protected PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle categorieArticle) {
        // Assumes every category given here is an AKArticleCategorie; any other subclass makes the
        // cast throw ClassCastException.
        return new AKPopupTabletManageCategArticle((AKArticleCategorie) categorieArticle);
    }

    @Override
    protected void manageLine(int position, CategArticleHolder holder, LMBCategArticle lmbCategArticle) {
        // The parent fills the row first; this method only adds the preparation label, and with
        // the feature off tvOpt keeps whatever state the parent gave it.
        super.manageLine(position, holder, lmbCategArticle);
        if(Fonctionnalites.catalogue.ordrePreparation.get()){
            int optPrepa = lmbCategArticle.getOrdrePreparation();
            holder.tvOpt.setVisibility(View.VISIBLE);
            // An order below 1 (0 or negative) shows the direct label; from 1 up, the number is
            // formatted into the next-level text, e.g. order 2 passes "2".
            if(optPrepa < 1){
                holder.tvOpt.setText(CommonsCore.getResourceString(activity, R.string.direct));
            } else {
                holder.tvOpt.setText(CommonsCore.getResourceString(activity, R.string.config_suivant_niveau, GetterUtil.getString(optPrepa)));
            }
        }
    }
}
