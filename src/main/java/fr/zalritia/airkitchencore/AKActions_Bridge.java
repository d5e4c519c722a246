/*
 * Static entry points that forward sale, order, printing, validation and locking requests to
 * AKAction_Core, AKCommandeController, DocValidationProcess and LockedObject. Where a
 * BridgeListener is given, it is called directly with the result before the method returns. Calls
 * that depend on a device pass the current tablet from TabletDeviceHolder, so opening documents
 * and tables, looking up a table's order and checking or taking locks are all tied to this device.
 */
package fr.zalritia.airkitchencore;

import android.app.Activity;

import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.LockedObject;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.process.DocValidationProcess;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKActions_Bridge {

    public static void getCountVentesCommandes(BridgeListener<Long> listener) {
        listener.result(AKAction_Core.getCountVentesCommandes());
    }

    public static void getVentesEmporter(BridgeListener<List<HashMap<String, Object>>> listener){
        listener.result(AKAction_Core.getVentesEmporter());
    }
    public static void getCommandes(BridgeListener<List<HashMap<String, Object>>> listener){
        listener.result(AKAction_Core.getCommandes());
    }


    public static void getDoc(Class docClass, Long id_doc, BridgeListener<AKAction_Core.OpenDocResult> listener){
        // The returned OpenDocResult comes from AKAction_Core.openDoc for this device and is
        // handed to the listener unchanged.
        listener.result(AKAction_Core.openDoc(docClass, id_doc, TabletDeviceHolder.getInstance().getDevice()));
    }

    public static void openTable(AKTableObject tableObject, BridgeListener<Boolean> listener){
        listener.result(AKAction_Core.openTable(tableObject, TabletDeviceHolder.getInstance().getDevice()));
    }

    public static void getTableOccupe(AKSalle salle, BridgeListener<List<Long>> listener){
        listener.result(AKAction_Core.getTablesOccupes(salle.getId_salle()));
    }

    public static void getCommandeOnTable(AKTableObject tableObject, BridgeListener<AKCommande> listener){
        listener.result(AKAction_Core.getCommandeOnTable(tableObject, TabletDeviceHolder.getInstance().getDevice()));
    }

    public static void sendNextOrder(LMDocumentWithCarac document, AKAction_Core.PrintBdpResult resultListener) {
        // The document is saved only when a next bdp exists, and before its print starts; when
        // getNextBdp returns null, nothing is saved and onNothingToPrint is reported instead.
        LMBBonPreparation nextBdp = AKAction_Core.getNextBdp(document);
        if (nextBdp != null) {
            document.doSaveOrUpdate();
            AKCommandeController.launchBonPreparationPrint(nextBdp, false, resultListener);
        } else {
            resultListener.onNothingToPrint();
        }
    }

    public static void recall(AKCommande commande, int bdp, AKAction_Core.PrintBdpResult resultListener){
        AKCommandeController.printRecallBonPreparation(commande, bdp, resultListener);
    }

    public static void cancel(AKCommande commande, int bdp, List<LMBDocLineStandard> items, AKAction_Core.PrintBdpResult resultListener){
        // The bdp number and the chosen lines go straight to AKCommandeController, which reports
        // through the same result listener.
        AKCommandeController.printCancelCommande(commande, bdp, items, resultListener);

    }

    public static void setServed(AKCommande commande, int bdp){
        commande.setOrderServed(bdp);
    }

    public static void printAddition(AKCommande commande, AKAction_Core.PrintAdditionResult resultListener){
        AKAction_Core.printAddition(commande, resultListener);
    }


    public static void clearDoc(LMDocument document){
    }

    public static void validateDoc(Activity activity, LMDocument document, DocValidationProcess.OnDocValidation onDocValidation){
        // Each validateDoc overload starts validation by constructing a DocValidationProcess; the
        // instance is not stored here, so outcomes arrive only through onDocValidation.
        new DocValidationProcess(activity, document, onDocValidation);

    }

    public static void validateDoc(Activity activity, LMDocument document, boolean fullStock, boolean printToTicket, boolean verifNegatif, DocValidationProcess.OnDocValidation onDocValidation){
        new DocValidationProcess(activity, document, onDocValidation);
    }

    public static void validateDoc(Activity activity, LMDocument document, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention docIntention){
        // Passes true in the positions where the last overload passes fullStock and printToTicket.
        new DocValidationProcess(activity, document, onDocValidation, docIntention, true, true);
    }

    public static void validateDoc(Activity activity, LMDocument document, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention docIntention, boolean fullStock, boolean printToTicket ){
        new DocValidationProcess(activity, document, onDocValidation, docIntention, fullStock, printToTicket);
    }

    public static <T extends LMBMetaModel & WithLmUuid> void objectIsLocked(T object, BridgeListener<Boolean> listener){
        // Asks whether the object is locked with respect to this tablet, and the listener receives
        // the boolean at once.
        listener.result(LockedObject.isLocked(object, TabletDeviceHolder.getInstance().getDevice()));
    }

    public static <T extends LMBMetaModel & WithLmUuid> void lockObject(T object){
        // Objects that are null or have a blank lmUuid are skipped without notice, since
        // StringUtils.isNotBlank is false for null, empty and whitespace-only strings.
        if (object != null && StringUtils.isNotBlank(object.getLmUuid())) {
            LockedObject.lock(object, TabletDeviceHolder.getInstance().getDevice());
        }
    }

    public static <T extends LMBMetaModel & WithLmUuid> void unlockObject(T object){
        if (object != null && StringUtils.isNotBlank(object.getLmUuid())) {
            LockedObject.unlock(object, TabletDeviceHolder.getInstance().getDevice());
        }
    }

    public static <T extends LMBMetaModel & WithLmUuid> void forceUnlockObject(T object){
        // Unlike unlockObject, passes no device and makes no null or lmUuid check before calling
        // LockedObject.forceUnlock.
        LockedObject.forceUnlock(object);
    }
}
