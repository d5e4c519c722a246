/*
 * Opens the cash drawer on behalf of the current seller. Static entry points resolve a reason,
 * check the drawer permission, pick a printer that drives a drawer and queue an open-drawer action
 * on that printer's manager. Callbacks report a missing permission or a missing printer. The
 * mustOpen and needDrawer helpers decide from the payment type whether a payment opens or requires
 * the drawer, and mustOpen also consults a config setting.
 */
package fr.zalritia.core.printer;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;

import javax.annotation.Nullable;

public class DrawerManager {
    private RCSinglePrinterManager printerManager;
    /**
     * Package-private, and the instance is passed to PrinterAction, so the action can read the
     * reason, transaction and callback.
     */
    MotifOuvertureTiroir motif;
    TransactionOuvertureCaisse transaction;

    DrawerCallback drawerCallback;

    private DrawerManager(RCSinglePrinterManager printerManager, MotifOuvertureTiroir motif, TransactionOuvertureCaisse transaction, DrawerCallback drawerCallback) {
        this.printerManager = printerManager;
        this.motif = motif;
        this.transaction = transaction;
        this.drawerCallback = drawerCallback;
    }

    private int openDrawer(){
        // Returns -1 without queuing when there is no manager or its printer has no drawer;
        // otherwise it returns the id of the queued action.
        if(printerManager != null && printerManager.printer.isTiroirCaisse()){
            final PrinterAction a = new PrinterAction(printerManager.wrapperQueue, this);
            a.setCallback(new Runnable() {
                @Override
                public void run() {
                    // Runs when the queue reaches this action, so the drawer opens in order with
                    // pending print jobs.
                    printerManager.printer.openDrawer(printerManager.getPrintingCallback(a));
                }
            });
            printerManager.addToQueue(a);
            return a.id;
        }

        return -1;
    }

    public static void openDrawer(String ref_motif){
        openDrawer(ref_motif, null);
    }

    public static void openDrawer(String ref_motif, TransactionOuvertureCaisse transactionOuvertureCaisse){
        openDrawer(ref_motif, transactionOuvertureCaisse, null);
    }

    public static void openDrawer(String ref_motif, TransactionOuvertureCaisse transactionOuvertureCaisse, DrawerCallback drawerCallback){
        // sqlEscapeString wraps the reference in quotes and doubles inner quotes, so it can be
        // concatenated into the WHERE clause.
        ref_motif = DatabaseUtils.sqlEscapeString(ref_motif);
        MotifOuvertureTiroir motifOuvertureTiroir = UIFront.get(MotifOuvertureTiroir.class, "ref_motif_ouverture_caisse = " + ref_motif, false);
        DrawerManager.openDrawer(motifOuvertureTiroir, transactionOuvertureCaisse, drawerCallback);
    }

    public static void openDrawer( @Nullable MotifOuvertureTiroir motif, TransactionOuvertureCaisse transaction, @Nullable DrawerCallback callback){
        Log_Dev.caisse.i(DrawerManager.class, "openDrawer", "Ouverture du tiroir caisse, motif : "+ GetterUtil.defaultIfNull(motif,"pas de motif"));
        // Permission is checked before any printer lookup, so a seller without it gets
        // onNotAuthorized and nothing is queued.
        if(!VendeurHolder.getInstance().getCurrent().isAllowedTo(LMBPermission.Permission.perm_ouvrir_tiroir_caisse)){
            if(callback != null) callback.onNotAuthorized();
            return;
        }

        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if(printer != null){
            if(printer.isTiroirCaisse()){
                new DrawerManager(printer.getManager(), motif, transaction, callback).openDrawer();
                return;
            }
            // The favourite printer exists but has no drawer, so this falls back to the device
            // model's drawer printer.
            LMBAbstractPrinter drawerPrinter = DeviceModel.get().getPrinterForCashDrawer();
            if(drawerPrinter != null){
                new DrawerManager(drawerPrinter.getManager(), motif, transaction, callback).openDrawer();
                return;
            }
        }
        // onNoPrinter fires only when there is no favourite printer; when a favourite exists but
        // neither it nor the fallback drives a drawer, the method returns with no callback.
        if(printer == null){
            if(callback != null) callback.onNoPrinter();
        }
    }

    public static boolean mustOpen(Reglement reglement){
        return mustOpen(reglement.getReglementMode().getReglementType());
    }

    public static boolean mustOpen(ReglementMode reglement_mode){
        return mustOpen(reglement_mode.getReglementType());
    }

    public static boolean mustOpen(ReglementType reglementType){
        // A payment type that does not open the drawer by itself still opens it when the drawer
        // setting equals "open_chaiser_on_all".
        return reglementType.mustOpenDrawer() || MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.OPEN_CHASIER_PARAM).equals("open_chaiser_on_all");
    }

    public static boolean needDrawer(ReglementMode reglement_mode){
        return needDrawer(reglement_mode.getReglementType());
    }

    public static boolean needDrawer(ReglementType reglementType){
        return reglementType.needDrawer();
    }
}
