/*
 * Downloads one URL to a local file path off the caller's thread, started by execute, then calls
 * the listener with the file or with a failure. The given milliseconds are used for both the
 * connect and the read timeout. Only HTTP 200 is accepted. Any other status or exception is logged
 * under request and reported as a failure.
 */
package fr.zalritia.core.internet.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

/** Téléchargement d'un fichier vers un chemin local, sur un fil à part. */
public class DataDownloader {

    public interface DownloaderListener {
        void onSuccess(File file);

        void onFailed();
    }

    private final String url;
    private final String destination;
    private final DownloaderListener listener;
    private final int timeoutMs;

    public DataDownloader(String url, String destination, DownloaderListener listener, int timeoutMs) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    public void execute() {
        // The listener runs inside this Runnable, not on the thread that called execute, so UI
        // work in the callbacks must switch threads itself.
        Utils.ThreadUtils.createAndStart(DataDownloader.class, "execute", new Runnable() {
            @Override
            public void run() {
                File file = download();
                if (file != null) {
                    listener.onSuccess(file);
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    private File download() {
        File file = new File(destination);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // getResponseCode connects and reads the status, so network errors surface here as
            // exceptions and are handled by the catch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log_Dev.request.w(DataDownloader.class, "download", url + " : " + connection.getResponseCode());
                return null;
            }
            // Missing parent folders are created first. A bare file name has no parent and is
            // resolved against the working directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream overwrites any existing file. Both streams are closed by
            // try-with-resources before the file is returned, so the content is fully written when
            // onSuccess receives it.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            Log_Dev.request.w(DataDownloader.class, "download", url + " : " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status and the
            // exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
