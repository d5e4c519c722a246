/*
 * Fetches a URL with HttpURLConnection and copies the body into a ".part" file next to the target,
 * which is renamed onto the target only after the whole body has been copied, so an interrupted
 * transfer never leaves a partial file under the final name. Status 404 or 410 becomes
 * FileNotFoundException, and any other status of 400 or more becomes a plain IOException.
 */
package fr.zalritia.core.images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP.
 */
class ImageHttp {

    /**
     * Writes the resource at url to target; FileNotFoundException when the server has none
     * (404/410), IOException when it cannot be reached.
     */
    static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Values are in milliseconds: 10 s to connect and 30 s between reads. They are set
            // before getResponseCode, which is the call that opens the connection.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code == 404 || code == 410) {
                throw new FileNotFoundException(url);
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " : " + url);
            }
            // The temporary file is written beside the target, so its folder must exist before the
            // stream is opened.
            target.getParentFile().mkdirs();
            File tmp = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the result is
            // turned into an IOException here.
            if (!tmp.renameTo(target)) {
                throw new IOException("Écriture impossible : " + target);
            }
        } finally {
            connection.disconnect();
        }
    }
}
