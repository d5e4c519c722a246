/*
 * Describes a photo model whose row lives in the database and whose image file lives on disk.
 * Subclasses supply the id, file name, status, image data and bitmap. This class fixes two storage
 * places: downloaded images go under RC_IMG_DIR_PATH, and photos taken or imported on the device
 * go under getMediaStorageDir.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.util.HashMap;

/**
 * Modèle d'une photo (d'article, de client) : ligne en base et fichier image sur le disque.
 */
public abstract class LMBMetaModelPhoto extends LMBMetaModel {

    /** Début du nom des fichiers photo : photo_<id>.png. */
    public static final String PHOTO_NAME_PREFIX = "photo_";

    /** Dossier des images téléchargées (un sous-dossier par profil). */
    public static final String RC_IMG_DIR_PATH = imagesDir();

    private static String imagesDir() {
        // The folder is chosen once, when the class is initialised. If no context is set at that
        // moment, java.io.tmpdir is used and kept for the life of the process.
        return (CommonsCore.getContext() == null ? System.getProperty("java.io.tmpdir") : AppFileStorage.getAppExternalFolderPath()) + File.separator + "images";
    }

    public LMBMetaModelPhoto() {
        super();
    }

    public LMBMetaModelPhoto(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBMetaModelPhoto(Parcel in) {
        super(in);
    }

    public abstract long getIdPhoto();

    public abstract void setNameFichier(String name);

    public abstract void setStatut(String status);

    public abstract void setImage(String data);

    public abstract String generateSimplePhotoName();

    public abstract String getFullSizeImgPath();

    public abstract Bitmap getFullBitmap();

    /** Dossier des photos prises ou importées sur l'appareil (créé au besoin). */
    protected static File getMediaStorageDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable. In that case a
        // Pictures folder in internal storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
