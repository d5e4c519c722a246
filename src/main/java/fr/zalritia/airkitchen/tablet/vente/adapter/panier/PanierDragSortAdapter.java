/*
 * Backs a drag-sortable basket list for the sale document held by DocHolder, turning it into typed
 * rows (product groups, info, section, header and discount lines) and routing row gestures and
 * button callbacks into document edits. refresh rebuilds the rows on a background task and swaps
 * them in when it completes. Drag handlers move rows on screen in onItemMove, then onItemDropped
 * either gives the dragged lines the preparation order of the section above the drop point or
 * reloads to undo the move. Deletions, returns, free items and quantity changes check seller
 * permissions, edit and save the document, print cancellations or next orders for the current
 * preparation order, and then rerun automatic marketing animation checks whose result may open
 * popups. The row list, the selected line ids and the dragged row are state shared by these paths.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.catalogue.popup.AKVenteMenuEditionActivity;
import fr.zalritia.airkitchen.tablet.vente.VentePanierFragment;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.popup.AKPhoneModifLineActivity;
import fr.zalritia.airkitchencore.popup.ModifMenuComponentPopup;
import fr.zalritia.airkitchencore.ui.AKPopupModifLine;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.popup.VenteOptionEditionActivity;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.objects.VenteMenuEditionActivity;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.lineEdition.ModifLineDatas;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentEditQteListener;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the touch helper contract for move, drag start, drop and dismiss gestures, plus the
 * edition and order-management listeners that the rows call back into.
 */
public class PanierDragSortAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter, PanierEditionListener, PanierManageOrdreListener {
    /**
     * Host screen hooks: onCallNextOrdre when a table order asks for its next order, openRemise to
     * edit a line's discount, and refresh after any document change so the host reloads.
     */
    public interface PanierListener {
        void onCallNextOrdre();
        void openRemise(LMBDocLineStandard docLineStandard);
        void refresh();
    }

    private final Activity activity;
    /**
     * Rows currently shown; each refresh replaces the whole list, and onItemMove swaps entries in
     * place during a drag.
     */
    private List<PanierLine> panierLines;
    /**
     * Ids of checked lines; handed to the refresh task so checks survive a reload, and reset only
     * by refresh(true).
     */
    private List<Long> selectedLines;
    private final RecyclerView panierList;
    private final PanierListener listener;
    private long lastIdCmd;
    /**
     * Row captured at drag start; onItemDropped and getDocLinesToMove read it, so it only means
     * something between onDragStart and the following drop.
     */
    private PanierLine start;
    /**
     * Drop position kept in a field rather than a local because the spinner's validate lambda
     * walks it upward after the popup closes, and a lambda cannot change a captured local.
     */
    private int toPositionVar;
    /**
     * True while a refresh task is in flight; together with needRecall it lets only one task run
     * at a time.
     */
    private boolean taskRunning = false;
    /**
     * Set when refresh is called while it cannot start a task; the completion callback then runs
     * exactly one more refresh.
     */
    private boolean needRecall = false;



    /**
     * Quantity edit listener handed to DocHolder; only the removal of a whole menu does anything,
     * by asking whether to drop the menu or keep its articles.
     */
    private final DocumentEditQteListener commandeEditQteListener = new DocumentEditQteListener() {
        @Override
        public void onAdded() {

        }

        @Override
        public void onMenuLineAdded(LMBDocLineStandard dl) {

        }

        @Override
        public void onMenuLineRemove(LMBDocLineStandard dl) {

        }

        @Override
        public void onRemoveMenu(LMBDocLineStandard dl) {
            manageMenuDeletion(dl);
        }
    };

    /**
     * Called by the document when its last line is being deleted, which means abandoning the sale.
     */
    private LMDocument.OnDeleteDocLineListener onDeleteListener = new LMDocument.OnDeleteDocLineListener() {

        @Override
        public void onDeleteLastLine() {
            final LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
            // An order being split that already has payments cannot be abandoned, so the user is
            // warned and the list reloaded to bring the row back.
            if(currentDoc instanceof AKCommande && currentDoc.getStatut() == LMBCommande.CmdStatus.divisionencour && currentDoc.getMontantReglementsFromPayments().compareTo(BigDecimal.ZERO) != 0){
                new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.commande_erreur_annulation_partage), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                listener.refresh();

            }else{
                final YesNoPopupNice nice = new YesNoPopupNice(activity.getString(R.string.abandon_vente_encours), activity.getString(R.string.warning));
                nice.setOnValidateListener(isValide -> {
                    if(isValide){
                        // On confirmation the sale is abandoned; for an order whose current
                        // preparation order already has a slip status, its unserved lines are
                        // cancelled at the printers, then the customer display is reset and the
                        // basket closes after a delay.
                        Panier.abandonVente(activity, currentDoc, VendeurHolder.getCurrentVendeur(), () -> {
                            if(currentDoc instanceof AKCommande){
                                AKCommande commande = ((AKCommande) currentDoc);
                                if(commande.getBdpStatutForOrdre(commande.getOrdrePreparation()) != null){
                                    launchCancelCommande(commande);
                                }
                            }
                            LMBDisplayerManager.getInstance().postDefaultMessage(activity);

                            VentePanierFragment.closeOnDelay(activity, currentDoc);
                        });
                    }else{
                        // Declining reloads so a swiped-away row reappears.
                        listener.refresh();
                    }
                });
                nice.setYesButtonText(activity.getString(R.string.yes));
                nice.setNoButtonText(activity.getString(R.string.no));

                nice.show(activity);
            }
        }
    };

    /**
     * Starts with empty lists so getItemCount is valid before the first asynchronous refresh
     * completes.
     */
    public PanierDragSortAdapter(Activity activity, RecyclerView panierList, PanierListener listener) {
        this.activity = activity;
        this.panierList = panierList;
        this.listener = listener;
        panierLines = new ArrayList<>();
        selectedLines = new ArrayList<>();

        refresh(false);
    }

    /**
     * Reloads rows from DocHolder's current document. A call made while a task is running only
     * sets needRecall, and the completion callback then starts one more refresh, so a burst of
     * calls collapses into at most one extra reload. With no document held the flag is set as
     * well, but it is only read when a later task completes.
     */
    public void refresh(boolean clearSelection) {
        if(clearSelection){
            selectedLines = new ArrayList<>();
        }
        if (!taskRunning && DocHolder.getInstance().isNotNull()) {
            taskRunning = true;
            if (lastIdCmd != DocHolder.getInstance().getCurrentId()) {
                lastIdCmd = DocHolder.getInstance().getCurrentId();
            }
            if (DocHolder.getInstance().isNotNull()) {
                // The task builds rows off the UI thread from the current document and selection;
                // its callback swaps in the new list and redraws every row before clearing the
                // busy flag.
                new PanierRefreshLinesTaskReview(activity, DocHolder.getInstance().getCurrentDoc(), this, selectedLines, panierLines -> {
                    this.panierLines = panierLines;
                    notifyDataSetChanged();
                    taskRunning = false;

                    if (needRecall) {
                        needRecall = false;
                        refresh(false);
                    }
                }).executeOnExecutor(ThreadPoolsManager.ROVERCASH_EXECUTOR);
            }
        } else {
            needRecall = true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return panierLines.get(position).getViewType();
    }

    /**
     * View types 1 to 5 match the row kinds reported by getItemViewType; any other value yields
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return PanierDocLineAndQte.getPanierDoclineAndQteHolder(activity, parent);
            case 2:
                return PanierInfoLine.getPanierInfoLineHolder(parent);
            case 3:
                return PanierSectionLine.getPanierSectionLineHolder(parent);
            case 4:
                return PanierHeaderLine.getPanierHeaderLineHolder(parent);
            case 5:
                return PanierRemiseLine.getPanierRemiseLineHolder(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row binds its own views, so display logic lives in the PanierLine subclasses.
        panierLines.get(position).bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return panierLines.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (DocHolder.getInstance().isCommande()) {
            final AKCommande cmd = ((AKCommande) DocHolder.getInstance().getCurrentDoc());

            //Si on déplace vers une section et que cette section est celle en cours, on interdit
            if(panierLines.get(toPosition) instanceof PanierSectionLine && panierLines.get(toPosition).getOrdre() == cmd.getOrdrePreparation()){

            }else{

                if (panierLines.get(toPosition).getOrdre() > cmd.getOrdrePreparation() || //Déplacement vers le futur
                        (panierLines.get(toPosition).getOrdre() == cmd.getOrdrePreparation() && VendeurHolder.getCurrentVendeur().canEditCurrentBdp())) //Déplacement dans le BDP en cour et le vendeur a permission de modifier le BDP en cour
                {
                    Collections.swap(panierLines, fromPosition, toPosition);
                    notifyItemMoved(fromPosition, toPosition);
                    return true;

                }
            }
        }
        return false;
    }

    @Override
    public void onDragStart(int position) {
        // Remembers the dragged row so the drop handler knows which lines and quantity are moving.
        start = panierLines.get(position);
    }

    @Override
    public void onItemDropped(int toPosition) {
        if (DocHolder.getInstance().isCommande()) {
            AKCommande currentCommande = ((AKCommande) DocHolder.getInstance().getCurrentDoc());
            int ordre = getOrdre(toPosition);
            if (ordre > currentCommande.getOrdrePreparation() ||
                    (ordre == currentCommande.getOrdrePreparation() && VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) //Déplacement dans le BDP en cour et le vendeur a permission de modifier le BDP en cour
            ) {
                toPositionVar = toPosition;
                if (start instanceof PanierDocLineAndQte && ((PanierDocLineAndQte) start).qte.intValue() > 1) {
                    //On demande la quantité à déplacer
                    List<String> listValues = new ArrayList<>();
                    // One spinner entry per unit, from 1 up to the group quantity.
                    for (int i = 1; i <= GetterUtil.getInt(((PanierDocLineAndQte) start).qte); i++) {
                        listValues.add(GetterUtil.getString(i));
                    }
                    SpinnerPopupNice<String> goTo = new SpinnerPopupNice<>(activity, "", listValues, null, "", CommonsCore.getResourceString(activity, R.string.ask_qte_level));
                    // Closing the spinner without validating still reloads so the row snaps back
                    // to its place.
                    goTo.setOnCloseListener(() -> refresh(false));
                    goTo.setOnValidateListener(() -> {
                        // Splits the lines first, then walks upward from the drop position to the
                        // first section header; each moved line gets that section's ordre, and
                        // lines cloned by the split are added to the order. If no header is found,
                        // no line is updated but the order is still saved.
                        List<Pair<LMBDocLineStandard, Boolean>> linesToMove = getDocLinesToMove(GetterUtil.getBigDecimal(goTo.getSelectedItem()));
                        while (true) {
                            if (toPositionVar >= 0) {
                                PanierLine p = panierLines.get(toPositionVar);
                                if (p instanceof PanierSectionLine) {
                                    for (Pair<LMBDocLineStandard, Boolean> pair : linesToMove) {
                                        if (pair.first instanceof LMBDocLineCdc) {
                                            currentCommande.updateOrdrePreparation((LMBDocLineCdc) pair.first, p.getOrdre());
                                            if (pair.second) {
                                                currentCommande.addDocLineStdImpl((LMBDocLineCdc) pair.first);
                                            }
                                        }
                                    }
                                    break;
                                } else {
                                    toPositionVar--;
                                }
                            } else {
                                break;
                            }
                        }
                        // Saved once after all lines are updated, then the list is rebuilt from
                        // the saved state.
                        currentCommande.doSaveOrUpdate();
                        refresh(false);
                    });
                    goTo.show();
                } else {
                    while (true) {
                        if (toPositionVar >= 0) {
                            PanierLine p = panierLines.get(toPositionVar);
                            if (p instanceof PanierSectionLine) {
                                // Whole-row case: the dragged row takes the ordre of the first
                                // header above the drop; unlike the spinner path, no save is
                                // called here before the reload.
                                start.setOrdre(panierLines.get(toPositionVar).getOrdre());
                                break;
                            } else {
                                toPositionVar--;
                            }
                        } else {
                            break;
                        }
                    }
                    refresh(false);
                }
            } else {
                // Refused drop: a toast is shown only when the seller lacks the right to edit the
                // current slip, so a drop into a past section by a seller who has that right gives
                // no message.
                if (!VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) {
                    RCToast.makeText(activity, activity.getString(R.string.autorisation_requise));
                }
                refresh(false);
            }
        } else {
            refresh(false);
        }
    }

    /**
     * Walks upward from the given position to the first section header and returns its ordre. With
     * no header above, the loop stops at -1 and -1 is returned, which fails the caller's
     * future-section test for any current preparation order of -1 or more.
     */
    private int getOrdre(int toPositionVar) {
        while (true) {
            if (toPositionVar >= 0) {
                PanierLine p = panierLines.get(toPositionVar);
                if (p instanceof PanierSectionLine) {
                    return p.getOrdre();
                } else {
                    toPositionVar--;
                }
            } else {
                break;
            }
        }
        return toPositionVar;
    }

    /**
     * @param qteToMoved la quantité de l'article à transférer vers une autre section.
     * @return une liste de pair : LineADeplacer + vrai si c'est une nouvelle ligne ou faux du moment qu'on incremente une ligne déjà présente.
     * L'algo va répartir les lignes afin de déplacer la quantité souhaitée
     */
    private List<Pair<LMBDocLineStandard, Boolean>> getDocLinesToMove(BigDecimal qteToMoved) {
        List<Pair<LMBDocLineStandard, Boolean>> result = new ArrayList<>();
        PanierDocLineAndQte lineAndQte = (PanierDocLineAndQte) start;
        for (LMBDocLineStandard docLine : lineAndQte.lines) {
            BigDecimal remaining = qteToMoved.subtract(docLine.getQuantity());
            if (remaining.compareTo(BigDecimal.ZERO) > 0) {
                result.add(new Pair<>(docLine, false));
                qteToMoved = remaining;
            } else {
                final LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
                if (currentDoc != null) {
                    if (remaining.compareTo(BigDecimal.ZERO) != 0) {
                        docLine.setQuantity(remaining.abs());
                        LMBDocLineCdc docLineCpy = ((LMBDocLineCdc) docLine).clone(currentDoc);
                        docLineCpy.setQuantity(qteToMoved);
                        result.add(new Pair<>(docLineCpy, true));

                    } else {
                        result.add(new Pair<>(docLine, false));
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void onItemDismiss(int position) {
        final AKCommande currentCommande;
        final LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc instanceof AKCommande && panierLines.get(position).getOrdre() == ((currentCommande = ((AKCommande) currentDoc)).getOrdrePreparation())) {

            final LMBBonPreparation.BDPStatus statut = currentCommande.getBdpStatutForOrdre(panierLines.get(position).getOrdre());
            if (statut != null) {
                final PanierLine line = panierLines.get(position);
                if (statut.equals(LMBBonPreparation.BDPStatus.termine) && !VendeurHolder.getCurrentVendeur().canAdminSupprimerLigneServie()) {
                    new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.ligne_deja_servie), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    listener.refresh();
                } else {
                    removePanierLine(position);
                }
            } else {
                removePanierLine(position);
            }
        } else {
            removePanierLine(position);
        }
    }

    /**
     * Product groups go through the permission rules of removeLineCheckPermission; other row kinds
     * remove themselves and the value their remove returns is dropped from the selection. The host
     * is refreshed at once, even while a permission popup may still be open.
     */
    private void removePanierLine(int position) {
        PanierLine line = panierLines.get(position);
        if (line instanceof PanierDocLineAndQte) {
            removeLineCheckPermission((PanierDocLineAndQte) line);
        } else {
            selectedLines.remove(line.remove());
        }
        listener.refresh();
    }

    @Override
    public boolean isAnimated(int position, int viewType) {
        if (DocHolder.getInstance().isCommande()) {
            AKCommande currentCommande = ((AKCommande) DocHolder.getInstance().getCurrentDoc());
            if (position >= 0 && position < panierLines.size()) {
                return (viewType == 2 || viewType == 5) //Pas besoin de vérification sur ces types de ligne
                        || (viewType == 1 && (panierLines.get(position).getOrdre() > currentCommande.getOrdrePreparation())) //ligne dans le futur
                        || (viewType == 1 && (panierLines.get(position).getOrdre() == currentCommande.getOrdrePreparation()) && VendeurHolder.getCurrentVendeur().canEditCurrentBdp()) //Déplacement dans le BDP en cour & vendeur a permission de modifier le BDP en cour
                        || VendeurHolder.getCurrentVendeur().canAdminSupprimerLigneServie() || ActionAccess.getInstance().interventionSuperviseur();

            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onQteUpdate(LMBDocLineStandard dls, BigDecimal qte) {
        if(qte.compareTo(BigDecimal.ZERO) >= 0 || dls.getQuantity().compareTo(BigDecimal.ONE) > 0){
            DocHolder.getInstance().updateLineAddingQte(dls, qte, commandeEditQteListener);
            DocHolder.getInstance().doSaveOrUpdate();
            LMBDisplayerManager.getInstance().post(dls);
            CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PanierDragSortAdapter.onQteUpdate", new AMApplicationListener() {
                @Override
                public void onDone(AMApplicationResult result) {
                    listener.refresh();
                    manageAmResult(result);
                }
            });
        }
    }

    @Override
    public void onQteModified(LMBDocLineStandard dls, BigDecimal qte) {
        DocHolder.getInstance().updateLineSettingQte(dls, qte, commandeEditQteListener);
        DocHolder.getInstance().doSaveOrUpdate();
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(currentDoc instanceof AKCommande && dls.getOrdrePreparation() == ((AKCommande) currentDoc).getOrdrePreparation()){
            launchModificationCommande((AKCommande) DocHolder.getInstance().getCurrentDoc());
        }
        LMBDisplayerManager.getInstance().post(dls);
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PanierDragSortAdapter.onQteUpdate", new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                listener.refresh();
                manageAmResult(result);
            }
        });
    }

    /**
     * Sends the order's next preparation slip; feedback is a toast when no printer or no zone is
     * available, a multi-print popup when lines must be printed, and a success toast when done.
     */
    private void launchModificationCommande(AKCommande commande) {
        AKActions_Bridge.sendNextOrder(commande, new AKAction_Core.PrintBdpResult() {
            @Override
            public void onPrintersEmpty() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_SHORT);

            }

            @Override
            public void onZonesEmpty() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_zone_associe), Toast.LENGTH_SHORT);
            }

            @Override
            public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> bonPrepPrintLines) {
                new MultiPrintingPopup(activity, bonPrepPrintLines).show();
            }

            @Override
            public void onDone() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.success), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onClickAddRemise(PanierDocLineAndQte dl) {
        if (ActionAccess.getInstance().remise()) {
            listener.openRemise(dl.mainLine);
        } else if (ActionAccess.getInstance().interventionSuperviseur()) {
            PermissionsManager.getInstance().askPermissionRemiseLine(activity, dl.mainLine, vendeur -> {
                if (vendeur != null) {
                    listener.openRemise(dl.mainLine);
                }
            });
        } else {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
        }
    }

    /**
     * Asks whether to delete the menu or keep its articles. The yes button removes the menu
     * outright; the no button passes true to removeMenu, which re-adds each variable component's
     * article as a standalone line before the menu is removed.
     */
    private void manageMenuDeletion(LMBDocLineStandard dl) {
        final YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.vente_panier_delete_menu_choice), CommonsCore.getResourceString(activity, R.string.confirmation));
        yesNoPopupNice.setOnValidateListener(isValidated -> removeMenu(dl, !isValidated));
        yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.vente_panier_delete_menu));
        yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.vente_panier_keep_articles));
        yesNoPopupNice.show(activity);
    }

    /**
     * Same choice for a whole basket row, leading to the row variant of removeMenu that also
     * prints a cancellation.
     */
    private void manageMenuDeletion(PanierDocLineAndQte pdlaq) {
        final YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.vente_panier_delete_menu_choice), CommonsCore.getResourceString(activity, R.string.confirmation));
        yesNoPopupNice.setOnValidateListener(isValidated -> removeMenu(pdlaq, !isValidated));
        yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.vente_panier_delete_menu));
        yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.vente_panier_keep_articles));
        yesNoPopupNice.show(activity);
    }

    /**
     * Marks every variable component of the menu line as returned by negating its quantity; the
     * menu line itself keeps its quantity.
     */
    private void retourMenu(LMBDocLineStandard dl){
        //Tous les composants sont considérés comme retirés.

        for (LMBDocLineStandard dlComposant : DocHolder.getInstance().getCurrentDoc().getChildLinesOf(ArticleComposition.Regle.ComposantVariable, dl)) {
            dlComposant.setQuantity(dlComposant.getQuantity().negate());
        }
    }

    /**
     * Single-line variant; unlike the row variant it prints no cancellation. Removal goes through
     * onDeleteListener so removing the last line starts the abandon flow.
     */
    private void removeMenu(LMBDocLineStandard dl, boolean byPassPermission){
        final LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(byPassPermission){
            for (LMBDocLineStandard dlComposant : currentDoc.getChildLinesOf(ArticleComposition.Regle.ComposantVariable, dl)) {
               currentDoc.addDocLineStdImpl(dlComposant.getArticle(), null);
            }
        }

        currentDoc.remove(dl, onDeleteListener);
        listener.refresh();
    }

    /**
     * The cancellation is printed before any line is removed, and only when the row belongs to the
     * current preparation order of an order; then each of the row's lines is removed, with or
     * without its components re-added.
     */
    private void removeMenu(PanierDocLineAndQte pdlaq, boolean byPassPermission){
        final LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        printCancellationLine(pdlaq);
        for (LMBDocLineStandard dl : pdlaq.lines) {
            if(byPassPermission){
                for (LMBDocLineStandard dlComposant : currentDoc.getChildLinesOf(ArticleComposition.Regle.ComposantVariable, dl)) {
                    currentDoc.addDocLineStdImpl(dlComposant.getArticle(), null);
                }
            }
            currentDoc.remove(dl, onDeleteListener);
        }
        listener.refresh();
    }

    @Override
    public void onClickEditLine(PanierDocLineAndQte pdlaq) {
        if(pdlaq.isMenuComponent){
            openModifPopup(pdlaq.mainLine);
        }else{
            Intent startPopup = new Intent(activity, CommonsCore.isTabMode() ? AKPopupModifLine.class : AKPhoneModifLineActivity.class);
            startPopup.putExtras(ModifLineDatas.getDataBundle(pdlaq.lines));
            activity.startActivity(startPopup);
        }
    }

    @Override
    public void onClickRetour(PanierDocLineAndQte pdlaq) {
        final Runnable action = () -> {
            if(pdlaq.isMenu()){
                retourMenu(pdlaq.mainLine);
            }else{
                pdlaq.negateQte();
                DocHolder.getInstance().getCurrentDoc().updatePrices();
            }
            DocHolder.getInstance().doSaveOrUpdate();

            CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PanierDragSortAdapter.onClickOffert", new AMApplicationListener() {
                @Override
                public void onDone(AMApplicationResult result) {
                    listener.refresh();
                    manageAmResult(result);
                }
            });
        };

        if (!VendeurHolder.getCurrentVendeur().canAdminEnregistrerRetourLibre()) {
            PermissionsManager.getInstance().askPermRetourLibre(activity, (allowed, vendeur) -> {
                if (allowed) {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    @Override
    public void onClickOffert(PanierDocLineAndQte pdlaq) {
        pdlaq.mainLine.switchOffert(null);
        listener.refresh();

        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PanierDragSortAdapter.onClickOffert", new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                listener.refresh();
                manageAmResult(result);
            }
        });
    }

    private void openModifPopup(LMBDocLineStandard dl){
        ModifMenuComponentPopup popup = new ModifMenuComponentPopup(dl, () -> refresh(false));
        popup.show(activity);
    }

    @Override
    public void onClickPreferences(PanierDocLineAndQte pdlaq) {
        if(pdlaq.isMenu()){
            VenteMenuEditionActivity.start(AKVenteMenuEditionActivity.class, activity,pdlaq.mainLine.loadFullArticle(), true, pdlaq.mainLine.getKeyValue());
        }else if(pdlaq.isMenuComponent) {
            VenteMenuEditionActivity.start(AKVenteMenuEditionActivity.class, activity, DocHolder.getInstance().getCurrentDoc().getDocLineByID(pdlaq.mainLine.getIdParentLine()).loadFullArticle(), true, pdlaq.mainLine.getIdParentLine());
        }else{
            VenteOptionEditionActivity.start(activity, DocHolder.getInstance().getCurrentDoc(), pdlaq.lines);
        }
    }

    @Override
    public void onRemoveLine(PanierDocLineAndQte dl) {
        removeLineCheckPermission(dl);
    }

    /**
     * With the delete-line right, deletion is free unless the row falls before the editable range.
     * Example with a current slip of ordre 2: if that slip has been delivered only ordres 3 and up
     * are free; if not, ordres 2 and up are free. Guarded rows need the served-line right or a
     * supervisor who has it; with neither, nothing happens. Without the delete-line right, a
     * supervisor must allow it, otherwise nothing happens.
     */
    private void removeLineCheckPermission(PanierDocLineAndQte panierLine) {
        if (VendeurHolder.getInstance().getCurrent().canAdminSupprimerLigneVente()) {
            //Permission requise si la ligne appartient à un bdp antérieur au bdp en cours, ou au bdp en cours s'il a déjà été servi.
            final LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
            boolean askPermission = false;
            if(currentDoc instanceof LMBCommande){
                boolean premierBdPready = ((LMBCommande) currentDoc).orderHasBeenDeliver(((AKCommande) currentDoc).getOrdrePreparation());
                int ordre = panierLine.getOrdre();
                int bdpEnCours = ((AKCommande) currentDoc).getOrdrePreparation();

                askPermission = !(premierBdPready ? (ordre > bdpEnCours) : (ordre >= bdpEnCours));
            }

            if(askPermission ){
                if(VendeurHolder.getInstance().getCurrent().canAdminSupprimerLigneServie()){
                    removeLine(panierLine);
                }else if(ActionAccess.getInstance().interventionSuperviseur()){
                    PermissionsManager.getInstance().askPermissionDeleteLineServed(activity, (LMBVendeur v) -> {
                        if (v != null && v.canAdminSupprimerLigneServie()) {
                            removeLine(panierLine);
                        }else{
                            new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.ligne_deja_servie), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                        }
                    });
                }
            }else{
                removeLine(panierLine);
            }
        } else if (ActionAccess.getInstance().interventionSuperviseur()) {
            PermissionsManager.getInstance().askPermissionDeleteLine(activity, panierLine.mainLine, new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean allowed, LMBVendeur vendeur) {
                    if (allowed) {
                        removeLine(panierLine);
                    }
                }
            });
        }
    }

    /**
     * Cancels the order's unserved lines for its current preparation order; used when a sale is
     * abandoned.
     */
    private void launchCancelCommande(AKCommande co) {
        AKActions_Bridge.cancel(co, co.getOrdrePreparation(), co.getLinesNotServed(), new AKAction_Core.PrintBdpResult() {
            @Override
            public void onPrintersEmpty() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);

            }

            @Override
            public void onZonesEmpty() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
            }

            @Override
            public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> bonPrepPrintLines) {
                new MultiPrintingPopup(activity, bonPrepPrintLines).show();
            }

            @Override
            public void onDone() {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.success), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Menus go to the keep-or-delete choice. A row holding as many lines as the whole document
     * content empties the sale, so the abandon flow runs. Otherwise only lines the document
     * actually removed, those with a non-null result, are printed as cancelled. Animations are
     * rechecked in every case, even before the menu popup is answered.
     */
    private void removeLine(PanierDocLineAndQte pLine) {
        if(pLine.isMenu()){
            manageMenuDeletion(pLine);
        }else{
            if (pLine.lines.size() == DocHolder.getInstance().getContentList().size()) {
                onDeleteListener.onDeleteLastLine();
            } else {
                List<LMBDocLineStandard> linesToRemove = new ArrayList<>();
                //On imprime l'annulation pour les lignes effectivement supprimées
                for (LMBDocLineStandard dl : pLine.lines) {
                    if (DocHolder.getInstance().getCurrentDoc().remove(dl, onDeleteListener) != null) {
                        linesToRemove.add(dl);
                    }
                }
                printCancellationLine(pLine.ordre, linesToRemove);
                listener.refresh();
            }
        }
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PanierDragSortAdapter.removeLine", new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                listener.refresh();
                manageAmResult(result);
            }
        });
    }

    private void printCancellationLine(PanierDocLineAndQte docLineAndQte) {
        printCancellationLine(docLineAndQte.getOrdre(), docLineAndQte.lines);
    }

    /**
     * Prints a cancellation only for lines of the current preparation order of an order; for other
     * ordres or other document kinds nothing is sent.
     */
    private void printCancellationLine(int ordrePreparation, List<LMBDocLineStandard> documentLines) {
        final LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
        if (currentDoc instanceof AKCommande && ordrePreparation == ((AKCommande) currentDoc).getOrdrePreparation()) {
            AKActions_Bridge.cancel((AKCommande) DocHolder.getInstance().getCurrentDoc(), ordrePreparation, documentLines, new AKAction_Core.PrintBdpResult() {
                @Override
                public void onPrintersEmpty() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);

                }

                @Override
                public void onZonesEmpty() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
                }

                @Override
                public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> bonPrepPrintLines) {
                    new MultiPrintingPopup(activity, bonPrepPrintLines).show();
                }

                @Override
                public void onDone() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.success), Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Posted to the UI thread so the popups start there whatever thread delivered the result; the
     * manager's completion runnable does nothing.
     */
    private void manageAmResult(AMApplicationResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.somethingToPop) {
                    new AMPopupsManager(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start(activity);
                }
            }
        });
    }

    @Override
    public void onLineSelected(long lineId, boolean isChecked, int position) {
        if (isChecked) {
            selectedLines.add(lineId);
            panierList.smoothScrollToPosition(position);
        } else {
            selectedLines.remove(lineId);
        }
    }

    @Override
    public void callNextOrdre() {
        if (AKDocHolder.getInstance().isOnTable()) {
            listener.onCallNextOrdre();
        }
    }

    @Override
    public void callServed(int ordrePreparation) {
        final LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();
        if(currentDoc != null && currentDoc.isOnTable()){
            AKActions_Bridge.setServed(((AKCommande) currentDoc), ordrePreparation);
            refresh(false);
            VentePanierFragment.closeOnDelay(activity, currentDoc);
        }
    }

    @Override
    public void recall(int ordrePreparation) {
        if (AKDocHolder.getInstance().isOnTable()) {
            AKActions_Bridge.recall((AKCommande) DocHolder.getInstance().getCurrentDoc(), ordrePreparation, new AKAction_Core.PrintBdpResult() {
                @Override
                public void onPrintersEmpty() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);

                }

                @Override
                public void onZonesEmpty() {
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
                }

                @Override
                public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> bonPrepPrintLines) {
                    new MultiPrintingPopup(activity, bonPrepPrintLines).show();
                }

                @Override
                public void onDone() {
                    new ValidationPopup(activity, CommonsCore.getResourceString(activity, R.string.rappel_envoye)).show();
                }
            });
        }
    }

    @Override
    public void notifyCurrentSection(int ordre) {
        panierList.scrollToPosition(ordre);
    }

    public Boolean isPriceDisplayed() {
        // Prices show unless the hide-prices setting is on.
        return !AKVariablesInstances.HIDE_TARIFS_PANIER.get();
    }

    /**
     * Index of the first product row whose lines include the id; 0 when none matches, the same
     * value as the first row.
     */
    public int getPositionForLine(Long lineId) {
        for (int i = 0; i < panierLines.size(); i++) {
            PanierLine panierLine = panierLines.get(i);
            if (panierLine instanceof PanierDocLineAndQte) {
                if (((PanierDocLineAndQte) panierLine).getLineIds().contains(lineId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Index of the first row of any kind with this ordre, which may be a section header; 0 when
     * none matches.
     */
    public int getPositionForOrdre(int ordre) {
        for (int i = 0; i < panierLines.size(); i++) {
            PanierLine panierLine = panierLines.get(i);
            if (panierLine.getOrdre() == ordre) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index of the first product row whose main line's article key matches; 0 when none matches.
     */
    public int getPositionForArticle(LMBArticle art){
        for (int i = 0; i < panierLines.size(); i++) {
            PanierLine panierLine = panierLines.get(i);
            if (panierLine instanceof PanierDocLineAndQte) {
                if (((PanierDocLineAndQte) panierLine).mainLine.getArticle().getKeyValue() == art.getKeyValue()){
                    return i;
                }
            }
        }
        return 0;
    }
}
