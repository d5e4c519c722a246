/*
 * Parses the effect's JSON parameters into permission names and resolves them to LMBPermission
 * values. The line is validated at once when none resolve or the current seller isAllowedTo them.
 * Otherwise a supervisor identification popup opens on the UI thread, and its answer leads to
 * validate or refuse.
 */
package fr.zalritia.commons.process.articleEffet;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.process.effetArticle.ArticleEffetFilter;
import fr.zalritia.core.process.effetArticle.OnAjoutPanier;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;

import java.util.ArrayList;
import java.util.List;

/**
 * Article effect "required permissions": the article is sold only by a seller holding the listed
 * permissions, or after a supervisor who holds them identifies himself.
 */
public class PermissionVendeur extends ArticleEffetFilter implements OnAjoutPanier {

    private Params params;

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.required_permissions;
    }

    @Override
    protected void doSerializeParams() {
        // Gson fills Params from jsonParam; JSON without a "permissions" key leaves the list null,
        // which onAjoutPanier treats as no requirement.
        params = new Gson().fromJson(jsonParam, Params.class);
    }

    @Override
    public void onAjoutPanier() {
        // params is only filled through this serialization step, so it runs before the list is
        // read.
        serializeParams();
        List<LMBPermission> permissions = new ArrayList<>();
        if (params != null && params.permissions != null) {
            for (String ref : params.permissions) {
                LMBPermission permission = LMBPermission.getPermissionByName(ref);
                // Unknown names are dropped: with ["a", "unknown"] where only "a" resolves, just
                // "a" is required, and if none resolves the article passes without a check.
                if (permission != null) permissions.add(permission);
            }
        }
        if (permissions.isEmpty() || VendeurHolder.getCurrentVendeur().isAllowedTo(permissions)) {
            validate(null);
            return;
        }
        // The popup is built and shown on the UI thread; the article's label goes into the message
        // and the resolved permissions are what the supervisor must hold.
        activity.runOnUiThread(() -> new IdentificationSuperviseurPopup(
                activity.getString(R.string.permission_article_requise, article.getLibelle()), "", permissions, null,
                (PermissionsManager.OnPermissionAccepted) (accepte, vendeur) -> {
                    if (accepte) {
                        validate(null);
                    } else {
                        refuse();
                    }
                }).show(activity));
    }

    private static class Params {
        @SerializedName("permissions")
        List<String> permissions;
    }
}
