/*
 * Renders the paged list of orders as rows for a tablet screen and turns taps on a row into order
 * actions. Each row shows the time, client, amount, an HTML summary of the contents, the phone
 * number and a delivery address; which action buttons show depends on whether the order is empty,
 * paid and validated. Every bind creates a CommandeClickListener tied to that order, which works
 * out the neighbouring statuses from the order's list of possible statuses and handles edit, pay,
 * print and status moves. Status changes are saved on the order and reported to the host through
 * OnDataRefresh with COMMANDE_STATUT_UPDATED.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.hasAppiumId;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.ui.LMBPagingListAdapter;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandePagingListAdapter extends LMBPagingListAdapter<AKCommande> {

    /**
     * Code sent to the host after a status change; it carries the changed order.
     */
    static final int COMMANDE_STATUT_UPDATED = 354;

    private final Activity activity;
    private final OnDataRefresh onDataRefresh;

    CommandePagingListAdapter(Activity activity, OnDataRefresh onDataRefresh, AbsListView gridView, Class<? extends AKCommande> modelClass, String orderBy, String displayWeb, View waitingLayout) {
        super(gridView, modelClass, orderBy, displayWeb, waitingLayout);
        this.activity = activity;
        this.onDataRefresh = onDataRefresh;
        // The first page is requested at construction, so rows load without an extra call from the
        // owner.
        getNextPage();
    }


    @Override
    public View generateLine(AKCommande commande, int position, View view, ViewGroup parent) {

        // A listener is built for each bind because it holds this order and its prev and next
        // statuses. Buttons that stay visible get it again, so a recycled row does not act on the
        // order it showed before.
        final CommandeClickListener commandeClickListener = new CommandeClickListener(commande);

        CommandeLineHolder commandeLineHolder;
        // Holder pattern: the row's views are looked up once when a row is inflated, then reused
        // through the view tag when the list recycles the row.
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.commande_line, parent, false);
            commandeLineHolder = new CommandeLineHolder();
            setHolder(view, commandeLineHolder);
            view.setTag(commandeLineHolder);
        }else{
            commandeLineHolder = (CommandeLineHolder) view.getTag();
        }


        commandeLineHolder.commandeHour.setText(LMBDateFormatters.getTimeFormatter().format(commande.getDateLivraison()));
        commandeLineHolder.commandeClientName.setText(commande.getClientName(activity));
        commandeLineHolder.commandeAmt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(commande.getMontantTTC()));

        // Visibility is set in layers that override each other. A paid, non-empty, unvalidated
        // order hides edit and pay and shows the paid mark. An empty order keeps edit but loses
        // pay, even though it counts as unpaid. A validated order hides all four, whatever came
        // before.
        if(commande.isEmpty() || !commande.isPaid()){
            commandeLineHolder.commandeUpdate.setOnClickListener(commandeClickListener);
            commandeLineHolder.commandeUpdate.setVisibility(View.VISIBLE);
            commandeLineHolder.commandePay.setVisibility(View.VISIBLE);
            commandeLineHolder.commandePayed.setVisibility(View.GONE);
        }else{
            commandeLineHolder.commandeUpdate.setVisibility(View.GONE);
            commandeLineHolder.commandePay.setVisibility(View.GONE);
            commandeLineHolder.commandePayed.setVisibility(View.VISIBLE);
        }

        if(commande.isEmpty()){
            commandeLineHolder.commandePay.setVisibility(View.GONE);
        }


        // Validated orders also lose the status bar, so no further prev or next move is offered.
        if(commande.isValidated()){
            commandeLineHolder.commandeUpdate.setVisibility(View.GONE);
            commandeLineHolder.commandePay.setVisibility(View.GONE);
            commandeLineHolder.commandeStatut.setVisibility(View.GONE);
            commandeLineHolder.commandePayed.setVisibility(View.GONE);
        }else{
            commandeLineHolder.commandeStatut.setVisibility(View.VISIBLE);

            // Null when the current status is first in the possible-status list.
            if(commandeClickListener.prevStatut != null){
                commandeLineHolder.commandePrev.setText(commandeClickListener.prevStatut.getDisplayableLib(activity));
                commandeLineHolder.commandePrev.setOnClickListener(commandeClickListener);
                commandeLineHolder.commandePrev.setVisibility(View.VISIBLE);

            }else{
                commandeLineHolder.commandePrev.setVisibility(View.GONE);
            }

            // Null when the current status is last in the list or is not found in it.
            if(commandeClickListener.nextStatut != null){
                commandeLineHolder.commandeNext.setText(commandeClickListener.nextStatut.getDisplayableLib(activity));
                // Moving to "traitee" needs payment first: the button is dimmed and gets no
                // listener. Any previous listener on a recycled row is removed.
                if(commandeClickListener.nextStatut.toString().matches(LMBCommande.CmdStatus.traitee.toString()) && !commande.isPaid()){
                    commandeLineHolder.commandeNext.setAlpha(0.3f);
                    commandeLineHolder.commandeNext.setOnClickListener(null);
                } else {
                    commandeLineHolder.commandeNext.setAlpha(1f);
                    commandeLineHolder.commandeNext.setOnClickListener(commandeClickListener);
                }
                commandeLineHolder.commandeNext.setVisibility(View.VISIBLE);
            }else{
                commandeLineHolder.commandeNext.setVisibility(View.GONE);
            }
        }
        commandeLineHolder.commandeContenu.setText(Html.fromHtml(getContenuResume(commande)));
        // Pay and print listeners are set on every bind, even when the pay button was hidden
        // above.
        commandeLineHolder.commandePay.setOnClickListener(commandeClickListener);
        commandeLineHolder.commandePrint.setOnClickListener(commandeClickListener);
        commandeLineHolder.commandeTel.setText(commande.getClientNum());
        // Takeaway orders show no address. The container is hidden for them, so a recycled row
        // does not keep showing it.
        if(!commande.isAEmporter()){
            commandeLineHolder.adresseContainer.setVisibility(View.VISIBLE);
            commandeLineHolder.commandeAdresse.setText(CommonsCore.getResourceString(activity, R.string.string_enter_string_space_string, commande.getLivraisonAdresse().trim(), commande.getLivraisonCp(), commande.getLivraisonVille()));
        }else{
            commandeLineHolder.adresseContainer.setVisibility(View.GONE);
        }
        return view;
    }

    private String getContenuResume(AKCommande commande) {
        StringBuilder contentString = new StringBuilder();

        // Each content line becomes "<p>quantity label</p>", followed by its options in italics
        // when it has any. For example, a line of 2 with options Large and Extra cheese gives
        // "<p>2 Pizza</p><i>Large - Extra cheese</i>".
        List<LMBDocLineCdc> lines = commande.getContentList();
        for(LMBDocLineCdc articleLine : lines){
            contentString.append("<p>");
            contentString.append(articleLine.getQuantity().toPlainString()).append(" ");
            contentString.append(articleLine.getLibelle());
            contentString.append("</p>");

            List<DocLineCarac> docLineCarac = articleLine.getDocLineCaracs();
            if(!docLineCarac.isEmpty())
                contentString.append("<i>").append(this.getStringForOptions(docLineCarac)).append("</i>");
        }
        return contentString.toString();
    }
    private String getStringForOptions(List<DocLineCarac> list) {
        // Builds the text from the list's toString: the values Large and Extra cheese print as
        // "[Large, Extra cheese]". The brackets are stripped, then each comma becomes " -", giving
        // "Large - Extra cheese". Commas inside a value are replaced the same way.
        String fromList = getAllValuesOf(list).toString().replace("[", "").replace("]", "");
        fromList  = fromList.replace(",", " -");
        return fromList;
    }

    private List<String> getAllValuesOf(List<DocLineCarac> carac) {
        List<String> values = new ArrayList<>();
        for (DocLineCarac docLineCarac : carac){
            // Values of all characteristics are flattened in order, and duplicates are kept.
            values.addAll(docLineCarac.getValues());
        }
        return values;
    }

    private void goToReglement(AKCommande commande) {
        // The order is handed over through the DocHolder singleton, set before the activity
        // starts. The list screen is then closed with finish.
        DocHolder.getInstance().setCurrentDocument(commande);
        activity.startActivity(new Intent(activity, EncaissementActivity.EncaissementCommande.class));
        activity.finish();
    }

    private static void setHolder(View view, CommandeLineHolder holder) {
        holder.commandeHour = view.findViewById(R.id.commande_line_hour);
        holder.commandeClientName = view.findViewById(R.id.commande_line_client_name);
        holder.commandeAmt = view.findViewById(R.id.commande_line_amt);

        holder.commandeContenu = view.findViewById(R.id.commande_line_resume);
        holder.commandeTel = view.findViewById(R.id.commande_num);

        holder.adresseContainer = view.findViewById(R.id.commande_adresse_container);
        holder.commandeAdresse = view.findViewById(R.id.commande_adresse);

        holder.commandeStatut = view.findViewById(R.id.commande_line_prev_next);
        holder.commandePrev = view.findViewById(R.id.commande_line_prev);
        holder.commandeNext = view.findViewById(R.id.commande_line_next);
        holder.commandePay = view.findViewById(R.id.commande_line_pay);
        holder.commandePayed = view.findViewById(R.id.commande_line_payed);
        holder.commandeUpdate = view.findViewById(R.id.commande_line_update);
        holder.commandePrint = view.findViewById(R.id.commande_line_print);
    }


    /**
     * Caches a row's views; setHolder fills it once, when the row is inflated.
     */
    private static class CommandeLineHolder{
        private TextView commandeHour;
        private TextView commandeClientName;
        private TextView commandeAmt;

        private TextView commandeContenu;
        private TextView commandeTel;

        private View adresseContainer;
        private TextView commandeAdresse;

        private View commandeStatut;
        private TextView commandePrev;
        private TextView commandeNext;
        private TextView commandePay;
        private TextView commandePayed;
        private TextView commandeUpdate;
        private View commandePrint;
    }

    private class CommandeClickListener implements View.OnClickListener{

        private final AKCommande commande;
        /**
         * Neighbours of the order's current status in its possible-status list, computed once at
         * construction. Each is null when there is no neighbour on that side.
         */
        private withDisplayableLib prevStatut;
        private withDisplayableLib nextStatut;

        CommandeClickListener(AKCommande commande){
            this.commande = commande;
            setPrevAndNextStatut();
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the id of the clicked view, so one listener serves all five row
            // buttons. A view with any other id does nothing.
            switch (view.getId()){
                case R.id.commande_line_update :
                    onClickUpdate();
                    break;
                case R.id.commande_line_pay :
                    onClickPay();
                    break;
                case R.id.commande_line_print :
                    onClickPrint();
                    break;
                case R.id.commande_line_prev :
                    onClickPrev();
                    break;
                case R.id.commande_line_next :
                    onClickNext();
                    break;
            }
        }

        private void onClickUpdate() {
            // The order is handed to the sale screen through DocHolder before that screen starts,
            // and this screen is finished.
            DocHolder.getInstance().setCurrentDocument(commande);
            activity.startActivity(new Intent(activity, VenteActivity.class));
            activity.finish();
        }

        private void onClickPay() {
            // When the license requires opening and closing the till, the move to payment is
            // passed as a callback to ListenerUtils.initListener instead of running at once.
            if(RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.OPEN_CLOSE_CAISSE)){
                ListenerUtils.initListener(activity, () -> goToReglement(commande));
            }else{
                goToReglement(commande);
            }
        }

        private void onClickPrint() {
            // Printing needs a favourite printer; without one, only a short toast is shown.
            if(LMBPrinterUtils.getFavoriPrinter() != null){
                new PrintTicketPopup(activity, commande, false).show();
            }else{
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.no_printer), Toast.LENGTH_SHORT);
            }
        }

        private void onClickPrev() {
            // The status is stored under "commande_statut" and saved at once, with none of the
            // extra steps of a forward move.
            commande.setData("commande_statut", prevStatut);
            commande.doSaveOrUpdate();

            onCommandeStatutUpdated();
        }

        private void onClickNext() {
            // The new status is set first. If the order then reports itself validated, it runs
            // setValidated, validate and refreshVenteDoclines, and clears the current document,
            // before the order is saved.
            commande.setData("commande_statut", nextStatut);

            if(commande.isValidated()){
                commande.setValidated();
                commande.validate();
                commande.refreshVenteDoclines();
                DocHolder.getInstance().clearCurrentDoc();
            }
            commande.doSaveOrUpdate();

            // The comparison is by reference against the apreparer constant, and only that move
            // sends the order on through AKActions_Bridge.sendNextOrder. Its callbacks show a
            // toast when no printer or no zone is set, and a multi-printing popup for the lines to
            // print.
            if(nextStatut == AKCommande.AKCommandeStatus.apreparer)
                AKActions_Bridge.sendNextOrder(commande, new AKAction_Core.PrintBdpResult() {

                    @Override
                    public void onPrintersEmpty() {
                        RCToast.makeText(activity, activity.getResources().getString(R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onZonesEmpty() {
                        RCToast.makeText(activity, activity.getResources().getString(R.string.erreur_aucune_zone_associe), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> lines) {
                        new MultiPrintingPopup(activity, lines).show();
                    }

                    @Override
                    public void onDone() {

                    }
                });


            onCommandeStatutUpdated();
        }

        private void onCommandeStatutUpdated() {
            // The host is notified through a DisplayUtils.Callback built with 300 rather than
            // directly, passing the changed order with COMMANDE_STATUT_UPDATED.
            new DisplayUtils.Callback(300) {
                @Override
                public void call() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(COMMANDE_STATUT_UPDATED, commande)) ;
                }
            };
        }

        //Détermine les statuts précédent et suivant du statut courant
        private void setPrevAndNextStatut() {
            // Walks the possible statuses in order. Each one before the current status overwrites
            // prevStatut, so the last one before it remains, and the one right after it becomes
            // nextStatut. With a, b, c, d: current c gives prev b and next d, current a gives no
            // prev, and current d gives no next. If the current status is never matched, prev ends
            // as the last status and next stays null. Statuses are compared through their string
            // forms.
            boolean isCurrent = false;
            for(hasAppiumId status : commande.getAkPossibleStatus()){
                if(isCurrent){
                    nextStatut = (withDisplayableLib) status;
                    break;
                } else {
                    if(status.toString().matches(commande.getStatut().toString())){
                        isCurrent = true;
                    } else {
                        prevStatut = (withDisplayableLib) status;
                    }

                }
            }
        }
    }
}
