/*
 * Reads every article photo row that has a non-empty URL and keeps those whose file name is empty
 * or whose file is missing from the full-size folder. It then downloads them one after another on
 * a new thread. Each success writes the full picture and a 200-pixel-wide miniature with the same
 * name, sets the file name and status "saved" on the photo object, and reports it. The listener
 * gets onTaskLaunched with the number to fetch, one callback per photo, then onTaskEnded with the
 * successful ones. All of these calls run on the worker thread.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the article photos that have an address but no file on the till yet, with their
 * miniature, on a thread of its own.
 */
public class LMBImageDownloader {

    /**
     * Width passed to BitmapUtils.resizeBitmap for each miniature.
     */
    private static final int MINIATURE_WIDTH = 200;

    public interface onArticlePhotoTaskListener {
        void onTaskLaunched(int size);

        void onPhotoTreated(RoverCashProfile profile, LMBArticlePhoto photo);

        void onInexistingPhoto(RoverCashProfile profile, LMBArticlePhoto photo);

        void onTaskEnded(List<LMBArticlePhoto> photos);
    }

    private final RoverCashProfile profile;
    private final onArticlePhotoTaskListener listener;

    public LMBImageDownloader(RoverCashProfile profile, onArticlePhotoTaskListener listener) {
        this.profile = profile;
        this.listener = listener;
    }

    public void executeAsync() {
        new Thread(this::run, "LMBImageDownloader").start();
    }

    private void run() {
        List<LMBArticlePhoto> photos = UIFront.getListOf(LMBArticlePhoto.class, "SELECT * FROM " + LMBArticlePhoto.SQL_TABLE
                + " WHERE " + LMBArticlePhoto.URL + " IS NOT NULL AND " + LMBArticlePhoto.URL + " != ''");
        List<LMBArticlePhoto> toDownload = new ArrayList<>();
        for (LMBArticlePhoto photo : photos) {
            String fichier = photo.getFichier();
            // The false argument selects the same folder that full pictures are downloaded into
            // below, so a photo counts as present only when its full-size file exists.
            if (fichier == null || fichier.isEmpty() || !new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, false), fichier).exists()) {
                toDownload.add(photo);
            }
        }
        listener.onTaskLaunched(toDownload.size());
        List<LMBArticlePhoto> treated = new ArrayList<>();
        for (LMBArticlePhoto photo : toDownload) {
            // One generated name serves both copies: the full picture goes to the false folder and
            // the miniature to the true folder.
            String name = photo.generateSimplePhotoName();
            File full = new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, false), name);
            try {
                ImageHttp.download(photo.getURL(), full);
                writeMiniature(full, new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, true), name));
                photo.setNameFichier(name);
                photo.setStatut("saved");
                treated.add(photo);
                listener.onPhotoTreated(profile, photo);
            } catch (FileNotFoundException e) {
                listener.onInexistingPhoto(profile, photo);
            } catch (IOException e) {
                Log_Dev.edi.w(LMBImageDownloader.class, "run", "Photo non téléchargée : " + e.getMessage());
            }
        }
        // The new name and status are set only on these objects. Nothing in this class writes them
        // back to the database.
        listener.onTaskEnded(treated);
    }

    private static void writeMiniature(File full, File miniature) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(full.getPath());
        // If the downloaded file cannot be decoded, no miniature is written, but the photo still
        // counts as treated.
        if (bitmap == null) {
            return;
        }
        Bitmap small = BitmapUtils.resizeBitmap(bitmap, MINIATURE_WIDTH);
        try (FileOutputStream out = new FileOutputStream(miniature)) {
            // PNG is lossless, so Android ignores the quality value 100 for this format.
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
