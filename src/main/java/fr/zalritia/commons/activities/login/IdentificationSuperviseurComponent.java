/*
 * Reuses the tablet login grid and password to approve one action by a supervisor. getVendeurs
 * narrows the parent's list of sellers to those allowed every requested permission, sorted by the
 * dedicated comparator. onLogged does not open a session; it reports acceptance to the popup's
 * listener with the seller who typed the right password. The document line is only kept for the
 * popup to read back.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supervisor login inside the permission popup: only the sellers holding every asked permission
 * are offered; a right password accepts the action for that supervisor, without changing the
 * seller in session.
 */
public class IdentificationSuperviseurComponent extends LoginActivity.TabletLoginScreen {

    private final List<LMBPermission> permissions;
    private final LMBDocLineStandard docLine;
    private final IdentificationSuperviseurPopup.OnPermissionAccepted listener;

    public IdentificationSuperviseurComponent(Activity activity, ViewGroup parentView, List<LMBPermission> permissions, LMBDocLineStandard docLine, IdentificationSuperviseurPopup.OnPermissionAccepted listener) {
        // Never started from a deep link.
        super(activity, parentView, false);
        this.permissions = permissions;
        this.docLine = docLine;
        this.listener = listener;
    }

    public static int compareVendeurs(LMBVendeur v1, LMBVendeur v2) {
        return LoginScreen.compareVendeurs(v1, v2);
    }

    @Override
    protected List<LMBVendeur> getVendeurs() {
        List<LMBVendeur> allowed = new ArrayList<>();
        for (LMBVendeur vendeur : super.getVendeurs()) {
            // A seller must pass isAllowedTo for the whole list of permissions together.
            if (vendeur.isAllowedTo(permissions)) {
                allowed.add(vendeur);
            }
        }
        Collections.sort(allowed, IdentificationSuperviseurComponentVendeurComparator.INSTANCE);
        return allowed;
    }

    @Override
    protected void onLogged(LMBVendeur vendeur) {
        // Acceptance is always reported as true here, together with the seller who identified.
        listener.accepted(true, vendeur);
    }

    public LMBDocLineStandard getDocLine() {
        return docLine;
    }
}
