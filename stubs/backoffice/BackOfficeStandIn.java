// Stand-in for the back-office server and the client/licence server: a small HTTP server on this
// machine that links a till (init with its code), serves the initial data as a zip of CSV files,
// hands out the messages queued for the till, keeps the messages and backups the till sends, and
// refuses every licence/client-server request (/api/..., /ws/Licence), and takes the client-account
// debits and credits (PUT /ws/contact/{uuid}/comptes_clients/debiter|crediter), and stands in for the
// maker's sign-up service (POST /ws/Account: 201 for a new mail, 409 for one it holds). Data comes from the caller or a JSON file.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackOfficeStandIn {

    private final String code;
    private final String dbid;
    private final String entreprise;
    /** Table name -> rows (column -> value), sent to the till at init. */
    private final Map<String, List<JSONObject>> tables;
    private final List<JSONObject> outbox = new ArrayList<>();
    private final List<JSONObject> inbox = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<String> refused = new ArrayList<>();
    private final List<JSONObject> accountMoves = new ArrayList<>();
    private final Set<String> accounts = new LinkedHashSet<>();
    private HttpServer server;
    private long nextMessageId = 1;

    public BackOfficeStandIn(String code, String dbid, String entreprise, Map<String, List<JSONObject>> tables) {
        this.code = code;
        this.dbid = dbid;
        this.entreprise = entreprise;
        this.tables = tables;
    }

    /** Data file: {"code":..., "dbid":..., "entreprise":..., "tables": {"table": [ {col: value} ]}}. */
    public static BackOfficeStandIn fromJson(JSONObject json) throws Exception {
        Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
        JSONObject t = json.optJSONObject("tables");
        if (t != null) {
            Iterator<String> it = t.keys();
            while (it.hasNext()) {
                String name = it.next();
                JSONArray rows = t.optJSONArray(name);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    list.add(rows.optJSONObject(i));
                }
                tables.put(name, list);
            }
        }
        return new BackOfficeStandIn(json.optString("code"), json.optString("dbid"), json.optString("entreprise"), tables);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one); returns the base URL to type in the till. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Queues a message for the till ("objet.action" and its content). */
    public synchronized long pushMessage(String refMsgType, JSONObject message) throws Exception {
        JSONObject m = new JSONObject();
        long id = nextMessageId++;
        m.put("id", id);
        m.put("ref_msg_type", refMsgType);
        m.put("message", message);
        outbox.add(m);
        return id;
    }

    /** Messages the till has sent. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(inbox);
    }

    /** Paths of the licence/client-server requests refused. */
    public synchronized List<String> refused() {
        return new ArrayList<>(refused);
    }

    /** Client-account debits and credits taken: {"path": ..., "body": {...}}. */
    public synchronized List<JSONObject> accountMoves() {
        return new ArrayList<>(accountMoves);
    }

    /** Files the till has uploaded, by path. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/api/") || path.equalsIgnoreCase("/ws/Licence")) {
                synchronized (this) {
                    refused.add(path);
                }
                send(ex, 403, new JSONObject().put("message", "Licence refusée").toString(), "application/json");
            } else if (path.equals("/ws/rovercash/esb2/init") && method.equals("POST")) {
                JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (!code.equals(req.optString("code"))) {
                    send(ex, 403, new JSONObject().put("message", "Code de liaison inconnu").toString(), "application/json");
                    return;
                }
                send(ex, 200, initResponse().toString(), "application/json");
            } else if (method.equals("PUT") && path.matches("/ws/contact/[^/]+/comptes_clients/(debiter|crediter)")) {
                synchronized (this) {
                    accountMoves.add(new JSONObject().put("path", path).put("body", new JSONObject(new String(body, StandardCharsets.UTF_8))));
                }
                send(ex, 200, "{}", "application/json");
            } else if (path.equals("/ws/Account") && method.equals("POST")) {
                String mail = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("email");
                boolean created;
                synchronized (this) {
                    created = accounts.add(mail);
                }
                send(ex, created ? 201 : 409, created ? "{}" : new JSONObject().put("message", "Adresse déjà utilisée").toString(), "application/json");
            } else if (path.equals("/files/init.zip")) {
                send(ex, 200, zip(), "application/zip");
            } else if (path.equals("/ws/esb2/messages") && method.equals("GET")) {
                long since = 0;
                String q = ex.getRequestURI().getQuery();
                if (q != null) {
                    for (String p : q.split("&")) {
                        if (p.startsWith("depuis=")) since = Long.parseLong(p.substring(7));
                    }
                }
                JSONArray data = new JSONArray();
                synchronized (this) {
                    for (JSONObject m : outbox) {
                        if (m.getLong("id") > since) data.put(m);
                    }
                }
                send(ex, 200, data.toString(), "application/json");
            } else if (path.equals("/ws/esb2/messages") && method.equals("POST")) {
                JSONArray messages = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("messages");
                synchronized (this) {
                    for (int i = 0; messages != null && i < messages.length(); i++) {
                        inbox.add(messages.getJSONObject(i));
                    }
                }
                send(ex, 201, "{}", "application/json");
            } else if (method.equals("POST") && (path.startsWith("/ws/Sauvegardes") || path.startsWith("/ws/nf/sauvegarde"))) {
                synchronized (this) {
                    uploads.put(path + "?" + ex.getRequestURI().getQuery(), body);
                }
                send(ex, 201, "{}", "application/json");
            } else if (path.equals("/ws/rovercash/reapprovisionnements") && method.equals("GET")) {
                String ref = null;
                String q = ex.getRequestURI().getQuery();
                if (q != null) {
                    for (String p : q.split("&")) {
                        if (p.startsWith("ref_erp=")) ref = java.net.URLDecoder.decode(p.substring(8), "UTF-8");
                    }
                }
                JSONArray data = new JSONArray();
                List<JSONObject> rows = tables.get("reapprovisionnements");
                if (rows != null) {
                    for (JSONObject r : rows) {
                        if (ref == null || ref.equals(r.optString("ref_erp"))) {
                            data.put(new JSONObject().put("id_stock", r.opt("id_stock")).put("qte", r.opt("qte"))
                                    .put("date_reappro", r.opt("date_reappro")));
                        }
                    }
                }
                send(ex, 200, new JSONObject().put("data", data).toString(), "application/json");
            } else {
                send(ex, 404, new JSONObject().put("message", "Inconnu : " + path).toString(), "application/json");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}", "application/json");
        }
    }

    private JSONObject initResponse() throws Exception {
        JSONObject res = new JSONObject();
        res.put("dbid", dbid);
        res.put("entreprise", entreprise);
        res.put("id_canal", 1);
        res.put("mode_catalogue", "esclave");
        res.put("url", getUrl() + "/files/init.zip");
        JSONArray datas = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : tables.entrySet()) {
            datas.put(new JSONObject().put("csv_filename", e.getKey() + ".csv").put("table", e.getKey())
                    .put("method", "replace").put("nbr_elements", e.getValue().size()));
        }
        res.put("datas", datas);
        return res;
    }

    private byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, List<JSONObject>> e : tables.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey() + ".csv"));
                zip.write(csv(e.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String csv(List<JSONObject> rows) throws Exception {
        Set<String> columns = new LinkedHashSet<>();
        for (JSONObject r : rows) {
            Iterator<String> keys = r.keys();
            while (keys.hasNext()) {
                columns.add(keys.next());
            }
        }
        StringBuilder sb = new StringBuilder();
        line(sb, new ArrayList<Object>(columns));
        for (JSONObject r : rows) {
            List<Object> values = new ArrayList<>();
            for (String c : columns) {
                values.add(r.isNull(c) ? "" : r.get(c));
            }
            line(sb, values);
        }
        return sb.toString();
    }

    private static void line(StringBuilder sb, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('"').append(String.valueOf(values.get(i)).replace("\"", "\"\"")).append('"');
        }
        sb.append('\n');
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java backoffice.BackOfficeStandIn data.json [port] */
    public static void main(String[] args) throws Exception {
        BackOfficeStandIn s = fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
        System.out.println(s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
