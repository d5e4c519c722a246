/*
 * Models one line of an invoice, stored in the factures_contenu table under a factures row, with
 * its own UUID column. Before the base persistence map is written, it removes the purchase amounts
 * and adds infos_supp. Several constructors choose the calculation mode the same way: the
 * article's mode if set, otherwise the one given. The class is package-private, so it can only be
 * built from within this package.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class LMBDocLineFacture extends LMBDocLineStandard {

	public static final String SQL_TABLE = "factures_contenu";
	public static final String PRIMARY = "id_facture_contenu";
	public static final String PARENT_ID_FACTURE_CONTENU = "parent_id_facture_contenu";
    public static final String UUID_FACTURE_CONTENU = "uuid_facture_contenu";

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_FACTURE_LINE;
	}

	/**
	 * Takes the purchase HT and TTC amounts out of the map built by the superclass, so those two
	 * keys are not part of the values handed on for persistence.
	 */
	@Override
	public Map<String, Object> getMapForPersistency() {
		Map<String, Object> valuesContent = super.getMapForPersistency();
		valuesContent.remove("montant_achat_ht");
		valuesContent.remove("montant_achat_ttc");
		valuesContent.put("infos_supp", infos_supp);
		return valuesContent;
	}



	public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
		super(idDocument, mode, json);
	}

	/**
	 * Passes a null add-source and a new empty vendor-detail list to the overload that takes
	 * details.
	 */
	public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte_asked, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif ) {
		this(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, null, article, puTTCSaisie, detailPuObject, qte_asked, comment, taxes, docLineCaracs, numLine, idTarif, new ArrayList<>());
	}

	/**
	 * Like the previous constructor, but it keeps the caller's add-source.
	 */
	public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte_asked, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif ) {
		super(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, source, article, puTTCSaisie, detailPuObject, qte_asked, comment, taxes, docLineCaracs, numLine, idTarif);
	}

	/**
	 * The vendor-detail list is accepted here but is not passed to the superclass.
	 */
	public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte_asked, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif, List<VenteLineDetailVendeur> details) {
		super(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, source, article, puTTCSaisie, detailPuObject, qte_asked, comment, taxes, docLineCaracs, numLine, idTarif);

	}

	/**
	 * Builds the line from a DetailLineHelper and not from an explicit quantity and unit-price
	 * detail.
	 */
	public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, DetailLineHelper detailLineHelper, BigDecimal puTTCSaisie, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif ) {
		super(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, article, detailLineHelper, puTTCSaisie, comment, taxes, docLineCaracs, numLine, idTarif );
	}

	//region SQL
	@Override
	protected String getSqlKeyNameDocument() {
		return "id_facture";
	}

	@Override
	protected String getSqlTableDocument() {
		return "factures";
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
		return PARENT_ID_FACTURE_CONTENU;
	}

	@Override
	public String getSqlTableName() {
		return SQL_TABLE;
	}

    /**
     * The column name in which the line's UUID is stored.
     */
    @Override
    public String getUuidCol() {
        return UUID_FACTURE_CONTENU;
    }
    //endregion

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads only superclass fields, which matches writeToParcel, since that method adds nothing.
	 */
	protected LMBDocLineFacture(Parcel in){
		super(in);
	}

	public static final Parcelable.Creator<LMBDocLineFacture> CREATOR = new Parcelable.Creator<LMBDocLineFacture>() {
		@Override
		public LMBDocLineFacture createFromParcel(Parcel in) {
			return new LMBDocLineFacture(in);
		}

		@Override
		public LMBDocLineFacture[] newArray(int size) {
			return new LMBDocLineFacture[size];
		}
	};
}
