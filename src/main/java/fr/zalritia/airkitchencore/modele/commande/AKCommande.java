/*
 * AKCommande extends a generic order document with restaurant order modes: take-away, delivery and
 * dine-in at a table. The mode is stored as a document characteristic under ref
 * "ak_type_commande", and isAEmporter, isALivrer and isSurPlace read it back; those checks then
 * drive line sorting, status lists, labels, payment rules and validation. The table id and label
 * are kept both as data fields and as characteristics, and setListCaracs rebuilds the data side
 * from loaded characteristics. Customer phone, email and note sharing live in cached fields that
 * loadMetaDatas fills and setOtherDatas writes back before getContentValues builds the row, whose
 * extra columns getDBModel appends. Adding and removing lines, saving and cancelling call
 * sendToLMB, and edits in the current preparation order put an already sent preparation slip back
 * into correction.
 */
package fr.zalritia.airkitchencore.modele.commande;

import android.content.ContentValues;
import android.content.Context;

import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.airkitchencore.modele.AKDocBehaviors;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.commons.hasAppiumId;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoCommande;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TimerHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
AKCommande hérite de LMBCommande et :
 * - gère les informations sur le type de commande (en livrer, à emporter, sur place)
 * - numéro de table
 *
 * Certains types de commades peuvent nécessiter la création d'une Vente à la validation :
 * - cf validate()
 * */

public class AKCommande extends LMBCommande implements AKDocBehaviors {

    /**
     * Callback for setOrdrePreparation: onDone runs after the line has moved and the document is
     * saved. onOrdreAlreadySend runs, with nothing changed, when the requested order is lower than
     * the document's current preparation order.
     */
    public interface onOrdreSwitchListener{
        void onDone();
        void onOrdreAlreadySend();
    }

    /**
     * Delivery mode ids written to "id_livraison_mode" by setOtherDatas. Dine-in takes priority
     * over delivery, and any other case, including an order with no type, falls back to take-away.
     */
    public static final String ID_MODE_EMPORTER = "1";
    public static final String ID_MODE_LIVRER = "2";
    public static final String ID_MODE_VENTE_SUR_PLACE = "3";
    /**
     * Data keys for the cached customer fields and the table. These five keys are also appended as
     * columns by getDBModel and written out by getContentValues.
     */
    public static final String TELEPHONE_CLIENT = "telephone_client";
    public static final String EMAIL_CLIENT = "email_client";
    public static final String PARTAGE_NOTE = "partage_note";
    public static final String ID_TABLE = "id_table";
    public static final String LIB_TABLE = "lib_table";

    /**
     * Cached copies of the phone, email and note-sharing data. loadMetaDatas fills them, and
     * setOtherDatas copies them back, so a value passed to a setter reaches the data map only at
     * the next setOtherDatas call.
     */
    private String clientNum;
    private String clientMail;
    private String partageNote;
    /**
     * Created lazily by the first sendToLMB call that passes the profile check, then reused for
     * later sends.
     */
    private TimerHandler timerHandler;

    public AKCommande() {
        super();
    }

    /**
     * The type is stored as a characteristic at once, so isSurPlace, isALivrer and isAEmporter
     * answer correctly on the new order.
     */
    public AKCommande(AKCommande.TypeCommande type){
        super();
        setTypeCommande(type);
    }

    public AKCommande(HashMap<String, Object> map){super(map);}

    /**
     * setDefaultValues runs here, so the order starts with status "apreparer". The given client
     * name is stored only when no client object is passed.
     */
    public AKCommande(Client client, String clientName, LMBVendeur vendeur, RemisesInstanceObject remiseGlobale, Date date, LMDocument.MODE_CALCUL modeCalcul, Long idTarifGenerique) {
        super(client, vendeur, remiseGlobale, date, modeCalcul, idTarifGenerique);
        setDefaultValues(client);
        if(client == null){
            setClientName(clientName);
        }
    }

    /**
     * Parent defaults run first, then the status is overwritten with "apreparer", so a new order
     * starts as to be prepared.
     */
    protected void setDefaultValues(LMBClient client) {
        super.setDefaultValues(client);
        setData("commande_statut", CmdStatus.apreparer);
    }

    /**
     * Builds and persists a new order that copies the client, seller, discounts, calculation mode,
     * lines, info lines and signature of any document, stamped with the current time. setIdTarif
     * runs after addLinesFrom, so the lines are copied while the order still carries the source
     * document's tariff; only then is the default dine-in tariff set. validateNFDatas runs before
     * doSaveOrUpdate, which also queues a send.
     */
    public static AKCommande createAKCommandeFrom(Context context, LMDocument document){
        Client client = document.getClient();
        LMBVendeur vendeur = document.getVendeur();
        Date date = Calendar.getInstance().getTime();
        AKCommande orderForPrint = new AKCommande(client, document.getClientName(context), vendeur, document.getRemiseInstances(), date, document.getModeCalcul(), document.getIdTarif());
        orderForPrint.addLinesFrom(document);
        orderForPrint.setIdTarif(AKVariablesInstances.DEFAUT_TARIF_SP.get().longValue());
        orderForPrint.setDocLineInfos(document.getInfoLines());
        orderForPrint.setData("signature_base64", document.getData("signature_base64"));
        orderForPrint.validateNFDatas();
        orderForPrint.doSaveOrUpdate();
        return orderForPrint;
    }

    /**
     * Shortcut that adds a quantity of one.
     */
    public long addDocLineStdImpl(LMBArticle article, int ordrePreparation, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, BigDecimal.ONE, ordrePreparation, onResultAddDocLine);
    }

    /**
     * Builds the line from the article's native promotional price and the detail price that
     * DetailLineHelper computes with the document tariff. It has zero discount, an empty label,
     * the article's taxes and default sale characteristics, and the next line number. It goes
     * through the line-based overload, which queues a send.
     */
    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantity, int ordrePreparation , OnResultAddDocLine onResultAddDocLine) {
        DetailLineHelper detailLineHelper = new DetailLineHelper(article, quantity, getIdTarif());

        LMBDocLineCdc docLineCdc = new LMBDocLineCdc(this, getModeCalcul(), article, article.getNativePuProm(), detailLineHelper.getDetailPu(), quantity, BigDecimal.ZERO, "", article.getTaxes(), article.getDefaultVenteCaracs(), ordrePreparation, getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(docLineCdc, onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        // No preparation order is given here; the parent overload receives the TTC price and the
        // detail price that DetailLineHelper computes for a quantity of one.
        DetailLineHelper detailLineHelper = new DetailLineHelper(article, BigDecimal.ONE, getIdTarif());
        return addDocLineStdImpl(article, detailLineHelper.getPuTtc(), detailLineHelper.getDetailPu(), BigDecimal.ONE, onResultAddDocLine);
    }

    /**
     * A negative ordrePreparation or idTarif means "use the default": the order comes from
     * getOrdrePreparation(article) and the tariff from the document. For example, -1 on a
     * take-away order whose current order is 2 places the line in order 3.
     */
    public long addDocLineStdImpl(LMBArticle article, BigDecimal nativePuPromo, BigDecimal qty, String libelle, int ordrePreparation, long idTarif, OnResultAddDocLine onResultAddDocLine) {
        DetailLineHelper detailLineHelper = new DetailLineHelper(article, qty, getIdTarif());

        int mOrdrePrep = ordrePreparation;
        if(ordrePreparation < 0){
            mOrdrePrep = getOrdrePreparation(article);
        }
        long mIdTarif = idTarif;
        if(idTarif < 0 ){
            mIdTarif = getIdTarif();
        }

        LMBDocLineCdc docLineCdc = new LMBDocLineCdc(this, getModeCalcul(), article, nativePuPromo, detailLineHelper.getDetailPu(), qty, BigDecimal.ZERO, libelle, article.getTaxes(), article.getDefaultVenteCaracs(), mOrdrePrep, getNextNumLine(), mIdTarif);
        return addDocLineStdImpl(docLineCdc, onResultAddDocLine);
    }

    public String getCodeBarreNumber(){
        // A blank barcode gives an empty string without calling LMBCodeBarreIndex.
        if(StringUtils.isBlank(getCodeBarre())) return "";
        return LMBCodeBarreIndex.getCodeBarreNumber(getCodeBarre());
    }

    public String getCodeBarreNumberInteger(){
        // The regex strips leading zeros but keeps the last digit: "000120" gives "120", "0000"
        // gives "0", and "" stays "".
        return getCodeBarreNumber().replaceFirst("^0+(?!$)", "");
    }


    /**
     * Comportement spécifique des commandes Source.
     * - Si état = Division, on la considère validée.
     */
    @Override
    public boolean isValidated() {
        // Any other status on a source order counts as not validated; non-source orders use the
        // parent rule.
        if(isSource()){
            return getStatut() == CmdStatus.division;
        } else {
            return super.isValidated();
        }
    }


    @Override
    public Comparator<LMBDocLineCdc> getComparator() {
        // Orders that are not dine-in keep the parent ordering.
        if(!isSurPlace()){
            return super.getComparator();
        }

        // Sur place lines sort by preparation order, then by label within the same order. A return
        // line always sorts before a line that is not a return.
        return new Comparator<LMBDocLineCdc>() {
            @Override
            public int compare(LMBDocLineCdc dl1, LMBDocLineCdc dl2) {
                // Example: a return line in order 2 sorts before non-return lines "Salade" and
                // "Burger" in order 1, which then sort as "Burger", "Salade". Labels are compared
                // with String.compareTo, which is case-sensitive.
                if(dl1.isRetour() != dl2.isRetour()){
                    return dl1.isRetour() ? -1 : 1;
                } else if (dl1.getOrdrePreparation() == dl2.getOrdrePreparation()){
                    return dl1.getLibelle().compareTo(dl2.getLibelle());
                } else {
                    return Integer.compare(dl1.getOrdrePreparation(), dl2.getOrdrePreparation());
                }
            }
        };
    }

    @Override
    public boolean canBePartiallyPaid() {
        // Partial payment is allowed only on orders that are not sales, meaning not dine-in, and
        // that already hold at least one payment.
        return !isVente() && !getReglements().getList().isEmpty();
    }

    @Override
    public boolean isVente() {
        // Dine-in orders count as sales, which affects canBePartiallyPaid, getDisplayableStatut
        // and getAkPossibleStatus.
        return isSurPlace();
    }

    @Override
    public void validate() {
        // Notes, and orders that already have related notes, use the parent validation unchanged.
        // Other orders check NF data first, then pass isSurPlace() as the flag of
        // validateCommandeAndCreateVenteRC.
        if(isNote() || !getRelatedNotes().isEmpty()){
            super.validate();
            return;
        }

        validateNFDatas();

        validateCommandeAndCreateVenteRC(isSurPlace());
    }

    public void setSurPlace(AKTableObject table){
        // The previously linked table is unlocked before switching, so moving an order to another
        // table frees the old one. The new table must not be null, because its key is read.
        if(getTable() != null){
            AKActions_Bridge.unlockObject(getTable());
        }
        setIdTable(table.getKeyValue());
        setLibTable(table.getLib());
        setTypeCommande(AKCommande.TypeCommande.venteSurPlace);
    }

    public void setOrdrePreparation(LMBDocLineCdc docLine, int ordrePreparation, onOrdreSwitchListener listener){
        // Lines may only move to the current or a later order. With a current order of 3, a
        // request for 2 calls onOrdreAlreadySend and saves nothing; a request for 3 or 4 updates
        // the line, saves (which queues a send), then calls onDone.
        if(getOrdrePreparation() > ordrePreparation){
            listener.onOrdreAlreadySend();
        } else {
            docLine.setOrdrePreparation(ordrePreparation);
            doSaveOrUpdate();
            listener.onDone();
        }
    }

    protected int getOrdrePreparation(LMBArticle articleToAdd){
        // Outside dine-in, every article goes to the order after the current one, for example 0
        // becomes 1; dine-in uses the parent's per-article rule.
        if(!isSurPlace()){
            return getOrdrePreparation() + 1;
        }
        return super.getOrdrePreparation(articleToAdd);
    }

    public void setClientName(String clientName){
        // Stored only in the data map under "nom_client", with no characteristic.
        setData("nom_client", clientName);
    }

    public String getClientNum() {
        return clientNum;
    }

    public void setClientNum(String clientNum) {
        this.clientNum = clientNum;
    }

    public String getClientMail() {
        return clientMail;
    }

    public void setClientMail(String clientMail) {
        this.clientMail = clientMail;
    }

    public String getPartageNote() {
        return partageNote;
    }

    public void setPartageNote(String partageNote) {
        this.partageNote = partageNote;
    }

    public boolean isAEmporter(){
        // The type is compared with String.matches, so the enum name acts as a regex. The names
        // contain only letters, so this amounts to an exact match, and a missing characteristic
        // value gives false.
        AKCarac carac = AKCarac.getCaracWithRef("ak_type_commande");
        String typeCmd = getDocCaracValue(carac);
        String target = TypeCommande.aEmporter.toString();
        return typeCmd != null && typeCmd.matches(target);
    }

    public boolean isALivrer(){
        AKCarac carac = AKCarac.getCaracWithRef("ak_type_commande");
        String typeCmd = getDocCaracValue(carac);
        String target = TypeCommande.aLivrer.toString();
        return typeCmd != null && typeCmd.matches(target);
    }

    public boolean isSurPlace(){
        // Same lookup and match as isAEmporter, against venteSurPlace.
        AKCarac carac = AKCarac.getCaracWithRef("ak_type_commande");
        String typeCmd = getDocCaracValue(carac);
        String target = TypeCommande.venteSurPlace.toString();
        return typeCmd != null && typeCmd.matches(target);
    }

    public String getDisplayableVenteType(Context context){
        // Any order that is not a delivery, including one with no type, shows the sale label.
        if (isALivrer()) {
            return CommonsCore.getResourceString(context, R.string.commande_a_livrer);
        } else {
            return CommonsCore.getResourceString(context, R.string.vente);
        }
    }

    public int getNbCouvert(){
        AKCarac carac = AKCarac.getCaracWithRef("ak_nombre_couverts");
        // 1 is passed as the fallback to GetterUtil.getInt when the cover count characteristic has
        // no usable value.
        return GetterUtil.getInt(getDocCaracValue(carac), 1);
    }

    public void setNbCouvert(int nbCouvert){
        // The count is stored both as a characteristic and as "nb_couvert" data, so both views
        // stay in step.
        setCaracValue(new CommandeCarac(AKCarac.getCaracWithRef("ak_nombre_couverts"), Integer.toString(nbCouvert)));
        setData("nb_couvert", nbCouvert);
    }

    public AKVente getRelatedAKVente(){
        // Looks up the single sale linked to this order through the "liaisons_commandes_ventes"
        // link between "id_commande" and "id_vente".
        return (AKVente) getLiaison(new LMBAbstractDocument.UnitaryLiaison<>(new AKVente(), "liaisons_commandes_ventes", 4, "id_commande", "id_vente"));
    }

    public enum TypeCommande{
        aLivrer, aEmporter, venteSurPlace
    };


    public void setTypeCommande(TypeCommande cmdType){
        setCaracValue(new CommandeCarac(AKCarac.getCaracWithRef("ak_type_commande"),  cmdType.toString()));
    }

    public TypeCommande getCommandeType(){
        try {
            // valueOf on a null name throws NullPointerException, which is caught and turned into
            // null. A name that is not a constant throws IllegalArgumentException, which is not
            // caught here.
            return TypeCommande.valueOf(getDocCaracValue(AKCarac.getCaracWithRef("ak_type_commande")));
        } catch (NullPointerException e){
            return null;
        }
    }

    @Override
    protected void loadMetaDatas() {
        // The parent load runs first so the data map is filled before the cached fields read it.
        super.loadMetaDatas();
        clientNum = getDataAsString(TELEPHONE_CLIENT);
        clientMail = getDataAsString(EMAIL_CLIENT);
        partageNote = getDataAsString(PARTAGE_NOTE);
    }

    @Override
    public String[] getDBModel() {
        String[] superModel = super.getDBModel();
        // Example: a parent model of 40 columns grows to 45, and the five new keys take indexes 40
        // to 44.
        superModel = Arrays.copyOf(superModel, superModel.length+5);
        int superLength = superModel.length-5;
        superModel[superLength] = TELEPHONE_CLIENT;
        superModel[superLength+1] = EMAIL_CLIENT;
        superModel[superLength+2] = PARTAGE_NOTE;
        superModel[superLength+3] = ID_TABLE;
        superModel[superLength+4] = LIB_TABLE;
        return superModel;
    }

    @Override
    protected void setOtherDatas() {
        super.setOtherDatas();
        // Priority is dine-in ("3"), then delivery ("2"), otherwise take-away ("1").
        String idLiv = isSurPlace() ? ID_MODE_VENTE_SUR_PLACE : isALivrer() ? ID_MODE_LIVRER : ID_MODE_EMPORTER;
        setData("id_livraison_mode", idLiv);
        setData(TELEPHONE_CLIENT, clientNum);
        setData(EMAIL_CLIENT, clientMail);
        setData(PARTAGE_NOTE, partageNote);
    }


    @Override
    public ContentValues getContentValues() {
        // setOtherDatas runs first, so the data map holds the cached fields and the delivery mode
        // before the parent builds its values. The five extra columns are then added, with
        // ID_TABLE as a long.
        setOtherDatas();
        ContentValues contentValues = super.getContentValues();
        contentValues.put(TELEPHONE_CLIENT, getDataAsString(TELEPHONE_CLIENT));
        contentValues.put(EMAIL_CLIENT, getDataAsString(EMAIL_CLIENT));
        contentValues.put(PARTAGE_NOTE, getDataAsString(PARTAGE_NOTE));
        contentValues.put(ID_TABLE, getDataAsLong(ID_TABLE));
        contentValues.put(LIB_TABLE, getDataAsString(LIB_TABLE));
        return contentValues;
    }

    @Override
    public String getDisplayableStatut(Context context) {
        // Dine-in orders show no status text.
        if(isVente()) {
            return "";
        }
        switch (getStatut()) {
            case enattente:
                return context.getResources().getString(R.string.status_cdc_new);
            case encours:
                return context.getResources().getString(R.string.status_cdc_lirvaison);
            case apreparer:
                return context.getResources().getString(R.string.status_to_be_prepared);
            case prete:
                return context.getResources().getString(R.string.status_cdc_ready);
            case traitee:
                // A finished take-away order gets the take-away end label; every other type gets
                // the delivered label.
                return context.getResources().getString(isAEmporter() ? R.string.status_cdc_emporter_end : R.string.status_cdc_deliver_end);
            default:
                return super.getDisplayableStatut(context);
        }
    }

    @Override
    public void setValidated() {
        // After parent validation, each line's delivered quantity is set to its ordered quantity,
        // so a line of 3 counts 3 delivered.
        super.setValidated();
        for(int i = 0; i<contentList.size(); i++){
            LMBDocLineCdc dl = contentList.get(i);
            dl.setQtyLivree(dl.getQuantity());
        }
    }

    @Override
    public List<CmdStatus> getPossiblesStatus() {
        //On retire l'état annulé
        //Idem pour l'état encours si c'est une commande à emporter
        List<CmdStatus> res = new ArrayList<>(super.getPossiblesStatus());
        // The parent list is copied first so that removing entries leaves the parent's list
        // untouched.
        res.remove(CmdStatus.annulee);
        if(isAEmporter()){
            res.remove(CmdStatus.encours);
        }
        return res;
    }

    public List<AKCommandeStatus> getAkPossibleStatus(){
        // Checks run in the order take-away, dine-in, delivery; an order with no type gets null,
        // which callers must handle.
        if(isAEmporter()){
            return AKCommandeStatus.AKCmdAEmporterStatus.values();
        } else if(isVente()){
            return AKCommandeStatus.AKCmdVenteStatus.values();
        } else if(isALivrer()){
            return AKCommandeStatus.AKCmdLivraisonStatus.values();
        }
        return null;
    }

    /**
     * Status entries for display, each tying a string resource, a test id and the underlying
     * CmdStatus. toString gives the CmdStatus name, so validee prints as "traitee" and shows the
     * take-away end label.
     */
    public static class AKCommandeStatus implements withDisplayableLib, hasAppiumId {
        public static final AKCommandeStatus enattente = new AKCommandeStatus(R.string.status_cdc_new, "AKCmdVenteStatus_NOUVELLE", CmdStatus.enattente);
        public static final AKCommandeStatus apreparer = new AKCommandeStatus(R.string.status_to_be_prepared, "AKCmdVenteStatus_A_PREPARER", CmdStatus.apreparer);
        public static final AKCommandeStatus prete = new AKCommandeStatus(R.string.status_cdc_ready, "AKCmdVenteStatus_PRETE", CmdStatus.prete);
        //Status utilisé uniquement pour les commandes à livrer
        public static final AKCommandeStatus encours = new AKCommandeStatus(R.string.status_cdc_in_delivering, "AKCmdLivraisonStatus_LIVRAISON", CmdStatus.encours);
        public static final AKCommandeStatus validee = new AKCommandeStatus(R.string.status_cdc_emporter_end, "AKCmdVenteStatus_VALIDEE", CmdStatus.traitee);

        private final CmdStatus status;
        private final int id;
        private final String appium;

        public AKCommandeStatus(int idRessource, String appium, CmdStatus cmdStatus){
            this.id = idRessource;
            this.appium = appium;
            this.status = cmdStatus;
        }

        @Override
        public String getAppiumId() {
            return appium;
        }

        @Override
        public int getIdentifiant() {
            return id;
        }

        @Override
        public String getDisplayableLib(Context context) {
            return context.getResources().getString(id);
        }

        @Override
        public String toString() {
            return status.name();
        }

        /**
         * The sale and take-away lists hold the same four entries; only the delivery list adds
         * encours before validee.
         */
        public static class AKCmdVenteStatus{
            public static List<AKCommandeStatus> values(){
                return Arrays.asList(enattente, apreparer, prete, validee);
            }
        }

        public static class AKCmdLivraisonStatus{
            public static List<AKCommandeStatus> values(){
                return Arrays.asList(enattente, apreparer, prete, encours, validee);
            }
        }

        public static class AKCmdAEmporterStatus{
            public static List<AKCommandeStatus> values(){
                return Arrays.asList(enattente, apreparer, prete, validee);
            }
        }
    }

    @Override
    public LMDocument getFinalDocumentToPrint() {
        // A linked sale, when one exists, is printed instead of the order; otherwise the parent
        // chooses.
        AKVente akVente = (AKVente)getRelatedVente();
        if(akVente != null){
            return akVente;
        } else {
            return super.getFinalDocumentToPrint();
        }
    }

    @Override
    public void setCancelled(){
        // Traces the basket deletion in history, sets status annulee and queues a send. No save is
        // made here.
        LMBHistoCommande.trace(new LMBHistoAbstract.DELETE_PANIER(this));
        setData("commande_statut", CmdStatus.annulee);
        sendToLMB();
    }

    @Override
    protected void beforeUpdateQtyOf(LMBDocLineStandard docLine, BigDecimal newQty) {
        // Records the quantity change in history before the parent applies it.
        LMBHistoCommande.trace(new LMBHistoAbstract.UPDATE_QUANTITY_LINE(this, docLine, newQty));
    }

    @Override
    public boolean updateQtyOf(LMBDocLineCdc docline, BigDecimal newQty) {
        // Only after a successful update, and only when the line belongs to the current
        // preparation order, the slip is put into correction and told about the new quantity.
        boolean updated = super.updateQtyOf(docline, newQty);
        if(updated){
            LMBBonPreparation bonPreparation = setBdpInCorrectionIfCurrent(docline.getOrdrePreparation());
            if(bonPreparation != null){
                bonPreparation.onQteUpdated(docline);
            }
        }
        return updated;
    }

    @Override
    public boolean removeDocLine(LMBDocLineCdc docLineStd) {
        // Same slip handling as updateQtyOf, but for a removed line; the removal itself also
        // queues a send through remove or the parent.
        boolean removed = super.removeDocLine(docLineStd);
        if(removed){
            LMBBonPreparation bonPreparation = setBdpInCorrectionIfCurrent(docLineStd.getOrdrePreparation());
            if(bonPreparation != null){
                bonPreparation.onLineRemoved(docLineStd);
            }
        }
        return removed;
    }

    public LMBBonPreparation setBdpInCorrectionIfCurrent(int ordre){
        // Returns null for any other order. For the current order it returns the slip from
        // setBdpOnCorrection, which may itself be null when no slip exists.
        if(ordre == getOrdrePreparation()){
            return setBdpOnCorrection(ordre);
        }
        return null;
    }

    public void deleteLinesNotServed(){
        // Each line goes through remove(), so the parent removal runs and a send is queued for
        // each line.
        List<LMBDocLineStandard> linesNotServed = getLinesNotServed();
        if(linesNotServed.size() > 0){
            for (int i = 0; i<linesNotServed.size(); i++){
                remove(linesNotServed.get(i));
            }
        }
    }

    @Override
    public void updateOrdrePreparation(LMBDocLineCdc docLine, int ordrePreparation){
        // The old order is read before the parent changes it. With a current order of 3, moving a
        // line from 2 to 3 tells the slip a line was added, from 3 to 2 that one was removed, and
        // from 1 to 2 leaves the slip alone. A move from 3 to 3 takes the first branch.
        int oldOrdre = docLine.getOrdrePreparation();
       super.updateOrdrePreparation(docLine, ordrePreparation);
        if(ordrePreparation == getOrdrePreparation()){
            LMBBonPreparation bonPreparation = setBdpOnCorrection(getOrdrePreparation());
            if(bonPreparation != null){
                bonPreparation.onLineAdded(this, docLine);
            }
        } else if(oldOrdre == getOrdrePreparation()){
            LMBBonPreparation bonPreparation = setBdpOnCorrection(getOrdrePreparation());
            if(bonPreparation != null){
                bonPreparation.onLineRemoved(docLine);
            }
        }
    }

    private LMBBonPreparation setBdpOnCorrection(int ordre){
        LMBBonPreparation      bdp     = getBdpForOrdre(ordre);
        // Only a slip already sent has its served lines cancelled and is put back into correction.
        // An unsent slip is returned as is, and null comes back when there is no slip for that
        // order.
        if(bdp != null && bdp.getStatus() == LMBBonPreparation.BDPStatus.send){
            cancelServed(ordre);
            bdp.updateForCorrection();
        }
        return bdp;
    }

    @Override
    protected void beforeRemove(LMBDocLineStandard docLine) {
        // Records the line deletion in history before the parent removes it.
        LMBHistoCommande.trace(new LMBHistoAbstract.DELETE_LINE(this, docLine));

    }

    @Override
    public void onUpdatePuOrTvaOf(LMBDocLineStandard docLine, boolean puTtcChange, boolean tvaChange) {
        BigDecimal puTtc = null;
        LMBTaxe tva = null;
        // Only changed values go into the trace, and unchanged ones stay null. No trace is written
        // when neither changed or when both changed values are null.
        if(puTtcChange){
            puTtc = docLine.getPuTtc();
        }
        if(tvaChange){
            tva = docLine.getTva();
        }
        if(puTtc != null || tva != null){
            LMBHistoCommande.trace(new LMBHistoAbstract.UPDATE_PUTTC_TVA_LINE(this, docLine, puTtc, tva));
        }
    }

    @Deprecated
    public static boolean transfertDocLines(AKCommande commandeMere, AKCommande commandeFille, HashMap<LMBDocLineCdc, Integer> linesToTransfer){
        try {
            // For each entry, the line's persisted map is copied into JSON with "qte" replaced by
            // the transferred quantity and rebuilt as a line of the child order, using the
            // mother's calculation mode. The mother line is then reduced or removed: 5 with 2
            // transferred leaves 2 in the child and 3 in the mother, while 5 with 5 removes the
            // mother line.
            Iterator<Map.Entry<LMBDocLineCdc, Integer>> iterator = linesToTransfer.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<LMBDocLineCdc, Integer> next = iterator.next();
                LMBDocLineCdc currentDL = next.getKey();
                BigDecimal transferQty = new BigDecimal(next.getValue().intValue());
                Map<String, Object> docLineMapPersistency = currentDL.getMapForPersistency();
                JSONObject jsonObject = new JSONObject(docLineMapPersistency);
                jsonObject.put("qte", transferQty);

                LMBDocLineCdc newDL = new LMBDocLineCdc(commandeFille, commandeMere.getModeCalcul(), jsonObject);
                commandeFille.addDocLineStdImpl(newDL, null);

                BigDecimal remainingQty = currentDL.getQuantity().subtract(transferQty);
                if(remainingQty.compareTo(BigDecimal.ZERO) > 0){
                    commandeMere.updateQtyOf(currentDL, remainingQty);
                } else {
                    commandeMere.remove(currentDL);
                }
            }
            // Afterwards the current document is reset to the mother if it was current, otherwise
            // to the child. Any exception is logged and returns false, and lines already moved are
            // not put back.
            boolean isCurrentMere = DocHolder.getInstance().getCurrentId() == commandeMere.getKeyValue();
            DocHolder.getInstance().clearCurrentDoc();
            DocHolder.getInstance().setCurrentDocument(isCurrentMere ? commandeMere : commandeFille);
            return true;
        } catch (Exception e){
            Log_Dev.vente.e(AKCommande.class, "transfertDocLines", e);
            return false;
        }
    }

    @Override
    public LMBDocLine remove(LMBDocLine docLine) {
        // Every removal queues an update event after the parent removes the line.
        LMBDocLine remove = super.remove(docLine);
        sendToLMB();
        return remove;
    }

    @Override
    public long addDocLineStdImpl(LMBDocLineCdc docLineCdc, OnResultAddDocLine onResultAddDocLine) {
        // Every line added through this overload queues an update event, including lines built by
        // the other add methods.
        long res = super.addDocLineStdImpl(docLineCdc, onResultAddDocLine);
        sendToLMB();
        return res;
    }

    protected void afterAddOrUpdate() {
        sendToLMB();
    }

    public synchronized boolean doSaveOrUpdate() {
        // A send is queued only when the parent save succeeds.
        boolean done = super.doSaveOrUpdate();
        if(done){
            sendToLMB();
        }
        return done;
    }

    public void sendToLMB(){
        // Sends only when the active profile reports isLMBProfile and the can flag is set. The
        // runnable queues an UPDATE event for this order through MetaFront, scheduled by the
        // shared TimerHandler.
        if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile() && can){
            if(timerHandler == null){
                timerHandler = new TimerHandler();
            }
            timerHandler.execute(new Runnable() {
                @Override
                public void run() {
                    MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.UPDATE, AKCommande.this));
                }
            });
        }
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
    }

    @Override
    public void setListCaracs(List<CommandeCarac> listCarac) {
        // After the parent stores the characteristics, the table id and label data are refreshed
        // from them.
        super.setListCaracs(listCarac);
        setInfosTable(listCarac);
    }

    private void setInfosTable(List<? extends ModelCarac> listCarac){
        // -1 marks a characteristic that does not exist, and the method returns early only when
        // both are missing. The table number is converted with GetterUtil.getLong and the label
        // with GetterUtil.getString.
        long idCaracNumeroTable = LMBCaracteristique.getIdCaracByRef("ak_numero_table");
        long idCaracLibelleTable = LMBCaracteristique.getIdCaracByRef("ak_libelle_table");
        if(idCaracNumeroTable == -1 && idCaracLibelleTable == -1) return;
        for (ModelCarac carac : listCarac) {
            if(carac.getIdCarac() == idCaracNumeroTable){
                String value = carac.getValue();
                setIdTable(GetterUtil.getLong(value));
            } else if (carac.getIdCarac() == idCaracLibelleTable){
                String value = carac.getValue();
                setLibTable(GetterUtil.getString(value));
            }
        }
    }


    /**
     * Flash save calls save(true) and sends the resulting event type only when payments changed,
     * and this path always returns true. Otherwise the parent path runs and its result is
     * returned.
     */
    public boolean doSaveOrUpdate(boolean paiementsModifies, boolean saveFlash) {
        if(saveFlash) {
            LMBEvent.Type type = save(true);
            if(paiementsModifies){
                send(type);
            }
        }  else {
            return super.doSaveOrUpdate(paiementsModifies);
        }
        return true;
    }

    @Override
    public boolean isOnTable() {
        // An order is on a table exactly when it is dine-in.
        return isSurPlace();
    }

    @Override
    public boolean canDeleteReglements() {
        return true;
    }

    @Override
    public int getNbImprestion() {
        return 1;
    }

    @Override
    public boolean needSignatureForValidate() {
        return false;
    }

    @Override
    public boolean hasDuplicataManagement() {
        return false;
    }

    @Override
    public boolean hasFidelityManagement() {
        return true;
    }

    @Override
    public boolean hasNumNote() {
        return true;
    }

    public AKTableObject getTable(){
        // Only positive ids are looked up; zero or a negative id gives null without a database
        // call.
        if(getIdTable() > 0){
            return (AKTableObject)UIFront.getById(AKTableObject.class, getIdTable());
        }
        return null;
    }

    public void setIdTable(long idTable){
        // Stored both as data and as characteristic "ak_numero_table", so setListCaracs and
        // getIdTable agree.
        setData(ID_TABLE, idTable);
        AKCarac carac = AKCarac.getCaracWithRef("ak_numero_table");
        setCaracValue(new CommandeCarac(carac, Long.toString(idTable)));
    }

    public void setLibTable(String lib){
        setData(LIB_TABLE, lib);
        //Libellé vide : on retire la carac au lieu de la définir
        if(StringUtils.isBlank(lib)){
            removeCarac(AKCarac.getCaracWithRef("ak_libelle_table"));
        } else {
            setCaracValue("ak_libelle_table", lib);
        }
    }

    private void setCaracValue(String ref, String value){
        // When the characteristic does not exist, an exception naming ref is logged and reported
        // to Crashlytics instead of being thrown.
        AKCarac carac = AKCarac.getCaracWithRef("ak_libelle_table");
        if(carac != null){
            setCaracValue(new CommandeCarac(carac, value));
        } else {
            Exception exception = new Exception("La carac avec la ref ["+ref+"] n'existe pas en BDD");
            Log_Dev.vente.e(AKCommande.class, "setCaracValue", exception);
            CrashlyticsUtils.recordException(exception);
        }
    }

    public void removeCarac(AKCarac carac){
        // Removes only the first entry whose id equals the characteristic key; the loop stops
        // right after removing it, so the iterator is not advanced again.
        Iterator<CommandeCarac> iterator = listOfCaracs.iterator();
        while (iterator.hasNext()){
            CommandeCarac next = iterator.next();
            if(next.getIdCarac() == carac.getKeyValue()){
                listOfCaracs.remove(next);
                break;
            }
        }
    }

    public long getIdTable(){
        return getDataAsLong(ID_TABLE);
    }

    public String getLibTable(){
        return getDataAsString(LIB_TABLE);
    }

    @Override
    public String getLibDoc(Context context, boolean courte) {
        if(isSurPlace()){
            // Dine-in orders are labelled by table label; others use the barcode number without
            // leading zeros, in short or long form.
            return context.getResources().getString(R.string.vente_table_and_id, getLibTable());
        } else if(courte) {
            return context.getResources().getString(R.string.vente_commande_and_id_short, getCodeBarreNumberInteger());
        } else {
            return context.getResources().getString(R.string.vente_, getCodeBarreNumberInteger());
        }
    }

    /**
     * Retourne la quantité de tous les articles du document.
     * Ne prend pas en compte les composants
     */
    public int getQteTotaleDocLines(){
        // The quantities are summed as BigDecimal and then truncated by intValue, so 1.5 plus 2
        // gives 3.5, which returns 3.
        BigDecimal res = BigDecimal.ZERO;
        Iterator<LMBDocLine> iterator = getDocLines().iterator();
        while (iterator.hasNext()){
            LMBDocLine next = iterator.next();
            if(next instanceof LMBDocLineStandard && !((LMBDocLineStandard)next).isComposant()){
                res = res.add(((LMBDocLineStandard) next).getQuantity());
            }
        }
        return res.intValue();
    }
}
