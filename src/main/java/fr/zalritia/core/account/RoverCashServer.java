/*
 * Sends a JSON body by POST to a path under the configured server base URL and returns the status
 * code with the whole response body as text. HTTP error statuses do not throw; only a missing base
 * URL or a network failure does, so callers branch on the code.
 */
package fr.zalritia.core.account;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * JSON POST to the application's server (ROVERCASH_SERVER_URL).
 */
class RoverCashServer {

    static class Response {
        final int code;
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * The server's answer; throws IOException when no server is set or it cannot be reached.
     */
    static Response post(String path, JSONObject body) throws IOException {
        String base = RoverCashVariableInstance.ROVERCASH_SERVER_URL.get();
        if (base == null || base.isEmpty()) {
            throw new IOException("Aucun serveur configuré");
        }
        // Trailing slashes are removed from the base, so a base ending in "/" joined with
        // "/ws/Account" gets a single slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        try {
            // 10 s to connect and 20 s to read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes 400 and above carry their body in the error stream, which can be null, hence
            // the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = input.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            // The bytes are decoded only once all are read, so a multi-byte character split across
            // two buffers stays whole.
            return new Response(code, bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
