/*
 * Restricts document rows to those whose client matches a free-text search over name and
 * identifier columns of the clients table, through an id_client subquery.
 */
package fr.zalritia.core.query.document;

import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.QueryUtils;
import fr.zalritia.core.query.UniqueValuable;

public class DocClientFilter extends ColumnFilter {

    public DocClientFilter(String tableName, String searchTerm, boolean splitSpaces) {
        // The term is also passed to the parent as a value, but generateSqlitePart builds its own
        // clause and does not use it.
        super(tableName, "id_client", new UniqueValuable(searchTerm));
        this.docTableName = tableName;
        this.searchTerm = searchTerm;
        this.splitSpaces = splitSpaces;
    }

    private String docTableName;
    private String searchTerm;
    private boolean splitSpaces;

    @Override
    public String generateSqlitePart() {

        // With splitSpaces, the term is cut on runs of whitespace, so "jean dupont" becomes two
        // words. Otherwise it is passed whole.
        return docTableName+'.'+"id_client"+" IN (SELECT "+"clients"+'.'+"id_client"+" FROM "+"clients" + " WHERE " +
                (splitSpaces ? QueryUtils.buildAlikeWhereClause("clients", searchTerm.split("\\s+"), "nom", "prenom", "nom_complet", "organisation_complet", "nom_organisation", "siret", "ref_interne")
                        : QueryUtils.buildAlikeWhereClause("clients", searchTerm, "nom", "prenom", "nom_complet", "organisation_complet", "nom_organisation", "siret", "ref_interne")) + ')';
    }
}
