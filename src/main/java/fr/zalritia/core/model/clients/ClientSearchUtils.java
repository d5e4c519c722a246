/*
 * Builds two matching client filters from the same typed text and availability choice: a
 * SearchEngine of column filters for the local directory and a SearchEngineParam for the remote
 * search. Blank text adds no text condition and ALL adds no active condition, so blank text with
 * ALL gives an unfiltered search on both sides.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

/**
 * Filtres de recherche de clients (annuaire local et recherche sur le back-office).
 */
public class ClientSearchUtils {

    public enum DisponibilityParam { ALL, DISPO }

    /**
     * Nom, prénom, organisation, téléphone, mail, carte de fidélité ou référence contenant la
     * saisie ; DISPO ne garde que les clients actifs.
     */
    public static SearchEngine getClientSearchFilter(String saisie, DisponibilityParam dispo) {
        SearchEngine engine = new SearchEngine();
        // Null or whitespace-only input skips the text filter; otherwise the trimmed text is
        // matched, so " dupont " searches for "dupont".
        if (saisie != null && !saisie.trim().isEmpty()) {
            // The per-column filters are gathered in one MultiAbstractFilter and added to the
            // engine as a single condition, next to the active filter.
            MultiAbstractFilter or = new MultiAbstractFilter();
            String value = saisie.trim();
            for (String col : new String[]{Client.NOM_COMPLET, Client.NOM_COMPLET_ASCII, Client.ORGANISATION_COMPLET, Client.TEL1, Client.TEL2,
                    Client.MAIL, Client.NUMERO_CARTE_FIDELITE, Client.REF_INTERNE}) {
                or.addFilter(new ColumnFilter(Client.SQL_TABLE, col, new AlikeValuable(value)));
            }
            engine.addFilter(or);
        }
        if (dispo == DisponibilityParam.DISPO) {
            engine.addFilter(new ColumnFilter(Client.SQL_TABLE, Client.ACTIF, new UniqueValuable(1L)));
        }
        return engine;
    }

    public static SearchEngineParam getClientSearchEngineParam(String saisie, DisponibilityParam dispo) {
        SearchEngineParam param = new SearchEngineParam();
        if (saisie != null && !saisie.trim().isEmpty()) {
            // The remote side gets the trimmed text under the single key "recherche", which
            // rechercheExterne expands into name, phone and mail matches.
            param.addFiltre("recherche", saisie.trim());
        }
        if (dispo == DisponibilityParam.DISPO) {
            param.addFiltre(Client.ACTIF, 1);
        }
        return param;
    }
}
