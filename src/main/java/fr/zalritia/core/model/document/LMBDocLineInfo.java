/*
 * Represents a free-text line holding only a title and a description, stored in the same content
 * table as article lines. Its column and table names are copied from the document when the line is
 * built, so a document is required. On save, a type marker, the title and the description go into
 * infos_supp, the article id and quantity are written as 0, and lib holds the title. isInfoLine
 * recognises such rows by that marker when they are read back.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Ligne d'information (texte libre, message d'une animation) rangée dans la table de contenu du
 * document, sans article ni montant.
 */
public class LMBDocLineInfo extends LMBDocLine {

    public static final String TYPE_LIGNE = "type_ligne";
    public static final String TYPE_INFORMATION = "information";
    private static final String TITRE = "titre";
    private static final String DESCRIPTION = "description";

    private final String keyName;
    private final String tableName;
    private final String docKeyName;
    private final String parentKeyName;
    private final String title;
    private final String description;

    public LMBDocLineInfo(LMDocument document, String title, String description) {
        // super(document.getKeyValue()) dereferences document, so a null document throws before
        // any field is set. The line also picks up the current seller.
        super(document.getKeyValue());
        this.document = document;
        this.keyName = document.getContentKeyName();
        this.tableName = document.getContentTableName();
        this.docKeyName = document.getContentDocKeyRefName();
        this.parentKeyName = document.getContentParentKeyName();
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
    }

    public LMBDocLineInfo(LMDocument document, JSONObject json) {
        // The title and description come from the row's infos_supp object. keyName is set by
        // this(...) before it is used to read the id.
        this(document, GetterUtil.getString(GetterUtil.getJson(json, INFOS_SUPP), TITRE), GetterUtil.getString(GetterUtil.getJson(json, INFOS_SUPP), DESCRIPTION));
        setKeyValue(GetterUtil.getLong(json, keyName));
        lmUuid = GetterUtil.getString(json, getUuidCol());
    }

    static boolean isInfoLine(JSONObject json) {
        return TYPE_INFORMATION.equals(GetterUtil.getString(GetterUtil.getJson(json, INFOS_SUPP), TYPE_LIGNE));
    }

    /**
     * Le titre, suivi de la description quand il y en a une.
     */
    public String getInformation() {
        // Example: title "Promo" with description "-10%" gives "Promo\n-10%"; a blank description
        // such as "  " gives just "Promo".
        return StringUtils.isNotBlank(description) ? title + "\n" + description : title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // The marker, title and description are written into infos_supp on every save, so a stored
        // row is always recognised by isInfoLine.
        setInfoSupp(TYPE_LIGNE, TYPE_INFORMATION);
        setInfoSupp(TITRE, title);
        setInfoSupp(DESCRIPTION, description);
        Map<String, Object> map = super.getMapForPersistency();
        map.put("id_article", 0);
        map.put("lib", title);
        map.put("qte", 0);
        return map;
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return docKeyName;
    }

    @Override
    protected String getSqlTableDocument() {
        // Reads the document field, which both constructors set.
        return document.getSQLTable();
    }

    @Override
    public String getIdColName() {
        return keyName;
    }

    @Override
    public String getIdParentColName() {
        return parentKeyName;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public String getSqlTableName() {
        return tableName;
    }
}
