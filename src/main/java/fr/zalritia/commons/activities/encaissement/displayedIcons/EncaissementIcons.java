/*
 * Groups payment modes into labelled icon groups for the payment screen. For outgoing money, the
 * allowed modes are narrowed to those permitted by the document's existing payments. Each such
 * mode is given a maximum amount on the current sale, and every other visible mode is placed in a
 * catch-all group guarded by a permission. Within a group, modes are sorted by their own ordre
 * lazily: add() raises a flag, and the first read through getReglementModes() or getOrdre() sorts
 * the list and clears the flag.
 */
package fr.zalritia.commons.activities.encaissement.displayedIcons;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EncaissementIcons {
    /**
     * Set by add() and cleared after sorting, so sorting happens at most once per batch of
     * additions.
     */
    private boolean needRefreshOrder = false;

    private String libGroup;
    /**
     * A negative value means the group has no fixed position; getOrdre() then uses the smallest
     * ordre among its modes.
     */
    private int ordre;
    private int drawableId;
    private List<LMBPermission> permissions;

    private List<ReglementModeWithStatut> reglementModesWithStatut;

    public EncaissementIcons(String libGroup, List<ReglementModeWithStatut> reglementModes){
        this(libGroup, -1, reglementModes);
    }

    public EncaissementIcons(String libGroup){
        this(libGroup, -1);
    }

    public EncaissementIcons(String libGroup, int ordre){
        this(libGroup, ordre, new ArrayList<>());
    }

    /**
     * The list passed in is kept as the group's own list, so later add() calls append to that same
     * object.
     */
    public EncaissementIcons(String libGroup, int ordre, List<ReglementModeWithStatut> reglementModes){
        this.libGroup = libGroup;
        this.ordre = ordre;
        this.reglementModesWithStatut = reglementModes;
        permissions = new ArrayList<>();
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void addPermission(LMBPermission perm){
        permissions.add(perm);
    }

    public boolean isEnable() {
        // A group with no permissions is always enabled; otherwise the current seller must hold
        // the listed permissions.
        return permissions.isEmpty() || VendeurHolder.getCurrentVendeur().isAllowedTo(permissions);
    }

    public List<LMBPermission> getPermissions() {
        return permissions;
    }

    public static class ReglementModeWithStatut{
        private ReglementMode reglementMode;
        private ReglementsTypes.StatutForVente statutForVente;

        public ReglementModeWithStatut(ReglementMode reglementMode, ReglementsTypes.StatutForVente statutForVente){
            this.reglementMode = reglementMode;
            this.statutForVente = statutForVente;
        }

        public ReglementMode getReglementMode() {
            return reglementMode;
        }

        public ReglementsTypes.StatutForVente getStatutForVente() {
            return statutForVente;
        }

        public void setStatutForVente(ReglementsTypes.StatutForVente statutForVente) {
            this.statutForVente = statutForVente;
        }
    }

    /**
     * Keeps only modes that are active in LMB and whose status for this document and direction is
     * visible; the status is stored so it is not computed again.
     */
    public static List<ReglementModeWithStatut> from(LMDocument doc, boolean isEntrant, List<ReglementMode> modes){
        List<ReglementModeWithStatut> icons = new ArrayList<>();
        for(ReglementMode mode : modes){
            boolean compatible = mode.isActifLMB();
            ReglementsTypes.StatutForVente statut = mode.getStatutForVente(doc, isEntrant);
            if(compatible && statut.isVisible()) {
                icons.add(new ReglementModeWithStatut(mode, statut));
            }
        }
        return icons;
    }

    public void add(ReglementModeWithStatut reglementModeWithStatut) {
        reglementModesWithStatut.add(reglementModeWithStatut);
        needRefreshOrder = true;
    }

    public String getLibGroup(){
        return libGroup;
    }

    public List<ReglementModeWithStatut> getReglementModes() {
        reorderIfNeeded();
        return reglementModesWithStatut;
    }

    public int getOrdre() {
        reorderIfNeeded();
        // When ordre is negative, the group must contain at least one mode, since the first entry
        // of the sorted list is read. That entry holds the lowest ordre.
        return ordre < 0 ? reglementModesWithStatut.get(0).getReglementMode().getOrdre() : ordre;
    }

    private void reorderIfNeeded(){
        if(!needRefreshOrder) return;
        Collections.sort(reglementModesWithStatut, new Comparator<ReglementModeWithStatut>() {
            @Override
            public int compare(ReglementModeWithStatut o1, ReglementModeWithStatut o2) {
                // Sorts ascending: with ordres 3 and 1 the result is 2, so the mode with ordre 1
                // comes first.
                return o1.getReglementMode().getOrdre() - o2.getReglementMode().getOrdre();
            }
        });
        needRefreshOrder = false;
    }

    @Override
    public String toString() {
        return libGroup;
    }

    public static List<EncaissementIcons> getEncaissementIcons(Context context, LMDocument doc, boolean isEntrant){
        List<ReglementMode> modes = ReglementMode.get(isEntrant ? ReglementType.Direction.entrant : ReglementType.Direction.sortant);
        // Incoming payments always use every incoming mode; only outgoing payments (refunds,
        // change) are narrowed by past payments.
        if(!isEntrant){
            List<Reglement> initialReglementList = doc.getReglementList();
            BigDecimal montantReglements = doc.getMontantReglementsFromPayments();
            BigDecimal montantDoc = doc.getMontant();
            //Si le document est au format vente, on regarde si le mode de payment initial est spécifique...
            if(doc instanceof LMBVente){
                // For a sale, payments on related documents take priority. Their return-refund
                // modes define what may be paid back.
                List<Reglement> initialReglementListRelated = ReglementUtils.getAllRelatedReglements((LMBVente) doc);
                if(initialReglementListRelated.size() > 0){
                    modes = generateReglementsAutorisesModesFromReglements(true, initialReglementListRelated);
                } else if(initialReglementList.size() > 0 && montantReglements.abs().compareTo(montantDoc.abs()) >= 0){
                    modes = generateReglementsAutorisesModesFromReglements(false, initialReglementList);
                }
            } else if(initialReglementList.size() > 0) {
                // For documents that are not sales, any existing payment switches to overpayment
                // modes, without the amount check.
                modes = generateReglementsAutorisesModesFromReglements(false, initialReglementList);
            }
        }

        return generateEncaissementIconsFor(context, doc, isEntrant, modes);
    }

    /**
     * Builds the union of the modes allowed by each payment. Each mode's maximum for the current
     * sale is the sum of the amounts of the payments that allow it: payments of 30 and 20 that
     * both allow one mode give it a maximum of 50. The maximum is written onto the ReglementMode
     * objects returned by the payment's mode lists.
     */
    private static List<ReglementMode> generateReglementsAutorisesModesFromReglements(boolean isFromRelated, List<Reglement> initialReglementListRelated){
        List<ReglementMode> reglementModes = new ArrayList<>();
        for(Reglement reglementRelated : initialReglementListRelated){
            ReglementMode reglementModeRelated = reglementRelated.getReglementMode();
            List<ReglementMode> reglementModeRelatedAllowedModes = isFromRelated ? reglementModeRelated.getModesRemboursementRetour() : reglementModeRelated.getModesRemboursementTropPercu();
            for(ReglementMode allowedModeForReglement : reglementModeRelatedAllowedModes){
                // Membership uses contains() (equals). The running total is then added to the
                // listed entry that has the same key value.
                if(reglementModes.contains(allowedModeForReglement)){
                    for(ReglementMode rm : reglementModes){
                        if(rm.getKeyValue() == allowedModeForReglement.getKeyValue()){
                            rm.setMontantMaxOnCurrentVente(rm.getMontantMaxForCurrentVente().add(reglementRelated.getAmount()));
                            break;
                        }
                    }
                } else {
                    // The first payment allowing a mode sets its maximum outright, replacing
                    // whatever value that object held before.
                    allowedModeForReglement.setMontantMaxOnCurrentVente(reglementRelated.getAmount());
                    reglementModes.add(allowedModeForReglement);
                }
            }
        }
        return reglementModes;
    }

    private static List<EncaissementIcons> generateEncaissementIconsFor(Context context, LMDocument doc, boolean isEntrant, List<ReglementMode> modes) {
        List<EncaissementIcons> encaissementIcons = generateList(doc, isEntrant, modes);

        // For outgoing payments, every mode left out of the allowed list still has a chance to
        // appear, in one extra group.
        if (!isEntrant) {
            List<ReglementMode> autresModes = new ArrayList<>();
            for (ReglementMode rm : ReglementMode.get()) {
                if (!modes.contains(rm)) autresModes.add(rm);
            }
            if (!autresModes.isEmpty()) {
                List<EncaissementIcons.ReglementModeWithStatut> reglementModeWithStatuts = EncaissementIcons.from(doc, isEntrant, autresModes);
                if (!reglementModeWithStatuts.isEmpty()) {
                    // Fixed ordre 999 gives this group its own position instead of one derived
                    // from its modes.
                    EncaissementIcons autresIcons = new EncaissementIcons(context.getString(R.string.autres), 999, reglementModeWithStatuts);
                    autresIcons.setDrawableId(R.drawable.pay_meth_esp);
                    // The permission depends on whether the document is a refund. isEnable() then
                    // disables the whole group for sellers who lack it.
                    autresIcons.addPermission(doc.isRefund() ? LMBPermission.Permission.use_mode_non_autorise_remboursement.get() : LMBPermission.Permission.use_mode_non_autorise_rendu_monnaie.get());
                    encaissementIcons.add(autresIcons);
                }
            }
        }

        return encaissementIcons;
    }

    /**
     * The group key is the RC group or the standard group, depending on the global flag, and falls
     * back to the mode's label when that group name is blank. The returned list follows HashMap
     * iteration order and is not sorted here.
     */
    private static List<EncaissementIcons> generateList(LMDocument doc, boolean isEntrant, List<ReglementMode> modes) {
        //On génère les reglementModes utilises en fonction de la vente
        HashMap<String, EncaissementIcons> reglementIcons = new HashMap<>();
        for (ReglementMode rm : modes) {
            String groupName;
            if (ReglementUtils.currentModeGroupFromRC) {
                if (StringUtils.isBlank(rm.getGroupRC())) {
                    groupName = rm.getLibelle();
                } else {
                    groupName = rm.getGroupRC();
                }

            } else {
                if (StringUtils.isBlank(rm.getGroup())) {
                    groupName = rm.getLibelle();
                } else {
                    groupName = rm.getGroup();
                }
            }

            boolean compatible = rm.isActifLMB();
            ReglementsTypes.StatutForVente statut = rm.getStatutForVente(doc, isEntrant);
            if(compatible && statut.isVisible()) {
                if (!reglementIcons.containsKey(groupName)) {
                    // Groups created here have ordre -1, so their position comes from their
                    // lowest-ordered mode.
                    reglementIcons.put(groupName, new EncaissementIcons(groupName));
                }
                // add() marks the group for re-sorting, so modes end up ordered by their ordre
                // whatever order they arrive in.
                reglementIcons.get(groupName).add(new ReglementModeWithStatut(rm, statut));
            }
        }
        return new ArrayList<>(reglementIcons.values());
    }
}
