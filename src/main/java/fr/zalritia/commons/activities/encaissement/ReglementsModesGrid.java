/*
 * Fills a GridLayout with payment-mode tiles for one document and remembers in groupShown which
 * group is open. refresh picks incoming or outgoing modes from the sign of the amount left to pay,
 * sorts the groups by order and wires each tile. A tap then shows a warning, opens the single
 * mode's popup, or opens the group through showGroup. showGroup redraws the grid with a back tile
 * and one tile per mode, and the listener is told whether a group is shown. openPopup clears
 * groupShown, so the next refresh starts again from the group list.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.cheqTickets.PopupCheqTicketPaymentNew;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.commons.activities.encaissement.especes.PopupPaymentEspeceActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayChequeActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayMontantActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the payment groups of a document (cash, cheque, card...). A group of one mode opens its
 * payment popup at once; a group of several modes shows its modes, with a back tile.
 */
public class ReglementsModesGrid {

    /**
     * Receives true when a group's modes are shown and false on the group list, so the host can
     * adjust what surrounds the grid.
     */
    public interface DisplayGroupListener {
        void displayGroup(boolean displayGroup);
    }

    private final Activity activity;
    private final GridLayout grid;
    private final DisplayGroupListener displayGroupListener;
    private LMDocument document;
    /**
     * Survives refresh: while it is set, refresh redraws this group for the new document instead
     * of the group list.
     */
    private EncaissementIcons groupShown;

    public ReglementsModesGrid(Activity activity, GridLayout grid, DisplayGroupListener displayGroupListener) {
        this.activity = activity;
        this.grid = grid;
        this.displayGroupListener = displayGroupListener;
    }

    /**
     * Incoming modes while something remains to pay, outgoing modes (refund, change) when the
     * balance is negative.
     */
    public void refresh(LMDocument document) {
        this.document = document;
        // The grid is cleared before the null check, so a null document leaves it empty and the
        // listener is not called.
        grid.removeAllViews();
        if (document == null) return;
        if (groupShown != null) {
            // The stored group object is redrawn as it is; incoming versus outgoing is not
            // recomputed on this path.
            showGroup(groupShown);
            return;
        }
        // Zero counts as incoming: a balance of 0.00 gives true, and -5.00 gives false.
        boolean isEntrant = document.getToPayValue().compareTo(BigDecimal.ZERO) >= 0;
        List<EncaissementIcons> icons = EncaissementIcons.getEncaissementIcons(activity, document, isEntrant);
        // Sorted ascending by getOrdre, so orders 3, 1, 2 are shown as 1, 2, 3.
        Collections.sort(icons, (o1, o2) -> o1.getOrdre() - o2.getOrdre());
        for (final EncaissementIcons icon : icons) {
            // A group of one mode is locked as that mode is for the document (client account without a client).
            boolean enable = icon.isEnable() && (icon.getReglementModes().size() != 1 || icon.getReglementModes().get(0).getStatutForVente().isEnabled());
            View tile = createTile(icon.getLibGroup(), icon.getDrawableId(), enable);
            // Locked tiles still react to taps. A disabled group shows the permission warning,
            // while a one-mode group whose mode is locked reaches openPopup, which shows the
            // no-client warning.
            tile.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_MODE_REGLEMENT, icon.getLibGroup()) {
                @Override
                public void performClick(View v) {
                    if (!icon.isEnable()) {
                        new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.permission_refusee),
                                CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    } else if (icon.getReglementModes().size() == 1) {
                        openPopup(icon.getReglementModes().get(0));
                    } else {
                        // Stored before drawing, so a refresh while the group is open keeps
                        // showing it.
                        groupShown = icon;
                        showGroup(icon);
                    }
                }
            });
            grid.addView(tile);
        }
        // The listener is told only after all tiles have been added.
        if (displayGroupListener != null) displayGroupListener.displayGroup(false);
    }

    private void showGroup(EncaissementIcons icon) {
        grid.removeAllViews();
        View back = createTile(CommonsCore.getResourceString(activity, R.string.retour), R.drawable.back_arrow, true);
        // Back clears the group first; otherwise refresh would redraw the same group.
        back.setOnClickListener(v -> {
            groupShown = null;
            refresh(document);
        });
        grid.addView(back);
        for (final EncaissementIcons.ReglementModeWithStatut modeWithStatut : icon.getReglementModes()) {
            // Every mode in the group uses the group's drawable. A disabled mode still gets a
            // listener, and openPopup explains why it can't be used.
            View tile = createTile(modeWithStatut.getReglementMode().getLibelle(), icon.getDrawableId(), modeWithStatut.getStatutForVente().isEnabled());
            tile.setOnClickListener(v -> openPopup(modeWithStatut));
            grid.addView(tile);
        }
        if (displayGroupListener != null) displayGroupListener.displayGroup(true);
    }

    private View createTile(String lib, int drawableId, boolean enable) {
        View tile = activity.getLayoutInflater().inflate(R.layout.item_reglement_mode, grid, false);
        ((TextView) tile.findViewById(R.id.item_reglement_mode_lib)).setText(lib);
        ImageView img = tile.findViewById(R.id.item_reglement_mode_img);
        // A drawable id of 0 means no image, so the image view is removed from the layout instead
        // of being left blank.
        if (drawableId != 0) {
            img.setImageResource(drawableId);
        } else {
            img.setVisibility(View.GONE);
        }
        tile.findViewById(R.id.img_lock).setVisibility(enable ? View.GONE : View.VISIBLE);
        // Locked tiles show the lock icon and are dimmed to 45% opacity, but they stay clickable.
        tile.setAlpha(enable ? 1f : 0.45f);
        return tile;
    }

    private void openPopup(EncaissementIcons.ReglementModeWithStatut modeWithStatut) {
        if (!modeWithStatut.getStatutForVente().isEnabled()) {
            new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.aucun_client_associe),
                    CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
            return;
        }
        // Cleared before opening, so the grid goes back to the group list on its next refresh.
        groupShown = null;
        // Passes the whole remaining amount of the document from the last refresh as the amount to
        // pay.
        openPopup(activity, modeWithStatut.getReglementMode(), document.getToPayValue());
    }

    /**
     * Cash goes to the cash popup (or the cash machine), cheques to the cheque popup, meal vouchers
     * to the voucher popup (face value x count), any other mode to the amount popup.
     */
    public static void openPopup(Activity activity, ReglementMode mode, BigDecimal toPay) {
        // The types are checked in this order, so a type reporting several kinds goes to the first
        // match, and any other type falls through to the amount popup. The method is static, so
        // callers can use it without a grid.
        if (mode.getReglementType().isEspece()) {
            PopupPaymentEspeceActivity.open(activity, mode, toPay);
        } else if (mode.getReglementType().isCheque()) {
            PopupPayChequeActivity.open(activity, mode, toPay);
        } else if (mode.getReglementType().isTitreRestaurant()) {
            PopupCheqTicketPaymentNew.open(activity, mode, toPay);
        } else {
            PopupPayMontantActivity.open(activity, mode, toPay);
        }
    }
}
