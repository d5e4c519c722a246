/*
 * Gives a model a list of content lines that are stored in another table and linked by the model's
 * key. getContentList loads the lines lazily with one raw query built by getContentRequest, turns
 * each row into a line through fromJsonObject, and sets this model as each line's parent. Later
 * calls return the same list until reloadContent or setContentList replaces it. addLine, getLine
 * and removeLine all go through getContentList, so any of them can trigger the first load.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Modèle avec des lignes de contenu (getContentTableName), liées par la clé du modèle. Les lignes
 * sont lues à la première demande (getContentList), chacune construite par fromJsonObject.
 */
public abstract class LMBMetaModelWithContent<T extends LMBMetaContent> extends LMBMetaModel {

    private List<T> contentList;

    public LMBMetaModelWithContent() {
        super();
    }

    public LMBMetaModelWithContent(HashMap<String, Object> map) {
        super(map);
    }

    public LMBMetaModelWithContent(JSONObject json) {
        super(json);
    }

    protected LMBMetaModelWithContent(Parcel in) {
        super(in);
    }

    public abstract String getContentTableName();

    public abstract LMBMetaContent fromJsonObject(JSONObject jsonObject);

    /** Clé des lignes de contenu. */
    public String getContentKeyName() {
        return "id";
    }

    /** Colonne des lignes qui porte la clé du modèle (par défaut, la même colonne que la clé du modèle). */
    public String getContentParentKeyName() {
        return getKeyName();
    }

    /** Requête des lignes du modèle. */
    protected String getContentRequest() {
        // The key value is a long. For example, content table t with key column id_x and key value
        // 12 gives SELECT * FROM t WHERE id_x = 12.
        return "SELECT * FROM " + getContentTableName() + " WHERE " + getContentParentKeyName() + " = " + getKeyValue();
    }

    @SuppressWarnings("unchecked")
    public List<T> getContentList() {
        if (contentList == null) {
            contentList = new ArrayList<>();
            // A key of 0 or less means the model has no saved row. The list then starts empty and
            // no query is run.
            if (getKeyValue() > 0) {
                for (HashMap<String, Object> row : QueryExecutor.rawSelect(getContentRequest())) {
                    T line = (T) fromJsonObject(new JSONObject(row));
                    // Rows that fromJsonObject turns into null are dropped from the list.
                    if (line != null) {
                        line.setParent(this);
                        contentList.add(line);
                    }
                }
            }
        }
        return contentList;
    }

    public void setContentList(List<T> contentList) {
        this.contentList = contentList;
    }

    /** Relit les lignes en base à la prochaine demande. */
    public void reloadContent() {
        contentList = null;
    }

    @SuppressWarnings("unchecked")
    public void addLine(T line) {
        line.setParent(this);
        getContentList().add(line);
    }

    public T getLine(int index) {
        return getContentList().get(index);
    }

    public boolean removeLine(T line) {
        return getContentList().remove(line);
    }
}
