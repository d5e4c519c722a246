/*
 * Represents an article line with prices, taxes, discounts and amounts. The two unit prices are
 * kept in step: setting one derives the other from the line's VAT. The amounts and discount totals
 * are cached fields refreshed by computeMontants from the prices, the quantity, the discounts and
 * the offert flag. Every setter that changes these inputs and every amount getter call
 * computeMontants, so the results follow the latest state. Persistence and Parcel store taxes,
 * discounts and detail objects as strings, and each constructor recomputes the amounts after
 * rebuilding them. The class also resolves composition components against the lines of the
 * attached document.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;

import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ligne d'article vendue : prix unitaire, taxes, remises de ligne et montants.
 * <p>
 * En mode TTC le calcul part du prix unitaire TTC : montant brut = pu TTC x qté, les remises
 * unitaires puis de ligne s'en déduisent, le HT est tiré du TTC par le taux de TVA. En mode HT
 * c'est l'inverse. Une ligne offerte vaut 0.
 */
public abstract class LMBDocLineStandard extends LMBDocLineWithCarac {

    public static final String PU_TTC = "pu_ttc";
    public static final String PU_HT = "pu_ht";
    public static final String MONTANT_HT = "montant_ht";
    public static final String MONTANT_TTC = "montant_ttc";
    public static final String TAXES = "taxes";
    public static final String REMISES = "remises";
    public static final String COMMENTAIRE = "commentaire";
    public static final String ID_TARIF = "id_tarif";
    public static final String MODE = "mode";
    public static final String DETAIL_PU = "detail_pu";
    public static final String OFFERT = "offert";
    public static final String DETAILS_QTE = "details_qte";

    /**
     * Null becomes TTC. computeMontants treats every value other than HT as TTC.
     */
    private LMDocument.MODE_CALCUL mode;
    private BigDecimal puTtc = BigDecimal.ZERO;
    private BigDecimal puHt = BigDecimal.ZERO;
    private DetailPuObject detailPu;
    private List<LMBTaxe> taxes = new ArrayList<>();
    private String comment = "";
    private long idTarif;
    private boolean offert;
    private RemisesInstanceObject remises = new RemisesInstanceObject();
    private DetailsQte detailsQte = new DetailsQte();

    /**
     * Cached results, valid only after computeMontants. toString reads montantTtc without
     * recomputing.
     */
    private BigDecimal montantTtc = BigDecimal.ZERO;
    private BigDecimal montantHt = BigDecimal.ZERO;
    private BigDecimal totalRemiseTtc = BigDecimal.ZERO;
    private BigDecimal totalRemiseHt = BigDecimal.ZERO;

    public LMBDocLineStandard(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
        super(idDocument, json);
        this.mode = mode == null ? LMDocument.MODE_CALCUL.TTC : mode;
        try {
            // A non-empty mode stored in the row overrides the mode passed in. An unknown name
            // throws IllegalArgumentException, which is ignored, so the passed or default mode
            // stays.
            if (json.has(MODE) && !GetterUtil.getString(json, MODE).isEmpty()) {
                this.mode = LMDocument.MODE_CALCUL.valueOf(GetterUtil.getString(json, MODE));
            }
        } catch (IllegalArgumentException ignored) {
        }
        puTtc = GetterUtil.getBigDecimal(json, PU_TTC);
        puHt = GetterUtil.getBigDecimal(json, PU_HT);
        taxes = LMBTaxe.fromString(GetterUtil.getString(json, TAXES));
        comment = GetterUtil.getString(json, COMMENTAIRE);
        idTarif = GetterUtil.getLong(json, ID_TARIF);
        detailPu = DetailPuObject.fromJSON(GetterUtil.getJson(json, DETAIL_PU));
        // offert lives in infos_supp, which the parent constructor already read from the row.
        offert = GetterUtil.getBoolean(infos_supp, OFFERT);
        remises = RemisesInstanceObject.fromJSON(GetterUtil.getJson(json, REMISES));
        detailsQte = DetailsQte.fromJSON(GetterUtil.getJson(json, DETAILS_QTE));
        // If only the TTC unit price was stored, the HT price is derived from it with the line's
        // VAT.
        if (puHt.signum() == 0 && puTtc.signum() != 0) {
            puHt = Maths.getHTOf(puTtc, getTva());
        }
        computeMontants();
    }

    public LMBDocLineStandard(long idDocument, LMDocument.MODE_CALCUL mode, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif) {
        super(idDocument, mode, article, qte, docLineCaracs);
        this.mode = mode == null ? LMDocument.MODE_CALCUL.TTC : mode;
        this.detailPu = detailPuObject;
        this.comment = comment == null ? "" : comment;
        this.taxes = taxes == null ? new ArrayList<>() : new ArrayList<>(taxes);
        this.idTarif = idTarif;
        setNumLine(numLine);
        // The price is chosen in this order: the entered TTC price, then the detail object's TTC,
        // then a DetailLineHelper built from the article, quantity and tariff, else zero. setPuTtc
        // then derives the HT price and computes the amounts.
        BigDecimal pu = puTTCSaisie;
        if (pu == null && detailPuObject != null) {
            pu = detailPuObject.getPuTtc();
        }
        if (pu == null && article != null) {
            pu = new DetailLineHelper(article, getQuantity(), idTarif).getPuTtc();
        }
        setPuTtc(pu == null ? BigDecimal.ZERO : pu);
    }

    public LMBDocLineStandard(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, DetailLineHelper detailLineHelper, BigDecimal puTTCSaisie, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif) {
        // detailLineHelper must be non-null: it supplies the quantity, the price detail and the
        // fallback TTC price.
        this(idDocument, mode, null, article, puTTCSaisie != null ? puTTCSaisie : detailLineHelper.getPuTtc(), detailLineHelper.getDetailPu(),
                detailLineHelper.getQte(), comment, taxes, docLineCaracs, numLine, idTarif);
    }

    protected LMBDocLineStandard(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes; the amounts are not parceled and are
        // recomputed at the end.
        mode = LMDocument.MODE_CALCUL.valueOf(in.readString());
        puTtc = (BigDecimal) in.readSerializable();
        puHt = (BigDecimal) in.readSerializable();
        taxes = LMBTaxe.fromString(in.readString());
        comment = in.readString();
        idTarif = in.readLong();
        offert = in.readInt() == 1;
        remises = RemisesInstanceObject.fromJSON(GetterUtil.getJson(in.readString()));
        detailPu = DetailPuObject.fromJSON(GetterUtil.getJson(in.readString()));
        detailsQte = DetailsQte.fromJSON(GetterUtil.getJson(in.readString()));
        computeMontants();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mode.name());
        dest.writeSerializable(puTtc);
        dest.writeSerializable(puHt);
        dest.writeString(LMBTaxe.toString(taxes));
        dest.writeString(comment);
        dest.writeLong(idTarif);
        dest.writeInt(offert ? 1 : 0);
        dest.writeString(remises.toJSON().toString());
        dest.writeString(detailPu == null ? "{}" : detailPu.toJSON().toString());
        dest.writeString(detailsQte.toJSON().toString());
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // Amounts are recomputed and the offert flag is stored into infos_supp before the parent
        // serializes infos_supp.
        computeMontants();
        setInfoSupp(OFFERT, offert);
        Map<String, Object> map = super.getMapForPersistency();
        map.put(PU_TTC, puTtc);
        map.put(PU_HT, puHt);
        map.put(MONTANT_HT, montantHt);
        map.put(MONTANT_TTC, montantTtc);
        map.put(TAXES, LMBTaxe.toString(taxes));
        map.put(REMISES, remises.toJSON().toString());
        map.put(COMMENTAIRE, comment);
        map.put(ID_TARIF, idTarif);
        map.put(MODE, mode.name());
        map.put(DETAIL_PU, detailPu == null ? "{}" : detailPu.toJSON().toString());
        map.put(DETAILS_QTE, detailsQte.toJSON().toString());
        map.put(INFOS_SUPP, infos_supp.toString());
        return map;
    }

    // ----- calcul

    private BigDecimal ratioTva() {
        LMBTaxe tva = getTva();
        BigDecimal taux = tva == null ? BigDecimal.ZERO : tva.getTvaValue();
        // ratio = (100 + rate) / 100 at SCALE_CALCUL. Example: a 20% VAT gives 1.2; no tax gives
        // 1.
        return new BigDecimal(100).add(taux).divide(new BigDecimal(100), Arrondis.SCALE_CALCUL, java.math.RoundingMode.HALF_UP);
    }

    /**
     * Recalcule montants et remises de la ligne à partir des prix, de la quantité et des remises.
     */
    public void computeMontants() {
        // A null quantity counts as 0.
        BigDecimal qte = getQuantity() == null ? BigDecimal.ZERO : getQuantity();
        boolean ttc = mode != LMDocument.MODE_CALCUL.HT;
        BigDecimal ratio = ratioTva();
        BigDecimal pu = ttc ? puTtc : puHt;
        // Discounts receive the factor to the other price basis: 1/ratio when working in TTC,
        // ratio when working in HT.
        BigDecimal ratioAutre = ttc ? BigDecimal.ONE.divide(ratio, Arrondis.SCALE_CALCUL, java.math.RoundingMode.HALF_UP) : ratio;
        if (offert) {
            // An offered line costs 0, and its discount totals equal the full undiscounted
            // amounts.
            montantTtc = BigDecimal.ZERO;
            montantHt = BigDecimal.ZERO;
            totalRemiseTtc = Maths.arrondi(puTtc.multiply(qte));
            totalRemiseHt = Maths.arrondi(puHt.multiply(qte));
            return;
        }
        BigDecimal brut = pu.multiply(qte);
        // Discounts apply in sequence: the unit discount is computed on one unit and multiplied by
        // the quantity, the line discount applies to what remains, and the multi-line discount to
        // what remains after that.
        BigDecimal remiseUnitaire = remises.apply(RemiseInstanceType.unitaire, pu, BigDecimal.ONE, ttc, ratioAutre).multiply(qte);
        BigDecimal reste = brut.subtract(remiseUnitaire);
        BigDecimal remiseLigne = remises.apply(RemiseInstanceType.ligne, reste, qte, ttc, ratioAutre);
        reste = reste.subtract(remiseLigne);
        BigDecimal remiseMulti = remises.apply(RemiseInstanceType.multilignes, reste, qte, ttc, ratioAutre);
        reste = reste.subtract(remiseMulti);
        BigDecimal totalRemise = remiseUnitaire.add(remiseLigne).add(remiseMulti);
        // In TTC mode the HT figures are divided out of the TTC ones; in HT mode the TTC figures
        // are multiplied out. Example: TTC mode, puTtc 10, quantity 3, VAT 20%, and every apply
        // returning 0 gives reste 30, montantTtc 30, montantHt 30 / 1.2 = 25.
        if (ttc) {
            montantTtc = Maths.arrondi(reste);
            montantHt = Maths.arrondi(Arrondis.divide(reste, ratio));
            totalRemiseTtc = Maths.arrondi(totalRemise);
            totalRemiseHt = Maths.arrondi(Arrondis.divide(totalRemise, ratio));
        } else {
            montantHt = Maths.arrondi(reste);
            montantTtc = Maths.arrondi(reste.multiply(ratio));
            totalRemiseHt = Maths.arrondi(totalRemise);
            totalRemiseTtc = Maths.arrondi(totalRemise.multiply(ratio));
        }
    }

    public LMDocument.MODE_CALCUL getMode() {
        return mode;
    }

    public BigDecimal getPuTtc() {
        return puTtc;
    }

    public BigDecimal getPuHt() {
        return puHt;
    }

    /**
     * Prix unitaire affiché : TTC ou HT selon le mode de calcul.
     */
    public BigDecimal getPu() {
        return mode == LMDocument.MODE_CALCUL.HT ? puHt : puTtc;
    }

    public void setPuTtc(BigDecimal puTtc) {
        // The HT price is derived from the current taxes, so set taxes before the price. The HT
        // price is kept at 6 decimals.
        this.puTtc = puTtc;
        this.puHt = Maths.getHTOf(puTtc, getTva()).setScale(6, java.math.RoundingMode.HALF_UP);
        computeMontants();
    }

    public void setPuHt(BigDecimal puHt) {
        this.puHt = puHt;
        // The TTC price is rounded with Maths.arrondi, so an HT to TTC round trip may not give
        // back the exact HT value.
        this.puTtc = Maths.arrondi(Maths.getTTCOf(puHt, getTva()));
        computeMontants();
    }

    @Override
    public void setQuantity(BigDecimal quantity) {
        super.setQuantity(quantity);
        computeMontants();
    }

    public BigDecimal getMontantTtc() {
        // Recomputed on each call, so the value reflects the latest changes.
        computeMontants();
        return montantTtc;
    }

    public BigDecimal getMontantHt() {
        computeMontants();
        return montantHt;
    }

    public BigDecimal getMontantTtcSansRemise() {
        // Ignores discounts and the offert flag.
        return Maths.arrondi(puTtc.multiply(getQuantity()));
    }

    public BigDecimal getMontantHtSansRemise() {
        return Maths.arrondi(puHt.multiply(getQuantity()));
    }

    /**
     * Prix unitaire réellement payé : montant remisé de la ligne divisé par sa quantité.
     */
    public BigDecimal getCalculatedPrice() {
        BigDecimal qte = getQuantity();
        // A null or zero quantity returns the unit price. Example: TTC mode, montantTtc 25,
        // quantity 2 gives 12.500000.
        if (qte == null || qte.signum() == 0) {
            return getPu();
        }
        BigDecimal montant = mode == LMDocument.MODE_CALCUL.HT ? getMontantHt() : getMontantTtc();
        return montant.divide(qte, 6, java.math.RoundingMode.HALF_UP);
    }

    public BigDecimal getMontantSansRemises() {
        return mode == LMDocument.MODE_CALCUL.HT ? getMontantHtSansRemise() : getMontantTtcSansRemise();
    }

    public BigDecimal getTotalRemiseAmtTTC() {
        computeMontants();
        return totalRemiseTtc;
    }

    public BigDecimal getTotalRemiseAmtHT() {
        computeMontants();
        return totalRemiseHt;
    }

    public DetailPuObject getDetailPu() {
        return detailPu;
    }

    public List<LMBTaxe> getTaxes() {
        return taxes;
    }

    public LMBTaxe getTva() {
        // Returns the first tax flagged as VAT, else the first tax of any kind, else null;
        // ratioTva treats null as a 0% rate.
        for (LMBTaxe taxe : taxes) {
            if (taxe.isTva()) {
                return taxe;
            }
        }
        return taxes.isEmpty() ? null : taxes.get(0);
    }

    /**
     * Remplace la TVA de la ligne (ou l'ajoute), sans toucher aux prix.
     */
    public void upsertTVA(LMBTaxe tva) {
        // Drops every VAT tax and appends the new one. The TTC unit price is kept; the HT unit
        // price is re-derived from it.
        List<LMBTaxe> newTaxes = new ArrayList<>();
        for (LMBTaxe taxe : taxes) {
            if (!taxe.isTva()) {
                newTaxes.add(taxe);
            }
        }
        newTaxes.add(tva);
        taxes = newTaxes;
        puHt = Maths.getHTOf(puTtc, getTva()).setScale(6, java.math.RoundingMode.HALF_UP);
        computeMontants();
    }

    public void refreshTaxeFromArticle() {
        LMBArticle article = getArticle();
        if (article != null) {
            // Replaces all taxes with the article's; the TTC unit price is kept and the HT unit
            // price re-derived.
            taxes = new ArrayList<>(article.getTaxes());
            puHt = Maths.getHTOf(puTtc, getTva()).setScale(6, java.math.RoundingMode.HALF_UP);
            computeMontants();
        }
    }

    public void refreshPuFromArticle() {
        LMBArticle article = getArticle();
        if (article != null) {
            // Fetches the price again from the article, using the current quantity and tariff.
            DetailLineHelper helper = new DetailLineHelper(article, getQuantity(), idTarif);
            detailPu = helper.getDetailPu();
            setPuTtc(helper.getPuTtc());
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public long getIdTarif() {
        return idTarif;
    }

    public void setIdTarif(long idTarif) {
        this.idTarif = idTarif;
    }

    public boolean isOffert() {
        return offert;
    }

    /**
     * Bascule la ligne offerte / payante ; le motif éventuel est gardé dans les infos de ligne.
     */
    public void switchOffert(String motif) {
        // Toggles the flag, so two calls restore the previous state. A non-null motif is stored
        // and stays after the line turns paid again.
        offert = !offert;
        if (motif != null) {
            setInfoSupp("motif_offert", motif);
        }
        computeMontants();
    }

    public boolean isRetour() {
        // A negative quantity marks a return; the quantity must be non-null here.
        return getQuantity().signum() < 0;
    }

    public DetailsQte getDetailsQte() {
        return detailsQte;
    }

    public void setDetailsQte(DetailsQte detailsQte) {
        // No recompute here: the amounts do not read detailsQte.
        this.detailsQte = detailsQte;
    }

    // ----- remises

    public RemisesInstanceObject getRemisesInstance() {
        return remises;
    }

    public List<Remise> getRemises() {
        return remises.get();
    }

    public List<Remise> getRemises(RemiseInstanceType... types) {
        return remises.get(types);
    }

    public void setRemises(RemisesInstanceObject remises) {
        // Null becomes an empty instance.
        this.remises = remises == null ? new RemisesInstanceObject() : remises;
        computeMontants();
    }

    public RemisesInstanceObject duplicateRemise(RemiseInstanceType... types) {
        // Returns a copy of the discounts of the given types.
        return remises.copy(types);
    }

    public void addRemise(RemiseInstanceType type, Remise remise) {
        remises.add(type, remise);
        computeMontants();
    }

    public void removeRemise(RemiseInstanceType type, Remise remise) {
        remises.remove(type, remise);
        computeMontants();
    }

    public boolean haveRemise() {
        return !remises.get().isEmpty();
    }

    public boolean haveRemiseLigne() {
        return !remises.get(RemiseInstanceType.ligne).isEmpty();
    }

    public boolean haveRemiseUnitaire() {
        return !remises.get(RemiseInstanceType.unitaire).isEmpty();
    }

    public boolean hasSameRemises(LMBDocLineStandard other) {
        List<Remise> mine = getRemises();
        List<Remise> hers = other.getRemises();
        // Compares the discounts position by position, so the same discounts in a different order
        // count as different.
        if (mine.size() != hers.size()) {
            return false;
        }
        for (int i = 0; i < mine.size(); i++) {
            if (!mine.get(i).isSameAs(hers.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remplit les attributs de la ligne utilisés par les conditions des animations marketing.
     */
    public void fillTableAttribut() {
        // Brings the cached amounts up to date first.
        computeMontants();
        getArticle();
    }

    public int getOrdrePreparation() {
        return 0;
    }

    /**
     * Nombre de décimales du prix affiché (celles de la devise).
     */
    public int getPriceNbDecimales() {
        return fr.zalritia.core.holder.DeviseHolder.getNbDeviseDecimals();
    }

    /**
     * Famille (catégorie principale) de l'article de la ligne.
     */
    public fr.zalritia.core.model.MetaFilter.LMBCategArticle getParentCateg() {
        LMBArticle article = getArticle();
        return article == null ? null : article.getCateg();
    }

    /**
     * Remplace les ids d'une règle de composition de la ligne.
     */
    public void updateRegleCompo(fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle regle, List<Long> ids) {
        DocLineComposition compo = getDocLineComposition(regle);
        // Adds a composition entry when the rule has none yet. The ids are copied, and the
        // database row is updated only for an already saved line.
        if (compo == null) {
            getComposition().add(new DocLineComposition(regle, new ArrayList<>(ids)));
        } else {
            compo.setIds(new ArrayList<>(ids));
        }
        if (getKeyValue() > 0) {
            updateRowInDatabase();
        }
    }

    /**
     * Composant d'un menu ou d'un article composé, vu depuis la ligne qui le contient.
     */
    public static class Composant {
        public final LMBDocLineStandard docLine;
        public final fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle regle;

        public Composant(LMBDocLineStandard docLine, fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle regle) {
            this.docLine = docLine;
            this.regle = regle;
        }

        public String getLibelle(android.content.Context context) {
            return docLine.getLibelle();
        }

        public String getLibelleToPrint() {
            // Example: quantity 2.000 and libelle "Frites" give "2x Frites".
            return docLine.getQuantity().stripTrailingZeros().toPlainString() + "x " + docLine.getLibelle();
        }
    }

    /**
     * Composants de cette ligne pour les règles données (lignes du document).
     */
    public List<Composant> getComposants(List<fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle> regles) {
        List<Composant> composants = new ArrayList<>();
        // Returns an empty list when no document is attached. Component ids missing from the
        // document are skipped.
        if (document == null) {
            return composants;
        }
        for (DocLineComposition compo : getComposition()) {
            if (regles.contains(compo.getRegle())) {
                for (Long id : compo.getIds()) {
                    LMBDocLineStandard line = document.getDocLineByID(id);
                    if (line != null) {
                        composants.add(new Composant(line, compo.getRegle()));
                    }
                }
            }
        }
        return composants;
    }

    /**
     * Composants, parmi les lignes d'ids donnés, rattachés à leur ligne parente par une des
     * règles.
     */
    public static List<Composant> getComposants(LMDocument doc, List<Long> ids, List<fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle> regles) {
        List<Composant> composants = new ArrayList<>();
        for (Long id : ids) {
            LMBDocLineStandard line = doc.getDocLineByID(id);
            // Works from the component side: each line is kept only if its parent's composition,
            // for one of the rules, lists its id. The break ensures at most one Composant per
            // line.
            if (line == null || line.getIdParentLine() <= 0) {
                continue;
            }
            LMBDocLineStandard parent = doc.getDocLineByID(line.getIdParentLine());
            if (parent == null) {
                continue;
            }
            for (DocLineComposition compo : parent.getComposition()) {
                if (regles.contains(compo.getRegle()) && compo.getIds().contains(line.getKeyValue())) {
                    composants.add(new Composant(line, compo.getRegle()));
                    break;
                }
            }
        }
        return composants;
    }

    @Override
    public boolean isSameAs(LMBDocLine other, boolean considerQte) {
        // The parent check ensures other has the same class, so the cast is safe. Prices are
        // compared with compareTo, so 10 and 10.00 are equal.
        if (!super.isSameAs(other, considerQte)) {
            return false;
        }
        LMBDocLineStandard o = (LMBDocLineStandard) other;
        return puTtc.compareTo(o.puTtc) == 0 && offert == o.offert && comment.equals(o.comment) && hasSameRemises(o);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getKeyValue() + " " + getLibelle() + " x" + getQuantity() + " = " + montantTtc + "]";
    }
}
