// Stand-in for the LyfPay acceptance API reached through the profile's back-office address
// (".../acceptance/api"): a small HTTP server on this machine. A payment request
// (POST /acceptance/api/paymentRequests) is answered 201 with a bill VALIDATED for the amount asked,
// REFUSED above the limit of the system property "stub.tpe.plafond" (minor units), and its receipt
// text built from the request; a request without debtor is answered 400 with a message. Requests are kept.
package lyfpay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LyfPayStandIn {

    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 (a free port); returns the base URL to give the profile. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/acceptance/api/paymentRequests", this::payment);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void payment(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        int code = 201;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(req);
            JSONObject debtor = req.optJSONObject("debtor");
            if (debtor == null || debtor.optString("identificationValue").isEmpty()) {
                code = 400;
                answer.put("message", "Débiteur inconnu");
            } else {
                long amount = req.getLong("amount");
                boolean ok = amount <= Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
                answer.put("bill", new JSONObject()
                        .put("uuid", UUID.nameUUIDFromBytes(req.optString("externalReference").getBytes(StandardCharsets.UTF_8)).toString())
                        .put("status", ok ? "VALIDATED" : "REFUSED")
                        .put("amount", amount)
                        .put("receipt", "LYF PAY\n" + req.optString("externalOrderReference") + "\n" + amount / 100 + "." + String.format("%02d", amount % 100)
                                + " " + req.optString("currency") + "\n" + (ok ? "PAYE" : "REFUSE")));
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject(java.util.Map.of("message", String.valueOf(e.getMessage())));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
