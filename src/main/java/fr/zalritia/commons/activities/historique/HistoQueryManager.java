/*
 * Builds and runs SQL over a document table and its content table to list history rows for one
 * document type, date range, reference text and seller, in one of six views: per document
 * (tickets, commandes, BLC), per article line, per payment or per VAT rate. A background run picks
 * the view's query, turns the raw row maps into HistoLine objects and hands them to the listener.
 * A separate summary task computes label/amount pairs (totals, per-payment-type sums or per-rate
 * sums) and reports them through onResumeLoaded. Almost every query goes through one WHERE builder
 * that reads the instance's range, seller, reference and withTime flag, so a call sees whichever
 * flag value was set last.
 */
package fr.zalritia.commons.activities.historique;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Pair;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task's result is the list for the chosen view; summary pairs arrive later through the
 * listener, from AsyncTasks started while the list is being built.
 */
public class HistoQueryManager extends RCAsyncTask<Void, Void, List<HistoLine>> {
    /**
     * Column aliases used in the SELECT parts; the same strings are the keys read back from each
     * row map, so an alias and its lookup must change together.
     */
    static final String dateKey = "date";
    static final String idDocKey = "idDoc";
    static final String vendeurKey = "vendeur";
    static final String clientKey = "client";
    static final String clientKey2 = "client2";
    static final String codeBarreKey = "codeBarre";
    /**
     * Aliases the TTC amount of the document in the ticket view and of the content line in the
     * article view.
     */
    static final String amtKey = "promoAmt";
    static final String qtyKey = "qty";
    static final String libKey = "lib";
    static final String detailsKey = "details";
    /**
     * Aliases of the per-group sums in the VAT query; sumTVA is computed as TTC minus HT.
     */
    static final String sumTVA = "sumTVA";
    static final String sumHT = "sumHT";
    /**
     * SQL fragments padded with spaces so they can be concatenated directly between identifiers.
     */
    private static final String as = " AS ";
    private static final String dot = ".";
    private static final String coma = ", ";
    private static final String join = " LEFT JOIN ";
    //TVA
    static final String TVATotal = "tva_total";
    static final String base_ht = "base_ht";
    static final String tauxTVA = "taux_tva";
    static final String lines = "lines";

    private Context activity;
    private SearchType searchType;
    private LMDocument docType;
    /**
     * Date range used by the list, max and summary queries; per-day sums pass the same day as both
     * bounds instead.
     */
    private Date from, to;
    /**
     * Seller filter; zero or a negative value disables it.
     */
    private long idVendeur;
    /**
     * Free-text search; blank disables it, otherwise it is matched as a substring against the
     * reference, ref_lmb, barcode and document key.
     */
    private String ref;
    /**
     * Upper bound on amounts, applied by the WHERE builder only when above zero.
     */
    private float max = 0;
    private OnQueryManagerListener queryListener;
    /**
     * Document and content table names, fixed from the document type in the constructor and used
     * by every query.
     */
    private String DOC_TABLE;
    private String CONTENT_TABLE;
    /**
     * SQL expression for the document date; it is selected under the date alias and used by the
     * date filter in the shared WHERE builder.
     */
    private String dateCol;

    /**
     * Passed to the date filter; doInBackground sets it to true and getSumTTCOfDay to false, and
     * the value stays until changed again, so every later WHERE built on this instance uses the
     * last one.
     */
    private boolean withTime = true;

    /**
     * Stores the search parameters and derives table names and the date expression; documents that
     * can be partly paid are dated by entry date, other types by validation date.
     */
    public HistoQueryManager(Context activity, SearchType searchType, LMDocument docType, Date from, Date to, String ref, long idVendeur, OnQueryManagerListener queryListener) {
        super("Requete d'historique");
        this.activity = activity;
        this.searchType = searchType;
        this.docType = docType;
        this.from = from;
        this.to = to;
        this.ref = ref;
        this.idVendeur = idVendeur;
        this.queryListener = queryListener;
        DOC_TABLE = docType.getSQLTable();
        CONTENT_TABLE = docType.getContentTableName();
        dateCol = docType.canBePartiallyPaid() ? "date_saisie" : "date_validation";
        if (docType.isCommande()) {
            // Commandes are dated by delivery, then validation, then entry date
            dateCol = "IFNULL(IFNULL(commandes.date_livraison,commandes.date_validation),commandes.date_saisie)";
        }
    }

    /**
     * Notifies the listener before the query starts, after the base class's own setup.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        queryListener.onPreExecute();
    }

    @Override
    protected List<HistoLine> doInBackground(Void... voids) {
        // Reset because getSumTTCOfDay may have cleared the flag on this same instance.
        withTime = true;
        List<HistoLine> lines = null;
        // TICKETS, COMMANDES and BLC all fall through to the per-document query.
        if (searchType == SearchType.ARTICLES) {
            lines = executeArticleRequest();
        } else if (searchType == SearchType.REGLEMENTS) {
            lines = executeReglementsRequest();
        } else if (searchType == SearchType.TVA) {
            lines = executeTvaRequest();
        } else {
            lines = executeTicketRequest();
        }
        //bypass date order for reglements
        if (searchType != SearchType.REGLEMENTS) {
            // The comparator compares o2 to o1, so lines end up newest first; Collections.sort is
            // stable, so lines with equal dates keep their query order.
            Collections.sort(lines, new Comparator<HistoLine>() {
                @Override
                public int compare(HistoLine o1, HistoLine o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        }
        return lines;
    }

    /**
     * Hands the finished list to the listener; summary pairs are delivered separately through
     * onResumeLoaded.
     */
    @Override
    protected void onPostExecute(List<HistoLine> histoLines) {
        queryListener.onListLoaded(histoLines);
    }


    /**
     * Asks QueryExecutor for the largest TTC amount under the current filters: the document amount
     * for ticket-like views and the content-line amount for articles. For payments and VAT both
     * the column and the query are empty strings. The WHERE part used here is the grouped and
     * ordered one. A negative result is clamped to zero, and the local max shadows the field of
     * the same name.
     */
    public BigDecimal getMax() {
        String groupBySql = "";
        String sql;
        if (searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC) {
            sql = getFromQueryForTicket() + generateWhereClause();
            groupBySql = DOC_TABLE + "." + "montant_ttc";
        } else if (searchType == SearchType.ARTICLES) {
            sql = getFromQueryForArticles() + generateWhereClause();
            groupBySql = CONTENT_TABLE + "." + "montant_ttc";
        } else {
            sql = "";
        }

        float max = Math.max(0, QueryExecutor.getMax(groupBySql, sql));
        return new BigDecimal(max);
    }

    /**
     * Total TTC for one day in the current view. withTime is cleared first so the day's date
     * filter is built with its time option off, and it stays cleared until doInBackground runs
     * again. The VAT view and a null searchType both return zero.
     */
    public BigDecimal getSumTTCOfDay(Date date) {
        withTime = false;
        if (searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC) {
            return getSumTicketTTC(date);
        } else if (searchType == SearchType.ARTICLES) {
            return getSumArticlesTTC(date);
        } else if (searchType == SearchType.REGLEMENTS) {
            return getSumReglementsTTC(date);
        }
        return new BigDecimal(0);
    }

    /**
     * Selects one montant_ttc per document, because the GROUP BY on the document key keeps a
     * document from counting twice when a joined table matches it more than once. The values are
     * added as BigDecimal, so each must parse as a decimal string; documents of 12.50 and 7.50
     * give 20.00.
     */
    private BigDecimal getSumTicketTTC(Date date) {
        List<String> results = QueryExecutor.rawSelectValues("SELECT " + DOC_TABLE + "." + "montant_ttc" +
                getQuery(date) + " GROUP BY " + DOC_TABLE + "." + docType.getKeyName());
        BigDecimal total = BigDecimal.ZERO;
        for (String s : results) {
            total = total.add(new BigDecimal(s));
        }
        return total;
    }

    /**
     * Sums the content-line montant_ttc over the article join for the given day, with the
     * ungrouped WHERE.
     */
    private BigDecimal getSumArticlesTTC(Date date) {
        return new BigDecimal(QueryExecutor.getSum(CONTENT_TABLE + ".montant_ttc", getQuery(date)));
    }


    /**
     * The payments total for a day comes from the documents' montant_reglements, filtered only by
     * date; the reference, seller and status filters are not applied here.
     */
    private BigDecimal getSumReglementsTTC(Date date) {
        return new BigDecimal(QueryExecutor.getSum(DOC_TABLE + "." + "montant_reglements", " FROM " + DOC_TABLE + " WHERE " + generateWhereClauseForReglements(date, date)));
    }

    /**
     * Date filter for the payment view: commandes use date_saisie and other types date_validation,
     * a plain column rather than the dateCol expression, and the DateFilter is built without the
     * withTime flag.
     */
    private String generateWhereClauseForReglements(Date from, Date to) {
        String date_col = docType.isCommande() ? "date_saisie" : "date_validation";
        DateFilter dateFilter = new DateFilter(DOC_TABLE, date_col, from, to);
        return dateFilter.generateSqlitePart();
    }

    /**
     * Default WHERE: the instance's date range with grouping and ordering.
     */
    private String generateWhereClause() {
        return generateWhereClause(from, to, true);
    }

    private String generateWhereClause(Date from, Date to, boolean group) {
        return generateWhereClause(from, to, group, false);
    }

    /**
     * Builds the WHERE clause shared by list, max and sum queries. Conditions are added in a fixed
     * order: date, reference search, amount ceiling, seller, non-cancelled status, then the VAT
     * and commande rules. GROUP BY and ORDER BY come last and only when group is true, since SQL
     * needs them after every condition. searchRemiseGlobale only matters in the VAT view, where
     * false keeps documents without a global discount.
     */
    private String generateWhereClause(Date from, Date to, boolean group, boolean searchRemiseGlobale) {

        // The filter is created on a generic date column and then pointed at dateCol, so commandes
        // are filtered on their fallback date expression.
        DateFilter prgDateFilter = new DateFilter(DOC_TABLE, "date", from, to, withTime);
        prgDateFilter.setColName(dateCol);
        String whereClause = " WHERE " + prgDateFilter.generateSqlitePart();

        if (StringUtils.isNotBlank(this.ref)) {
            // The reference is wrapped in % and turned into one quoted SQL literal by
            // sqlEscapeString, which doubles any quote in the input. For example, ref 12 becomes
            // '%12%' and matches any value containing 12.
            String esc_ref = DatabaseUtils.sqlEscapeString("%" + this.ref + "%");
            // The barcode column is left out of the search for the blcs table.
            whereClause += " AND (" + DOC_TABLE + "." + docType.getRefColName() +
                    " like " + esc_ref + " OR " +
                    DOC_TABLE + "." + "ref_lmb" + " like " + esc_ref +
                    (!DOC_TABLE.equals("blcs") ? " OR " + DOC_TABLE + "." + "code_barre" + " like " + esc_ref : "") +
                    " OR " + DOC_TABLE + "." + docType.getKeyName() +
                    " like " + esc_ref + ")";
        }

        if (max > 0) {
            String col = searchType == SearchType.ARTICLES ?
                    DOC_TABLE + "." + "montant_ttc" :
                    CONTENT_TABLE + "." + "montant_ttc";
            whereClause += " AND " + col + " < " + max;
        }

        if (idVendeur > 0) {
            whereClause += " AND " + DOC_TABLE + "." + "id_vendeur" + " = " + idVendeur;
        }

        // Documents whose status column holds 'annule' are excluded in every view.
        whereClause += " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");

        //si on est dans l'onglet de TVA, on ne veut VOIR que les lignes qui n'ont pas de remise globale
        if (searchType == SearchType.TVA && !searchRemiseGlobale && !docType.isCommande()) {
            // '[]' is the stored value for no global discount; discounted documents are read by
            // the separate remise query and merged later.
            whereClause += " AND " + DOC_TABLE + "." + "codec_remise_globale" + " = " + DatabaseUtils.sqlEscapeString("[]");
        }

        // Commandes also drop the annulee status. They are kept only when this till created them,
        // or when this till delivers them and their status is traitee. The till id is read from
        // CAISSE_ID each time the clause is built.
        if (docType.isCommande()) {
            whereClause += " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.name());
            whereClause += " AND (" + DOC_TABLE + "." + "id_caisse_origine" + " = " + RoverCashVariableInstance.CAISSE_ID.get() + " OR (" + DOC_TABLE + "." + "id_caisse_livraison" +
                    " = " + RoverCashVariableInstance.CAISSE_ID.get() + " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.traitee.name()) + "))";
        }

        // Grouping: by the content key for articles (one row per line), by a leading prefix of
        // detail_taxes for VAT (lines whose tax detail starts the same share a row), and by the
        // document key otherwise.
        if (group) {
            if (searchType == SearchType.ARTICLES) {
                whereClause += " GROUP BY " + CONTENT_TABLE + "." + docType.getContentKeyName();
            } else if (searchType == SearchType.TVA) {
                whereClause += " GROUP BY substr(" + CONTENT_TABLE + "." + "detail_taxes" + ",0,27)";
            } else {
                whereClause += " GROUP BY " + DOC_TABLE + "." + docType.getKeyName();
            }

            // Orders by the date alias from the SELECT, newest first.
            whereClause += " ORDER BY " + dateKey + " DESC";
        }
        return whereClause;
    }

    /**
     * Columns for the per-document view. The client name is taken from both the clients join and
     * the document's own nom_client so the line builder can fall back from one to the other, and
     * client_uuid_lm is kept unaliased for a later lookup. Commandes add their own columns; the
     * presence of ref_commande in a row is what makes the line builder show the order reference.
     */
    private String getSelectQueryForTicket() {
        String select = "SELECT " +
                dateCol +
                as + dateKey +
                "," + "vendeurs.pseudo" + as + vendeurKey +
                coma + "clients.nom_complet" + as + clientKey +
                coma + DOC_TABLE +".nom_client" + as + clientKey2 +
                coma + DOC_TABLE + "." + "code_barre" + as + codeBarreKey +
                coma + DOC_TABLE + "." + docType.getKeyName() + as + idDocKey +
                coma + DOC_TABLE + "." + "client_uuid_lm" +
                coma + DOC_TABLE + "." + "montant_ttc" + as + amtKey;
        if(docType.isCommande()){
            select += coma + "commandes.ref_commande";
            select += coma + "commandes.date_livraison";
            select += coma + "commandes.date_validation";
            select += coma + "commandes.id_magasin";
            select += coma + "commandes.id_caisse_origine";
            select += coma + "commandes.id_caisse_livraison";
            select += coma + "commandes.commande_statut";
            select += coma + "commandes.id_stock_depart";
        }
        return select;
    }

    /**
     * Columns for the per-line view: the document's date, key and barcode with the content line's
     * label, quantity and TTC amount.
     */
    private String getSelectQueryForArticles() {
        return "SELECT " +
                dateCol +
                as + dateKey +
                coma + DOC_TABLE + "." + docType.getKeyName() + as + idDocKey +
                coma + DOC_TABLE + "." + "code_barre" + as + codeBarreKey +
                coma + CONTENT_TABLE + "." + "lib" + as + libKey +
                coma + CONTENT_TABLE + "." + "qte" + as + qtyKey +
                coma + CONTENT_TABLE + "." + "montant_ttc" + as + amtKey;
    }

    /**
     * VAT view columns: for each group, the HT total and the tax total (TTC minus HT).
     * detail_taxes and the document key are plain columns, so SQLite takes them from one row of
     * each group.
     */
    private String getSelectQueryForTva() {
        return "SELECT " +
                " SUM(" + CONTENT_TABLE + "." + "montant_ht" + ") " + as + sumHT +
                ",  SUM(" + CONTENT_TABLE + "." + "montant_ttc" + " - " + CONTENT_TABLE + "." + "montant_ht" + ")" + as + sumTVA +
                ", " + CONTENT_TABLE + "." + "detail_taxes" + as + detailsKey +
                ", " + DOC_TABLE + "." + docType.getKeyName() + as + idDocKey;
    }

    /**
     * FROM part plus an ungrouped WHERE for a single day (the same date as both bounds), used by
     * the per-day sums; payments and VAT fall back to the ticket FROM part.
     */
    private String getQuery(Date date) {
        String query;
        if (searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC) {
            query = getFromQueryForTicket();
        } else if (searchType == SearchType.ARTICLES) {
            query = getFromQueryForArticles();
        } else {
            query = getFromQueryForTicket();
        }
        return query + generateWhereClause(date, date, false);
    }

    private String getWhereForSumTva(Date date, Date date2) {
        DateFilter prgDateFilter = new DateFilter(DOC_TABLE, "date", date, date2);
        String whereClause = " WHERE " + prgDateFilter.generateSqlitePart();
        if (idVendeur > 0) {
            whereClause += " AND " + DOC_TABLE + "." + "id_vendeur" + " = " + idVendeur;
        }
        whereClause += " AND " + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");
        return whereClause;
    }

    //============================ FROMS const ============================
    private String getFromQueryForArticles() {
        // Document table left-joined to its content lines and to sellers, so a document without
        // lines still yields a row whose line columns are null.
        String contentTableName = docType.getContentTableName();
        String gg = " FROM " + docType.getSQLTable() +
                join + contentTableName +
                " ON " + docType.getSQLTable() + "." + docType.getKeyName() + " = " + contentTableName + "." + docType.getContentDocKeyRefName() +
                join + "vendeurs" +
                " ON " + docType.getSQLTable() + "." + "id_vendeur" + " = " + "vendeurs.id_vendeur";
        return gg;
    }

    /**
     * Same joins with the content table first, so every content line yields a row; this is the
     * FROM part the article summary sums run on.
     */
    private String getFromQueryForArticlesSum() {
        String contentTableName = docType.getContentTableName();
        return " FROM " + contentTableName +
                join + docType.getSQLTable() +
                " ON " + contentTableName + "." + docType.getContentDocKeyRefName() +
                " = " + docType.getSQLTable() + "." + docType.getKeyName() +
                join + "vendeurs" +
                " ON " + docType.getSQLTable() + "." + "id_vendeur" + " = " + "vendeurs.id_vendeur";
    }

    /**
     * Document table left-joined to clients by client_uuid_lm and to sellers, which keeps
     * documents that have no client or seller.
     */
    private String getFromQueryForTicket() {
        return " FROM " + docType.getSQLTable() +
                join + "clients" +
                " ON " + docType.getSQLTable() + "." + "client_uuid_lm" +
                " = " + "clients" + "." + "uuid_lm" +
                join + "vendeurs" +
                " ON " + docType.getSQLTable() + "." + "id_vendeur" + " = " + "vendeurs.id_vendeur";
    }

    /**
     * Content lines joined to their document, with no client or seller join; the VAT select needs
     * only line amounts, tax detail and the document key.
     */
    private String getFromQueryForTVA() {
        String contentTableName = docType.getContentTableName();
        String gg = " FROM " + contentTableName +
                join + docType.getSQLTable() +
                " ON " + contentTableName + "." + docType.getContentDocKeyRefName() + " = " + docType.getSQLTable() + "." + docType.getKeyName();
        return gg;
    }

    // ======================== EXECUTOR =====================

    private List<HistoLine> executeRequest(String selectPart, String fromPart, String fromPartForSum, LineGenerator lineGenerator) {
        // Runs the select with the default grouped WHERE and converts the rows with the given
        // generator. When a FROM part for sums is given, it starts a separate summary task on it.
        // The list is returned without waiting for that task, whose result reaches the listener
        // through onResumeLoaded.
        List<HashMap<String, Object>> rawResult = QueryExecutor.rawSelect(selectPart + fromPart + generateWhereClause());
        List<HistoLine> lines = lineGenerator.generateLine(rawResult);
        if (fromPartForSum != null) {
            new SumsResumeLineTask(this.queryListener).execute(fromPartForSum);
        }
        return lines;
    }

    /**
     * Table whose montant_ttc and montant_ht the summary sums: content lines for articles,
     * documents otherwise.
     */
    private String getColNameForResume() {
        return searchType != null && searchType.equals(SearchType.ARTICLES) ? CONTENT_TABLE : DOC_TABLE;
    }

    /**
     * Per-document view: the same FROM part serves both the list and the summary sums.
     */
    private List<HistoLine> executeTicketRequest() {
        String query = getFromQueryForTicket();

        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateLinesForTicket(result);
            }
        };

        return executeRequest(getSelectQueryForTicket(), query, query, lineGenerator);
    }

    /**
     * Builds one line per row. The client name falls back in this order: clients.nom_complet, the
     * document's nom_client, a client looked up by client_uuid_lm, then the counter-client label.
     * Lookups are cached per uuid, blank results included, so each uuid is queried at most once
     * per call.
     */
    private List<HistoLine> generateLinesForTicket(List<HashMap<String, Object>> rawResult) {
        List<HistoLine> lines = new ArrayList<>();
        Map<String, String> clientNames = new HashMap<>();
        for (HashMap<String, Object> raw : rawResult) {
            long idDoc = GetterUtil.getLong(raw.get(idDocKey));
            String date = (String)raw.get(dateKey);
            // The barcode is reduced through LMBCodeBarreIndex; for commandes the order reference
            // without its prefix replaces it.
            String code_barre = LMBCodeBarreIndex.getCodeBarreNumber((String) raw.get(codeBarreKey));
            if(raw.containsKey("ref_commande")){
                code_barre = LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(raw, "ref_commande"));
            }
            // String.valueOf lets the amount parse whatever numeric type the row map holds.
            BigDecimal amt = new BigDecimal(String.valueOf(raw.get(amtKey)));
            String vendeur = GetterUtil.getString(raw, vendeurKey);
            // Rows with no seller pseudo show the generic seller label.
            if (StringUtils.isBlank(vendeur)) {
                vendeur = CommonsCore.getResourceString(this.activity, R.string.vendeur);
            }
            String client = GetterUtil.getString(raw, clientKey);
            if (StringUtils.isBlank(client)) {
                client = GetterUtil.getString(raw, clientKey2);
            }
            if (StringUtils.isBlank(client)) {
                String client_uuid_lm = GetterUtil.getString(raw, "client_uuid_lm");
                if (StringUtils.isNotBlank(client_uuid_lm)){
                    if (clientNames.containsKey(client_uuid_lm)){
                        client = clientNames.get(client_uuid_lm);
                    } else {
                        Client clientObj = ClientUtils.getClientByUUID(client_uuid_lm);
                        if (clientObj != null) {
                            client = clientObj.getNom_complet();
                        }
                        clientNames.put(client_uuid_lm, client);
                    }
                }
            }
            if (StringUtils.isBlank(client)) {
                client = CommonsCore.getResourceString(this.activity, R.string.client_comptoir);
            }
            HistoLine line = new HistoLine(this.activity, searchType, vendeur, code_barre, client, LMBPriceDisplay.getDisplayablePriceWithDevise(amt), docType, idDoc, date);
            lines.add(line);
        }

        return lines;
    }

    /**
     * Per-line view: the list uses the document-first join and the summary uses the content-first
     * join.
     */
    private List<HistoLine> executeArticleRequest() {
        String query = getFromQueryForArticles();
        String querySum = getFromQueryForArticlesSum();

        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateLinesForArticles(result);
            }
        };

        return executeRequest(getSelectQueryForArticles(), query, querySum, lineGenerator);
    }

    /**
     * One line per content row, with the quantity formatted for display and the amount read as a
     * BigDecimal.
     */
    private List<HistoLine> generateLinesForArticles(List<HashMap<String, Object>> rawResult) {
        List<HistoLine> lines = new ArrayList<>();
        for (HashMap<String, Object> raw : rawResult) {
            long idDoc = GetterUtil.getLong(raw.get(idDocKey));
            String date = (String)raw.get(dateKey);
            String code_barre = LMBCodeBarreIndex.getCodeBarreNumber((String) raw.get(codeBarreKey));
            String qty = LMBNumberDisplay.displayQte(GetterUtil.getFloat(raw.get(qtyKey)));
            String lib = (String) raw.get(libKey);
            BigDecimal amt = GetterUtil.getBigDecimal(raw.get(amtKey));

            HistoLine line = new HistoLine(this.activity, searchType, code_barre, qty, lib, LMBPriceDisplay.getDisplayablePriceWithDevise(amt), docType, idDoc, date);
            lines.add(line);
        }

        return lines;
    }

    /**
     * VAT view: no FROM part for sums is passed, because the VAT summary is computed from the
     * built lines by TvasResumeLineTask.
     */
    private List<HistoLine> executeTvaRequest() {

        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateTvaLines(result);
            }
        };

        return executeRequest(getSelectQueryForTva(), getFromQueryForTVA(), null, lineGenerator);
    }

    /**
     * Turns each grouped VAT row into a TVALine for the VAT tax found in its detail_taxes; when
     * several taxes are VAT, the last one wins. Rows with no VAT or a zero rate are dropped, and
     * the rest are then merged with the lines of discounted documents.
     */
    private List<HistoLine> generateTvaLines(List<HashMap<String, Object>> rawResult) {
        List<TVALine> tvaLines = new ArrayList<>();
        for (HashMap<String, Object> raw : rawResult) {

            // Wrapping the row in a JSONObject lets GetterUtil read the sums and the details by
            // key.
            JSONObject sub = new JSONObject(raw);
            long idDoc = GetterUtil.getLong(raw.get(idDocKey));
            BigDecimal amtTVA = GetterUtil.getBigDecimal(sub, sumTVA);
            BigDecimal amtHT = GetterUtil.getBigDecimal(sub, sumHT);

            LMBTaxe tva = null;
            for (LMBTaxe taxe : LMBTaxe.fromString(GetterUtil.getString(sub, detailsKey))) {
                if (taxe.isTva()) {
                    tva = taxe;
                }
            }

            if (tva != null && tva.getTvaValue().compareTo(BigDecimal.ZERO) != 0) {
                TVALine line = new TVALine(amtHT, amtTVA, tva, docType, idDoc);
                tvaLines.add(line);
            }
        }

        return generateTvaRemiseGlobaleLines(tvaLines);
    }

    /**
     * Adds the totals of discounted documents into the line of the same rate, or appends them as a
     * new line when the rate is new and non-zero. For example, a 20% line with base 100 and tax 20
     * plus a discounted 20% line with base 50 and tax 10 becomes base 150 and tax 30. When the
     * remise query returned null, nothing is merged.
     */
    private List<HistoLine> generateTvaRemiseGlobaleLines(List<TVALine> line){
        List<TVALine> tvaRemisesLines = executeTvaGlobaleRequest();

        if (tvaRemisesLines != null && tvaRemisesLines.size() > 0){
            for (TVALine remiseLine : tvaRemisesLines){
                boolean addedSameTvaWithRemiseGlobale = false;
                for (TVALine tvaLine : line){
                    if (tvaLine.tva.isSameAs(remiseLine.tva)){
                        addedSameTvaWithRemiseGlobale = true;
                        // Only the first line of a matching rate takes the amounts.
                        tvaLine.sum = tvaLine.sum.add(remiseLine.sum);
                        tvaLine.baseHt = tvaLine.baseHt.add(remiseLine.baseHt);
                        break;
                    }
                }
                if (!addedSameTvaWithRemiseGlobale && remiseLine.tva != null && remiseLine.tva.getTvaValue().compareTo(BigDecimal.ZERO) != 0){
                    line.add(remiseLine);
                }
            }
        }
        // The summary task gets copies because generateTvaHistoLines then merges lines in place
        // with addLine. With shared objects, two 20% lines of base 10 and 5 would become 15 and 5,
        // and the summary could read 20 instead of 15.
        List<TVALine> resumeLines = new ArrayList<>();
        for (TVALine l : line) {
            resumeLines.add(new TVALine(l.baseHt, l.sum, l.tva, l.doc, l.idDoc));
        }
        // The summary runs on its own task; the list below is returned without waiting for it.
        new TvasResumeLineTask(resumeLines, this.queryListener).execute();
        return generateTvaHistoLines(line);
    }

    /**
     * A JSONException anywhere in the result makes this return null, which drops every
     * discounted-document line, not just the entry that failed.
     */
    private List<TVALine> executeTvaGlobaleRequest(){
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(getQueryTvaRemiseLines());
        List<TVALine> lines = null;
        try{
            lines = generateTvaRemisesLines(result);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Documents with a non-empty global discount in the range, filtered by seller and cancelled
     * status; the reference search and the commande till rule are not applied. It reads the
     * document-level detail_taxes, and its date filter is pointed at a column named date rather
     * than dateCol.
     */
    private String getQueryTvaRemiseLines(){
        DateFilter prgDateFilter = new DateFilter(DOC_TABLE, "date", from, to);
        prgDateFilter.setColName(dateKey);
        String query = "SELECT " +
                DOC_TABLE + "." + "detail_taxes"+
                ", "+DOC_TABLE + "." + docType.getKeyName() + as + idDocKey +
                " FROM "+DOC_TABLE +
                " WHERE "+DOC_TABLE+"."+"codec_remise_globale" + " != "+DatabaseUtils.sqlEscapeString("[]")+
                " AND "+prgDateFilter.generateSqlitePart();
        if (idVendeur > 0) {
            query += " AND " + DOC_TABLE + "." + "id_vendeur" + " = " + idVendeur;
        }
        query += " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");
        if (docType.isCommande()) {
            query += " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.name());
        }
        return query;
    }

    /**
     * Flattens each document's detail_taxes array into one TVALine per rate, adding the amounts of
     * a rate already seen into its line. lineAdded is cleared after each entry so the next entry
     * is tested afresh. For example, entries of 20% (base 50, tax 10) and 20% (base 25, tax 5)
     * give one line of base 75 and tax 15 that keeps the first document's idDoc.
     */
    private List<TVALine> generateTvaRemisesLines(List<HashMap<String, Object>> rawResult) throws JSONException {
        List<TVALine> lines = new ArrayList<>();
        boolean lineAdded = false;
        for (HashMap<String, Object> raw : rawResult){
            JSONObject sub = new JSONObject(raw);
            JSONArray tva_taxes = GetterUtil.getJsonArray(sub, "detail_taxes");
            long idDoc = GetterUtil.getLong(raw.get(idDocKey));
            for (int i = 0; i < tva_taxes.length(); i++){
                // Each array entry must be a JSON object for this cast.
                JSONObject obj = (JSONObject) tva_taxes.get(i);
                // Amounts and the rate are read as strings and parsed through LMBNumberDisplay and
                // LMBTaxe.
                BigDecimal amt = LMBNumberDisplay.getValueOf(GetterUtil.getString(obj, TVATotal));
                BigDecimal amtHT = LMBNumberDisplay.getValueOf(GetterUtil.getString(obj, base_ht));
                LMBTaxe tva = LMBTaxe.getTVAFromTaux(GetterUtil.getString(obj, tauxTVA));
                for (TVALine line : lines){
                    if (line.tva.isSameAs(tva)){
                        lineAdded = true;
                        line.sum = line.sum.add(amt);
                        line.baseHt = line.baseHt.add(amtHT);
                    }
                }
                if (!lineAdded){
                    lines.add(new TVALine(amtHT, amt, tva, docType, idDoc));
                }else lineAdded = false;
            }
        }
        return lines;
    }

    /**
     * Merges lines of the same rate into the first one of that rate, changing it in place, then
     * sorts by rate ascending, so 5.5 comes before 20. Each output line is labelled with the VAT
     * label and the rate and shows base HT and tax. doc and idDoc come from the first line of each
     * rate, and the date is empty.
     */
    private List<HistoLine> generateTvaHistoLines(List<TVALine> rawResult) {
        List<TVALine> tvaLines = new ArrayList<>();
        for (TVALine line : rawResult) {
            boolean added = false;
            for (TVALine tvaLine : tvaLines) {
                if (tvaLine.tva.isSameAs(line.tva)) {
                    added = true;
                    tvaLine.addLine(line);
                    break;
                }
            }
            if (!added) {
                tvaLines.add(line);
            }
        }

        Collections.sort(tvaLines, new Comparator<TVALine>() {
            @Override
            public int compare(TVALine lhs, TVALine rhs) {
                return lhs.tva.getTvaValue().compareTo(rhs.tva.getTvaValue());
            }
        });

        List<HistoLine> lines = new ArrayList<>();
        for (TVALine line : tvaLines) {
            String lib = CommonsCore.getResourceString(this.activity, R.string.tva) + " " + line.tva.getTvaValue() + "%";
            HistoLine histo = new HistoLine(this.activity, SearchType.TVA,
                    lib, "",
                    LMBPriceDisplay.getDisplayablePriceWithDevise(line.baseHt),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(line.sum),
                    line.doc, line.idDoc, "");
            lines.add(histo);
        }

        return lines;
    }

    /**
     * Payment view: one row per joined document, filtered only by the payment date rule and
     * ordered newest first in SQL. The same raw rows are handed to ReglementsResumeLineTask, which
     * sums the payment details by label.
     */
    private List<HistoLine> executeReglementsRequest() {

        String query = getFromQueryForReglements();
        String ticketQuery = getFromQueryForTicket();
        List<HashMap<String, Object>> rawResult = QueryExecutor.rawSelect(query + ticketQuery
                + " WHERE " + generateWhereClauseForReglements(from, to)
                + " ORDER BY " + dateKey + " DESC");
        List<HistoLine> lines = generateLinesForReglements(rawResult);
        new ReglementsResumeLineTask(this.queryListener).execute(rawResult);
        return lines;
    }

    /**
     * Select part for payments; it ends without FROM, which getFromQueryForTicket supplies when
     * the two are concatenated.
     */
    private String getFromQueryForReglements() {
        String req = "SELECT " + dateCol + as + dateKey +
                coma + DOC_TABLE + "." + docType.getKeyName() + as + idDocKey +
                coma + "vendeurs" + dot + "pseudo" + as + vendeurKey +
                coma + DOC_TABLE + "." + "code_barre" + as + codeBarreKey +
                coma + DOC_TABLE + "." + "detail_reglements" + as + detailsKey;
        if(docType.isCommande()){
            req += coma + DOC_TABLE + "." + "ref_commande";
        }
        return req;
    }


    /**
     * Expands each row's detail_reglements array into one line per payment. On a new document id
     * the buffered lines are flushed, and the seller and barcode are read again. The seller shows
     * only on the first payment line of a document, while the barcode is restored after each line.
     * For example, a document paid by cash and card gives (seller, code, cash) then ('', code,
     * card).
     */
    private List<HistoLine> generateLinesForReglements(List<HashMap<String, Object>> rawResult) {
        List<HistoLine> result = new ArrayList<>();
        long lastDocId = -1;
        String vendeur = "";
        String codeBarre = "";
        String date = "";
        List<HistoLine> addedLines = new ArrayList<>();
        for (HashMap<String, Object> raw : rawResult) {

            long idDoc = GetterUtil.getLong(raw.get(idDocKey));
            JSONArray details = GetterUtil.getJsonArray(raw.get(detailsKey));
            date = (String)raw.get(dateKey);
            if (idDoc != lastDocId) {
                result.addAll(addedLines);
                addedLines = new ArrayList<>();
                vendeur = GetterUtil.getString(raw, vendeurKey);
                codeBarre = LMBCodeBarreIndex.getCodeBarreNumber((String) raw.get(codeBarreKey));
                if(raw.containsKey("ref_commande")){
                    codeBarre = LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(raw, "ref_commande"));
                }
                lastDocId = idDoc;
            } else {
                vendeur = "";
                codeBarre = "";
            }
            for (int i = 0; i < details.length(); i++) {
                try {
                    Reglement reglement = Reglement.fromJSON(details.getJSONObject(i));
                    // The till label stays N/A unless the payment type needs a drawer; in that
                    // case the drawer reference is looked up by its id.
                    String caisse = "N/A";
                    if (reglement.getReglementType().needDrawer()) {
                        caisse = TerminalCaisseHolder.getInstance().getTiroirCaisseRefById(Long.valueOf(reglement.getIdTiroirCaisse()));
                    }
                    String type = reglement.getLibelle();
                    // The amount is formatted from the payment's currency, its amount in that
                    // currency and its base amount.
                    String montant = LMBPriceDisplay.getMontantDevise(reglement.getDevise(), reglement.getAmountDevise(), reglement.getAmount());
                    HistoLine line = new HistoLine(this.activity,
                            searchType, vendeur, codeBarre, caisse, type, montant, docType, idDoc, date);
                    addedLines.add(line);
                    vendeur = "";
                    codeBarre = LMBCodeBarreIndex.getCodeBarreNumber((String) raw.get(codeBarreKey));
                    if(raw.containsKey("ref_commande")){
                        codeBarre = LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(raw, "ref_commande"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Flushes the lines of the last document.
        result.addAll(addedLines);
        return result;
    }

    /**
     * INTERFACES
     */

    public interface OnQueryManagerListener {
        /**
         * Receives the history list when the main query ends.
         */
        void onListLoaded(List<HistoLine> lines);

        /**
         * Progress of a summary task, forwarded only for long runs as decided in
         * GetResumeLinesTask.
         */
        void onProgress(int current, int total);

        /**
         * Called before the main query starts.
         */
        void onPreExecute();

        /**
         * Receives the label/amount pairs from whichever summary task the view started.
         */
        void onResumeLoaded(List<Pair<String, BigDecimal>> lines);
    }

    /**
     * Turns raw row maps into lines; the raw List type lets each anonymous implementation pass the
     * rows to a typed builder.
     */
    private interface LineGenerator {
        List<HistoLine> generateLine(List result);
    }

    /**
     * Mutable per-rate accumulator: sum holds the tax amount and baseHt the amount before tax,
     * while idDoc and doc come from the first document that produced it.
     */
    private class TVALine {
        Long idDoc;
        BigDecimal sum;
        BigDecimal baseHt;
        LMBTaxe tva;
        LMDocument doc;

        private TVALine(BigDecimal amtHT, BigDecimal amtTVA, LMBTaxe tva, LMDocument docType, Long idDoc) {
            this.baseHt = amtHT;
            this.sum = amtTVA;
            this.tva = tva;
            this.doc = docType;
            this.idDoc = idDoc;
        }

        /**
         * Adds another line's base and tax into this one; the caller checks that the rates match.
         */
        private void addLine(TVALine line) {
            this.baseHt = this.baseHt.add(line.baseHt);
            this.sum = this.sum.add(line.sum);
        }
    }

    /**
     * Sums payment amounts per label across the rows passed as the first argument, reporting
     * progress per row. A HashMap holds the totals, so the order of the resulting pairs is not
     * fixed. For example, rows with cash 10 and card 5, then cash 2.50, give cash 12.50 and card
     * 5.
     */
    private class ReglementsResumeLineTask extends GetResumeLinesTask {

        public ReglementsResumeLineTask(OnQueryManagerListener listener) {
            super(listener);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            List<HashMap<String, Object>> lines = (List<HashMap<String, Object>>) objects[0];
            HashMap<String, BigDecimal> sums = new HashMap<>();
            int index = 0;
            for (HashMap<String, Object> line : lines) {
                publishProgress(index++, lines.size());
                JSONArray details = GetterUtil.getJsonArray(line.get(detailsKey));
                for (int i = 0; i < details.length(); i++) {
                    try {
                        JSONObject jsonObject = details.getJSONObject(i);
                        Reglement reglement = Reglement.fromJSON(jsonObject);
                        String lib = reglement.getLibelle();
                        if (sums.containsKey(lib)) {
                            sums.put(lib, reglement.getAmount().add(sums.get(lib)));
                        } else {
                            sums.put(lib, reglement.getAmount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            List<Pair<String, BigDecimal>> resume = new ArrayList<>();

            for (Map.Entry<String, BigDecimal> entry : sums.entrySet()) {
                String lib = entry.getKey();
                BigDecimal sum = entry.getValue();
                resume.add(new Pair<>(lib, sum));
            }

            return resume;
        }
    }

    /**
     * Keeps the listener and progress handling but replaces the work: it appends an ungrouped
     * WHERE for the instance's range to the FROM part passed in. It then sums montant_ttc and
     * montant_ht on the table from getColNameForResume. It reads from, to and withTime from the
     * outer instance at the moment it runs.
     */
    private class SumsResumeLineTask extends ReglementsResumeLineTask {
        public SumsResumeLineTask(OnQueryManagerListener listener) {
            super(listener);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String table = getColNameForResume();
            String query = (String) objects[0];
            query += generateWhereClause(from, to, false);
            double ttc = QueryExecutor.getSum(table + ".montant_ttc", query);
            double ht = QueryExecutor.getSum(table + ".montant_ht", query);
            List<Pair<String, BigDecimal>> resume = new ArrayList<>();
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.amt_ttc) + " :", new BigDecimal(ttc)));
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.amt_ht) + " :", new BigDecimal(ht)));
            return resume;
        }
    }

    /**
     * Totals the base HT and the tax of the copied VAT lines into two labelled pairs; the second
     * pair holds the tax total.
     */
    private class TvasResumeLineTask extends GetResumeLinesTask {
        List<TVALine> tvaLines;
        TvasResumeLineTask(List<TVALine> tvaLines, OnQueryManagerListener listener){
            super(listener);
            this.tvaLines = tvaLines;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            BigDecimal ht = new BigDecimal(0);
            BigDecimal ttc = new BigDecimal(0);
            for (TVALine line : tvaLines){
                ht = ht.add(line.baseHt);
                ttc = ttc.add(line.sum);
            }
            List<Pair<String, BigDecimal>> resume = new ArrayList<>();
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.sum_base_ht), ht));
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.sum_tva), ttc));
            return resume;
        }
    }

    /**
     * Base for the summary tasks: it delivers a non-null result to the listener and throttles
     * progress. Being static, it holds only the listener and the estimator, not the outer manager.
     */
    private static abstract class GetResumeLinesTask extends AsyncTask<Object, Integer, Object> {
        private OnQueryManagerListener queryListener;
        DateUtils.TimeEstimator estimator = new DateUtils.TimeEstimator();

        public GetResumeLinesTask(OnQueryManagerListener listener) {
            this.queryListener = listener;
        }

        @Override
        protected void onPreExecute() {
            estimator.start();
        }

        @Override
        protected void onPostExecute(Object lines) {
            if (lines != null && queryListener != null) {
                queryListener.onResumeLoaded((List<Pair<String, BigDecimal>>) lines);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (queryListener == null) return;
            // Progress is ignored while estimator.time() is 2000 or less. After that an estimate
            // is made once from the current index and total, and progress is forwarded only while
            // that estimate exceeds 5000.
            if (estimator.time() > 2000) {
                if (estimator.estimated() == -1) {
                    estimator.estimate(values[0], values[1]);
                }
                if (estimator.estimated() > 5000) {
                    queryListener.onProgress(values[0], values[1]);
                }
            }
        }
    }

    /**
     * Views the manager can run; each holds the string resource id of its display name, which
     * getName resolves.
     */
    public enum SearchType {
        TICKETS(R.string.search_by_tickets),
        COMMANDES(R.string.search_by_commandes),
        BLC(R.string.search_by_blc),
        ARTICLES(R.string.search_by_articles),
        REGLEMENTS(R.string.search_by_reglement),
        TVA(R.string.search_by_tva);

        int searchName;

        SearchType(int searchName) {
            this.searchName = searchName;
        }

        public String getName(Context activity) {
            return CommonsCore.getResourceString(activity, searchName);
        }
    }

    public SearchType getSearchType() {
        return searchType;
    }
}
