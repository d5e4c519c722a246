/*
 * Restaurant sale document built on LMBVente: table number, table label, cover count and eat-in or
 * takeaway type are stored as document characteristics found by reference, while idTable and
 * libTable are also kept in the id_table and lib_table data columns. Adding a saved line, changing
 * a quantity or removing a line notifies the first preparation slip, switching a sent slip to
 * correction first. generateFullBDP reuses an existing slip instead of creating another.
 * createVenteFrom builds a copy of another document with saving disabled, and TypeVente ties each
 * sale type to a tariff setting with fallbacks.
 */
package fr.zalritia.airkitchencore.modele.vente;

import android.content.ContentValues;
import android.content.Context;

import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.airkitchencore.modele.AKClient;
import fr.zalritia.airkitchencore.modele.AKDocBehaviors;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.VenteCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AKVente extends LMBVente implements AKDocBehaviors {
    /**
     * Column names appended by getDBModel and written by getContentValues.
     */
    public final static String ID_TABLE = "id_table";
    public final static String LIB_TABLE = "lib_table";

    /**
     * Filled by the setters or loadMetaDatas and written to the data map by setOtherDatas;
     * getIdTable and getLibTable read the characteristics instead of these fields.
     */
    private long idTable;
    private String libTable;

    public AKVente() {
        super();
    }

    public AKVente(HashMap<String, Object> datas) {
        super(datas);
    }

    public AKVente(TypeVente typeVente){
        super();
        setTypeVente(typeVente);

    }

    public AKVente(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date dateVente, LMDocument.MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, remises, dateVente, modeCalcul, idTarif);
    }

    @Override
    protected void loadMetaDatas() {
        super.loadMetaDatas();
        libTable = getDataAsString(LIB_TABLE);
        // The fields are read from stored data after the parent has loaded its own metadata; the
        // characteristics are not touched here.
        idTable = getDataAsLong(ID_TABLE);
    }

    public AKClient getAkClient() {
        AKClient akClient = null;
        if (getClient() != null) {
            // A new AKClient is built from the client's data on every call and converted; null is
            // returned when the sale has no client.
            akClient = new AKClient(super.getClient().getAllDatas());
            akClient.convertLMBtoAK();
        }
        return akClient;
    }

    @Override
    protected void setOtherDatas() {
        super.setOtherDatas();
        setData(ID_TABLE, idTable);
        setData(LIB_TABLE, libTable);
    }

    @Override
    public String[] getDBModel() {
        String[] base = super.getDBModel();
        // Example: a parent model of 10 names gives an array of 12, with id_table at index 10 and
        // lib_table at index 11.
        String[] descendant = new String[base.length + 2];
        System.arraycopy(base, 0, descendant, 0, base.length);
        descendant[base.length] = ID_TABLE;
        descendant[base.length + 1] = LIB_TABLE;
        return descendant;
    }

    @Override
    public ContentValues getContentValues() {
        // setOtherDatas runs first so the data map holds the current field values before they are
        // read back into the content values.
        setOtherDatas();
        ContentValues values = super.getContentValues();
        values.put(ID_TABLE, getDataAsLong(ID_TABLE));
        values.put(LIB_TABLE, getDataAsString(LIB_TABLE));
        return values;
    }

    public void setIdTable(long idTable) {
        this.idTable = idTable;
        // The characteristic is what getIdTable reads, so both the field and the characteristic
        // must be set.
        setCaracValue(new VenteCarac(AKCarac.getCaracWithRef("ak_numero_table"), Long.toString(idTable)));
    }

    public void setLibTable(String libTable) {
        this.libTable = libTable;
        setCaracValue(new VenteCarac(AKCarac.getCaracWithRef("ak_libelle_table"), libTable));
    }

    @Override
    public String getReference() {
        return generateNiceId(this, getKeyValue());
    }

    @Override
    public void setNbCouvert(int nbCouvert) {
        // Only the characteristic is set; the parent's setNbCouvert is not called.
        setCaracValue(new VenteCarac(AKCarac.getCaracWithRef("ak_nombre_couverts"), Integer.toString(nbCouvert)));
    }

    public void setTypeVente(TypeVente typeVente){
        setCaracValue(new VenteCarac(AKCarac.getCaracWithRef("ak_type_commande"), typeVente.toString()));
        // Choosing a type also switches the sale's tariff to the one tied to that type.
        setIdTarif(typeVente.getIdTarif());
    }

    @Override
    public boolean isAEmporter() {
        try {
            // The stored value is compared with the enum constant name, not its SP or AE ref; a
            // missing value raises NullPointerException, which is turned into false.
            return getDocCaracValue(AKCarac.getCaracWithRef("ak_type_commande")).matches(TypeVente.aEmporter.toString());
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean isSurPlace() {
        try {
            return getDocCaracValue(AKCarac.getCaracWithRef("ak_type_commande")).matches(TypeVente.surPlace.toString());
        } catch (NullPointerException e) {
            return false;
        }
    }

    public AKCommande getAKCommande(){
        return getRelatedAKCommande();
    }

    public AKCommande getRelatedAKCommande(){
        // Looks up the order linked to this sale through liaisons_commandes_ventes, joining
        // id_vente to id_commande.
        LMBAbstractDocument.UnitaryLiaison<AKCommande> liaison = new LMBAbstractDocument.UnitaryLiaison<>(
                new AKCommande(),
                "liaisons_commandes_ventes",
                4,
                "id_vente",
                "id_commande");

        return (AKCommande) getLiaison(liaison);
    }

    @Override
    public int getNbCouvert() {
        return GetterUtil.getInt(getDocCaracValue(AKCarac.getCaracWithRef("ak_nombre_couverts")));
    }

    public long getIdTable() {
        return GetterUtil.getLong(getDocCaracValue(AKCarac.getCaracWithRef("ak_numero_table")));
    }

    public String getLibTable() {
        return GetterUtil.getString(getDocCaracValue(AKCarac.getCaracWithRef("ak_libelle_table")));
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.vente);
    }

    private LMBBonPreparation setBdpOnCorrection() {
        LMBBonPreparation bdp = getBdp();
        if (bdp != null) {
            // Only a slip already sent is put into correction; a slip in any other status is
            // returned unchanged, and null when none exists.
            if (bdp.getStatus() == LMBBonPreparation.BDPStatus.send) {
                bdp.updateForCorrection();
            }
        }
        return bdp;
    }

    public LMBBonPreparation getBdp() {
        // The sale's slip is the one at order 0.
        return getBdpForOrdre(0);
    }

    @Override
    protected void onAdded(LMBDocLineVente docLine) {
        super.onAdded(docLine);
        // Lines without a positive key are skipped; the slip receives the line fetched again by id
        // from this document.
        if (docLine.getKeyValue() > 0) {
            LMBBonPreparation bdp = setBdpOnCorrection();
            if (bdp != null) {
                bdp.onLineAdded(this, getDocLineByID(docLine.getKeyValue()));
            }
        }
    }

    @Override
    public boolean updateQtyOf(LMBDocLineVente docLine, BigDecimal newQte) {
        boolean updateOk = super.updateQtyOf(docLine, newQte);
        // The slip is notified only when the parent reports the update succeeded.
        if (updateOk) {
            LMBBonPreparation bdp = setBdpOnCorrection();
            if (bdp != null) {
                bdp.onQteUpdated(docLine);
            }
        }
        return updateOk;
    }

    @Override
    public boolean removeDocLine(LMBDocLineVente docLine) {
        boolean deleteOk = super.removeDocLine(docLine);
        if (deleteOk) {
            LMBBonPreparation bdp = setBdpOnCorrection();
            if (bdp != null) {
                bdp.onLineRemoved(docLine);
            }
        }
        return deleteOk;
    }

    @Override
    public LMBBonPreparation generateFullBDP() {
        // Three cases: no slip means the parent creates one; a slip in correction gets its
        // correction validated and its statut set to correction again; any other slip is returned
        // as is for reprinting.
        LMBBonPreparation bdpExistant = getBdp();
        if (bdpExistant == null) {
            return super.generateFullBDP();
        } else if (bdpExistant.getStatus() == LMBBonPreparation.BDPStatus.correction) {
            Log_Dev.vente.i(getClass(), "generateNextBDP", "Un bdp était en correction: on valide la correction");
            bdpExistant.validateCorrection();
            bdpExistant.setData("statut", LMBBonPreparation.BDPStatus.correction);
        } else {
            Log_Dev.vente.i(getClass(), "generateNextBDP", "On ré-imprime");
        }
        return bdpExistant;
    }

    public static AKVente createVenteFrom(LMDocument reference) {
        return createVenteFrom(reference, false);
    }

    public static AKVente createVenteFrom(LMDocument reference, boolean keepOldIds) {
        Client client = reference.getClient();
        LMBVendeur vendeur = reference.getVendeur();
        // The copy is dated now, not with the reference's date.
        Date dateVente = Calendar.getInstance().getTime();
        AKVente copy = new AKVente(client, vendeur, reference.getRemiseInstances(), dateVente, reference.getModeCalcul(), reference.getIdTarif());
        // Saving is disabled on the copy before lines, payments and totals are added to it.
        copy.enableSave(false);
        copy.addLinesFrom(reference, keepOldIds);
        copy.setDocLineInfos(reference.getInfoLines());
        copy.setData("montant_ht", reference.getData("montant_ht"));
        // montant_ttc of the copy takes the reference's montant_reglements value, not its
        // montant_ttc.
        copy.setData("montant_ttc", reference.getData("montant_reglements"));
        copy.setPayments(Reglements.copy(reference, copy));
        copy.setRemises(reference.getRemises());
        copy.setData("detail_fidelites", reference.getData("detail_fidelites"));

        // Characteristics such as table, covers and sale type are copied only when the reference
        // carries characteristics.
        if(reference instanceof LMDocumentWithCarac){
            LMDocumentWithCarac ref = (LMDocumentWithCarac) reference;
            for (ModelCarac caracTmp : (List<ModelCarac>) ref.getListOfCaracs()) {
                copy.setCaracValue(caracTmp.getCarac(), caracTmp.getValue());
            }
        }

        return copy;
    }

    @Override
    public boolean hasToBePrint() {
        // Always false for this document type.
        return false;
    }

    public enum TypeVente{
        /**
         * ref is the short code compared with the preferred sale type setting in getDefaut.
         */
        surPlace("SP", AKVariablesInstances.DEFAUT_TARIF_SP),
        aEmporter("AE", AKVariablesInstances.DEFAUT_TARIF_AE)
        ;

        RoverCashVariable<Long> AKVariable;
        String ref;

        TypeVente(String ref, RoverCashVariable<Long> variable) {
            this.ref = ref;
            this.AKVariable = variable;
        }

        public long getIdTarif(){
            // -1 marks a missing tariff so callers can test for a value of zero or less.
            Long tarif = getIdTarifSafe();
            if(tarif == null){
                Log_Dev.vente.e(AKVente.class, "getIdTarif", "ATTENTION ! Le tarif du document est nulle", false);
                return -1;
            } else {
                return tarif;
            }
        }

        public Long getIdTarifSafe(){
            Long idTarif = AKVariable.get();

            //Si le tarif n'est pas défini
            if(LMBTarifs.get(idTarif) == null){
                Log_Dev.general.e(AKVente.class, "getIdTarifSafe", "Le tarif est null: id = "+idTarif, false);
                List<LMBTarifs> list = LMBTarifs.getListTarifs();
                //On essai de redéfinir un tarif sûr
                if(equals(surPlace) && list.size() > 0){
                    idTarif = list.get(0).getKeyValue();
                } else if(equals(aEmporter) && list.size() > 1){
                    idTarif = list.get(1).getKeyValue();
                } else {
                    idTarif = LMBTarifs.getDefautId();
                }
            }

            return idTarif;
        }

        public static TypeVente getDefaut(){
            // Takeaway is chosen only when the preference equals AE and the counter takeaway
            // setting is on; any type whose tariff id is zero or less falls back to eat-in.
            TypeVente typeVente = AKVariablesInstances.AK_PREF_TYPE_VENTE.get().matches(aEmporter.ref) && AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get()
                    ? aEmporter
                    : surPlace;
            if(typeVente.getIdTarif() <= 0){
                typeVente = surPlace;
            }
            return typeVente;

        }
    }

}
