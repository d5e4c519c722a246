/*
 * Maps one row of the reglements_types table onto the metadata model, with the column names given
 * by the constants and listed in getDBModel for the base class. Static lookups query the table
 * directly: by id, all rows, the id for a ref and direction pair, and the ids of active incoming
 * types. Instance readers turn the stored ref and direction into the tests that payment code uses.
 * The drawer rules fall back on those tests when the row carries no explicit value.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Type de règlement (espèces, chèque, carte...) et son sens (entrant : encaissement, sortant :
 * rendu ou remboursement). Table reglements_types.
 */
public class ReglementType extends LMBMetaModel {

    public static final String SQL_TABLE = "reglements_types";
    public static final String PRIMARY = "id_reglement_type";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String REF = "ref_reglement_type";
    public static final String DIRECTION = "direction";
    public static final String ACTIF = "actif";
    public static final String OUVERTURE_TIROIR = "ouverture_tiroir";
    public static final String NEED_TIROIR = "need_tiroir";

    /**
     * The constant names double as the stored direction text through name(), so renaming a
     * constant changes what the queries compare against.
     */
    public enum Direction { entrant, sortant }

    public static final String REF_ESPECES = "especes";
    public static final String REF_CHEQUE = "cheque";
    public static final String REF_CARTE = "carte";
    public static final String REF_CHEQUE_CADEAU = "cheque_cadeau";
    public static final String REF_TITRE_RESTAURANT = "titre_restaurant";
    public static final String REF_AVOIR = "avoir";
    public static final String REF_COMPTE_CLIENT = "compte_client";
    public static final String REF_FIDELITE = "fidelite";
    public static final String REF_MOBILE_MONEY = "mobile_money";
    public static final String REF_NON_RENDU = "non_rendu";
    public static final String REF_CHEQUE_RENDU = "cheque_rendu";

    public ReglementType() {
        super();
    }

    public ReglementType(HashMap<String, Object> datas) {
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
        return new String[]{PRIMARY, LIB, ABREV, REF, DIRECTION, ACTIF, OUVERTURE_TIROIR, NEED_TIROIR};
    }

    public static ReglementType get(Long id) {
        // A null id returns null without touching the database.
        return id == null ? null : UIFront.getById(ReglementType.class, id);
    }

    public static List<ReglementType> getAll() {
        return UIFront.getListOf(ReglementType.class, "SELECT * FROM " + SQL_TABLE + " ORDER BY " + PRIMARY, false);
    }

    private static long getIdFor(String ref, Direction direction) {
        // Returns the first matching id, or -1 when no row has this ref in this direction, so
        // callers must check for -1. For example, if cash exists only as entrant,
        // getEspeceSortantID returns -1.
        Long id = QueryExecutor.rawSelectLong("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + REF + " = '" + ref + "' AND " + DIRECTION + " = '" + direction.name() + "' LIMIT 1");
        return id == null ? -1 : id;
    }

    public static long getEspeceEntrantID() {
        return getIdFor(REF_ESPECES, Direction.entrant);
    }

    public static long getEspeceSortantID() {
        return getIdFor(REF_ESPECES, Direction.sortant);
    }

    public static List<Long> getEntrantsActifID() {
        // Only rows flagged actif = 1 and stored as entrant are returned. The order is left to the
        // database, since there is no ORDER BY.
        return QueryExecutor.rawSelectLongs("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + DIRECTION + " = '" + Direction.entrant.name() + "' AND " + ACTIF + " = 1");
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    public String getRef() {
        return getDataAsString(REF);
    }

    public Direction getDirection() {
        // Any stored value other than sortant, including a missing one, reads as entrant.
        return Direction.sortant.name().equals(getDataAsString(DIRECTION)) ? Direction.sortant : Direction.entrant;
    }

    public boolean isEntrant() {
        return getDirection() == Direction.entrant;
    }

    public boolean isEspeces() {
        return REF_ESPECES.equals(getRef());
    }

    public boolean isEspece() {
        return isEspeces();
    }

    public boolean isCheque() {
        // The returned-cheque ref also counts as a cheque, so it gets the drawer-opening default
        // below.
        return REF_CHEQUE.equals(getRef()) || REF_CHEQUE_RENDU.equals(getRef());
    }

    public boolean isCarte() {
        return REF_CARTE.equals(getRef());
    }

    public boolean isChequeCadeau() {
        return REF_CHEQUE_CADEAU.equals(getRef());
    }

    public boolean isTitreRestaurant() {
        return REF_TITRE_RESTAURANT.equals(getRef());
    }

    /**
     * Le tiroir s'ouvre pour ce type (espèces et chèques par défaut).
     */
    public boolean mustOpenDrawer() {
        // A stored ouverture_tiroir value always wins, and only when it is absent does the ref
        // decide. For example, a card row without the column gives false, and a cheque_rendu row
        // gives true.
        return hasData(OUVERTURE_TIROIR) ? getDataAsBoolean(OUVERTURE_TIROIR) : (isEspeces() || isCheque());
    }

    /**
     * Le règlement est rangé dans le tiroir (il compte dans les contrôles de caisse).
     */
    public boolean needDrawer() {
        // Same precedence as mustOpenDrawer: a stored need_tiroir comes first. Otherwise every
        // type except card counts, including vouchers and client-account types.
        return hasData(NEED_TIROIR) ? getDataAsBoolean(NEED_TIROIR) : !isCarte();
    }

    @Override
    public String toString() {
        return getLibelle();
    }
}
