/*
 * Records each print, email, preview or postview of a printed object as a row of the impressions
 * table. A row holds the object's type name and id, a timestamp, the seller, a duplicate flag, a
 * print count, a norm JSON string, the printed content as a JSON array and a print number.
 * saveInfosImpression is the main path: it copies the wrapper's identity, takes its counters and
 * seller from TicketInfosNF, drops embedded bitmap and signature images from the content, and
 * inserts the row. Static queries on the same table read the highest print count for an object,
 * whether any row exists for it, and the highest print number among cdc rows. Parcelling writes
 * the base data followed by the whole data map.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBImpression extends LMBMetaModel {
	public static final String SQL_TABLE = "impressions";
	public static final String PRIMARY = "id_impression";

	public static final String TYPE_OBJET = "type_objet";
	public static final String ID_OBJET = "id_objet";
	public static final String DATE = "date";
	public static final String ID_VENDEUR = "id_vendeur";
	public static final String DUPLICATA = "duplicata";
	public static final String TYPE_IMPRESSION = "type_impression";
	public static final String NB_IMPRESSION = "nb_impression";
	public static final String NORME = "norme";
	public static final String IMPRIME = "imprime";
	public static final String NUMERO_IMPRESSION = "numero_impression";

	/**
	 * Kind of output stored in TYPE_IMPRESSION; the constructor that takes a wrapper always sets
	 * impression, while saveInfosImpression takes the kind from its caller.
	 */
	public enum TypeImpressions{
		impression,
		email,
        preview,
        postview;

        public boolean isPreview(){
			return this == preview;
		}

        public boolean isPostview(){
            return this == postview;
        }
	}

	/**
	 * Stores the wrapper's full JSON array under IMPRIME with no filtering, unlike
	 * saveInfosImpression, and leaves seller, duplicate flag, count, number and norm unset.
	 */
	public LMBImpression(LMBWrapper wrapper){
		// A wrapper with no object type is stored as an empty string rather than null; otherwise
		// the enum constant's name is stored.
		setTypeObjet(wrapper.getTypeObjet() == null ? "" : wrapper.getTypeObjet().name());
		setIdObjet(wrapper.getIdObjet());

		setDateNow();
		setTypeImpression(TypeImpressions.impression);
		setData(IMPRIME, wrapper.getJsonWrapper().getArray());
	}

	public void setTypeObjet(String model_name){
		setData(TYPE_OBJET, model_name);
	}

	public void setIdObjet(long id_objet){
		setData(ID_OBJET, id_objet);
	}

	public void setDate(String date){
		setData(DATE, date);
	}

	public void setIdVendeur(long id_vendeur){
		setData(ID_VENDEUR, id_vendeur);
	}

	/**
	 * Kept as the integer 1 or 0 rather than as a boolean.
	 */
	public void setDuplicata(boolean duplicata){
		setData(DUPLICATA, duplicata ? 1 : 0);
	}

	public void setTypeImpression(TypeImpressions type_impression){
		setData(TYPE_IMPRESSION, type_impression);
	}

	public void setNbImpression(int nb_impression){
		setData(NB_IMPRESSION, nb_impression );
	}
	
	public void setNumImpression(BigInteger numero_impression){
		setData(NUMERO_IMPRESSION, numero_impression);
	}

	public void setNorme(String norme) {
		setData(NORME, norme);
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
			TYPE_OBJET,
			ID_OBJET,
			DATE,
			ID_VENDEUR,
			DUPLICATA,
				TYPE_IMPRESSION,
			NB_IMPRESSION,
			NORME,
			IMPRIME,
			NUMERO_IMPRESSION
		};
	}

	public LMBImpression() {
	}

	/**
	 * Uses the same request formatter that LMBListeArticles uses for its creation date, so both
	 * timestamps are stored as strings of the same shape.
	 */
	public void setDateNow() {
		setDate(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
	}

	public void setVendeur(LMBVendeur vendeur) {
		setIdVendeur(vendeur.getKeyValue());
	}

	@Override
	public Map<String, Object> getParams() {
		return null;
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	@Override
	public String getEvtModelName() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parent's data goes first and the full data map follows as one Serializable; the Parcel
	 * constructor reads them back in that order, so both sides must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeSerializable(getAllDatas());
	}



	protected LMBImpression(Parcel in) {
		super(in);

		setDatas((HashMap)in.readSerializable());
	}

	public static final Parcelable.Creator<LMBImpression> CREATOR = new Parcelable.Creator<LMBImpression>() {
		@Override
		public LMBImpression createFromParcel(Parcel source) {
			return new LMBImpression(source);
		}

		@Override
		public LMBImpression[] newArray(int size) {
			return new LMBImpression[size];
		}
	};

	/**
	 * Matches on the document's type string and key, the same pair that hasEntry uses.
	 */
	public static int getNbImpressionFor(LMDocument wrapper){
		return getNbImpressionFor(wrapper.getDocTypeString(), wrapper.getKeyValue());
	}

	/**
	 * Returns the largest NB_IMPRESSION among the rows that have this id and type, cast to int;
	 * the type passes through sqlEscapeString and a null type becomes the literal text "null",
	 * while the numeric id is concatenated directly.
	 */
	public static int getNbImpressionFor(String typeObj, long idObj){
		return (int) QueryExecutor.getMax( NB_IMPRESSION, " FROM "+SQL_TABLE+" WHERE "+ID_OBJET+" = "+idObj+" AND "+TYPE_OBJET+" = "+ DatabaseUtils.sqlEscapeString(String.valueOf(typeObj)) );
	}

	public String getTypeObjet(){
		return getDataAsString(TYPE_OBJET);
	}

	public long getIdObjet(){
		return getDataAsLong(ID_OBJET);
	}

	/**
	 * Indique si un document a déjà été imprimé (indiqué par les trace d'impression du document, pas de son état actuel)
	 * @param doc
	 * @return true si une trace d'impression du document existe, false sinon
     */
	public static boolean hasEntry(LMDocument doc){
		String where = ID_OBJET+" = "+doc.getKeyValue()+" AND "+TYPE_OBJET+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(doc.getDocTypeString()));

		long count = QueryExecutor.getCountOf(LMBImpression.SQL_TABLE, where);

		return count > 0 ;
	}

	/**
	 * Reads the largest NUMERO_IMPRESSION among rows whose TYPE_OBJET matches the escaped cdc
	 * wrapper type name, and converts the raw result through GetterUtil.
	 */
	public static BigInteger getMaxNumNote(){
		return GetterUtil.getBigInteger(QueryExecutor.rawSelectValue("SELECT MAX("+ NUMERO_IMPRESSION +") FROM "+SQL_TABLE+" WHERE "+TYPE_OBJET+" LIKE "+ DatabaseUtils.sqlEscapeString(LMBWrapper.WrapperType.cdc.name())));
	}

	/**
	 * Adds one to the current maximum, so a maximum of 41 gives 42; no row is written here, so two
	 * calls made before an insert return the same number.
	 */
	public static BigInteger getNextNumNote(){
		return getMaxNumNote().add(BigInteger.ONE);
	}

	/**
	 * Builds the trace and inserts it whatever the value of saveInDb. Any exception is logged and
	 * the partly filled object is returned, or null if construction itself failed, so a non-null
	 * result does not prove that the row was inserted.
	 */
	public static LMBImpression saveInfosImpression(Context context, LMBWrapper wrapper, TicketInfosNF infosNf, TypeImpressions type, boolean saveInDb, String numSerie)
	{
		LMBImpression licen = null;
		try {
			licen = new LMBImpression();

			licen.setTypeObjet(wrapper.getTypeObjet() == null ? "" : wrapper.getTypeObjet().name());
			licen.setIdObjet(wrapper.getIdObjet());
			licen.setDateNow();

			// Any earlier print counted in infosNf marks this one as a duplicate.
			licen.setDuplicata(infosNf.getNbImpression()>0);
			// With saveInDb the count moves past the previous one, so two earlier prints give 3;
			// without it the count is stored as 0.
			licen.setNbImpression(saveInDb ? infosNf.getNbImpression()+1 :0 );
			licen.setTypeImpression(type);
			licen.setVendeur(infosNf.getVendeur());
			licen.setNumImpression(infosNf.getNumImpression());

			JSONArray arr = wrapper.getJsonWrapper().getArray();
			JSONArray newArr = new JSONArray();
			// The stored array starts with a {"version":1} object, so the kept print commands
			// begin at index 1.
			JSONObject versionInfos = new JSONObject();
			Utils.JSONUtils.put(versionInfos, "version", 1);
			newArr.put(versionInfos);
			for (int i = 0; i < arr.length(); i++){
				JSONObject obj = Utils.JSONUtils.getJSONObject(arr, i);
				// An entry is skipped only when its fonction is "Img" and the type of its first
				// param is bitmap or signature; every other entry is copied in order, so [text,
				// Img bitmap, cut] is stored as [version, text, cut].
				if(GetterUtil.getString(obj,"fonction").equals("Img")){
					JSONArray  paramArr = Utils.JSONUtils.getJSONArray(obj, "params");
					JSONObject param = Utils.JSONUtils.getJSONObject(paramArr, 0);
					String type2 = GetterUtil.getString(param, "type");
					if (type2.equals("bitmap") || type2.equals("signature")){
						continue;
					}
				}
				newArr.put(obj);
			}
			licen.setData(IMPRIME, newArr);
			// The norm JSON holds the SIGNATURE key set to numSerie only when numSerie is not
			// blank; otherwise it is stored as "{}".
			JSONObject norme = new JSONObject();
			if(StringUtils.isNotBlank(numSerie)){
				norme.put(ConstantNF.SIGNATURE.toString(), numSerie);
			}
			licen.setNorme(norme.toString());

			QueryExecutor.insert(licen);
			return licen;
		} catch (Exception e) {
			Log_Dev.printers.e(LMBImpression.class, "saveInfosImpression", e.getMessage(), e);
			return licen;
		}
	}
}
