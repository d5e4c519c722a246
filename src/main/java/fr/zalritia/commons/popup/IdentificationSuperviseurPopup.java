/*
 * Shows a dialog that cannot be cancelled, with a message and a details text that lists each
 * requested permission, and offers to cancel or to identify a supervisor. The supervisor button
 * swaps the dialog's content for an IdentificationSuperviseurComponent, whose result comes back
 * through onPermissionsSelected. That result and a cancel both dismiss the dialog and then notify
 * whichever of the two caller callbacks the chosen constructor set. A cancel passes false and a
 * null vendeur. Callers open it with pop, which shows the dialog and then makes its window able to
 * take the soft keyboard.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.login.IdentificationSuperviseurComponent;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.util.List;

public class IdentificationSuperviseurPopup extends IPopup {

    private String message;
    private String details;
    private List<LMBPermission> lstPermissions;
    private LMBDocLineStandard docLine;
    private PermissionsManager.OnPermissionAccepted onPermissionAccepted;
    private PermissionsManager.OnSuperviseurLogged onSuperviseurLogged;
    private View mainView;

    /**
     * Result handler given to the supervisor component. It logs the choice, hides the keyboard and
     * dismisses before forwarding, so the caller's callback runs with the dialog already closed.
     * It calls vendeur.getNomComplet() unconditionally, so the component must hand over a non-null
     * vendeur.
     */
    private OnPermissionAccepted onPermissionsSelected = new OnPermissionAccepted() {
        @Override
        public void accepted(boolean changementAccepte, LMBVendeur vendeur) {
            Log_User.logClick(Log_User.Element.CLICK_PERMISSION_UTILISATEUR, changementAccepte, vendeur.getNomComplet());
            KeyboardUtils.hideKeyboard(context, mainView);
            alertDialog.dismiss();
            if (onPermissionAccepted != null) {
                onPermissionAccepted.accepted(changementAccepte, vendeur);
            }
            if (onSuperviseurLogged != null) {
                onSuperviseurLogged.onSuperviseurLogged(vendeur);
            }
        }
    };

    /**
     * Shared by the cross icon and the cancel button, so both report a refusal the same way: false
     * with a null vendeur, or a null supervisor.
     */
    private View.OnClickListener onAnnuler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(context, v);
            alertDialog.dismiss();
            if (onPermissionAccepted != null) {
                onPermissionAccepted.accepted(false, null);
            }
            if (onSuperviseurLogged != null) {
                onSuperviseurLogged.onSuperviseurLogged(null);
            }
        }
    };


    /**
     * AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM when no view seemed to need input at
     * creation. Clearing it together with FLAG_NOT_FOCUSABLE after show lets the input fields of
     * the swapped-in component raise the soft keyboard.
     */
    public void pop(Activity context) {
        this.show(context);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Each constructor sets only one of the two callbacks; the other stays null and is skipped by
     * the null checks in both handlers.
     */
    public IdentificationSuperviseurPopup(String message, String details, List<LMBPermission> lstPermissions, LMBDocLineStandard docLine, PermissionsManager.OnPermissionAccepted onPermissionAccepted) {
        this.message = message;
        this.details = details;
        this.lstPermissions = lstPermissions;
        this.docLine = docLine;
        this.onPermissionAccepted = onPermissionAccepted;
    }

    public IdentificationSuperviseurPopup(String message, String details, List<LMBPermission> lstPermissions, LMBDocLineStandard docLine, PermissionsManager.OnSuperviseurLogged onSuperviseurLogged) {
        this.message = message;
        this.details = details;
        this.lstPermissions = lstPermissions;
        this.docLine = docLine;
        this.onSuperviseurLogged = onSuperviseurLogged;
    }

    @Override
    public AlertDialog createAlertDialog(Context mContext) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mainView = inflater.inflate(R.layout.identification_superviseur_popup, null, false);

        alertDialog = new AlertDialog.Builder(mContext).create();
        // Back presses and outside taps cannot close the dialog, so it is left only through the
        // cross, cancel or the component result, each of which notifies the caller.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(mainView, 0, 0, 0, 0);
        initContent();

        return alertDialog;

    }

    private void initContent() {


        final LinearLayout container = mainView.findViewById(R.id.identification_superviseur_popup_container);
        final TextView txt_message = mainView.findViewById(R.id.txt_message_identification_superviseur);
        TextView txt_details = mainView.findViewById(R.id.txt_details_identification_superviseur);

        txt_message.setText(message);

        // Adds a separator so the first permission label starts on its own line. For example,
        // details "Remise" with labels A and B becomes "Remise\nA\nB\n". details must not be null
        // here.
        if (!details.isEmpty()) {
            details += "\n";
        }

        // Null entries in the list are skipped.
        for (LMBPermission permission : this.lstPermissions) {
            if (permission != null) {
                // A reference that maps to a known Permission gets its label from that enum using
                // the view's context. Any other reference falls back to the permission's own lib
                // text.
                LMBPermission.Permission finalPermission = LMBPermission.Permission.getPermission(permission.getRefPermission());
                if (finalPermission != null) {
                    details += finalPermission.getLibPermission(mainView.getContext()) + "\n";
                } else {
                    details += permission.getLib() + "\n";
                }
                Log_Dev.popup.d(getClass(), "initContent", "details : " + details);
            }
        }

        txt_details.setText(details);


        mainView.findViewById(R.id.identification_superviseur_popup_cross).setOnClickListener(onAnnuler);
        mainView.findViewById(R.id.btn_annuler).setOnClickListener(onAnnuler);
        // Hides the button row and replaces everything in the container with the identification
        // component. context is cast to Activity, so the popup must have been shown from an
        // Activity.
        mainView.findViewById(R.id.btn_superviseur).setOnClickListener(v -> {
            mainView.findViewById(R.id.layout_buttons_identification_superviseur).setVisibility(View.GONE);
            container.removeAllViews();
            container.addView(new IdentificationSuperviseurComponent((Activity) context, container, lstPermissions, docLine, onPermissionsSelected).getView());
            // Cleared again because the new content contains input fields that were not present
            // when the dialog was shown.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        });

    }

    public interface OnPermissionAccepted {
        public void accepted(boolean changementAccepte, LMBVendeur vendeur);
    }
}
