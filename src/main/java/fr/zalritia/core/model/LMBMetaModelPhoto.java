package fr.zalritia.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.HashMap;

/**
 * Modèle d'une photo (d'article, de client) : ligne en base et fichier image sur le disque.
 */
public abstract class LMBMetaModelPhoto extends LMBMetaModel {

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
}
