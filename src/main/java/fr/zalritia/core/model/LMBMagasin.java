/*
 * A shop record with a label, an abbreviation and a stock id. getStock keeps the loaded LMBStock
 * in a field and reloads it when the stored stock id no longer matches it. toString and getLibelle
 * both return the label.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBStock;

public class LMBMagasin extends LMBMetaModel {
	public static final String SQL_TABLE = "magasins";
	public static final String PRIMARY = "id_magasin";
	public static final String LIB = "lib";
	public static final String ABREV = "abrev";
	public static final String ID_STOCK = "id_stock";

	/**
	 * A cache of the stock loaded by getStock; it is not parcelled.
	 */
	private LMBStock stock;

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
			LIB,
			ABREV,
			ID_STOCK,
		};
	}

	public LMBMagasin() {

	}

	public String getLibelle() {
		return toString();
	}

	/**
	 * Reloads when nothing is cached or the cached key differs from ID_STOCK, so changing ID_STOCK
	 * from 3 to 5 triggers a new load on the next call.
	 */
	public LMBStock getStock() {
		if (stock == null || stock.getKeyValue() != getDataAsLong(ID_STOCK)) {
			stock = UIFront.getById(LMBStock.class, getDataAsLong(ID_STOCK));
		}
		return stock;
	}

	@Override
	public String toString() {
		return getDataAsString(LIB);
	}

	@Override
	public int getIdRefType() {
		return 55;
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
	 * Only the base data is written; after unparcelling, the stock is loaded again on demand.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected LMBMagasin(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<LMBMagasin> CREATOR = new Parcelable.Creator<LMBMagasin>() {
		@Override
		public LMBMagasin createFromParcel(Parcel source) {
			return new LMBMagasin(source);
		}

		@Override
		public LMBMagasin[] newArray(int size) {
			return new LMBMagasin[size];
		}
	};
}
