/*
 * Collects print jobs that failed on a tablet and lets the user retry or discard them from a
 * popup. Other code gets the one shared queue through getInstance, registers a listener with
 * setListener, then adds PrintOrder subclasses through queue, which runs the listener after each
 * add. manageFails opens PrintFailsPopup, which lists the getInfos text of each order. Print all
 * replays the orders one after another through execute callbacks and puts failures back through
 * queue, while cancel drops them. Closing the popup by any of its three buttons runs the Runnable
 * given to manageFails.
 */
package fr.zalritia.airkitchencore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.process.MultiPrintingProcess;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FailedPrintingQueue {

    private static FailedPrintingQueue INSTANCE;
    /**
     * One formatter, shared by every order's getInfos, formats the time at which that order was
     * created.
     */
    private static final SimpleDateFormat formatter = LMBDateFormatters.getFullTimeFormatter();

    private List<PrintOrder> orders = new ArrayList<>();
    /**
     * Stays false until setListener is called, and until then queue discards orders, so queue
     * never runs a null listener.
     */
    private boolean ready = false;

    private Runnable notification;

    private FailedPrintingQueue() {

    }

    /**
     * Listener qui sera lancé lorsqu'un ajout est effectué dans la queue
     */
    public void setListener(Runnable listener) {
        this.notification = listener;
        ready = true;
    }


    /**
     * Creates the single instance lazily on the first call, so every caller then shares the same
     * orders list.
     */
    public static FailedPrintingQueue getInstance() {
        if(INSTANCE == null){
            INSTANCE = new FailedPrintingQueue();
        }
        return INSTANCE;
    }

    /**
     * Does nothing until a listener is registered. Otherwise it appends the order and runs the
     * listener. An exception from the listener is printed and swallowed, and the order stays
     * queued.
     */
    public void queue(PrintOrder order){
        if(!ready){
            return;
        }
        orders.add(order);
        try{
            notification.run();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isEmpty(){
        return orders.isEmpty();
    }

    public int size(){
        return orders.size();
    }

    public void manageFails(Activity act, Runnable runnable) {
        List<Selectable> selectables = new ArrayList<>();
        long cpt = 0;
        for (PrintOrder order : orders) {
            cpt++;
            final long finalCpt = cpt;
            selectables.add(new Selectable() {
                @Override
                public String getLabel(Context context) {
                    return order.getInfos();
                }

                @Override
                public long getId() {
                    return finalCpt;
                }
            });
        }

        // The popup reads the orders field directly when it builds its list, and the runnable runs
        // each time the popup is dismissed.
        new PrintFailsPopup(runnable).show(act);
    }

    /**
     * A print job that can be replayed. The date is taken at construction, so getInfos shows when
     * the job was first recorded, not when it is retried. execute must end by calling onSuccess or
     * onFail on the callback, or a retry chain does not move on.
     */
    abstract static class PrintOrder {

        protected TabletDevice device;
        protected Date date;

        PrintOrder(TabletDevice device) {
            this.device = device;
            this.date = new Date();
        }

        abstract void execute(MultiPrintingProcess.SimplePrintingCallback callback);
        abstract String getInfos();
    }

    /**
     * Replays a preparation slip print for the stored bons and passes isRappel on to the
     * controller.
     */
    public static class NextBdp extends CommandePrintOrder {

        private LMBBonPreparation bons;
        private boolean isRappel;

        public NextBdp(TabletDevice device, AKCommande commande, LMBBonPreparation bons, boolean isRappel) {
            super(device, commande);
            this.bons = bons;
            this.isRappel = isRappel;
        }

        @Override
        void execute(MultiPrintingProcess.SimplePrintingCallback callback) {
            AKCommandeController.launchBonPreparationPrint(bons, isRappel, new AKAction_Core.PrintBdpResult() {
                @Override
                public void linesToPrint(LMBBonPreparation bdp, List<MultiPrintingLine> multiPrintingLines) {
                    MultiPrintingProcess.start(multiPrintingLines, callback);
                }

                // onPrintersEmpty and onZonesEmpty call neither callback method, so in those cases
                // a retry chain stops at this order.
                @Override
                public void onPrintersEmpty() {}

                @Override
                public void onZonesEmpty() {}

                @Override
                public void onDone() {
                    callback.onSuccess();
                }
            });
        }

        @Override
        String getLib() {
            return "Suite";
        }
    }

    /**
     * Replays a recall print for the order's commande with the stored ordre.
     */
    public static class Recall extends CommandePrintOrder {

        private int ordre;

        public Recall(TabletDevice device, AKCommande commande, int ordre) {
            super(device, commande);
            this.ordre = ordre;
        }

        @Override
        void execute(MultiPrintingProcess.SimplePrintingCallback callback) {
            AKCommandeController.printRecallBonPreparation(commande, ordre, new AKAction_Core.PrintBdpResult() {
                @Override
                public void linesToPrint(LMBBonPreparation bdp, List<MultiPrintingLine> multiPrintingLines) {
                    MultiPrintingProcess.start(multiPrintingLines, callback);
                }

                // As in NextBdp, these two results leave the callback uncalled, so a retry chain
                // stops here.
                @Override
                public void onPrintersEmpty() {}

                @Override
                public void onZonesEmpty() {}

                @Override
                public void onDone() {
                    callback.onSuccess();
                }
            });
        }

        @Override
        String getLib() {
            return "Rappel";
        }
    }

    public static class Addition extends CommandePrintOrder {

        public Addition(TabletDevice device, AKCommande commande) {
            super(device, commande);
        }

        @Override
        void execute(MultiPrintingProcess.SimplePrintingCallback callback) {
            // Only onSuccess and onFailed are forwarded to the callback. After onStart,
            // onPrintersEmpty or onNoVendeur the retry chain is left waiting.
            AKAction_Core.printAddition(commande, new AKAction_Core.PrintAdditionResult() {
                @Override
                public void onStart() {

                }

                @Override
                public void onPrintersEmpty() {

                }

                @Override
                public void onNoVendeur() {

                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onFailed() {
                    callback.onFail();
                }
            });
        }

        @Override
        String getLib() {
            return "Addition";
        }
    }

    /**
     * Base class for orders tied to a commande. getInfos builds the list label from getLib, the
     * table label, the device name and the creation time. For example, a Recall on table 5 reads
     * "Rappel table 5 (<device name> à <time>)".
     */
    private abstract static class CommandePrintOrder extends PrintOrder {

        protected AKCommande commande;

        CommandePrintOrder(TabletDevice device, AKCommande commande) {
            super(device);
            this.commande = commande;

        }

        @Override
        String getInfos(){
            return getLib() +
                    " table " +
                    commande.getLibTable() +
                    " (" +
                    device.getDeviceName() +
                    " à " + formatter.format(date) + ")";

        }

        abstract String getLib();
    }

    private class PrintFailsPopup extends IPopup {

        /**
         * unqueueAll consumes the list object it is given, and orders is then replaced by a new
         * empty list. The popup closes as soon as unqueueAll returns, whether or not later
         * callbacks are still pending.
         */
        private View.OnClickListener printAll = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unqueueAll(orders);
                orders = new ArrayList<>();
                dismiss();
            }
        };

        /**
         * Discards every queued order without printing it, then closes the popup.
         */
        private View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orders = new ArrayList<>();
                dismiss();
            }
        };

        Runnable runnable;

        PrintFailsPopup(Runnable run){
            super();
            this.runnable = run;
        }

        /**
         * Cancel, print all and the cross all close the popup through this method, so the runnable
         * from manageFails runs once each time the popup is dismissed.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            runnable.run();
        }

        @Override
        public AlertDialog createAlertDialog(Context ctx) {
            LayoutInflater inflater = LayoutInflater.from(ctx);

            final View self = inflater.inflate(R.layout.popup_fails_print, null, false);

            View cross = self.findViewById(fr.zalritia.commons.R.id.cross);
            TextView title = self.findViewById(fr.zalritia.commons.R.id.popup_title);
            title.setText("Liste des échecs d'impression");

            self.findViewById(R.id.btn_cancel).setOnClickListener(cancel);
            self.findViewById(R.id.btn_print_all).setOnClickListener(printAll);

            cross.setOnClickListener((View v)->{dismiss();});

            ListView listView = (ListView) self.findViewById(fr.zalritia.commons.R.id.list);
            List<String> infos = new ArrayList<>();
            // The labels are copied when the dialog is built, so orders added while the popup is
            // open do not appear in it.
            for (PrintOrder order : orders) infos.add(order.getInfos());
            listView.setAdapter(new android.widget.ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, infos));
            // With more than five orders the list gets a fixed height of 500 pixels and scrolls.
            // For example, six orders give 500, while up to five orders are sized to fit their
            // rows.
            if (orders.size() > 5) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = 500;
                listView.setLayoutParams(params);
            } else {
                UiUtils.setListViewHeightBasedOnChildren(listView);
            }

            return DialogUtils.createAlert(ctx, self, false, false);
        }

        /**
         * Retries orders one at a time. It removes the head of toPrint and starts the next order
         * only from inside the previous order's callback, so prints never overlap. A failed order
         * goes back through queue, which also runs the listener, and the chain goes on with the
         * remaining orders. An empty list ends the recursion.
         */
        private void unqueueAll(List<PrintOrder> toPrint) {
            if(!toPrint.isEmpty()){
                PrintOrder order = toPrint.remove(0);
                order.execute(new MultiPrintingProcess.SimplePrintingCallback() {
                    @Override
                    public void onFail() {
                        queue(order);
                        unqueueAll(toPrint);
                    }

                    @Override
                    public void onSuccess() {
                        unqueueAll(toPrint);
                    }
                });
            }
        }
    }

}
