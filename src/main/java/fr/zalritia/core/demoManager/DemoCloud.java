/*
 * Describes a demo offered by the server from one JSON entry, and links it to the matching
 * installed demo when that demo already holds its data. The pictures for the server list come
 * either from that installed demo or are fetched by downloadInto on a thread of their own.
 * loadDemo hands the data archive to DemoDatasDownloader, and a caller can attach the result with
 * setDemoSystem.
 */
package fr.zalritia.core.demoManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A demo listed by the server: its pictures and its data archive are downloaded on demand.
 */
public class DemoCloud extends DemoAbstract {

    private final String urlIcon;
    private final String urlImage;
    private final String urlDatas;
    private DemoSystem demoSystem;

    public DemoCloud(JSONObject json) {
        // optString gives an empty string for a missing key, never null, so an entry without URLs
        // keeps empty ones, which downloadInto skips.
        super(json.optString("ref"), json.optString("lib"), json.optString("locale"));
        this.urlIcon = json.optString("url_icon");
        this.urlImage = json.optString("url_image");
        this.urlDatas = json.optString("url_datas");
        // Reads every installed demo's infos file from disk. A demo that is registered but lacks
        // its SQL file is not linked, so isReady stays false until its data is installed.
        DemoSystem installed = DemoSystem.getByRef(ref);
        if (installed != null && installed.isReady()) {
            demoSystem = installed;
        }
    }

    public String getUrlDatas() {
        return urlDatas;
    }

    public DemoSystem getDemoSystem() {
        return demoSystem;
    }

    public void setDemoSystem(DemoSystem demoSystem) {
        this.demoSystem = demoSystem;
    }

    @Override
    public boolean isReady() {
        return demoSystem != null && demoSystem.isReady();
    }

    @Override
    public Bitmap getIconPresentationBitmap() {
        // Null until an installed demo is linked, even when the server gave picture URLs; those
        // are shown through setIconBitmap and setImageBitmap instead.
        return demoSystem == null ? null : demoSystem.getIconPresentationBitmap();
    }

    @Override
    public Bitmap getImgPresentationBitmap() {
        return demoSystem == null ? null : demoSystem.getImgPresentationBitmap();
    }

    /**
     * Downloads and installs the demo's data (blocking: call it off the main thread).
     */
    public void loadDemo(DemoDatasDownloader.DemoDataDownloaderListener listener) {
        new DemoDatasDownloader(this, listener).download();
    }

    public static void setIconBitmap(DemoCloud demo, ImageView view) {
        downloadInto(demo.urlIcon, view);
    }

    public static void setImageBitmap(DemoCloud demo, ImageView view) {
        downloadInto(demo.urlImage, view);
    }

    private static void downloadInto(final String url, final ImageView view) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Starts one thread for each picture, and the view is set through the main looper because
        // views must be touched on the UI thread. On a timeout, an HTTP error or undecodable data,
        // nothing is posted.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception ignored) {
                // the tile keeps its empty picture
            }
        }, "DemoCloudImage").start();
    }
}
