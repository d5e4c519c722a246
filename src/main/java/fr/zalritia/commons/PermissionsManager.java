/*
 * Runs an action that needs permissions: it goes ahead when the seller in session holds them,
 * otherwise it falls back to a supervisor login popup or to a refusal. A public entry point either
 * checks the seller first (askVendeurPermissions) or goes straight to the supervisor path
 * (askSuperviseurPermissions). The per-action helpers all pass through ask, which wraps one
 * permission in a list and may pass on the document line concerned. Every path answers through
 * OnPermissionAccepted. The OnSuperviseurLogged helpers turn that answer into a seller, or null on
 * refusal. The shared singleton keeps no state of its own.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Restricted actions: the seller in session goes on when holding the permissions; otherwise a
 * supervisor holding them may log in to allow this one action (when the licence offers
 * supervisor intervention), else the action is refused.
 */
public class PermissionsManager {

    /**
     * Gets success and the seller behind it: the seller in session when it already holds the
     * permissions, or false and null on an immediate refusal.
     */
    public interface OnPermissionAccepted {
        void accepted(boolean success, LMBVendeur vendeur);
    }

    /**
     * The helpers that take this listener pass the seller only on success and pass null otherwise,
     * so a null argument is the one sign of refusal.
     */
    public interface OnSuperviseurLogged {
        /**
         * The seller who allowed the action, null when refused or cancelled.
         */
        void onSuperviseurLogged(LMBVendeur vendeur);
    }

    private static PermissionsManager instance;

    /**
     * Synchronized so that concurrent first calls cannot build two instances; the instance is
     * created lazily on first use.
     */
    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * The seller in session if allowed, else a supervisor's login.
     */
    public void askVendeurPermissions(Context context, List<LMBPermission> permissions, String message, OnPermissionAccepted listener) {
        // No document line is tied to a request made through this public overload.
        askVendeurPermissions(context, permissions, message, null, listener);
    }

    private void askVendeurPermissions(Context context, List<LMBPermission> permissions, String message, LMBDocLineStandard docLine, OnPermissionAccepted listener) {
        LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        // With no seller logged in, the request takes the same path as one the seller is not
        // allowed to make.
        if (vendeur != null && vendeur.isAllowedTo(permissions)) {
            listener.accepted(true, vendeur);
        } else {
            askSuperviseurPermissions(context, permissions, message, docLine, listener);
        }
    }

    /**
     * Always asks a supervisor's login (when the licence offers it), whatever the seller holds.
     */
    public void askSuperviseurPermissions(Context context, List<LMBPermission> permissions, String message, OnPermissionAccepted listener) {
        askSuperviseurPermissions(context, permissions, message, null, listener);
    }

    private void askSuperviseurPermissions(Context context, List<LMBPermission> permissions, String message, LMBDocLineStandard docLine, OnPermissionAccepted listener) {
        // Both conditions are needed: the popup can only be shown over an Activity, so a plain
        // Context, or a licence without supervisor intervention, ends in refusal.
        if (ActionAccess.getInstance().interventionSuperviseur() && context instanceof Activity) {
            // The listener and the document line go to the popup, so this method does not call the
            // listener itself on this path.
            new IdentificationSuperviseurPopup(message, "", permissions, docLine, listener).pop((Activity) context);
        } else {
            RCToast.makeText(context, context.getString(R.string.autorisation_requise));
            // Refusal is reported synchronously, inside this call, after the toast.
            listener.accepted(false, null);
        }
    }

    private void ask(Context context, LMBPermission.Permission permission, LMBDocLineStandard docLine, OnPermissionAccepted listener) {
        // The single permission goes into a new modifiable list, the same list type the
        // multi-permission entry points take.
        List<LMBPermission> permissions = new ArrayList<>(Collections.singletonList(permission.get()));
        askVendeurPermissions(context, permissions, context.getString(R.string.need_permission_to_continue), docLine, listener);
    }

    public void askPermissionRemiseLine(Activity activity, LMBDocLineStandard line, OnSuperviseurLogged listener) {
        // Maps (true, seller) to seller and any failure to null for the OnSuperviseurLogged
        // listener.
        ask(activity, LMBPermission.Permission.perm_remiser_ligne, line, (success, vendeur) -> listener.onSuperviseurLogged(success ? vendeur : null));
    }

    public void askPermissionDeleteLineServed(Context context, OnSuperviseurLogged listener) {
        // Takes a plain Context, so the supervisor popup is only offered when that context is an
        // Activity at runtime.
        ask(context, LMBPermission.Permission.perm_supprimer_ligne_servie, null, (success, vendeur) -> listener.onSuperviseurLogged(success ? vendeur : null));
    }

    public void askPermissionDeleteLine(Activity activity, LMBDocLineStandard line, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_supprimer_ligne_vente, line, listener);
    }

    public void askPermissionEditLineQte(Context context, LMBDocLineStandard line, OnPermissionAccepted listener) {
        ask(context, LMBPermission.Permission.perm_reduire_qte_ligne_vente, line, listener);
    }

    public void askPermRetourLibre(Activity activity, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_enregistrer_retour_libre, null, listener);
    }

    public void askPermAssignerVendeur(Activity activity, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_edit_vendeur_ligne_vente, null, listener);
    }

    public void askPermDuplicata(Activity activity, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_impression_duplicata, null, listener);
    }

    public void askPermissionCreationClientRapide(Activity activity, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_admin_clients, null, listener);
    }

    public void askPermissionMiseEnAttente(Activity activity, OnPermissionAccepted listener) {
        ask(activity, LMBPermission.Permission.perm_mise_en_attente_vente, null, listener);
    }
}
