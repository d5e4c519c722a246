/*
 * Describes a related table joined into a model's select: the table, the columns to aggregate, and
 * the source and target key columns of the join.
 */
package fr.zalritia.core.model.extras;

/**
 * Colonnes d'une table liée, agrégées (GROUP_CONCAT) dans la sélection d'un modèle par une
 * jointure LEFT JOIN table ON sourceKeyName = table.targetKeyName.
 */
public class LMBExtraSelect {

    public String table;
    public String[] columnNames;
    public String sourceKeyName;
    public String targetKeyName;
    public boolean needSQLTable;

    public LMBExtraSelect(String table, String sourceKeyName, String targetKeyName, boolean needSQLTable, String... columnNames) {
        this.table = table;
        this.sourceKeyName = sourceKeyName;
        this.targetKeyName = targetKeyName;
        this.needSQLTable = needSQLTable;
        this.columnNames = columnNames;
    }

    /**
     * Shorthand for the full constructor with needSQLTable set to true.
     */
    public LMBExtraSelect(String table, String sourceKeyName, String targetKeyName, String... columnNames) {
        this(table, sourceKeyName, targetKeyName, true, columnNames);
    }
}
