/*
 * Turns a server demo into an installed one on the calling thread. It downloads the archive into a
 * temporary zip next to the demo folders, unpacks it into the demo's folder, checks that the SQL
 * file arrived, and only then writes the infos file. The listener is called on that same thread:
 * progress, then download ended, then unzipping ended, then task ended or failed.
 */
package fr.zalritia.core.demoManager;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the data archive of a server demo and unzips it into the demo's folder, where it
 * becomes an installed demo (it holds <ref>.sql and may hold pictures).
 */
public class DemoDatasDownloader {

    public interface DemoDataDownloaderListener {
        void onProgress(int downloaded, int total);

        void onDownloadEnded();

        void onUnzippingEnded();

        void onTaskEnded(DemoSystem demoSystem);

        void onFailed();
    }

    private final DemoCloud demo;
    private final DemoDataDownloaderListener listener;

    public DemoDatasDownloader(DemoCloud demo, DemoDataDownloaderListener listener) {
        this.demo = demo;
        this.listener = listener;
    }

    /**
     * Blocking: call it off the main thread.
     */
    public void download() {
        // The server entry carries no description, so an empty one is stored.
        DemoSystem system = new DemoSystem(demo.getRef(), demo.getLib(null), "", demo.getLocale());
        // The zip sits in the parent demos folder, not inside the folder it is unpacked into.
        File zip = new File(system.getDirectory().getParentFile(), demo.getRef() + ".zip");
        try {
            system.getDirectory().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(demo.getUrlDatas()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            // -1 when the server sends no length; progress is then never reported, only the end of
            // the download.
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                int n;
                int downloaded = 0;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (total > 0) {
                        listener.onProgress(downloaded, total);
                    }
                }
            } finally {
                connection.disconnect();
            }
            listener.onDownloadEnded();
            ZipUtil.unpack(zip, system.getDirectory());
            listener.onUnzippingEnded();
            // Only an archive that put <ref>.sql into the folder counts; without it, this call
            // writes no infos file.
            if (!system.isReady()) {
                throw new IllegalStateException("Archive sans données : " + demo.getRef());
            }
            system.save();
            listener.onTaskEnded(system);
        } catch (Exception e) {
            Log_Dev.general.e(DemoDatasDownloader.class, "download", e.getMessage());
            listener.onFailed();
        } finally {
            // Runs on success and on failure alike, so no zip is left behind, while the unpacked
            // files are kept even on failure.
            zip.delete();
        }
    }
}
