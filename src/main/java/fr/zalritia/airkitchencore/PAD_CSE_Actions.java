/*
 * Defines client-server exchange actions, each a nested ClientServerExchange.Action that works in
 * three steps. emetteurCreate builds a SocketMsg with a JSON body on the sending side.
 * recepteurReply, on the receiving side, reads that body, queries the local database or
 * AKAction_Core, and answers with an endpoint code and a JSON body. emetteurManageResponse then
 * turns that answer back into the result type the listener expects. The actions cover client
 * lookup and search, sale and order lists and counts, opening tables and listing occupied ones,
 * lock checks, fetching the order on a table or any document, and remote document validation with
 * printing. Every successful reply built here uses endpoint 1, and the no-argument constructors
 * leave request fields unset because recepteurReply reads what it needs from the request body.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.airkitchencore.wrappers.AKTicketSansDetailWrapper;
import fr.zalritia.commons.AbstractApplication;
import fr.zalritia.commons.activities.clients.ClientPagingAdapterNew;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.process.MultiPrintingProcess;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.clientServeur.CSE_utils;
import fr.zalritia.core.clientServeur.LockedObject;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.utils.DocModeleQty;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAD_CSE_Actions {

    private static final String KEY_RESPONSE = "response";

    /*
        CLIENT
     */
    public static class GetClient extends ClientServerExchange.Action<LMBClient> {

        /**
         * Key of the client to fetch; on the receiving side it is overwritten with the id read
         * from the request.
         */
        private long idClient;

        public GetClient() {
            super();
        }

        public GetClient(long idClient, BridgeListener<LMBClient> listener) {
            super(listener);
            this.idClient = idClient;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put("id_client", idClient);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request body is {"id_client": n}; for idClient 42 that is {"id_client":42}. This
            // request is sent with endpoint 1, while most other actions here send 0.
            return new SocketMsg(this, 1, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            // Loads the client by key from the local database. A match is answered with endpoint 1
            // and all its params as one JSON object; a miss gets -1 and no body.
            JSONObject jClient = GetterUtil.getJson(request.getBody());
            idClient = GetterUtil.getLong(jClient, "id_client");
            LMBClient client = (LMBClient) UIFront.getById(LMBClient.class, idClient);
            if(client != null){
                return new SocketMsg(this, 1, new JSONObject(client.getParams()).toString());
            }
            return new SocketMsg(this, -1);
        }

        @Override
        public LMBClient emetteurManageResponse(SocketMsg response) {
            // Rebuilds an LMBClient from the params map sent back; the endpoint code is not read
            // here, so the body is parsed whatever the reply code.
            JSONObject jClient = GetterUtil.getJson(response.getBody());
            return new LMBClient(JsonUtils.jsonToMap(jClient));
        }
    }

    public static class ClientSearch extends ClientServerExchange.Action<List<HashMap<String, Object>>> {

        /**
         * JSON keys shared by the request builder and the receiver, so both sides must use the
         * same constants.
         */
        static final String ORDER = "order";
        static final String SEARCH = "search";
        static final String DESC = "desc";

        /**
         * Raw typed text, requested sort column and direction; the receiver validates the column
         * before using it.
         */
        private String search;
        private String orderColumn;
        private boolean desc;

        public ClientSearch() {
            super();
        }

        /**
         * The pad sends what was typed and the column of "clients" to sort on, no SQL: the master
         * builds the query itself.
         */
        public ClientSearch(String search, String orderColumn, boolean desc, BridgeListener<List<HashMap<String, Object>>> listener) {
            super(listener);
            this.search = search;
            this.orderColumn = orderColumn;
            this.desc = desc;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put(SEARCH, search);
                datas.put(ORDER, orderColumn);
                datas.put(DESC, desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject jSearch = GetterUtil.getJson(request.getBody());
            search = GetterUtil.getString(jSearch, SEARCH);
            orderColumn = GetterUtil.getString(jSearch, ORDER);
            desc = GetterUtil.getBoolean(jSearch, DESC);
            // The text goes through the directory's own client filter, which escapes it; the order
            // is kept only when it names a column of "clients". Results are capped at 50 rows
            String whereClause = ClientSearchUtils.getClientSearchFilter(search, ClientSearchUtils.DisponibilityParam.ALL).generateWhereClause();
            // Example: orderColumn "nom" with desc true gives "nom DESC" only if the clients table
            // has a column nom. An unknown or null column gives a null order clause, so the column
            // text sent never reaches the SQL.
            String orderClause = QueryExecutor.tableHasColumn("clients", orderColumn) ? orderColumn + (desc ? " DESC" : " ASC") : null;
            List<HashMap<String, Object>> clients = QueryExecutor.rawSelect(PagingListAdapter.generateFullClause(ClientPagingAdapterNew.getColumns(), "clients", whereClause, orderClause) + " limit 50");
            // Each row map becomes one JSON object keyed by column name, in query order.
            JSONArray jsonArray = new JSONArray();
            for(HashMap<String, Object> entry : clients){
                jsonArray.put(new JSONObject(entry));
            }
            return new SocketMsg(this, 1, jsonArray.toString());
        }

        @Override
        public List<HashMap<String, Object>> emetteurManageResponse(SocketMsg response) {
            // Rows that fail to convert are logged and skipped, so the list can be shorter than
            // the array; an empty array gives an empty list.
            JSONArray jsonArray = GetterUtil.getJsonArray(response.getBody());
            List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    HashMap map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                    datas.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return datas;
        }
    }

    public static class GetVentes extends ClientServerExchange.Action<List<HashMap<String, Object>>>{

        public GetVentes() {
            super();
        }

        public GetVentes(BridgeListener<List<HashMap<String, Object>>> listener) {
            super(listener);
        }

        @Override
        public SocketMsg emetteurCreate() {
            // No body: the action itself is the whole request.
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request){
            // Each map returned by AKAction_Core.getVentesEmporter becomes one JSON object in the
            // reply array, in the same order.
            List<HashMap<String, Object>> ventesEmporter = AKAction_Core.getVentesEmporter();
            JSONArray jsonArray = new JSONArray();
            for(HashMap<String, Object> entry : ventesEmporter){
                JSONObject object = new JSONObject(entry);
                jsonArray.put(object);
            }
            return new SocketMsg(this, 1, jsonArray.toString());
        }

        @Override
        public List<HashMap<String, Object>> emetteurManageResponse(SocketMsg response) {
            // Same conversion as ClientSearch: unreadable entries are logged and dropped.
            JSONArray jsonArray = GetterUtil.getJsonArray(response.getBody());
            List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    HashMap map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                    datas.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return datas;
        }

        @Override
        public boolean isBlocking() {
            return true;
        }
    }

    public static class GetCommandes extends ClientServerExchange.Action<List<HashMap<String, Object>>>{

        public GetCommandes() {
            super();
        }

        public GetCommandes(BridgeListener<List<HashMap<String, Object>>> listener) {
            super(listener);
        }

        @Override
        public SocketMsg emetteurCreate() {
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request){
            // Same reply shape as GetVentes, but filled from AKAction_Core.getCommandesATable.
            List<HashMap<String, Object>> ventesEmporter = AKAction_Core.getCommandesATable();
            JSONArray jsonArray = new JSONArray();
            for(HashMap<String, Object> entry : ventesEmporter){
                JSONObject object = new JSONObject(entry);
                jsonArray.put(object);
            }
            return new SocketMsg(this, 1, jsonArray.toString());
        }

        @Override
        public List<HashMap<String, Object>> emetteurManageResponse(SocketMsg response) {
            // Entries that fail to convert are skipped, so the listener may get fewer rows than
            // were sent.
            JSONArray jsonArray = GetterUtil.getJsonArray(response.getBody());
            List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    HashMap map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                    datas.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return datas;
        }
    }

    public static class GetCountVentesCommandes extends ClientServerExchange.Action<Long> {

        public GetCountVentesCommandes() {
            super();
        }

        public GetCountVentesCommandes(BridgeListener<Long> listener) {
            super(listener);
        }

        @Override
        public SocketMsg emetteurCreate() {
            return new SocketMsg(this);
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request){
            // The count is sent as {"COUNT": n} with endpoint 1.
            Long nbVentesATables = AKAction_Core.getCountVentesCommandes();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("COUNT", nbVentesATables);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 1, jsonObject.toString());
        }

        @Override
        public Long emetteurManageResponse(SocketMsg response) {
            JSONObject datas = GetterUtil.getJson(response.getBody());
            // If "COUNT" is missing or not a number, the JSONException is logged and 0 is
            // returned, so a failed read looks the same as an empty count.
            long nb = 0;
            try{
                nb = datas.getLong("COUNT");
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return nb;
        }

        @Override
        public boolean isBlocking() {
            return true;
        }
    }

    /*
        TABLE
     */
    public static class OpenTable extends ClientServerExchange.Action<Boolean>{

        /**
         * Table to open; only its uuid_lm is sent, and the receiver loads its own row by that
         * uuid.
         */
        private AKTableObject table;

        public OpenTable() {
            super();
        }

        public OpenTable(AKTableObject table, BridgeListener<Boolean> listener) {
            super(listener);
            this.table = table;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put("uuid_lm", table.getUuid_lm());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject answer = GetterUtil.getJson(request.getBody());
            String uuid = GetterUtil.getString(answer, "uuid_lm");
            // Quotes are doubled so the received uuid cannot break out of the SQL literal
            AKTableObject table = (AKTableObject) UIFront.get(AKTableObject.class, "uuid_lm = '" + String.valueOf(uuid).replace("'", "''") + "'");
            if(table != null){
                // The request's tablet device is passed on to openTable. Its boolean is added as
                // "actif" to the received JSON, which is sent back whole.
                boolean success = AKAction_Core.openTable(table, request.getTabletDevice());
                try {
                    answer.put("actif", success);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new SocketMsg(this, 1, answer.toString());
            }else{
                // No table with that uuid in the receiver's database.
                return new SocketMsg(this, -1);
            }
        }

        @Override
        public Boolean emetteurManageResponse(SocketMsg response){
            JSONObject rep = GetterUtil.getJson(response.getBody());
            // Reads "actif" without checking the endpoint; a -1 reply has no body, so the result
            // is whatever GetterUtil.getBoolean gives for a missing key.
            return GetterUtil.getBoolean(rep, "actif");
        }
    }

    public static class GetTableOccupe extends ClientServerExchange.Action<List<Long>>{

        /**
         * Room whose occupied tables are requested; its key value is sent as id_salle.
         */
        private AKSalle salle;

        public GetTableOccupe() {
            super();
        }

        public GetTableOccupe(AKSalle salle, BridgeListener<List<Long>> listener) {
            super(listener);
            this.salle = salle;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put("id_salle", salle.getKeyValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject idSalleJson = GetterUtil.getJson(request.getBody());
            Long idSalle = GetterUtil.getLong(idSalleJson, "id_salle");
            List<Long> tableOccupe = AKAction_Core.getTablesOccupes(idSalle);
            // The list of occupied table ids is sent as a plain JSON array of numbers.
            JSONArray array = new JSONArray(tableOccupe);
            return new SocketMsg(this, 1, array.toString());
        }

        @Override
        public List<Long> emetteurManageResponse(SocketMsg response) {
            // Any endpoint other than 1 yields an empty list. Entries that are not longs are
            // logged and skipped.
            if(response.getEndPoint() == 1){
                JSONArray jsonArray = GetterUtil.getJsonArray(response.getBody());
                List<Long> res = new ArrayList<Long>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Long id = jsonArray.getLong(i);
                        res.add(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return res;
            }
            return new ArrayList<Long>();
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    }

    /**
     * Asks the receiver whether a model row is locked for the requesting tablet. T must be both an
     * LMBMetaModel and a WithLmUuid, because the request carries the SQL table, the uuid and the
     * key value.
     */
    public static class ObjectIsLocked<T extends LMBMetaModel & WithLmUuid> extends ClientServerExchange.Action<Boolean> {

        private static final String TABLE = "table";
        private static final String RESPONSE = "response";
        private static final String ID = "id";
        private static final String UUID = "uuid";
        /**
         * Object to check. On the receiver it is only reassigned when the table is "tables".
         */
        private T object;

        public ObjectIsLocked() {
            super();
        }

        public ObjectIsLocked(T object, BridgeListener<Boolean> listener) {
            super(listener);
            this.object = object;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put(TABLE, object.getSQLTable());
                datas.put(UUID, object.getLmUuid());
                datas.put(ID, object.getKeyValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject jsonObject = GetterUtil.getJson(request.getBody());
            boolean isLocked;
            String table = GetterUtil.getString(jsonObject, TABLE);
            // The regex "tables" has no special characters, so it matches only that exact text.
            // Rows of "tables" are reloaded by local id and checked as objects. Any other table is
            // checked by table name and uuid alone, without loading the row.
            if(table.matches("tables")){
                Long id = GetterUtil.getLong(jsonObject, ID);
                // If no table has that id, the reply is -1 with no body, not a false lock state.
                object = (T) UIFront.getById(AKTableObject.class, id);
                if(object != null){
                    isLocked = LockedObject.isLocked(object, request.getTabletDevice());
                }else{
                    return new SocketMsg(this, -1);
                }
            }else{
                String uuid = GetterUtil.getString(jsonObject, UUID);
                isLocked = LockedObject.isLocked(GetterUtil.getString(jsonObject, TABLE), uuid, request.getTabletDevice());
            }
            JSONObject reply = new JSONObject();
            try {
                // The reply is {"response": isLocked} with endpoint 1, read back under the same
                // RESPONSE key.
                reply.put(RESPONSE, isLocked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 1, reply.toString());
        }

        @Override
        public Boolean emetteurManageResponse(SocketMsg response) {
            JSONObject rep = GetterUtil.getJson(response.getBody());
            return GetterUtil.getBoolean(rep, RESPONSE);
        }
    }

    /*
        DOCUMENT
     */
    public static class GetCommandeOnTable extends ClientServerExchange.Action<AKCommande> {

        /**
         * Local key of the table whose current order is wanted; the receiver loads the table by
         * this id.
         */
        private Long idTable;

        public GetCommandeOnTable() {
            super();
        }

        public GetCommandeOnTable(Long idTable, BridgeListener<AKCommande> listener) {
            super(listener);
            this.idTable = idTable;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put("id_table", idTable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject jTable = GetterUtil.getJson(request.getBody());
            idTable = GetterUtil.getLong(jTable, "id_table");
            AKTableObject table = (AKTableObject) UIFront.getById(AKTableObject.class, idTable);
            SocketMsg socketMsg = null;
            if(table != null){
                // getCommandeOnTable receives the tablet device. When it returns an order, the bon
                // for the order's getOrdrePreparation value is fetched so both can travel
                // together.
                AKCommande commandeOnTable = AKAction_Core.getCommandeOnTable(table, request.getTabletDevice());
                if(commandeOnTable != null){
                    LMBBonPreparation bdpForOrdre = commandeOnTable.getBdpForOrdre(commandeOnTable.getOrdrePreparation());
                    JSONObject jData = new JSONObject();
                    try {
                        // Reply body: {"commandes": order params, "bons_preparations": bon
                        // params}. The second key is present only when such a bon exists.
                        jData.put("commandes", new JSONObject(commandeOnTable.getParams()));
                        if(bdpForOrdre != null){
                            jData.put("bons_preparations", new JSONObject(bdpForOrdre.getParams()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    socketMsg = new SocketMsg(this, 1, jData.toString());
                }
            }
            // A missing table or an absent order both give endpoint 0 with no body, which the
            // sender turns into a null result.
            if(socketMsg == null){
                socketMsg = new SocketMsg(this, 0);
            }
            return socketMsg;
        }

        @Override
        public AKCommande emetteurManageResponse(SocketMsg response) {
            AKCommande cmde  = null;
            // Only endpoint 1 builds an order; any other code returns null and leaves the local
            // bons untouched.
            if(response.getEndPoint() == 1){
                JSONObject idSalleJson = GetterUtil.getJson(response.getBody());
                try {
                    cmde = (AKCommande) CSE_utils.docReceiveFromMaster(AKCommande.class, GetterUtil.getJson(idSalleJson, "commandes"));

                    // Both local bon tables are emptied before anything is stored, so no bon from
                    // an earlier call remains next to the one received here.
                    QueryExecutor.rawQuery("delete from bons_preparations");
                    QueryExecutor.rawQuery("delete from bons_preparations_contenu");
                    if(idSalleJson.has("bons_preparations")) {
                        JSONObject jBon = GetterUtil.getJson(idSalleJson, "bons_preparations");
                        LMBBonPreparation bdp = new LMBBonPreparation();
                        bdp.setDatas(FactoryUtils.jsonToMap(jBon));
                        bdp.setContentList(FactoryUtils.DocumentUtils.parseDocLines(bdp, jBon));
                        // The bon is inserted first to get its local row id, which is set as its
                        // key and given to CSE_utils.reworkIds. A NullPointerException there is
                        // logged and makes the whole result null, even though the order was
                        // already rebuilt.
                        long id = DatabaseMaster.getInstance().insert(bdp.getSQLTable(), null, bdp.getContentValues());
                        bdp.setKeyValue(id);
                        try{
                            CSE_utils.reworkIds(bdp, id);
                        }catch (NullPointerException np){
                            Log_Dev.general.e(PAD_CSE_Actions.class, "emetteurManageResponse", "Echec de la reception du bon");
                            return null;
                        }
                        // source_id links the stored bon to the order's key as rebuilt from the
                        // reply, then save(true) writes the bon.
                        bdp.setData("source_id", cmde.getKeyValue());
                        bdp.save(true);
                    }else{
                        QueryExecutor.rawQuery("DELETE FROM bons_preparations");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
            return cmde;
        }

        @Override
        public long getTimeOut() {
            // 4000 ms wait for this reply, shorter than the 10 s DocValidation allows.
            return 4000;
        }
    }

    public static class GetDoc extends ClientServerExchange.Action<AKAction_Core.OpenDocResult>{

        private static final String DOC_CLASS = "doc_class";
        private static final String ID_DOC = "id_doc";
        private static final String DOCUMENT = "document";
        private static final String LOCKED = "locked";

        /**
         * Concrete document class. It is sent by canonical name, and on the sender it also fixes
         * the class the returned document is rebuilt as.
         */
        private Class docClass;
        private Long idDoc;

        public GetDoc() {
            super();
        }

        public GetDoc(Class docCLass, Long idDoc, BridgeListener<AKAction_Core.OpenDocResult> listener) {
            super(listener);
            this.docClass = docCLass;
            this.idDoc = idDoc;
        }

        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put(DOC_CLASS, docClass.getCanonicalName());
                datas.put(ID_DOC, idDoc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public SocketMsg recepteurReply(SocketMsg request) {
            JSONObject jObject = GetterUtil.getJson(request.getBody());
            try {
                // The class is loaded by name through this class's loader without running its
                // static initialiser, and asSubclass narrows it to LMDocument. openDoc then
                // returns the document and whether it is locked for the requesting tablet.
                AKAction_Core.OpenDocResult res = AKAction_Core.openDoc(Class.forName(GetterUtil.getString(jObject, DOC_CLASS), false, PAD_CSE_Actions.class.getClassLoader()).asSubclass(LMDocument.class), GetterUtil.getLong(jObject, ID_DOC), request.getTabletDevice());
                JSONObject reply = new JSONObject();
                // Reply {"document": doc JSON, "locked": flag}; the sender reads both keys back.
                reply.put(DOCUMENT, CSE_utils.getDocJson(res.doc));
                reply.put(LOCKED, res.isLocked);
                return new SocketMsg(this, 1, reply.toString());
            } catch (ClassNotFoundException | JSONException e) {
                e.printStackTrace();
            }
            // An unknown class name or a JSON failure is answered with -1 and no body.
            return new SocketMsg(this, -1);
        }

        @Override
        public AKAction_Core.OpenDocResult emetteurManageResponse(SocketMsg response) {
            Log_Dev.pad.i(getClass(), "emetteurManageResponse", "BODY = "+response.getBody());
            JSONObject jUser = GetterUtil.getJson(response.getBody());
            try {
                // The received document is saved or updated locally with doSaveOrUpdate before the
                // result is returned, so the listener gets the stored copy. Reflection failures
                // are logged and give null.
                LMDocument doc = CSE_utils.docReceiveFromMaster(docClass, GetterUtil.getJson(jUser, DOCUMENT));
                boolean locked = GetterUtil.getBoolean(jUser, LOCKED);
                doc.doSaveOrUpdate();
                return new AKAction_Core.OpenDocResult(doc, locked);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends a document to the receiver, which validates it there and answers later through a
     * Repliyer when the validation process calls back. Endpoint 1 means validated and carries the
     * updated document, 2 means not paid, 3 means overpaid, and -1 means failure. The outcome
     * reaches the caller through OnDocValidation, not through the listener.
     */
    public static class DocValidation extends ClientServerExchange.ActionAsynch<Integer> {

        /**
         * Request keys. Both sides must use the same strings, since the receiver reads each value
         * back under these names.
         */
        private static final String DOC_CLASS = "doc_class";
        private static final String INTENTION = "intention";
        private static final String TROP_PERCU = "trop_percu";
        private static final String CHECK_NON_PAYE = "check_non_paye";
        private static final String CHECK_PRICE = "check_price";
        private static final String QTE_TO_PRINT = "qte_to_print";
        private static final String CHECK_NO_PRICE = "check_no_price";
        private static final String QTE_RECEIPT = "qte_receipt";

        private LMDocument doc;
        private DocValidationProcess.OnDocValidation onDocValidation;
        private DocValidationProcess.DocIntention intention;
        /**
         * Validation options sent with the document and passed to DocValidationProcess on the
         * receiver.
         */
        private boolean checkTropPercu, checkNonPaye;

        /**
         * checkPrintTicket travels under the key check_price, and nbNoPrice under check_no_price.
         */
        private boolean checkPrintTicket;
        private JSONObject modeleQteJson;
        private int nbNoPrice, nbReceipt;


        public DocValidation() {
            super();
        }

        /**
         * The shorter constructors all chain into the full one below. Unset options default to
         * intention VALIDATION, both payment checks on, no ticket printing, no copy list and zero
         * extra tickets.
         */
        public DocValidation(LMDocument lmDocument, DocValidationProcess.OnDocValidation onDocValidation) {
            this(lmDocument, onDocValidation, DocValidationProcess.DocIntention.VALIDATION);
        }

        public DocValidation(LMDocument lmDocument, boolean checkPrintTicket, List<DocModeleQty> qteToPrint, int nbNoPrice, int nbReceipt, DocValidationProcess.OnDocValidation onDocValidation) {
            this(lmDocument, checkPrintTicket, qteToPrint, nbNoPrice, nbReceipt, onDocValidation, DocValidationProcess.DocIntention.VALIDATION, true, true);
        }

        public DocValidation(LMDocument lmDocument, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention intention) {
            this(lmDocument, onDocValidation, intention, true, true);
        }

        public DocValidation(LMDocument lmDocument, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention intention, boolean checkTropPercu, boolean checkNonPaye) {
            this(lmDocument, false, 0, 0, onDocValidation, intention, checkTropPercu, checkNonPaye);
        }

        public DocValidation(LMDocument doc, boolean checkPrintTicket, int nbNoPrice, int nbReceipt, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention intention, boolean checkTropPercu, boolean checkNonPaye) {
            this(doc, checkPrintTicket, null, nbNoPrice, nbReceipt, onDocValidation, intention, checkTropPercu, checkNonPaye);
        }

        public DocValidation(LMDocument doc, boolean checkPrintTicket, List<DocModeleQty> qteToPrint, int nbNoPrice, int nbReceipt, DocValidationProcess.OnDocValidation onDocValidation, DocValidationProcess.DocIntention intention, boolean checkTropPercu, boolean checkNonPaye) {
            // The listener's result is ignored because outcomes go through onDocValidation. A
            // connection error is shown as a toast built from the error's string resource.
            super(new BridgeListener<Integer>() {
                @Override
                public void result(Integer code) {

                }

                @Override
                public void onError(ConnexionError e, Object data) {
                    onDocValidation.onToastErrorToDisplay(CommonsCore.getContext().getString(e.resid));
                }
            });
            this.onDocValidation = onDocValidation;
            this.intention = intention;
            this.checkTropPercu = checkTropPercu;
            this.checkNonPaye = checkNonPaye;

            this.checkPrintTicket = checkPrintTicket;
            // The copies-per-model list is turned into JSON once here so emetteurCreate can send
            // it as is; the constructors without a list pass null.
            this.modeleQteJson = DocModeleQty.getJsonFromList(qteToPrint);
            this.nbNoPrice = nbNoPrice;
            this.nbReceipt = nbReceipt;
            this.doc = doc;
        }


        @Override
        public SocketMsg emetteurCreate() {
            JSONObject datas = new JSONObject();
            try {
                datas.put(DOC_CLASS, doc.getClass().getCanonicalName());
                // The document JSON goes under the key "LMDocument", the simple class name.
                // DOC_CLASS lets the receiver rebuild the concrete subtype.
                datas.put(LMDocument.class.getSimpleName(), CSE_utils.getDocJson(doc));
                datas.put(INTENTION, intention.name());
                datas.put(TROP_PERCU, checkTropPercu);
                datas.put(CHECK_NON_PAYE, checkNonPaye);

                datas.put(CHECK_PRICE, checkPrintTicket);
                datas.put(QTE_TO_PRINT, modeleQteJson);
                datas.put(CHECK_NO_PRICE, nbNoPrice);
                datas.put(QTE_RECEIPT, nbReceipt);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SocketMsg(this, 0, datas.toString());
        }

        @Override
        public void recepteurReply(SocketMsg socketMsg, ClientServerExchange.Repliyer replyer) {
            JSONObject jDoc = GetterUtil.getJson(socketMsg.getBody());
            try {
                // Rebuilds the document as the named subclass of LMDocument, loaded without static
                // initialisation. The flags and counts below replace this instance's fields on the
                // receiving side.
                doc = CSE_utils.docReceiveFromPAD(Class.forName(GetterUtil.getString(jDoc, DOC_CLASS), false, PAD_CSE_Actions.class.getClassLoader()).asSubclass(LMDocument.class), GetterUtil.getJson(jDoc, LMDocument.class.getSimpleName()));
                intention = DocValidationProcess.DocIntention.valueOf(GetterUtil.getString(jDoc, INTENTION));
                checkNonPaye = GetterUtil.getBoolean(jDoc, CHECK_NON_PAYE);
                checkTropPercu = GetterUtil.getBoolean(jDoc, TROP_PERCU);

                checkPrintTicket = GetterUtil.getBoolean(jDoc, CHECK_PRICE);
                modeleQteJson = GetterUtil.getJson(jDoc, QTE_TO_PRINT);
                nbNoPrice = GetterUtil.getInt(jDoc, CHECK_NO_PRICE);
                nbReceipt = GetterUtil.getInt(jDoc, QTE_RECEIPT);

                // This method returns without replying itself; each callback below sends exactly
                // one reply through the replyer when DocValidationProcess reaches that outcome.
                new DocValidationProcess(((AbstractApplication) CommonsCore.getContext().getApplicationContext()).getCurrentActivity(), doc, new DocValidationProcess.OnDocValidation() {
                    @Override
                    public void onDocValidated(LMDocument doc) {

                        // With a copy list, the document is queued per model, and an empty list
                        // queues nothing; with no list, one copy is queued. Each payment then gets
                        // nbReceipt receipts: nbReceipt 2 with 3 reglements queues 6 receipts.
                        if (checkPrintTicket) {
                            if (modeleQteJson != null) {
                                List<DocModeleQty> list = DocModeleQty.initFromJson(modeleQteJson);
                                if(!list.isEmpty()){
                                    DocQueueBuilder.getInstance().queue(DocValidation.this.doc, list, true);
                                }
                            } else {
                                DocQueueBuilder.getInstance().queue(DocValidation.this.doc, 1, true);
                            }

                            for (int i = 0; i < nbReceipt; i++) {
                                for (Reglement r : DocValidation.this.doc.getReglements().getList()) {
                                    RCSinglePrinterManager.Queue(new RCRecuPaiementWrapper(DocValidation.this.doc, r));
                                }
                            }
                        }
                        // For an AKCommande, the field is replaced by its related AKVente before
                        // nbNoPrice detail-less tickets are queued; nbNoPrice 2 queues two. The
                        // field keeps that sale for the steps below.
                        if (nbNoPrice > 0) {
                            if (DocValidation.this.doc instanceof AKCommande) {
                                DocValidation.this.doc = ((AKCommande) DocValidation.this.doc).getRelatedAKVente();
                            }
                            for (int i = 0; i < nbNoPrice; i++) {
                                RCSinglePrinterManager.Queue(new AKTicketSansDetailWrapper(DocValidation.this.doc));
                            }
                        }
                        // The reply goes out before the preparation and queue printing below. It
                        // carries the callback's doc, not the field, which may now hold the
                        // related sale.
                        replyer.reponse(new SocketMsg(DocValidation.this, 1, CSE_utils.getDocJson(doc).toString()));

                        // Only when the validated document is an LMBVente is a full bon generated
                        // from the field's document. Its printer lines are sent to
                        // MultiPrintingProcess, and every callback is left empty.
                        if (doc instanceof LMBVente) {
                            AKCommandeController.launchBonPreparationPrint(((LMBVente) DocValidation.this.doc).generateFullBDP(), false, new AKAction_Core.PrintBdpResult() {
                                @Override
                                public void onPrintersEmpty() {

                                }

                                @Override
                                public void onZonesEmpty() {

                                }

                                @Override
                                public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> lines) {
                                    MultiPrintingProcess.start(lines, new MultiPrintingProcess.SimplePrintingCallback() {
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
                            });
                        }
                        // Last step: prints the queue filled above with EasyPrintingProcess, with
                        // an empty completion callback.
                        EasyPrintingProcess.printQueue(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onDocNotPayed() {
                        // Validation stopped because the document is not fully paid; endpoint 2
                        // carries no body.
                        replyer.reponse(new SocketMsg(DocValidation.this, 2));
                    }

                    @Override
                    public void onDocTropPercu() {
                        // Validation stopped on overpayment; endpoint 3 carries no body.
                        replyer.reponse(new SocketMsg(DocValidation.this, 3));
                    }
                }, intention, checkTropPercu, checkNonPaye);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                // A class-loading or reflection failure is answered with -1 so the sender can show
                // its communication error.
                replyer.reponse(new SocketMsg(this, -1));
            }
        }

        @Override
        public Integer emetteurManageResponse(SocketMsg socketMsg) {
            // Any code other than 1, 2, 3 or -1 does nothing. The method always returns null
            // because the listener ignores the result.
            switch (socketMsg.getEndPoint()) {
                case 1:
                    try {
                        // Rebuilds the validated document as the class of the document sent,
                        // stores it in the field and passes it to onDocValidated; reflection
                        // failures are only logged.
                        this.doc = CSE_utils.docReceiveFromMaster(doc.getClass(), GetterUtil.getJson(socketMsg.getBody()));
                        onDocValidation.onDocValidated(doc);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    onDocValidation.onDocNotPayed();
                    break;
                case 3:
                    onDocValidation.onDocTropPercu();
                    break;
                case -1:
                    // -1 is reported as the erreur_comm_ak string through the same toast callback
                    // used for connection errors.
                    onDocValidation.onToastErrorToDisplay(CommonsCore.getContext().getString(R.string.erreur_comm_ak));
                    break;
            }
            return null;
        }

        @Override
        public long getTimeOut() {
            // 10 s wait, since the receiver replies only after validation has run through
            // DocValidationProcess.
            return 10 * 1000;
        }
    }
}
