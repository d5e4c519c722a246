/*
 * Holds one attribute row that links a content line (or a whole document) to an Attribut, an
 * optional id and a text value. Each subclass picks the name of the owning-id column through
 * getIdModelKey. The four-argument constructor writes the row through setData, and the getters
 * read the same keys back. getDBModel, the constructor and the getters must therefore keep the
 * same key names.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Arrays;
import java.util.function.Predicate;

public abstract class AMDoc extends LMBMetaModel {
    public static final String ID = "id";
    public static final String ATTRIBUT = "attribut";
    public static final String VALEUR = "valeur";
    public static final String QTE = "qte";

    /**
     * Separates attributes read from a single content line from those that apply to the whole
     * document; CLIENT_CARAC is the only constant of the doc kind.
     */
    enum AttributType {
        line,
        doc
    }

    public enum Attribut{
        REF_INTERNE_ARTICLE(false, AttributType.line),
        ART_CATEG(false, AttributType.line),
        MARQUE(false, AttributType.line),
        PROMOTION(false, AttributType.line),
        CARAC(true, AttributType.line),
        OPTION_PERSO(true, AttributType.line),
        CLIENT_CARAC(false, AttributType.doc);


        /**
         * True only for CARAC and OPTION_PERSO, the two attributes whose rows carry an id
         * alongside the value.
         */
        public boolean useId;
        AttributType attributType;

        Attribut(boolean useId, AttributType attributType){
            this.useId = useId;
            this.attributType = attributType;
        }

        /**
         * Filters values() by type and keeps declaration order; for line this yields the six
         * constants from REF_INTERNE_ARTICLE to OPTION_PERSO.
         */
        public static Attribut[] getAttributs(final AttributType type){
            return Arrays.stream(values()).filter(new Predicate<Attribut>() {
                @Override
                public boolean test(Attribut attribut) {
                    return  attribut.attributType == type;
                }
            }).toArray(Attribut[]::new);
        }

        public static Attribut[] getAttributsLine(){
            return getAttributs(AttributType.line);
        }
    }

    public AMDoc(){
        super();
    }

    /**
     * The attribute is stored as its enum name, which getAttribut turns back with valueOf; the
     * value is stored as a string whatever its original type.
     */
    public AMDoc(Long idVente, Attribut attribut, Long id, Object valeur){
        setData(getIdModelKey(), idVente);
        setData(ATTRIBUT, attribut.toString());
        setData(ID, id);
        setData(VALEUR, GetterUtil.getString(valeur));
    }

    protected abstract String getIdModelKey();

    @Override
    public String[] getDBModel() {
        return new String[]{
                getIdModelKey(),
                ATTRIBUT,
                ID,
                VALEUR
        };
    }

    public Long getIdModel(){
        return getDataAsLong(getIdModelKey());
    }

    public Attribut getAttribut(){
        // valueOf throws IllegalArgumentException when the stored text is not an Attribut name.
        return Attribut.valueOf(getDataAsString(ATTRIBUT));
    }

    public Long getId(){
        return getDataAsLong(ID);
    }


    public String getValeur(){
        return getDataAsString(VALEUR);
    }

    public Integer getQte(){
        // qte is not listed in getDBModel; it comes from the joined dc.qte column that
        // AMDocContenu queries select, and 1 is passed as the default when it cannot be read.
        return GetterUtil.getInt(getDataAsString(QTE), 1);
    }

    @Override
    public String toString() {
        return  getIdModelKey() + " " + getIdModel() + " attribut " + getAttribut() + " id " + getId() + " valeur " + getValeur();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    protected AMDoc(Parcel in) {
        super(in);
    }
}
