/*
 * Represents an article photo whose values live in two places: local fields and the inherited data
 * map. save copies the fields into the map just before the parent save, while convertLMBtoAK
 * copies map values back into the fields, so each direction must run before the other side is
 * read. The Parcel constructor reads only parent state and then calls convertLMBtoAK to refill the
 * fields.
 */
package fr.zalritia.airkitchencore.modele.article;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.airkitchencore.modele.AKObject;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.articles.LMBArticlePhoto;

import java.io.File;

public class AKArticleImage extends LMBArticlePhoto implements AKObject {

    public final static String photoFileName = "photo_";
    public final static String photoEndName = ".png";
    public static final String APP_TAG = "AirKitchen_tmp";

    private long id;
    private long idArticle;
    private String url;
    private int ordre;
    private File fichier;

    public AKArticleImage() {
    }

    /**
     * id and ordre stay 0 here until they are set or converted from loaded data.
     */
    public AKArticleImage(long idArticle, String url) {
        this.idArticle = idArticle;
        this.url = url;
    }

    @Override
    public LMBEvent.Type save(boolean executeOnFinish) {
        // Writes the local fields over the map entries, so any map value changed without the
        // setters is replaced by the field value on save.
        setData("id_image", getId());
        setData("id_article", getIdArticle());
        setData("fichier", getFichier());
        setData("url", getUrl());
        setData("ordre", getOrdre());
        return super.save(executeOnFinish);
    }

    @Override
    public void convertLMBtoAK() {
        // The id comes from the record key, and the file is not read back here, so the fichier
        // field keeps its prior value.
        setId(getKeyValue());
        setIdArticle(getDataAsLong("id_article"));
        setUrl(getDataAsString("url"));
        setOrdre(getDataAsInt("ordre"));
    }

    public static final Parcelable.Creator<AKArticleImage> CREATOR = new Parcelable.Creator<AKArticleImage>() {
        @Override
        public AKArticleImage createFromParcel(Parcel in) {
            return new AKArticleImage(in);
        }

        @Override
        public AKArticleImage[] newArray(int size) {
            return new AKArticleImage[size];
        }
    };

    /**
     * Only the parent state is read from the parcel; the local fields are then rebuilt from the data map.
     */
    private AKArticleImage(Parcel in) {
        super(in);
        convertLMBtoAK();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(long idArticle) {
        this.idArticle = idArticle;
    }

    public void setFichier(File fichier) {
        this.fichier = fichier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

}
