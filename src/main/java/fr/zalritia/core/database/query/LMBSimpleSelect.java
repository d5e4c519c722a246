/*
 * Builds SQLite SELECT strings for a model class. The model instance supplies the table, key
 * column and extra selects, and the query adds an optional column list, WHERE, HAVING, ORDER BY
 * and either a plain LIMIT or a page-based LIMIT offset,count. The constructors all funnel into
 * one that stores the clauses, where page -1 means no paging and limit 0 means no limit.
 * toSqliteRequest and toString render the stored state through the static builder, which can also
 * be called directly. WhereStatment renders key-operator-value conditions that the varargs
 * constructor joins with AND.
 */
package fr.zalritia.core.database.query;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.extras.LMBExtraSelect;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *         Requete sql de base du tout type :)
 *         Pour les requettes double. Servir vous du getSQLTable() sur la
 *         metaModel.
 */

public class LMBSimpleSelect<T extends LMBMetaModel> extends LMBQuery {

	private Class<? extends LMBMetaModel> meta;
	private String whereClause;
	private String[] cols;
	private String orderByClause;

	private String havingClause;

	/**
	 * 0 means no explicit limit; with paging a nonzero value overrides the configured page size.
	 */
	private int limit;
	/**
	 * -1 disables paging; any other value is treated as a 1-based page number.
	 */
	private int page = -1;

	public LMBSimpleSelect(Class<T> meta, String whereClause, int page, String orderByClause, String havingClause, int limit) {

		this.meta = meta;
		this.page = page;
		this.whereClause = whereClause;
		this.orderByClause = orderByClause;
		this.havingClause = havingClause;
		this.limit = limit;
	}

	public LMBSimpleSelect(Class<T> meta) {
		this(meta, -1);
	}

	public LMBSimpleSelect(Class<T> meta, int page) {
		this(meta, null, page);
	}

	public LMBSimpleSelect(Class<T> meta, int limit, String whereClause) {
		// Empty order and having strings behave like null, because blank clauses are skipped when
		// rendering.
		this(meta, whereClause, -1, "", "", limit);
	}

	public LMBSimpleSelect(Class<T> meta, String whereClause, int page) {
		this(meta, whereClause, page, null, null, 0);
	}

	public LMBSimpleSelect(Class<T> meta, String whereClause) {
		this(meta, whereClause, -1);
	}

	public LMBSimpleSelect(Class<T> meta, WhereStatment... statments) {
		// Two statements render as, for example, a=1 AND b='x'; no parentheses are added.
		this(meta, StringUtils.join(statments, " AND "), -1);
	}

	public LMBSimpleSelect(Class<T> meta, String whereClause, String havingClause) {
		this(meta, whereClause, -1, null, havingClause, 0);
	}

	public LMBSimpleSelect(Class<T> meta, String whereClause, int page, String orderBy) {
		this(meta, whereClause, page, orderBy, null, 0);
	}

	public LMBSimpleSelect(Class<T> meta, String whereClause, String orderByClause, String havingClause) {
		this(meta, whereClause, -1, orderByClause, havingClause, 0);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Each name is prefixed with the model's table when rendered; null or an empty array falls
	 * back to table.*.
	 */
	public LMBSimpleSelect<T> setColsToSelect(String... cols) {
		this.cols = cols;
		return this;
	}

	public LMBSimpleSelect<T> setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
		return this;
	}

	public String toString() {
		return toSqliteRequest();
	}

	/**
	 * @return the meta
	 */
	@Override
	public Class<? extends LMBMetaModel> getMetaModelClass() {
		return meta;
	}

	/**
	 * @return the SQLite request
	 */
	public String toSqliteRequest() {
		return toSqliteRequest(meta, cols, whereClause, page, orderByClause, havingClause, limit);
	}

	public static <T extends LMBMetaModel> String toSqliteRequest(final Class<T> meta, final String whereClause, final int page, final String orderByClause, final String havingClause,
			int limit) {
		return toSqliteRequest(meta, null, whereClause, page, orderByClause, havingClause, limit);
	}

	public static <T extends LMBMetaModel> String toSqliteRequest(final Class<T> meta, final String[] cols, final String whereClause, final int page, final String orderByClause,
			final String havingClause, int limit) {

		// Returns null when the model class cannot be instantiated, so callers must handle a null
		// request.
		final T model = instantiate(meta);
		if (model == null) {
			return null;
		}

		final StringBuilder sbr = new StringBuilder();

		final List<LMBExtraSelect> extras = model.getExtraSelects();

		if (cols != null && cols.length != 0) {

			sbr.append("SELECT");
			for (int i = 0; i < cols.length; i++) {
				// Names are comma-separated, with no comma after the last one.
				sbr.append(" " + model.getSQLTable() + "." + cols[i]);
				if (i < cols.length - 1) {
					sbr.append(",");
				}
			}

		} else {
			sbr.append("SELECT " + model.getSQLTable() + ".* ");
		}

		int extraCount = extras.size();
		for (int e = 0; e < extraCount; e++) {
			final LMBExtraSelect extra = extras.get(e);

			int namesCount = extra.columnNames.length;
			for (int n = 0; n < namesCount; n++) {
				final String columnName = extra.columnNames[n];

				// Each extra column is aggregated with GROUP_CONCAT and aliased with an s suffix,
				// so column tag from table tags becomes GROUP_CONCAT(tags.tag) AS tags.
				sbr.append(", GROUP_CONCAT(" + extra.table + "." + columnName + ") AS " + columnName + "s");
			}

		}

		sbr.append(" FROM " + model.getSQLTable());

		for (int e = 0; e < extraCount; e++) {

			final LMBExtraSelect extra = extras.get(e);

			// When needSQLTable is false the source key is left unqualified and must be
			// unambiguous across the joined tables; otherwise it is prefixed with the main table.
			if (!extra.needSQLTable) {
				sbr.append(" LEFT JOIN " + extra.table + " ON " + extra.sourceKeyName + "=" + extra.table + "." + extra.targetKeyName + " ");
			} else {
				sbr.append(" LEFT JOIN " + extra.table + " ON " + model.getSQLTable() + "." + extra.sourceKeyName + "=" + extra.table + "." + extra.targetKeyName + " ");
			}
		}
		
		if (StringUtils.isNotBlank(whereClause))
			sbr.append(" WHERE " + whereClause);

		// Grouping by the main table's key collapses the joined rows back to one row per model,
		// which the GROUP_CONCAT columns rely on.
		if (extraCount > 0) {
			sbr.append(" GROUP BY " + model.getSQLTable() + "." + model.getKeyName() + " ");
		}
		
		if (StringUtils.isNotBlank(havingClause))
			sbr.append(" HAVING " + havingClause);

		if (StringUtils.isNotBlank(orderByClause))
			sbr.append(" ORDER BY " + orderByClause + " ");

		if (page == -1) {

			if (limit != 0) {
				sbr.append(" LIMIT " + limit);
			}

		} else {
			// Page size comes from the configured maximum results unless a nonzero limit overrides
			// it.
			int maxResults = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MAX_RESULTS_TO_DISPLAY).intValue();
			if (limit != 0) {
				maxResults = limit;
			}
			// Offset is (page - 1) * size: page 3 with size 20 gives LIMIT 40,20, and page 1 gives
			// LIMIT 0,20.
			sbr.append(" LIMIT " + (page - 1) * maxResults + "," + maxResults);
		}

		return sbr.toString();
	}

	public static class WhereStatment {

		public String key;
		public Object value;
		private String stringStatment;

		public WhereStatment(String key, Object value, TYPE type) {
			this.key = key;

			// The field keeps the raw value; only the rendered string below uses the substituted
			// or escaped form.
			this.value = value;

			if (value == null) {
				value = "NULL";
			}

			if (value instanceof String) {
				// String values are quoted by sqlEscapeString with inner quotes doubled, so O'Neil
				// becomes 'O''Neil'; other objects are rendered through their toString.
				value = DatabaseUtils.sqlEscapeString(String.valueOf(value));
			}

			// No spaces are inserted: key id, EQUALS and value 5 give id=5.
			this.stringStatment = key + type + value;
		}

		@Override
		public String toString() {
			return stringStatment;
		}

		public enum TYPE {

			/**
			 * Each constant renders as its SQL operator through toString.
			 */
			EQUALS("="), NOT_EQUALS("<>"), GREATER(">"), GREATER_OR_EQUALS(">="), LESS("<"), LESS_OR_EQUALS("<="), IN("IN");

			public String type;

			private TYPE(String type) {
				this.type = type;
			}

			@Override
			public String toString() {
				return type;
			}

		}
	}
}
