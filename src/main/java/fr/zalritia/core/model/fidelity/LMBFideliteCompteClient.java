/*
 * Maps a row of fidelite_comptes, the loyalty account of a client in one programme, over the
 * generic data of LMBMetaModel. It finds an account by client, reaches its programme by id, and
 * updates the point balance in memory. The manual path also saves the account and writes a history
 * entry.
 */
package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Compte de fidélité d'un client dans un programme (table fidelite_comptes) : numéro de carte et
 * solde de points.
 */
public class LMBFideliteCompteClient extends LMBMetaModel {

    public static final String SQL_TABLE = "fidelite_comptes";
    public static final String PRIMARY = "id_fidelite_compte";
    public static final String ID_CLIENT = "id_client";
    public static final String ID_FID_PROGRAMME = "id_fid_programme";
    public static final String NUMERO = "numero_fidelite_programme";
    public static final String NB_POINTS = "nb_points";
    public static final String ACTIF = "actif";

    public LMBFideliteCompteClient() {
        super();
    }

    public LMBFideliteCompteClient(HashMap<String, Object> datas) {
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
        return new String[]{PRIMARY, ID_CLIENT, ID_FID_PROGRAMME, NUMERO, NB_POINTS, ACTIF};
    }

    public static LMBFideliteCompteClient getForClient(long idClient) {
        // A client id of zero or less returns null without a query.
        return idClient > 0 ? UIFront.get(LMBFideliteCompteClient.class, ID_CLIENT + " = " + idClient) : null;
    }

    public LMBFideliteProgramme getProgramme() {
        return UIFront.getById(LMBFideliteProgramme.class, getDataAsLong(ID_FID_PROGRAMME));
    }

    public String getNumeroFideliteProgramme() {
        return getDataAsString(NUMERO);
    }

    public boolean isActif() {
        // An account with no actif value counts as active.
        return !hasData(ACTIF) || getDataAsBoolean(ACTIF);
    }

    public BigDecimal getNbFidelityPoints() {
        return getDataAsBigDecimal(NB_POINTS);
    }

    public void addFidelityPoints(BigDecimal points) {
        // Changes the in-memory balance only; negative points subtract, and nothing is stored
        // until save is called.
        setData(NB_POINTS, getNbFidelityPoints().add(points));
    }

    /**
     * Ajout (ou retrait) manuel de points, tracé dans l'historique avec son motif.
     */
    public void addFidelityPointsManuallyTo(BigDecimal points, String motif) {
        // The balance is updated and saved before the history entry is written, tagged MANUEL and
        // carrying the motif.
        addFidelityPoints(points);
        save();
        new LMBFideliteHisto(this, points, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, "MANUEL", 0, motif).save();
    }
}
