/*
 * Base for document lines that carry an article: its id and label, a quantity, a parent line, a
 * line number, the quantity decimals, the chosen characteristics and the composition (menus and
 * components). The same fields come in from JSON or a Parcel and go out through writeToParcel and
 * getMapForPersistency, with characteristics and composition always handled as JSON text. The
 * article object is loaded lazily by id through getArticle. A line whose parent id is above zero
 * is a component, and characteristics are compared as serialized JSON in the equality checks.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ligne portant un article, une quantité, ses caractéristiques choisies et sa composition
 * (menus et composants).
 */
public abstract class LMBDocLineWithCarac extends LMBDocLine {

    public static final String ID_ARTICLE = "id_article";
    public static final String LIB = "lib";
    public static final String QTE = "qte";
    public static final String CARACS = "caracs";
    public static final String COMPOSITION = "composition";
    public static final String NUM_LIGNE = "num_ligne";

    protected LMBArticle article;
    protected long idArticle;
    private String libelle = "";
    /**
     * Defaults: one unit, and -1 as the no-parent value, since isComposant only treats ids above
     * zero as a parent.
     */
    private BigDecimal quantity = BigDecimal.ONE;
    private long idParentLine = -1;
    private int numLine;
    private int qteNbDecimales;
    private List<DocLineCarac> docLineCaracs = new ArrayList<>();
    private List<DocLineComposition> compositions = new ArrayList<>();

    protected LMBDocLineWithCarac(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, BigDecimal quantity, List<DocLineCarac> caracs) {
        super(idDocument);
        this.article = article;
        // With a null article, the id stays 0, the label stays empty and the decimals stay 0, so
        // getArticle never tries to load anything.
        if (article != null) {
            this.idArticle = article.getKeyValue();
            this.libelle = article.getLibelle();
            this.qteNbDecimales = article.getQteNbDecimales();
        }
        // A null quantity falls back to one, and the characteristics list is copied so later
        // changes to the caller's list do not reach the line.
        this.quantity = quantity == null ? BigDecimal.ONE : quantity;
        if (caracs != null) {
            this.docLineCaracs = new ArrayList<>(caracs);
        }
    }

    protected LMBDocLineWithCarac(long idDocument, JSONObject json) {
        super(idDocument, json);
        idArticle = GetterUtil.getLong(json, ID_ARTICLE);
        libelle = GetterUtil.getString(json, LIB);
        // The quantity key comes from getQteColName so that subclasses can use another column;
        // qteNbDecimales is not read from JSON and stays 0 here.
        quantity = GetterUtil.getBigDecimal(json, getQteColName());
        // A missing or JSON-null parent id maps to -1, the no-parent value.
        idParentLine = json.has(getIdParentColName()) && !json.isNull(getIdParentColName()) ? GetterUtil.getLong(json, getIdParentColName()) : -1;
        numLine = GetterUtil.getInt(json, NUM_LIGNE);
        docLineCaracs = DocLineCarac.fromJSONArray(GetterUtil.getJsonArray(json, CARACS));
        compositions = DocLineComposition.fromJSONArray(GetterUtil.getJsonArray(json, COMPOSITION));
    }

    protected LMBDocLineWithCarac(Parcel in) {
        super(in);
        idArticle = in.readLong();
        libelle = in.readString();
        quantity = (BigDecimal) in.readSerializable();
        idParentLine = in.readLong();
        numLine = in.readInt();
        qteNbDecimales = in.readInt();
        // Characteristics and composition arrive as JSON strings, the form writeToParcel writes
        // them in.
        docLineCaracs = DocLineCarac.fromJSONArray(GetterUtil.getJsonArray(in.readString()));
        compositions = DocLineComposition.fromJSONArray(GetterUtil.getJsonArray(in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them, so a new
        // field must go in at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeLong(idArticle);
        dest.writeString(libelle);
        dest.writeSerializable(quantity);
        dest.writeLong(idParentLine);
        dest.writeInt(numLine);
        dest.writeInt(qteNbDecimales);
        dest.writeString(DocLineCarac.toJSONArray(docLineCaracs).toString());
        dest.writeString(DocLineComposition.toJSONArray(compositions).toString());
    }

    public String getQteColName() {
        return QTE;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // Persists the same keys the JSON constructor reads, with characteristics and composition
        // as JSON strings and -1 stored for a line with no parent.
        Map<String, Object> map = super.getMapForPersistency();
        map.put(ID_ARTICLE, idArticle);
        map.put(LIB, libelle);
        map.put(getQteColName(), quantity);
        map.put(getIdParentColName(), idParentLine);
        map.put(NUM_LIGNE, numLine);
        map.put(CARACS, DocLineCarac.toJSONArray(docLineCaracs).toString());
        map.put(COMPOSITION, DocLineComposition.toJSONArray(compositions).toString());
        return map;
    }

    /**
     * The id and key columns are answered by getKeyValue; any other key builds the full
     * persistency map just to read one value from it.
     */
    public long getDataAsLong(String key) {
        if (key.equals(getIdColName()) || key.equals(getKeyName())) {
            return getKeyValue();
        }
        return GetterUtil.getLong(getMapForPersistency().get(key));
    }

    /**
     * L'article est chargé depuis la base au premier appel.
     */
    @Override
    public LMBArticle getArticle() {
        // Loads only when nothing is cached and the id is positive; a failed load leaves article
        // null, so the next call tries again.
        if (article == null && idArticle > 0) {
            loadFullArticle();
        }
        return article;
    }

    @Override
    public long getIdArticle() {
        return idArticle;
    }

    /**
     * Garde l'origine de l'ajout (saisie, scan, animation) dans les infos de la ligne.
     */
    public void addSource(LMDocument.SourceAddArticle source) {
        // Stored as three separate extra-info entries; source and its mode must not be null.
        setInfoSupp("source_mode", source.getModeSaisie().name());
        setInfoSupp("source_valeur", source.getValeurSaisie());
        setInfoSupp("source_motif", source.getMotifRecherche());
    }

    public LMBArticle loadFullArticle() {
        if (idArticle > 0) {
            // When no row is found, the article already held is kept, so a line built from an
            // article object does not lose it.
            LMBArticle loaded = UIFront.getById(LMBArticle.class, idArticle);
            if (loaded != null) {
                article = loaded;
            }
        }
        return article;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    @Override
    public long getIdParentLine() {
        return idParentLine;
    }

    public void setIdParentLine(long idParentLine) {
        this.idParentLine = idParentLine;
    }

    /**
     * Ligne d'un article composé (menu) qui n'est pas elle-même un composant.
     */
    public boolean isMenu() {
        LMBArticle article = getArticle();
        // A composed article (composition id above zero) counts as a menu only on a top-level
        // line, never on a component.
        return article != null && article.getIdArticleComposition() > 0 && !isComposant();
    }

    public boolean isComposant() {
        return idParentLine > 0;
    }

    public int getNumLine() {
        return numLine;
    }

    public void setNumLine(int numLine) {
        this.numLine = numLine;
    }

    public int getQteNbDecimales() {
        return qteNbDecimales;
    }

    public void setQteNbDecimales(int qteNbDecimales) {
        this.qteNbDecimales = qteNbDecimales;
    }

    public List<DocLineCarac> getDocLineCaracs() {
        return docLineCaracs;
    }

    public void setDocLineCaracs(List<DocLineCarac> docLineCaracs) {
        this.docLineCaracs = docLineCaracs;
    }

    public List<DocLineComposition> getComposition() {
        return compositions;
    }

    public void setDocLineCompositions(List<DocLineComposition> compositions) {
        // Null becomes an empty list so addDocLineComposition can always add to it;
        // setDocLineCaracs has no such guard.
        this.compositions = compositions == null ? new ArrayList<>() : compositions;
    }

    /**
     * Returns the first composition with the given rule, or null when there is none.
     */
    public DocLineComposition getDocLineComposition(ArticleComposition.Regle regle) {
        for (DocLineComposition c : compositions) {
            if (c.getRegle() == regle) {
                return c;
            }
        }
        return null;
    }

    public void addDocLineComposition(ArticleComposition.Regle regle, long id) {
        DocLineComposition compo = getDocLineComposition(regle);
        // Creates the rule's entry on first use; the id is appended even when it is already
        // present.
        if (compo == null) {
            compo = new DocLineComposition(regle, new ArrayList<>());
            compositions.add(compo);
        }
        compo.getIds().add(id);
    }

    public boolean hasComposants() {
        for (DocLineComposition c : compositions) {
            // ComposantsSans entries and empty entries do not count, so a line holding only a
            // ComposantsSans entry with ids returns false.
            if (c.getRegle() != ArticleComposition.Regle.ComposantsSans && !c.getIds().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Options de la ligne, une caractéristique par ligne de texte : "Cuisson : saignant".
     */
    public String getStringForOptions(boolean withLib) {
        StringBuilder sb = new StringBuilder();
        for (DocLineCarac carac : docLineCaracs) {
            // Characteristics with no values are skipped, so no line is emitted for them. For
            // example, Cuisson [saignant] and Sauce [] with withLib give just "Cuisson :
            // saignant".
            if (carac.getValues().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            if (withLib) {
                sb.append(carac.getLib()).append(" : ");
            }
            sb.append(carac.getDisplayableValues());
        }
        return sb.toString();
    }

    public static String getStringForOptions(Context context, LMBDocLineStandard line, boolean withLib) {
        // The context is not used; this only delegates to the line's instance method.
        return line.getStringForOptions(withLib);
    }

    public String getDisplayableOptionLine(Context context, boolean withLib) {
        // Puts the same text on one line, e.g. "Cuisson : saignant\nSauce : poivre" becomes
        // "Cuisson : saignant, Sauce : poivre".
        return getStringForOptions(withLib).replace("\n", ", ");
    }

    @Override
    public boolean isSameAsLazy(LMBDocLine other) {
        if (!super.isSameAsLazy(other)) {
            return false;
        }
        // Characteristics are compared as serialized JSON text, so the same values in a different
        // order count as different lines.
        LMBDocLineWithCarac o = (LMBDocLineWithCarac) other;
        return idArticle == o.idArticle && libelle.equals(o.libelle) && idParentLine == o.idParentLine
                && DocLineCarac.toJSONArray(docLineCaracs).toString().equals(DocLineCarac.toJSONArray(o.docLineCaracs).toString());
    }

    @Override
    public boolean isSameAs(LMBDocLine other, boolean considerQte) {
        // With considerQte, quantities are compared by value with compareTo, so 1 and 1.00 match.
        return isSameAsLazy(other) && (!considerQte || quantity.compareTo(((LMBDocLineWithCarac) other).quantity) == 0);
    }
}
