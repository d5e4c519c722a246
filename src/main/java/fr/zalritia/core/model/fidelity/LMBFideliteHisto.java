/*
 * Records one points movement on a loyalty account as a row model. The ten-argument constructor
 * copies into the data map the account's key and client id, the points, the HT and TTC amounts and
 * discounts, the seller, source, document id and label, and stamps the current time as the date.
 * getSQLTable, getKeyName and getDBModel tell the LMBMetaModel base which table, key column and
 * column list that data map stands for.
 */
package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Mouvement de points sur un compte de fidélité (table fidelite_histo).
 */
public class LMBFideliteHisto extends LMBMetaModel {

    public static final String SQL_TABLE = "fidelite_histo";
    public static final String PRIMARY = "id_fidelite_histo";

    public LMBFideliteHisto() {
        super();
    }

    public LMBFideliteHisto(HashMap<String, Object> datas) {
        super(datas);
    }

    /**
     * compte must be non-null because its key and client id are read first; the primary key is
     * left unset here.
     */
    public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal points, BigDecimal montantHT, BigDecimal montantTTC, BigDecimal remiseHT,
                            BigDecimal remiseTTC, long idVendeur, String source, long idDoc, String lib) {
        super();
        setData(LMBFideliteCompteClient.PRIMARY, compte.getKeyValue());
        setData(LMBFideliteCompteClient.ID_CLIENT, compte.getDataAsLong(LMBFideliteCompteClient.ID_CLIENT));
        setData("nb_points", points);
        setData("montant_ht", montantHT);
        setData("montant_ttc", montantTTC);
        setData("montant_remise_ht", remiseHT);
        setData("montant_remise_ttc", remiseTTC);
        setData("id_vendeur", idVendeur);
        setData("source", source);
        setData("id_doc", idDoc);
        setData("lib", lib);
        // The date comes from the device clock when the object is built and is formatted with the
        // request formatter.
        setData("date", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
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
        return new String[]{PRIMARY, LMBFideliteCompteClient.PRIMARY, LMBFideliteCompteClient.ID_CLIENT, "nb_points", "montant_ht", "montant_ttc",
                "montant_remise_ht", "montant_remise_ttc", "id_vendeur", "source", "id_doc", "lib", "date"};
    }
}
