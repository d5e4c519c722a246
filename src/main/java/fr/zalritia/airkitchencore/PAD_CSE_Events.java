/*
 * Defines the events exchanged between devices for a kitchen ordering flow, each nested class
 * extending ClientServerExchange.Event. On the sending side a constructor stores the model object
 * and generateBody turns it into a JSON string. On the receiving side the no-argument constructor
 * leaves the fields unset until recepteurManageResponse parses that string, rebuilds or looks up
 * the records, and acts on them: locking or unlocking rows, printing addition, recall, next-slip
 * and cancel tickets, or marking an order served. Addition, Recall and SendNextOrder queue failed
 * prints in FailedPrintingQueue with getDevice(). The keys written by generateBody must match the
 * keys each receiver reads.
 */
package fr.zalritia.airkitchencore;

import android.database.DatabaseUtils;

import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.commons.process.MultiPrintingProcess;
import fr.zalritia.core.clientServeur.CSE_utils;
import fr.zalritia.core.clientServeur.LockedObject;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAD_CSE_Events {

    /**
     * Asks the receiver to release a lock on one record. The bound on T gives the body its SQL
     * table and key value from LMBMetaModel and its LM uuid from WithLmUuid.
     */
    public static class UnlockObject<T extends LMBMetaModel & WithLmUuid> extends ClientServerExchange.Event {
        private static final String TABLE = "table";
        private static final String UUID = "uuid";
        private static final String ID = "id";
        private static final String FORCE = "force";
        /**
         * Set by the sending constructor; on the receiving side it is only filled for the "tables"
         * case.
         */
        private T object;
        /**
         * When true, the receiver calls forceUnlock, which takes no device; when false it calls
         * unlock with getDevice().
         */
        private boolean force;

        public UnlockObject() {
        }

        /**
         * Defaults force to false, so the receiver takes the device-checked unlock path.
         */
        public UnlockObject(T object) {
            this(object, false);
        }

        public UnlockObject(T object, boolean force) {
            this.object = object;
            this.force = force;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                json.put(TABLE, object.getSQLTable());
                json.put(UUID, object.getLmUuid());
                json.put(ID, object.getKeyValue());
                json.put(FORCE, force);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            // Receiving side: the sender's table name decides whether the record is resolved by
            // numeric id or by uuid.
            JSONObject replyJson = GetterUtil.getJson(reply);
            String table = GetterUtil.getString(replyJson,TABLE);
            force = GetterUtil.getBoolean(replyJson,FORCE);
            // String.matches with a pattern that has no special characters succeeds only when the
            // whole string equals "tables". For example, "tables" loads an AKTableObject by id,
            // while "tables_x" or "commandes" goes to the uuid branch.
            if(table.matches("tables")){
                AKTableObject tableObject = UIFront.getById(AKTableObject.class, GetterUtil.getLong(replyJson,ID));
                // Unchecked cast that keeps the resolved table in the field.
                object = (T) tableObject;
                if(force){
                    LockedObject.forceUnlock(tableObject);
                }else{
                    LockedObject.unlock(tableObject,getDevice());
                }
            }else{
                String uuidLm = GetterUtil.getString(replyJson,UUID);
                // Reads the same "table" key as above; the uuid branch needs only the table name
                // and the uuid, not the numeric id.
                String tableSql = GetterUtil.getString(replyJson,TABLE);
                if(force){
                    LockedObject.forceUnlock(tableSql,uuidLm);
                }else{
                    LockedObject.unlock(tableSql,uuidLm,getDevice());
                }
            }
        }
    }

    /**
     * Same exchange as UnlockObject but takes a lock, with no force option; the receiver locks on
     * behalf of getDevice().
     */
    public static class LockObject<T extends LMBMetaModel & WithLmUuid> extends ClientServerExchange.Event {
        private static final String TABLE = "table";
        private static final String UUID = "uuid";
        private static final String ID = "id";
        private T object;

        public LockObject() {
        }

        public LockObject(T object) {
            this.object = object;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                json.put(TABLE, object.getSQLTable());
                json.put(UUID, object.getLmUuid());
                json.put(ID, object.getKeyValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject replyJson = GetterUtil.getJson(reply);
            // Same whole-string match as in UnlockObject: only "tables" is resolved through
            // UIFront by id, and any other table is locked by name and uuid.
            if(GetterUtil.getString(replyJson,TABLE).matches("tables")){
                AKTableObject tableObject = UIFront.getById(AKTableObject.class, GetterUtil.getLong(replyJson,ID));
                object = (T) tableObject;
                LockedObject.lock(tableObject,getDevice());
            }else{
                String uuidLm = GetterUtil.getString(replyJson,UUID);
                String tableSql = GetterUtil.getString(replyJson,TABLE);
                LockedObject.lock(tableSql,uuidLm,getDevice());
            }
        }
    }

    /**
     * Sends a whole AKCommande so that the receiving device can rebuild it and print an addition
     * ticket.
     */
    public static class Addition extends ClientServerExchange.Event {
        final static String DOC_CLASS = "doc_class";

        private AKCommande commande;

        public Addition(){
        }

        public Addition(AKCommande commande) {
            this.commande = commande;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                // The receiver loads this name with Class.forName, which reads it as a binary
                // class name. That name equals the canonical name for top-level classes.
                json.put(DOC_CLASS, commande.getClass().getCanonicalName());
                // The document JSON is stored under the key "LMDocument", the simple class name,
                // and the receiver reads it back under the same key.
                json.put(LMDocument.class.getSimpleName(), CSE_utils.getDocJson(commande));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject jsonReply = GetterUtil.getJson(reply);
            try {
                // Passing false loads the class without running its static initializers. If the
                // class is not an AKCommande, asSubclass throws ClassCastException, which the
                // catch below does not cover.
                Class<? extends AKCommande> docClass = Class.forName(GetterUtil.getString(jsonReply, DOC_CLASS), false, PAD_CSE_Events.class.getClassLoader()).asSubclass(AKCommande.class);
                // Rebuilds the order from the received JSON as an instance of the sender's
                // concrete class.
                commande = (AKCommande) CSE_utils.docReceiveFromPAD(docClass, GetterUtil.getJson(jsonReply, LMDocument.class.getSimpleName()));
                // Only onFailed acts. Start, no-seller, no-printer and success outcomes do nothing
                // here.
                AKAction_Core.printAddition(commande, new AKAction_Core.PrintAdditionResult() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNoVendeur() {
                    }

                    @Override
                    public void onPrintersEmpty() {
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {
                        // Keeps the requesting device and the rebuilt order so that the addition
                        // can be printed again later.
                        FailedPrintingQueue.getInstance().queue(new FailedPrintingQueue.Addition(getDevice(), commande));
                    }
                });
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the receiver to reprint the preparation slip of one preparation order of an existing
     * order.
     */
    public static class Recall extends ClientServerExchange.Event {
        private AKCommande commande;
        private int ordre;

        public Recall() {
        }

        public Recall(AKCommande commande, int ordre) {
            this.commande = commande;
            this.ordre = ordre;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                // Only the uuid and the order number are sent, so the receiver must already hold
                // the order in its own database.
                json.put("uuid_lm", commande.getLmUuid());
                json.put("ordre_preparation", ordre);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject jsonReply = GetterUtil.getJson(reply);
            String uuid = GetterUtil.getString(jsonReply, "uuid_lm");
            ordre = GetterUtil.getInt(jsonReply, "ordre_preparation");
            // sqlEscapeString wraps the uuid in single quotes and doubles any quote inside it, so
            // the value can be placed directly in the WHERE clause.
            commande = UIFront.get(new LMBSimpleSelect<>(AKCommande.class, "uuid_lm = " + DatabaseUtils.sqlEscapeString(uuid)), false);
            // An unknown uuid gives null, and then nothing is printed and nothing is queued.
            if(commande!=null) {
                AKCommandeController.printRecallBonPreparation(commande, ordre, new AKAction_Core.PrintBdpResult() {
                    @Override
                    public void linesToPrint(LMBBonPreparation document, List<MultiPrintingLine> multiPrintingLines) {
                        // The lines built for the recall slip are sent to the printers here, and
                        // only a failure in this step is handled.
                        MultiPrintingProcess.start(multiPrintingLines, new MultiPrintingProcess.SimplePrintingCallback() {
                            @Override
                            public void onSuccess() {
                                //rien à faire
                            }

                            @Override
                            public void onFail() {
                                // Queues the same order and order number with the requesting
                                // device for a later reprint.
                                FailedPrintingQueue.getInstance().queue(new FailedPrintingQueue.Recall(getDevice(), commande, ordre));
                            }
                        });

                    }

                    @Override
                    public void onZonesEmpty() {
                    }

                    @Override
                    public void onDone() {
                    }

                    @Override
                    public void onPrintersEmpty() {
                    }
                });
            }
        }
    }

    /**
     * Sends a document plus, when one exists, the preparation slip for its current order, so that
     * the receiver can store the slip and print the next one.
     */
    public static class SendNextOrder extends ClientServerExchange.Event {
        private static final String DOC_CLASS = "doc_class";

        private LMDocumentWithCarac document;

        public SendNextOrder() {
        }

        public SendNextOrder(LMDocumentWithCarac document) {
            this.document = document;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                json.put(DOC_CLASS, document.getClass().getCanonicalName());
                json.put(LMDocument.class.getSimpleName(), CSE_utils.getDocJson(document));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only an LMBCommande supplies a preparation order; any other document asks for order
            // -1. A null result leaves the "bons_preparations" key out of the body.
            LMBBonPreparation bdp = document.getBdpForOrdre(document instanceof LMBCommande ? ((LMBCommande) document).getOrdrePreparation() : -1);
            if(bdp != null){
                try {
                    // The slip is built from its params map and stored as a JSON string value, not
                    // as a nested object.
                    json.put("bons_preparations", new JSONObject(bdp.getParams()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject jsonReply = GetterUtil.getJson(reply);

            try {
                Class<? extends LMDocumentWithCarac> docClass = Class.forName(GetterUtil.getString(jsonReply, DOC_CLASS), false, PAD_CSE_Events.class.getClassLoader()).asSubclass(LMDocumentWithCarac.class);
                document = (LMDocumentWithCarac) CSE_utils.docReceiveFromPAD(docClass, GetterUtil.getJson(jsonReply, LMDocument.class.getSimpleName()));
                // Present only when the sender found a slip for the current order.
                if(jsonReply.has("bons_preparations")){
                    JSONObject jsonBdp = GetterUtil.getJson(jsonReply, "bons_preparations");
                    LMBBonPreparation receivedBdp = new LMBBonPreparation();
                    // The slip's fields are taken from the JSON map first, and then its lines are
                    // parsed against that slip.
                    receivedBdp.setDatas(FactoryUtils.jsonToMap(jsonBdp));
                    receivedBdp.setContentList(FactoryUtils.DocumentUtils.parseDocLines(receivedBdp, jsonBdp));
                    //on récupère l'id du bdp
                    Long idBdp = QueryExecutor.rawSelectLong("SELECT id_bdp FROM bons_preparations WHERE uuid = " + DatabaseUtils.sqlEscapeString(GetterUtil.getString(jsonBdp, "uuid")));
                    // Any value below -1 becomes -1. For example, -5 gives -1 and 42 stays 42.
                    idBdp = Math.max(idBdp, -1L);
                    receivedBdp.setKeyValue(idBdp);
                    // If reworkIds hits a null, the failure is only logged, and the slip is still
                    // linked and saved below.
                    try {
                        CSE_utils.reworkIds(receivedBdp, idBdp);
                    }catch (NullPointerException e){
                        Log_Dev.general.e(getClass(), "recepteurManageResponse", "Echec de la récupération du bon");
                    }
                    // Points the slip at the locally rebuilt document by its type string and key,
                    // replacing the source values that came from the sender.
                    receivedBdp.setData("source_key",document.getDocTypeString());
                    receivedBdp.setData("source_id",document.getKeyValue());
                    Log_Dev.vente.d(SendNextOrder.class, "recepteurManageResponse", "Réception du bon "+idBdp +" Statut: "+ receivedBdp.getStatus().name());
                    receivedBdp.save(true);


                }
                //On récupère le prochain bon de prépation
                final LMBBonPreparation bdp = AKAction_Core.getNextBdp(document);
                //puis on save le document
                document.save();

                // getNextBdp runs before document.save(). If it returns null, only the save
                // happens and nothing is printed.
                if(bdp != null){
                    Log_Dev.vente.i(SendNextOrder.class, "recepteurManageResponse", "Préparation impression du bon "+bdp.getKeyValue());
                    AKCommandeController.launchBonPreparationPrint(bdp, false, new AKAction_Core.PrintBdpResult() {
                        @Override
                        public void onZonesEmpty() {

                        }

                        @Override
                        public void linesToPrint(LMBBonPreparation printedBdp, List<MultiPrintingLine> multiPrintingLines) {
                            MultiPrintingProcess.start(multiPrintingLines, new MultiPrintingProcess.SimplePrintingCallback() {
                                @Override
                                public void onSuccess() {
                                    //rien à faire
                                }

                                @Override
                                public void onFail() {
                                    // The cast requires the received document to be an AKCommande.
                                    // The slip that failed to print is queued with the requesting
                                    // device.
                                    FailedPrintingQueue.getInstance().queue(new FailedPrintingQueue.NextBdp(getDevice(), (AKCommande)document, printedBdp, false));
                                }
                            });
                        }

                        @Override
                        public void onDone() {

                        }

                        @Override
                        public void onPrintersEmpty() {
                        }
                    });
                }
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
                Log_Dev.pad.e(PAD_CSE_Events.SendNextOrder.this.getClass(), "recepteurReply", e.getMessage());
            }
        }

    }

    /**
     * Marks one preparation order of an existing order as served. It only updates state and prints
     * nothing.
     */
    public static class SetServed extends ClientServerExchange.Event {
        private AKCommande commande;
        private int ordre;

        public SetServed() {
        }

        public SetServed(AKCommande commande, int ordre) {
            this.commande = commande;
            this.ordre = ordre;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid_lm", commande.getLmUuid());
                json.put("ordre_preparation", ordre);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject jsonReply = GetterUtil.getJson(reply);
            String uuid = GetterUtil.getString(jsonReply, "uuid_lm");
            ordre = GetterUtil.getInt(jsonReply, "ordre_preparation");
            // Looks up the order by its quoted, escaped uuid, as Recall and Cancel do.
            commande = UIFront.get(new LMBSimpleSelect<>(AKCommande.class, "uuid_lm = " + DatabaseUtils.sqlEscapeString(uuid)), true);
            // An unknown uuid is ignored.
            if(commande != null)commande.setOrderServed(ordre);
        }
    }

    /**
     * Sends the cancelled lines of one preparation order so that the receiver can print a cancel
     * ticket.
     */
    public static class Cancel extends ClientServerExchange.Event {
        private AKCommande commande;
        private int ordre;
        private List<LMBDocLineStandard> docLines;

        public Cancel() {
        }

        public Cancel(AKCommande commande, int ordre, List<LMBDocLineStandard> docLines) {
            this.commande = commande;
            this.ordre = ordre;
            this.docLines = docLines;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid_lm", commande.getLmUuid());
                json.put("ordre_preparation", ordre);
                JSONArray jCommandesContenu = new JSONArray();
                // Each line is sent as the map it would use for persistence, so the receiver can
                // rebuild it as a document line.
                for(int i = 0; i < docLines.size(); i++){
                    jCommandesContenu.put(JsonUtils.mapToJSON(docLines.get(i).getMapForPersistency()));
                }
                json.put("commandes_contenu", jCommandesContenu);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String reply) {
            JSONObject jsonReply = GetterUtil.getJson(reply);
            String uuid = GetterUtil.getString(jsonReply, "uuid_lm");
            ordre = GetterUtil.getInt(jsonReply, "ordre_preparation");
            commande = UIFront.get(new LMBSimpleSelect<>(AKCommande.class, "uuid_lm = " + DatabaseUtils.sqlEscapeString(uuid)), false);
            docLines = new ArrayList<>();
            // Read before the order is checked, but used only when the order exists.
            JSONArray jsonArray = GetterUtil.getJsonArray(jsonReply, "commandes_contenu");
            if(commande != null) {
                // The stored lines are loaded and the unserved ones are deleted before the
                // cancelled lines are rebuilt.
                commande.selectContentLines();
                commande.deleteLinesNotServed();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Entries that throw JSONException are skipped without notice. An entry
                        // that is not a JSONObject throws ClassCastException instead.
                        docLines.add(new LMBDocLineCdc(commande, commande.getModeCalcul(), (JSONObject) jsonArray.get(i)));
                    } catch (JSONException e) {}
                }
                // Both the success and failure callbacks of the print are empty, so a failed
                // cancel ticket is not queued for a retry.
                AKCommandeController.printCancelCommande(commande, ordre, docLines, new AKAction_Core.PrintBdpResult() {
                    @Override
                    public void onZonesEmpty() {
                    }

                    @Override
                    public void linesToPrint(LMBBonPreparation bdp, List<MultiPrintingLine> multiPrintingLines) {

                        MultiPrintingProcess.start(multiPrintingLines, new MultiPrintingProcess.SimplePrintingCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFail() {
                            }

                        });

                    }

                    @Override
                    public void onDone() {

                    }

                    @Override
                    public void onPrintersEmpty() {
                    }
                });
            }
        }
    }


}
