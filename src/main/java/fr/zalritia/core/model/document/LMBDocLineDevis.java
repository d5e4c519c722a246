/*
 * Models one line of a quote, stored in the devis_contenu table under a devis row. It adds no
 * state to the standard line; it only supplies its own table, key and parent-key column names and
 * its own UUID type. Parcel support goes straight through to the superclass.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class LMBDocLineDevis extends LMBDocLineStandard {

	public static final String SQL_TABLE = "devis_contenu";
	public static final String PRIMARY = "id_devis_contenu";
	public static final String PARENT_ID_DEVIS_CONTENU = "parent_id_devis_contenu";

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_DEVIS_LINE;
	}

	public LMBDocLineDevis(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
		super(idDocument, mode, json);
	}

	/**
	 * The article's calculation mode, when it is non-null, replaces the one passed in. The
	 * add-source given to the superclass is always null here.
	 */
	public LMBDocLineDevis(long idDocument, LMDocument.MODE_CALCUL mode, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte_asked, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif ) {
		super(idDocument, article.getMode_calcul()!=null?article.getMode_calcul():mode, null, article, puTTCSaisie, detailPuObject, qte_asked, comment, taxes, docLineCaracs, numLine, idTarif);

	}

	//region SQL
	@Override
	protected String getSqlKeyNameDocument() {
		return "id_devis";
	}

	@Override
	protected String getSqlTableDocument() {
		return "devis";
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
		return PARENT_ID_DEVIS_CONTENU;
	}

	@Override
	public String getSqlTableName() {
		return SQL_TABLE;
	}
	//endregion

	protected LMBDocLineDevis(Parcel in){
		super(in);
	}

	public static final Parcelable.Creator<LMBDocLineDevis> CREATOR = new Parcelable.Creator<LMBDocLineDevis>() {
		@Override
		public LMBDocLineDevis createFromParcel(Parcel in) {
			return new LMBDocLineDevis(in);
		}

		@Override
		public LMBDocLineDevis[] newArray(int size) {
			return new LMBDocLineDevis[size];
		}
	};
}
