/*
 * Models one line of a sale order, stored in the commandes_contenu table and attached to a row of
 * the commandes table. On top of the standard line it adds a delivered quantity, a preparation
 * order, a JSON log of delivery or split treatments, and a JSON "norme" block of compliance data.
 * Lines are either loaded from a JSON row or built from an article. A freshly built line starts
 * with an empty norme and an empty log, and is passed to Legislation.initNorme when legislation is
 * active. updateDeliveryQte changes the delivered quantity and the log together, and
 * getMapForPersistency writes both back. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineCdc extends LMBDocLineStandard implements DocContentNormeNFBehavior{

	public static final String SQL_TABLE = "commandes_contenu";
	public static final String PRIMARY = "id_commande_contenu";
	public static final String PARENT_ID_COMMANDE_CONTENU = "parent_id_commande_contenu";
	public static final String QTE_LIVREE = "qte_livree";
	public static final String DETAILS_QTE_TRAITEE = "details_qte_traitee";
	public static final String ORDRE_PREPARATION = "ordre_preparation";
	public static final String REF_LMB = "ref_lmb";
	public static final String TYPE_OP_COMMANDE = "Commande";

	private BigDecimal qty_livree;
	private int ordrePreparation;
	private String refLmb;
	private JSONObject norme;
	private JSONArray detailTraites;
	/**
	 * Minus one marks the sum as not yet computed. getSumQteInProgress runs its query only while
	 * the value is negative, so the first result it gets, zero included, is cached for the life of
	 * the object.
	 */
	private BigDecimal qteInProgress = BigDecimal.ONE.negate();

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_COMMANDE_LINE;
	}

	/**
	 * The idDocument constructor reads every column first, and only then is the owning document
	 * attached.
	 */
	public LMBDocLineCdc(LMDocument document, LMDocument.MODE_CALCUL mode, JSONObject json){
		this(document.getKeyValue(), mode, json);
		setDocument(document);
	}

	/**
	 * Reads this class's extra columns from the same JSON row the superclass constructor has just
	 * consumed.
	 */
	public LMBDocLineCdc(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
		super(idDocument, mode, json);
		refLmb = GetterUtil.getString(json, REF_LMB);
		norme = GetterUtil.getJson(json, "norme");
		qty_livree = GetterUtil.getBigDecimal(json, QTE_LIVREE);
		detailTraites = GetterUtil.getJsonArray(json, DETAILS_QTE_TRAITEE);
		ordrePreparation = GetterUtil.getInt(json, ORDRE_PREPARATION);
	}

	/**
	 * A calculation mode set on the article wins over the one passed in; the passed mode is used
	 * only when the article's mode is null.
	 */
	public LMBDocLineCdc(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, DetailLineHelper detailLineHelper, BigDecimal puTTCSaisie, BigDecimal qte_livree, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int ordrePrepa, int numLine, long idTarif ) {
		super(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, article, detailLineHelper, puTTCSaisie, comment, taxes, docLineCaracs, numLine, idTarif );

		this.qty_livree = qte_livree ;
		this.norme = new JSONObject();
		this.detailTraites = new JSONArray();
		this.ordrePreparation = ordrePrepa;

		// This runs after norme and detailTraites are initialised, so the legislation code gets a
		// fully built line.
		if(Legislation.isActive()){
			Legislation.getInstance().initNorme(this);
		}
	}

	/**
	 * The same as the helper-based constructor, but the owning document is attached and a null
	 * add-source is passed to the superclass.
	 */
	public LMBDocLineCdc(LMDocument document, LMDocument.MODE_CALCUL mode, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte_asked, BigDecimal qte_livree, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int ordrePrepa, int numLine, long idTarif ) {
		super(document.getKeyValue(), article.getMode_calcul()!=null?article.getMode_calcul():mode, null, article, puTTCSaisie, detailPuObject, qte_asked, comment, taxes, docLineCaracs, numLine, idTarif);
		setDocument(document);
		this.qty_livree = qte_livree ;
		this.norme = new JSONObject();
		this.detailTraites = new JSONArray();
		this.ordrePreparation = ordrePrepa;


		if(Legislation.isActive()){
			Legislation.getInstance().initNorme(this);
		}
	}


	/**
	 * Copies the line through the document constructor. The copy therefore gets a fresh norme, an
	 * empty treatment log and an uncomputed in-progress sum; refLmb is not carried over.
	 */
	public LMBDocLineCdc clone(LMDocument document){
		return new LMBDocLineCdc(document, getMode(), article, getPuTtc(), getDetailPu(), getQuantity() , getQteLivree(), getComment(), getTaxes(), getDocLineCaracs(), getOrdrePreparation(), getNumLine(), getIdTarif() );
	}

	/**
	 * Adds the order-specific columns to the base map. norme and detailTraites are stored as JSON
	 * objects, not as strings.
	 */
	@Override
	public Map<String, Object> getMapForPersistency() {
		Map<String, Object> valuesContent = super.getMapForPersistency();
		valuesContent.put(QTE_LIVREE, qty_livree);
		valuesContent.put(DETAILS_QTE_TRAITEE, detailTraites);
		valuesContent.put(ORDRE_PREPARATION, ordrePreparation);
		valuesContent.put("norme", norme);
		valuesContent.put("infos_supp", infos_supp);
		return valuesContent;
	}

	@Override
	public int getOrdrePreparation(){
		return ordrePreparation;
	}

	public void setOrdrePreparation(int ordrePreparation){
		this.ordrePreparation = ordrePreparation;
	}



	@Override
	public void deleteRowInDatabase(){
		super.deleteRowInDatabase();
	}

	@Override
	protected void onRowDeletedFromDatabase() {
		super.onRowDeletedFromDatabase();
	}

	/**
	 * Fills the compliance map. The line needs an article, because its barcode is read without a
	 * null check. TYPE_OP and CODE_OP both receive getTypeOp(), which is "Commande". The GDH value
	 * is taken from the current norme.
	 */
	@Override
	public void initContenuNF(LinkedHashMap<String, Object> map) {
		LMBArticle art = getArticle();
		map.put(ConstantNF.DESC_PRODUIT.toString(), getLibelle());
		map.put(ConstantNF.CODE_PRODUIT.toString(), art.getCodeBarreLmb());
		map.put(ConstantNF.ORIGINE_DONNEES.toString(), ConstantNF.ORIGINE_DONNEES);
		map.put(ConstantNF.QTE.toString(), getQuantity());
		map.put(ConstantNF.CODE_TVA.toString(), getTva().getRefTaxe());
		map.put(ConstantNF.TAUX_TVA.toString(), getTva().getTvaValue());
		map.put(ConstantNF.PU_HT.toString(), getPuHt());
		map.put(ConstantNF.PU_TTC.toString(), getPuTtc());
		map.put(ConstantNF.MONTANT_REMISE.toString(), getTotalRemiseAmtTTC());
		map.put(ConstantNF.MONTANT_HT.toString(), getMontantHt());
		map.put(ConstantNF.MONTANT_TTC.toString(), getMontantTtc());
		map.put(ConstantNF.GDH.toString(), getGDH(getNorme()));
		map.put(ConstantNF.TYPE_OP.toString(), getTypeOp());
		map.put(ConstantNF.CODE_OP.toString(), getTypeOp());
	}

	@Override
	public String getNorme() {
		return norme.toString();
	}

	/**
	 * Parses the current norme text again and then adds the tariff, operation, seller, GDH,
	 * profit-centre and till codes. If a JSONException occurs, it is only logged, and norme keeps
	 * whatever value was last assigned to it.
	 */
	@Override
	public void initNormeNFDatas() {
		try {
			norme= NFUtils.getNorme(getNorme());
			NFUtils.addCodeTarif(norme, getIdTarif());
			NFUtils.addCodeOp(norme, getTypeOp());
			NFUtils.addTypeOp(norme, getTypeOp());
			NFUtils.addNormeName(norme, "norme");
			NFUtils.addCodeOperateur(norme, getVendeur());
			NFUtils.addGDH(norme);
			NFUtils.addCodeCentreProfit(norme);
			NFUtils.addCodeCaisse(norme);
		} catch (JSONException e) {
			Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme "+e.getMessage());
			e.printStackTrace();
		}
	}

	//region SQL
	@Override
	protected String getSqlKeyNameDocument() {
		return "id_commande";
	}

	@Override
	protected String getSqlTableDocument() {
		return "commandes";
	}

	@Override
	public String getKeyName(){
		return PRIMARY;
	}

	@Override
	public String getIdColName() {
		return PRIMARY;
	}

	@Override
	public String getIdParentColName() {
		return PARENT_ID_COMMANDE_CONTENU;
	}

	@Override
	public String getSqlTableName() {
		return SQL_TABLE;
	}

	@Override
	public String getTypeOp() {
		return TYPE_OP_COMMANDE;
	}
	//endregion

	protected LMBDocLineCdc(Parcel in){
		super(in);
		this.qty_livree = (BigDecimal) in.readSerializable();
		this.ordrePreparation = in.readInt();
		this.refLmb = in.readString();
		this.qteInProgress = (BigDecimal) in.readSerializable();
		String normeStr = in.readString();
		String detailsStr = in.readString();
		try {
			this.norme = normeStr != null ? new JSONObject(normeStr) : null;
			this.detailTraites = detailsStr != null ? new JSONArray(detailsStr) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums the quantities of delivery-note lines that share this line's article, on notes linked
	 * to this line's order whose status is prepare, livre or encours. The filter is by article, so
	 * two order lines with the same article get the same total. For example, notes for order 42
	 * holding 3 and 2 units of article 7 give 5, and later calls return 5 without querying again.
	 */
	public BigDecimal getSumQteInProgress() {
		if(qteInProgress.compareTo(BigDecimal.ZERO) < 0){
			String queryBLC = "SELECT SUM(blcline.qte) FROM blcs_contenu blcline";
			queryBLC += " JOIN blcs blc ON blcline.id_blc = blc.id_blc";
			queryBLC += " JOIN liaisons_commandes_blcs cbl ON blc.id_blc = cbl.id_blc";
			queryBLC += " AND cbl.id_commande = "+idDocument;

			// The status names are inserted as SQL string literals through sqlEscapeString.
			queryBLC += " WHERE (blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.prepare.name());
			queryBLC += " OR blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
			queryBLC += " OR blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.encours.name());
			queryBLC += ")";

			queryBLC += " AND blcline.id_article = "+getArticle().getKeyValue();

			qteInProgress = GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(queryBLC));
		}

		return qteInProgress;
	}

	@Override
	public boolean isSameAs(LMBDocLine other, boolean considerQte, boolean considerEnchainements) {
		// This three-argument form returns false for any other that is not an LMBDocLineCdc, or
		// that has a different preparation order. The two-argument and lazy forms instead hand
		// non-order lines on to the superclass.
		if (other instanceof LMBDocLineCdc && getOrdrePreparation() == ((LMBDocLineCdc) other).getOrdrePreparation()){
		    return super.isSameAs(other, considerQte, considerEnchainements);
        }else{
            return false;
        }
	}

	@Override
	public boolean equals(Object other) {
		// Equality is the lazy comparison, so two lines that differ only in their preparation
		// order are not equal.
		return other instanceof LMBDocLineCdc && isSameAsLazy((LMBDocLineCdc) other);
	}

    @Override
    public boolean isSameAs(LMBDocLine other, boolean considerQte) {
        if(other instanceof LMBDocLineCdc &&  getOrdrePreparation() != ((LMBDocLineCdc) other).getOrdrePreparation()){

            return false;
        }
        return super.isSameAs(other, considerQte);
    }

    @Override
    public boolean isSameAsLazy(LMBDocLine other) {
        if (other instanceof LMBDocLineCdc && getOrdrePreparation() != ((LMBDocLineCdc) other).getOrdrePreparation()){
            return false;
        }

        return super.isSameAsLazy(other);
    }

    /**
     * Compares lines while ignoring the preparation order, for callers that need to match lines
     * across preparation groups.
     */
    public boolean isSameAsLazyWithoutOrdrePreparation(LMBDocLine other) {
        return super.isSameAsLazy(other);
    }

	/**
	 * Articles match when both are null or when their key values are equal. The labels are
	 * compared only if the articles match. The parent check needs both lines to be composition
	 * children (parent id above 0) or both to be top-level lines. For example, parent ids 12 and 0
	 * give false.
	 */
	public boolean isSameArticleAndLibelle(LMBDocLineCdc other) {
		//compare l'article (c'est on va dire son id l'objectID), son libellé et si c'est une ligne de composition ou pas
		boolean libelleOK, articleOK, idParentOK;

		LMBArticle her = this.getArticle();
		LMBArticle hers = other.getArticle();
		articleOK = (her == null && hers == null) ||
				(her != null && hers != null && this.getArticle().getKeyValue() == other.getArticle().getKeyValue());
		libelleOK = articleOK && getLibelle().equals(other.getLibelle());
		idParentOK = (this.getIdParentLine() > 0 && other.getIdParentLine() > 0) || (this.getIdParentLine() < 1 && other.getIdParentLine() < 1);

		return articleOK && libelleOK && idParentOK;
	}

	/**
	 * The ComposantsSans ids must hold the same count and the same set. For example, [3,5] against
	 * [5,3] passes, while [3,3] against [3,5] fails. For ComposantsAvec, only the number of
	 * components resolved in the list is compared, not which articles they are.
	 */
	public boolean hasSameCompositions(List<LMBDocLine> list, LMBDocLineCdc other) {
		//A default, c'est true. Sinon, j'aurais mis false direct.
		boolean result = true;

		//comparaisons des compo sans
		List<Long> idsAvecMOI = this.getIdsCompositionSans();
		List<Long> idsSansMOI = other.getIdsCompositionSans();

		int nbSans = idsAvecMOI.size();
		int nbSansOTHER = idsSansMOI.size();

		if (nbSans != nbSansOTHER || (!(new HashSet<>(idsAvecMOI).equals(new HashSet<>(idsSansMOI))))){
			//si je n'ai pas les mêmes IDs en compo sans, alors c'est result=false direct
			result = false;
		} else {
            //Là on va comparer en se basant sur le nombre d'objets dans le document. Ce qui n'est pas le mieux à faire.
            //parcours les objets dans le document. Si je trouve que l'article qui a un id parent qui est l'id de MOI dans la table
			List<Long> idsAvecMoi = this.getIdsCompositionAvec(list);
			List<Long> idsAvecOther = other.getIdsCompositionAvec(list);
			if ((idsAvecMoi.size() != idsAvecOther.size()) || (idsAvecMOI.size() != idsSansMOI.size())){
				result = false;
			}
		}
		return result;
	}

	/**
	 * Turns this line's ComposantsAvec line ids into article keys by scanning every line in the
	 * list for each id. Each matching line is cast to LMBDocLineCdc, so the list must hold order
	 * lines. The result is empty when there is no composition.
	 */
	public List<Long> getIdsCompositionAvec(List<LMBDocLine> list){
		List<Long> result = new ArrayList<>();
		DocLineComposition docLineComposition = getDocLineComposition(ArticleComposition.Regle.ComposantsAvec);
		if(docLineComposition != null && docLineComposition.getIds().size() > 0){
			//Si j'ai une compo, j'ai des IDs à tester que je vais résoudre en id objet de LMBArticle.
			for (LMBDocLine line : list){
			    for (long id : docLineComposition.getIds()){
					if (line.getKeyValue() == id){
						result.add(((LMBDocLineCdc) line).getArticle().getKeyValue());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the ComposantsSans ids as they are, or an empty list when the line has no such
	 * composition.
	 */
	public List<Long> getIdsCompositionSans(){
		List<Long> result = new ArrayList<>();
		DocLineComposition docLineComposition = getDocLineComposition(ArticleComposition.Regle.ComposantsSans);
		if(docLineComposition != null){
			result.addAll(docLineComposition.getIds());
		}
		return result;
	}

	public BigDecimal getQteLivree(){
		return this.qty_livree;
	}

	public void setQtyLivree(BigDecimal qty_livree){
		this.qty_livree = qty_livree;
	}

	/**
	 * Appends one entry to the treatment log, holding the treatment type, the target delivery-note
	 * id and a "delivered / ordered" text, then adds the note line's quantity to the delivered
	 * total. For example, delivered 2, note quantity 1.5 and ordered 4 with two quantity decimals
	 * give 3.50 and "1.5 / 4". A JSONException on the entry is printed and the update still goes
	 * ahead.
	 */
	public void updateDeliveryQte(long idBL, Traitements traitement, LMBDocLineStandard blLine){
        JSONObject traite = new JSONObject();
        try {
            traite.put(DetailsTraites.TRAITEMENT, traitement);
            traite.put(DetailsTraites.CIBLE, idBL);
			traite.put(DetailsTraites.CODEC_QTE, blLine.getQuantity() + " / " + getQuantity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Adds the delivered quantity, rounded to getQteNbDecimales() decimal places. Fails with a
		// null pointer if qty_livree was never set.
		setQtyLivree(getQteLivree().add(blLine.getQuantity()).setScale(getQteNbDecimales(), RoundingMode.HALF_UP));
		this.detailTraites.put(traite);
    }

	/**
	 * Key names used in each entry of detailTraites.
	 */
	private static class DetailsTraites{
        static final String TRAITEMENT = "traitement";
        static final String CIBLE = "cible";
		static final String CODEC_QTE = "codec_qte";
    }

	/**
	 * The kinds of treatment recorded in a log entry.
	 */
	public enum Traitements{
		livraison,
		division
    }

	@Override
	public BigDecimal getMontantTtc() {
		return super.getMontantTtc();
	}

	/**
	 * Returns the GDH value stored in the norme block, read as a long.
	 */
	public long getDateAjout() {
		return GetterUtil.getLong(norme, ConstantNF.GDH.toString());
	}

	//Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeSerializable(qty_livree);
		dest.writeInt(ordrePreparation);
		dest.writeString(refLmb);
		dest.writeSerializable(qteInProgress);
		dest.writeString(norme != null ? norme.toString() : null);
		dest.writeString(detailTraites != null ? detailTraites.toString() : null);
	}

	public static final Parcelable.Creator<LMBDocLineCdc> CREATOR = new Parcelable.Creator<LMBDocLineCdc>() {
		@Override
		public LMBDocLineCdc createFromParcel(Parcel in) {
			return new LMBDocLineCdc(in);
		}

		@Override
		public LMBDocLineCdc[] newArray(int size) {
			return new LMBDocLineCdc[size];
		}
	};
}
