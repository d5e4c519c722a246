/*
 * Credit notes of a client in clients_avoirs, with static helpers that query a client's balance
 * and list, and consume credit notes used as payment on a document. Availability is checked in two
 * places: getConditionDisponible gives the SQL clause for queries and isDisponible checks a loaded
 * row. Both treat a note as usable when it has no use date and its validity date is absent or not
 * yet passed. burnAvoirsClient handles the uses one at a time and waits on an unavailable one
 * until the caller answers the degraded-mode callback.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.utils.Utils;

/**
 * Avoir d'un client (table clients_avoirs) : montant négatif utilisable comme règlement tant
 * qu'il n'a pas été consommé et n'est pas périmé.
 */
public class LMBClientAvoir extends LMBMetaModel {

    public static final String SQL_TABLE = "clients_avoirs";
    public static final String PRIMARY = "id_client_avoir";
    public static final String ID_CLIENT = "id_client";
    public static final String CODE_BARRE = "code_avoir";
    public static final String MONTANT = "montant";
    public static final String MONTANT_TTC = "montant_ttc";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_UTILISATION = "date_utilisation";
    public static final String DATE_VALIDITE = "date_validite";
    public static final String ID_VENTE_ORIGINE = "id_vente_origine";

    public interface SoldeResult {
        void onResult(java.math.BigDecimal solde);
    }

    /**
     * Solde des avoirs disponibles du client (somme de leurs montants).
     */
    public static void getSoldeAvoirsFromClient(fr.zalritia.core.model.document.LMDocument doc, Client client, SoldeResult listener) {
        // Sums only available rows through the shared clause; with no matching row the SUM is
        // NULL, which is turned into zero.
        java.math.BigDecimal solde = fr.zalritia.core.database.QueryExecutor.rawSelectBigDecimal("SELECT SUM(" + MONTANT + ") FROM " + SQL_TABLE
                + " WHERE " + ID_CLIENT + " = " + client.getKeyValue() + " AND " + getConditionDisponible());
        listener.onResult(solde == null ? java.math.BigDecimal.ZERO : solde);
    }

    /** Avoirs d'un client (disponibles et utilisés). */
    public static class ResultAvoirs {
        public final List<LMBClientAvoir> avoirs;

        public ResultAvoirs(List<LMBClientAvoir> avoirs) {
            // A null list becomes an empty one, so callers can iterate without a check.
            this.avoirs = avoirs == null ? new ArrayList<>() : avoirs;
        }
    }

    public interface AvoirsResult {
        void run(ResultAvoirs result);
    }

    /**
     * Tous les avoirs du client, utilisés ou non, du plus récent au plus ancien.
     */
    public static void getAvoirsUseFromClient(fr.zalritia.core.model.document.LMDocument doc, Client client, AvoirsResult listener) {
        List<LMBClientAvoir> avoirs = new ArrayList<>();
        // A null client gives an empty result, still passed to the listener.
        if (client != null) {
            List<LMBClientAvoir> found = fr.zalritia.core.database.UIFront.getListOf(LMBClientAvoir.class, "SELECT * FROM " + SQL_TABLE
                    + " WHERE " + ID_CLIENT + " = " + client.getKeyValue() + " ORDER BY " + DATE_CREATION + " DESC", false);
            if (found != null) {
                avoirs.addAll(found);
            }
        }
        listener.run(new ResultAvoirs(avoirs));
    }

    public static class ResultAvoirUse {
        public final LMBClientAvoir avoir;
        public final boolean success;

        public ResultAvoirUse(LMBClientAvoir avoir, boolean success) {
            this.avoir = avoir;
            this.success = success;
        }
    }

    public interface AvoirsUseResult {
        void onFinished(List<ResultAvoirUse> result);

        void onModeDegrade(LMBClientAvoir faulty, Utils.BooleanListener degradeCallback);
    }

    /**
     * Consomme les avoirs utilisés en règlement du document : ils sont marqués utilisés à la date
     * du jour. Un avoir déjà consommé passe par le mode dégradé (l'appelant décide de continuer).
     */
    public static void burnAvoirsClient(fr.zalritia.core.model.document.LMDocument doc, List<ReglementAvoir.AvoirUse> avoirs, AvoirsUseResult listener) {
        List<ResultAvoirUse> results = new ArrayList<>();
        // Works on a copy because burnNext removes items as it goes; the caller's list is left
        // unchanged.
        burnNext(doc, new ArrayList<>(avoirs), results, listener);
    }

    private static void burnNext(fr.zalritia.core.model.document.LMDocument doc, List<ReglementAvoir.AvoirUse> restants, List<ResultAvoirUse> results, AvoirsUseResult listener) {
        // Results build up across steps and go to onFinished either when the list is empty or when
        // the caller declines in degraded mode.
        if (restants.isEmpty()) {
            listener.onFinished(results);
            return;
        }
        ReglementAvoir.AvoirUse use = restants.remove(0);
        LMBClientAvoir avoir = use.getAvoir();
        // A use without a credit note is skipped and adds no result.
        if (avoir == null) {
            burnNext(doc, restants, results, listener);
        } else if (!avoir.isDisponible()) {
            // The unavailable note is always recorded as failed; true goes on with the remaining
            // uses, false ends the run with the results so far and leaves later uses untouched.
            listener.onModeDegrade(avoir, value -> {
                results.add(new ResultAvoirUse(avoir, false));
                if (value) {
                    burnNext(doc, restants, results, listener);
                } else {
                    listener.onFinished(results);
                }
            });
        } else {
            // Setting the use date to now makes isDisponible false on this instance and excludes
            // the row from the SQL clause once saved, so a note listed twice enters degraded mode
            // on its second use.
            avoir.setData(DATE_UTILISATION, LMBDateFormatters.getFormatterForRequest().format(new Date()));
            avoir.setData("id_doc_utilisation", doc.getKeyValue());
            avoir.save();
            results.add(new ResultAvoirUse(avoir, true));
            burnNext(doc, restants, results, listener);
        }
    }

    public LMBClientAvoir() {
        super();
    }

    public LMBClientAvoir(HashMap<String, Object> datas) {
        super(datas);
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
        return new String[]{PRIMARY, ID_CLIENT, CODE_BARRE, MONTANT, DATE_CREATION, DATE_UTILISATION, DATE_VALIDITE, ID_VENTE_ORIGINE};
    }

    /**
     * Clause SQL des avoirs encore utilisables.
     */
    public static String getConditionDisponible() {
        // An empty string counts as absent for both dates; validity is compared with date('now'),
        // the SQLite current date.
        return "(" + SQL_TABLE + "." + DATE_UTILISATION + " IS NULL OR " + SQL_TABLE + "." + DATE_UTILISATION + " = '') AND ("
                + SQL_TABLE + "." + DATE_VALIDITE + " IS NULL OR " + SQL_TABLE + "." + DATE_VALIDITE + " = '' OR "
                + SQL_TABLE + "." + DATE_VALIDITE + " >= date('now'))";
    }

    public String getCodeBarre() {
        return getDataAsString(CODE_BARRE);
    }

    private Date getDate(String col) {
        String value = getDataAsString(col);
        // An empty value gives null; text that is not in the request format falls back to
        // GetterUtil.getDate.
        if (value.isEmpty()) {
            return null;
        }
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(value);
        } catch (ParseException e) {
            return GetterUtil.getDate(value);
        }
    }

    public Date getDateCreation() {
        return getDate(DATE_CREATION);
    }

    public String getDateCreationAsString() {
        Date date = getDateCreation();
        return date == null ? "" : LMBDateFormatters.getFormatterForRequest(true).format(date);
    }

    /**
     * Date d'utilisation si l'avoir a servi, sinon sa date de création.
     */
    public Date getMostRecentDate() {
        Date utilisation = getDate(DATE_UTILISATION);
        return utilisation != null ? utilisation : getDateCreation();
    }

    public boolean isDisponible() {
        // A use date makes the note unavailable whatever its validity; a missing validity means no
        // expiry; otherwise it stays available until that instant has passed.
        if (getDate(DATE_UTILISATION) != null) {
            return false;
        }
        Date validite = getDate(DATE_VALIDITE);
        return validite == null || !validite.before(new Date());
    }
}
