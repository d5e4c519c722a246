/*
 * Models a product photo stored in articles_photos. Columns and key come from the overridden
 * getters, while the image files sit on disk under a per-profile folder with a miniatures
 * subfolder. Paths and URIs are built either from the stored file name (FICHIER) or, in the static
 * generate methods, from a name derived from the key; when no file name is stored, the remote URL
 * is used instead. localDelete removes the row first and removes the two files only when no other
 * row still names them. The key value is also returned as ID_IMAGE in the parameter map.
 */
package fr.zalritia.core.model.articles;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBArticlePhoto extends LMBMetaModelPhoto implements WithLmUuid {

    public static final String EVT_MODEL_NAME = "art_img";
    public static final String SQL_TABLE = "articles_photos";
    public final static String PRIMARY = "id_article_photo";

    public final static String ID_IMAGE = "id_image";
    public final static String ID_ARTICLE = "id_article";
    public final static String TYPE_MIME = "type_mime";
    public final static String ORDRE = "ordre";
    public final static String REF_ERP = "ref_erp";
    public final static String FICHIER = "fichier";
    public final static String URL = "url";
    public final static String STATUT = "statut";

    public LMBArticlePhoto(HashMap<String, Object> map){
        super(map);
    }

    public LMBArticlePhoto() {
        super();
        // Only this constructor sets a default MIME type of image/png.
        setData(LMBArticlePhoto.TYPE_MIME, "image/png");
    }

    protected LMBArticlePhoto(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public long getIdPhoto() {
        return getKeyValue();
    }

    @Override
    public void setNameFichier(String name) {
        setData(FICHIER, name);
    }

    @Override
    public void setStatut(String status) {
        setData(STATUT, status);
    }

    @Override
    public void setImage(String data) {
        // Stored under the plain key "image", which is not among the getDBModel columns but is
        // included by getParams.
        setData("image", data);
    }

    @Override
    public String generateSimplePhotoName() {
        return PHOTO_NAME_PREFIX + getKeyValue() + ".png";
    }

    @Override
    public Map<String, Object> getParams() {
        // Sized for the seven entries put below; the photo key is sent under ID_IMAGE rather than
        // under PRIMARY.
        Map<String, Object> params = new HashMap<>(7);
        params.put(ID_IMAGE, getKeyValue());
        params.put(ID_ARTICLE, getDataAsLong(ID_ARTICLE));
        params.put(TYPE_MIME, getDataAsString(TYPE_MIME));
        params.put(ORDRE, getDataAsInt(ORDRE));
        params.put("image", getDataAsString("image"));
        params.put(URL, getDataAsString(URL));
        params.put(REF_ERP, getDataAsString(REF_ERP));
        return params;
    }

    public String getImageMiniSizeDirectoryUri(RoverCashProfile profile) {
        if (StringUtils.isNotBlank(getDataAsString(FICHIER))) {
            return "file://" + getPhotoDirectoryPathDisk(profile, true);
        } else {
            return getDataAsString(URL);
        }
    }

    public String getFichier() {
        return getDataAsString(FICHIER);
    }

    public String getURL() {
        return getDataAsString(URL);
    }

    public void setURL(String url) {
        setData(URL, url);
    }

    public String getImageFullSizeDirectoryUri(RoverCashProfile profile) {
        // Same choice as the miniature version, pointing at the profile's full-size directory
        // instead.
        if (StringUtils.isNotBlank(getDataAsString(FICHIER))) {
            return "file://" + getPhotoDirectoryPathDisk(profile, false);
        } else {
            return getDataAsString(URL);
        }
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{ID_ARTICLE, URL, FICHIER, STATUT, REF_ERP,getUuidCol()};
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public int getIdRefType() {
        return 12;
    }

    public long getIdArticle() {
        return getDataAsLong(ID_ARTICLE);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static String generateSimplePhotoName(LMBArticlePhoto photo) {
        // Gives the same name as the instance method: with key 42 it is PHOTO_NAME_PREFIX followed
        // by 42.png.
        return PHOTO_NAME_PREFIX + photo.getKeyValue() + ".png";
    }


    public static String generateFullSizePhotoPath(LMBArticlePhoto photo) {
        // Uses the key-based name and the active profile, so it can differ from
        // getFullSizeImgPath, which uses the stored FICHIER name.
        return LMBArticlePhoto.getPhotoDirectoryPathDisk(false) + File.separator + generateSimplePhotoName(photo);
    }

    public static String generateMiniaturePhotoPath(LMBArticlePhoto photo) {
        return LMBArticlePhoto.getPhotoDirectoryPathDisk(true) + File.separator + generateSimplePhotoName(photo);
    }

    @Override
    public String getFullSizeImgPath() {
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), false) + File.separator + getDataAsString(FICHIER);
    }

    public String getMiniSizeImgPath() {
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), true) + File.separator + getDataAsString(FICHIER);
    }

    @Override
    public Bitmap getFullBitmap() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null; the same holds for getMiniBitmap.
        return BitmapFactory.decodeFile(getFullSizeImgPath());
    }

    public Bitmap getMiniBitmap() {
        return BitmapFactory.decodeFile(getMiniSizeImgPath());
    }


    public static String getPhotoDirectoryPathDisk(RoverCashProfile profile, Boolean miniature) {
        String path;
        // miniature is a boxed Boolean and is unboxed here, so it must not be null.
        if (miniature) {
            path = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId() + File.separator + "miniatures";
        } else {
            path = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId();
        }
        // The directory is created on every call, so callers can write into the returned path
        // directly; the result always ends with a separator, as in <img dir>/<profile
        // id>/miniatures/.
        FileUtils.createDir(path);
        return path + File.separator;
    }

    public static String getPhotoDirectoryPathDisk(Boolean miniature) {
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), miniature);
    }

    /**
     * The database row is deleted before counting, so a count above 0 means at least one other
     * row still shares the file name, and the files are then kept.
     */
    public static void localDelete(RoverCashProfile profile, LMBArticlePhoto articlePhoto) {
        QueryExecutor.delete(articlePhoto);
        //Si en bdd il reste une autre photo avec le meme nom on ne supprime pas le physique
        if (QueryExecutor.getCountOf(articlePhoto, FICHIER + " = " + DatabaseUtils.sqlEscapeString(articlePhoto.getFichier())) > 0) {
            return;
        }

        //full size
        File file = new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, false) + File.separator + articlePhoto.getDataAsString(FICHIER));
        File fileMini = new File(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, true) + File.separator + articlePhoto.getDataAsString(FICHIER));
        if (file.exists()) {
            boolean deleted = file.delete();
            Log_Dev.article.i(LMBArticlePhoto.class, "localDelete", "ArticlePhoto " + articlePhoto.getKeyValue() + " full size deleted : " + deleted);
        }
        if (fileMini.exists()) {
            boolean deleted = fileMini.delete();
            Log_Dev.article.i(LMBArticlePhoto.class, "localDelete", "ArticlePhoto " + articlePhoto.getKeyValue() + " mini size deleted : " + deleted);
        }
    }

    /**
     * Builds the path of a file for saving an image
     */
    public static String generatePath(Context context, int idStr) {
        // An idStr of 7 gives photo_7.png inside the media storage directory returned for the
        // context.
        String fileName = "photo_" + idStr + ".png";
        return getMediaStorageDir(context).getPath() + File.separator + fileName;
    }

    public static final Parcelable.Creator<LMBArticlePhoto> CREATOR = new Parcelable.Creator<LMBArticlePhoto>() {
        @Override
        public LMBArticlePhoto createFromParcel(Parcel in) {
            return new LMBArticlePhoto(in);
        }

        @Override
        public LMBArticlePhoto[] newArray(int size) {
            return new LMBArticlePhoto[size];
        }
    };

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_ARTICLE_PHOTO;
    }

}
