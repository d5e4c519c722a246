/*
 * One row of an article list's content, linking a list id and an article id with a BigDecimal
 * quantity. The three values live in plain fields instead of the base data map.
 * getMapForPersistency adds them to the base map for database writes, and writeToParcel and the
 * Parcel constructor carry them explicitly. Changing the quantity writes the row back at once.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class LMBListeArticleLine extends LMBMetaContent {
	public static final String SQL_TABLE = "listes_articles_contenu";

	public static final String PRIMARY = "id";
	public static final String ID_LISTE_ARTICLE = "id_liste_article";
	public static final String ID_ARTICLE = "id_article";
	public static final String QTE = "qte";
	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getSqlTableName() {
		return SQL_TABLE;
	}

	/**
	 * These fields reach the database only through getMapForPersistency and reach a parcel only
	 * through writeToParcel, so any new field needs both.
	 */
	private long idListe, idArticle;
	private BigDecimal qte;

	/**
	 * A line built this way starts with a quantity of zero.
	 */
	public LMBListeArticleLine(LMBListeArticles listeMere, LMBArticle article){
		idListe = listeMere.getKeyValue();
		idArticle = article.getKeyValue();
		qte = BigDecimal.ZERO;
	}

	public LMBListeArticleLine(LMBListeArticles listeMere, LMBArticle article, BigDecimal qte){
		idListe = listeMere.getKeyValue();
		idArticle = article.getKeyValue();
		this.qte = qte;
	}

	/**
	 * Reads the key from the "id" column, plus the list id, the article id and the quantity of a
	 * JSON row.
	 */
	public LMBListeArticleLine(JSONObject json){
		setKeyValue(GetterUtil.getLong(json, PRIMARY));
		idListe = GetterUtil.getLong(json, ID_LISTE_ARTICLE);
		idArticle = GetterUtil.getLong(json, ID_ARTICLE);
		qte = GetterUtil.getBigDecimal(json, QTE);
	}

	public LMBListeArticleLine(long idListe, long idArticle, BigDecimal qte){
		this.idListe = idListe;
		this.idArticle = idArticle;
		this.qte = qte;
	}

	@Override
	public Map<String, Object> getMapForPersistency(){
		Map<String, Object> data = getMap();
		data.put(ID_LISTE_ARTICLE, idListe);
		data.put(ID_ARTICLE, idArticle);
		data.put(QTE, qte);
		return data;
	}

	/**
	 * Queries the article by id on every call; nothing is cached.
	 */
	public LMBArticle getArticle(){
		return UIFront.getById( new LMBSimpleSelectById<>(LMBArticle.class, idArticle) );
	}

	public long getIdArticle(){
		return idArticle;
	}

	public long getIdListe(){
		return idListe;
	}

	/**
	 * Each change updates the row straight away, so the line must already exist in the database.
	 */
	public void setQte(BigDecimal qte){
		this.qte = qte;
		updateRowInDatabase();
	}

	/**
	 * No lower bound is applied, so adding -3 to a quantity of 2 leaves -1.
	 */
	public void addQte(BigDecimal delta){
		this.qte = this.qte.add(delta);
		updateRowInDatabase();
	}

	public BigDecimal getQte(){
		return qte;
	}

	/**
	 * The order here (base, list id, article id, quantity) must match the reads in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(idListe);
		dest.writeLong(idArticle);
		dest.writeSerializable(qte);
	}

	protected LMBListeArticleLine(Parcel in) {
		super(in);
		idListe = in.readLong();
		idArticle = in.readLong();
		qte = (BigDecimal) in.readSerializable();
	}

	public static final Parcelable.Creator<LMBListeArticleLine> CREATOR = new Parcelable.Creator<LMBListeArticleLine>() {
		@Override
		public LMBListeArticleLine createFromParcel(Parcel source) {
			return new LMBListeArticleLine(source);
		}

		@Override
		public LMBListeArticleLine[] newArray(int size) {
			return new LMBListeArticleLine[size];
		}
	};
}
