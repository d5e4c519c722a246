/*
 * Downloads one configuration picture on a new thread to config_images/<fileKey>.png in the app's
 * files. It then stores that local path as the variable's value through MappingManager, decodes
 * the file, and passes the bitmap to the listener through a Handler on the main looper. The short
 * constructor takes the URL from the variable's current value and uses the variable's key as the
 * file key. A failed download is only logged: the variable keeps its old value and the listener is
 * never called.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_Dev;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a configuration picture (logo, display image...) into the app's files and stores its
 * local path in the variable; the listener gets the picture on the main thread.
 */
public class LMBImageConfigDownloader {

    public interface ImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final RoverCashVariable<String> variable;
    private final String url;
    private final String fileKey;
    private final ImageLoadedListener listener;

    /**
     * The address is the variable's current value.
     */
    public LMBImageConfigDownloader(RoverCashVariable<String> variable, ImageLoadedListener listener) {
        this(variable, MappingManager.getInstance().getVariableValue(variable), variable.getKey(), listener);
    }

    public LMBImageConfigDownloader(RoverCashVariable<String> variable, String url, String fileKey, ImageLoadedListener listener) {
        this.variable = variable;
        this.url = url;
        this.fileKey = fileKey;
        this.listener = listener;
    }

    public void execute() {
        new Thread(() -> {
            // The file name depends only on fileKey, so two downloads with the same key write to
            // the same file.
            File target = new File(new File(CommonsCore.getContext().getFilesDir(), "config_images"), fileKey + ".png");
            try {
                ImageHttp.download(url, target);
                // The path is stored only after the download has succeeded, so a failed fetch
                // never points the variable at a file that is not there.
                MappingManager.getInstance().setVariableValue(variable, target.getPath());
                // decodeFile returns null when the content cannot be decoded as an image. The
                // variable already holds the path, and the listener then receives null.
                final Bitmap bitmap = BitmapFactory.decodeFile(target.getPath());
                new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(bitmap));
            } catch (IOException e) {
                Log_Dev.edi.w(LMBImageConfigDownloader.class, "execute", "Image non téléchargée : " + e.getMessage());
            }
        }, "LMBImageConfigDownloader").start();
    }
}
