/*
 * A named article list that belongs to a seller, with a creation date, an active flag, an optional
 * draft status and its lines as LMBListeArticleLine content. Setters for the name, the seller and
 * the active flag save the header at once. addArticle and removeArticle keep the in-memory lines
 * and their database rows in step: they either merge quantities into an existing line or insert
 * and delete rows. Only a draft list can be deleted, through a queued DELETE event plus a local
 * delete.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBListeArticles extends LMBMetaModelWithContent<LMBListeArticleLine> {
	public static final String SQL_TABLE = "listes_articles";

	public static final String PRIMARY = "id_liste_article";
	public static final String LIB = "lib";
	public static final String DATE_CREATION = "date_creation";
	public static final String ID_VENDEUR = "id_vendeur";
	public static final String ACTIF = "actif";
	public static final String STATUT = "statut";


	/**
	 * Holds the only non-empty STATUT value; setBrouillon stores an empty string for a list that
	 * is not a draft.
	 */
	private static class Statut {
		private static final String BROUILLON = "brouillon";
	}

	/**
	 * Takes its seller from VendeurHolder's current seller, so a current seller must be set before
	 * a list is created this way.
	 */
	public LMBListeArticles(){
		setData(ID_VENDEUR, VendeurHolder.getInstance().getCurrent().getKeyValue());
		setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		setData(ACTIF, true);
	}

	public LMBListeArticles(String lib, LMBVendeur vendeur){
		setData(LIB, lib);
		setData(ID_VENDEUR, vendeur.getKeyValue());
		setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		setData(ACTIF, true);
	}

	@Override
	public String toString() {
		return getLib();
	}

	@Override
	public String getContentTableName() {
		return LMBListeArticleLine.SQL_TABLE;
	}

	@Override
	public LMBListeArticleLine fromJsonObject(JSONObject jsonObject) {
		return new LMBListeArticleLine(jsonObject);
	}

	/**
	 * If the stored date cannot be parsed, the current time is returned, so the list then looks as
	 * if it had just been created.
	 */
	public Date getCreationDate(){
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CREATION));
		} catch (ParseException e) {
			e.printStackTrace();
			return Calendar.getInstance().getTime();
		}
	}

	/**
	 * Saves immediately, as setVendeur and setActif do; setBrouillon only changes the data and
	 * relies on a later save.
	 */
	public void setLib(String lib){
		setData(LIB, lib);
		save();
	}

	public void setVendeur(LMBVendeur vendeur){
		setData(ID_VENDEUR, vendeur.getKeyValue());
		save();
	}

	public boolean isBrouillon(){
		// Because the value has no regex metacharacters, matches acts as an exact whole-string
		// comparison with "brouillon".
		return getDataAsString(STATUT).matches(Statut.BROUILLON);
	}

	public void setBrouillon(boolean isBrouillon){
		setData(STATUT, (isBrouillon ? Statut.BROUILLON : ""));
	}

	public LMBVendeur getVendeur(){
		return UIFront.getById(new LMBSimpleSelectById<>(LMBVendeur.class, getDataAsLong(ID_VENDEUR)));
	}

	public boolean isActive(){
		return getDataAsBoolean(ACTIF);
	}

	/**
	 * Archiving only clears the active flag and saves; the lines and the row stay in place.
	 */
	public void archivate(){
		setActif(false);
	}

	public String getLib(){
		return getDataAsString(LIB);
	}

	public void setActif(boolean actif){
		setData(ACTIF, actif);
		save();
	}

	/**
	 * Does nothing for a list that is not a draft; for a draft it queues the DELETE event before
	 * deleting the row.
	 */
	public void delete(){
		if(isBrouillon()){
			MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, this));

			//suppression "classique"
			QueryExecutor.delete(this);
		}
	}

	public void addArticle(LMBArticle article){
		addArticle(article.getKeyValue(), BigDecimal.ONE);
	}

	public void addArticle(LMBArticle article, BigDecimal qte){
		addArticle(article.getKeyValue(), qte);
	}

	/**
	 * If no line exists for the article, a new line is created with this list's current key, added
	 * to memory and inserted; otherwise the quantity is merged, so a line at 2 plus 1 becomes 3.
	 */
	public void addArticle(long idArticle, BigDecimal qte){
		int idx = indexOf(idArticle);
		if(idx < 0){
			LMBListeArticleLine line = new LMBListeArticleLine(getKeyValue(), idArticle, qte);
			addLine(line);
			line.insertRowInDatabase();
		} else {
			LMBListeArticleLine line = getLine(idx);
			line.addQte(qte);
			line.updateRowInDatabase();
		}
	}

	/**
	 * Removes only the first line whose article id matches and reports whether a line was found.
	 */
	public boolean removeArticle(LMBArticle article){
		for (LMBListeArticleLine line : getContentList()){
			if(line.getIdArticle() == article.getKeyValue()){
				// It calls the parent's removeLine, because this class's override would call back
				// into removeArticle.
				super.removeLine(line);		// Suppression en mémoire
				line.deleteRowInDatabase();		// Suppression en base
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the line's article and removes by its key, so removing through this method also
	 * deletes the database row.
	 */
	@Override
	public boolean removeLine(LMBListeArticleLine line){
		return removeArticle(line.getArticle());
	}

	public boolean contains(LMBArticle article){
		return contains(article.getKeyValue());
	}

	public boolean contains(long idArticle){
		return indexOf(idArticle) >= 0;
	}

	/**
	 * A linear scan over the content list that returns the first matching position, or -1.
	 */
	public int indexOf(long idArticle){
		List<LMBListeArticleLine> contenus = getContentList();
		for(int i=0;i<contenus.size();i++){
			LMBListeArticleLine line = contenus.get(i);
			if(idArticle == line.getIdArticle()){
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{
				PRIMARY,
				LIB,
				DATE_CREATION,
				ID_VENDEUR,
				ACTIF,
				STATUT
		};
	}

	@Override
	public int getIdRefType() {
		return 38;
	}

	@Override
	public String getEvtModelName() {
		return "liste_article";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The lines are written after the base data; the Parcel constructor reads them back in the same order.
		dest.writeParcelableArray(getContentList().toArray(new LMBListeArticleLine[getContentList().size()]), flags);
	}

	/**
	 * The content list is reset before the parcelled lines are added, so a null array gives an
	 * empty list.
	 */
	protected LMBListeArticles(Parcel in) {
		super(in);
		Parcelable[] lines = in.readParcelableArray(LMBListeArticleLine.class.getClassLoader());
		setContentList(new ArrayList<LMBListeArticleLine>());
		if(lines != null){
			for(Parcelable line : lines){
				addLine((LMBListeArticleLine) line);
			}
		}
	}

	public static final Parcelable.Creator<LMBListeArticles> CREATOR = new Parcelable.Creator<LMBListeArticles>() {
		@Override
		public LMBListeArticles createFromParcel(Parcel source) {
			return new LMBListeArticles(source);
		}

		@Override
		public LMBListeArticles[] newArray(int size) {
			return new LMBListeArticles[size];
		}
	};
}
