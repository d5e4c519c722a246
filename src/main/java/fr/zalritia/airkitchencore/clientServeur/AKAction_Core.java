/*
 * Static helpers for a tablet-facing server layer. They list pending takeaway sales and dine-in
 * orders with raw SQL, returning rows as column-name maps. They lock tables and documents per
 * tablet through the shared LockedObject registry. They produce the next preparation slip for a
 * document and print an order's bill. openTable and openDoc are both static synchronized, so they
 * share the class lock, and their check-then-lock steps cannot interleave with each other.
 * getCommandeOnTable locks without that guard.
 */
package fr.zalritia.airkitchencore.clientServeur;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.util.AKSearch;
import fr.zalritia.airkitchencore.wrappers.AdditionLMBWrapper;
import fr.zalritia.core.clientServeur.LockedObject;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.device.Device;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.HashMap;
import java.util.List;

public class AKAction_Core {

    public static List<HashMap<String, Object>> getVentesEmporter(){
        // The literal 'vente' is returned as type_doc so that callers can tell sale rows from
        // order rows once getCommandes merges both lists.
        String request = "SELECT "+ DatabaseUtils.sqlEscapeString("vente")+" as type_doc, id_vente, nom_client, code_barre, montant_ttc, date_saisie, code_barre" +
                " FROM ventes";
        // Keeps only sales whose status is enattente or encours.
        request += " WHERE vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.enattente.name());
        request += " OR vente_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.encours.name());
        return QueryExecutor.rawSelect(request);
    }

    public static List<HashMap<String, Object>> getCommandesATable(){
        // The WHERE-clause join requires an ak_nombre_couverts carac row, so an order without a
        // cover count is left out entirely.
        String request = "SELECT DISTINCT "+ DatabaseUtils.sqlEscapeString("commande")+" as type_doc, commandes.id_commande, nom_client, code_barre, montant_ttc, date_saisie, code_barre, id_table, lib_table, valeur AS ak_nombre_couverts" +
                " FROM commandes, caracs, commandes_caracs";
        request += " WHERE commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.name());
        request +=" AND caracs.ref_carac = "+DatabaseUtils.sqlEscapeString("ak_nombre_couverts");
        request +=" AND commandes_caracs.id_commande = commandes.id_commande";
        request +=" AND caracs.id_carac = commandes_caracs.id_carac";
        return QueryExecutor.rawSelect(request);
    }

    public static List<HashMap<String, Object>> getCommandes(){
        String request = "SELECT DISTINCT "+ DatabaseUtils.sqlEscapeString("commande")+" as type_doc, commandes.id_commande, nom_client, code_barre, montant_ttc, date_saisie, code_barre, id_table, lib_table, valeur AS ak_nombre_couverts" +
                " FROM commandes, caracs, commandes_caracs";
        request += " WHERE commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.name());
        request +=" AND caracs.ref_carac = "+DatabaseUtils.sqlEscapeString("ak_nombre_couverts");
        request +=" AND commandes_caracs.id_commande = commandes.id_commande";
        request +=" AND caracs.id_carac = commandes_caracs.id_carac";

        // Sale rows come first in the returned list, and order rows from the query above are
        // appended after them.
        List<HashMap<String, Object>> results = getVentesEmporter();
        results.addAll(QueryExecutor.rawSelect(request));

        return results;
    }

    public static Long getCountVentesCommandes() {
        // Counts only rows of the commandes table in ensaisie status; the ventes table is not
        // counted.
        return QueryExecutor.getCountOf("commandes", "commandes.commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.toString()));
    }

    /**
     * Returns true only when this call took the lock. When isLocked already reports the table
     * locked, nothing changes and the result is false.
     */
    synchronized public static boolean openTable(AKTableObject tableObject, TabletDevice tabletDevice){
        if(!LockedObject.isLocked(tableObject, tabletDevice)){
            LockedObject.lock(tableObject, tabletDevice);
            return true;
        }
        return false;
    }

    /**
     * keyDoc must not be null because it is unboxed. The lock is taken only if the document was
     * not already locked, so isLocked == true means the caller got the document without acquiring
     * it.
     */
    synchronized public static OpenDocResult openDoc(Class classeDoc, Long keyDoc, TabletDevice tabletDevice){
        LMDocument document = (LMDocument) UIFront.getById(new LMBSimpleSelectById(classeDoc, keyDoc.longValue()));
        boolean lock = LockedObject.isLocked(document, tabletDevice);
        if(!lock){
            LockedObject.lock(document, tabletDevice);
        }
        return new OpenDocResult(document, lock);
    }


    /**
     * Carries the loaded document together with the lock state found before openDoc tried to lock
     * it.
     */
    public static class OpenDocResult{
        public LMDocument doc;
        public boolean isLocked;

        public OpenDocResult(LMDocument doc, boolean isLocked) {
            this.doc = doc;
            this.isLocked = isLocked;
        }
    }

    public static List<Long> getTablesOccupes(long idSalle) {
        String request = "SELECT t.id_table FROM tables t" +
                " JOIN commandes c ON t.id_table = c.id_table";
        // The status filter sits in the JOIN condition. Tables qualify when they have an order
        // that is encours, ensaisie, apreparer or divisionencour.
        request += " AND commande_statut IN ("+
                TextUtils.join(",", new String[]{
                        "\"" + LMBCommande.CmdStatus.encours.toString()+"\"",
                        "\"" + LMBCommande.CmdStatus.ensaisie.toString()+"\"",
                        "\"" + LMBCommande.CmdStatus.apreparer.toString()+"\"",
                        "\"" + LMBCommande.CmdStatus.divisionencour.toString()+"\"",
                })+")";
        request += " WHERE t.id_salle = "+idSalle;

        List<Long> results = QueryExecutor.rawSelectLongs(request);

        // Locked table ids are appended without the room filter or any de-duplication. A table
        // that is both locked and has an active order therefore appears twice.
        results.addAll(LockedObject.getLockObjects(new AKTableObject()));

        return results;
    }

    /**
     * Returns the first active order on the table and locks the table only in that case. When the
     * table has no active order, it returns null and takes no lock.
     */
    public static AKCommande getCommandeOnTable(AKTableObject tableObject, Device tabletDevice){
        List<AKCommande> commandes = UIFront.getListOf(
                new LMBSimpleSelect<>(AKCommande.class, "id_table = " + tableObject.getKeyValue() + " AND " + AKSearch.commandeActiveStatutClause)
        );

        if(commandes.isEmpty()){
            return null;
        }

        LockedObject.lock(tableObject, tabletDevice);
        return commandes.get(0);
    }

    public static LMBBonPreparation getNextBdp(LMDocumentWithCarac documentWithCarac){
        LMBBonPreparation bonPreparation;
        if(documentWithCarac instanceof LMBCommande){
            LMBCommande commande = (LMBCommande) documentWithCarac;
            // A negative ordrePreparation means no step has been prepared yet. The whole order
            // goes on one full slip, then generateNextBDP is still called; its slip is discarded
            // and the call is kept only for whatever it changes on commande.
            if(commande.getOrdrePreparation() < 0){
                Log_Dev.vente.i(AKAction_Core.class, "getNextBdp", "Génération du bon complet: ordre de preparation négatif");
                bonPreparation = commande.generateFullBDP();
                commande.generateNextBDP();
            } else {
                Log_Dev.vente.i(AKAction_Core.class, "getNextBdp", "Génération du bon de préparation suivant");
                bonPreparation = commande.generateNextBDP();
            }

            // When no slip came back, the order is marked served up to its current preparation
            // order.
            if(bonPreparation == null){
                commande.setOrderServed(commande.getOrdrePreparation());
            }
        } else {
            // Documents that are not LMBCommande always get a full slip.
            bonPreparation = documentWithCarac.generateFullBDP();
        }
        return bonPreparation;
    }

    public interface PrintBdpResult{
        void onDone();
        void onZonesEmpty();
        void onPrintersEmpty();
        /**
         * The default does nothing, so implementers may ignore this case.
         */
        default void onNothingToPrint(){};
        void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> zoneLines);
    }

    public interface PrintAdditionResult{
        void onStart();
        void onNoVendeur();
        void onPrintersEmpty();
        void onSuccess();
        void onFailed();
    }

    public static void printAddition(final AKCommande commande, final PrintAdditionResult listener){
        // Prints on the printer that LMBPrinterUtils marks as favourite; a null favourite ends in
        // onPrintersEmpty.
        AKAction_Core.printAddition(commande,  LMBPrinterUtils.getFavoriPrinter(), listener);
    }

    public static void printAddition(final AKCommande commande, final LMBAbstractPrinter printer, final PrintAdditionResult listener){
        // An empty order returns silently without calling the listener. listener may be null at
        // every later step.
        if(commande.isEmpty()){
            return;
        }

        if(printer == null){
            if(listener != null){
                listener.onPrintersEmpty();
            }
            return;
        }

        // For sales under active legislation, NF data is validated before the seller check.
        // Validation therefore runs even when printing later stops with onNoVendeur.
        if(Legislation.isActive() && commande.isVente()){
            Legislation.getInstance().validateNFDatas(commande);
        }

        if(commande.getVendeur() == null){
            if(listener != null){
                listener.onNoVendeur();
            }
            return;
        }

        if(listener != null) {
            listener.onStart();
        }
        // Printing completes through the callback: onStart has already fired, then onFailed or
        // onSuccess follows when the printer manager reports back.
        RCSinglePrinterManager.Print(printer, new AdditionLMBWrapper(commande), new LMBPrintingCallback() {
            @Override
            public void onFailed(String message) {
                if(listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onDone() {
                if(listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }
}
