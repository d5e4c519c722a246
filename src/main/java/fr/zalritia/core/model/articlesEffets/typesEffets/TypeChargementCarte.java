/*
 * Runs the article effect that activates or recharges a customer card or wallet when a sale is
 * processed. Both verifier and startDeclencher parse the effect JSON through updateInfos into a
 * mutable Infos object holding the operator, the activation and recharge flags, the chosen device
 * and the first error found. startDeclencher then works out the amount in the currency's smallest
 * unit and passes control to the operator's execute. Each path ends in callSuccess or callFailure,
 * with messages built from the same Infos. The wallet operator goes through ReglementCompteClient,
 * while the card operators drive an RCPaymentDevice. getCarteActivee reads stored results back for
 * a sale line.
 */
package fr.zalritia.core.model.articlesEffets.typesEffets;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONObject;

public class TypeChargementCarte extends LMBArticleEffectType {


    /**
     * Keys read from the effect JSON object.
     */
    private static String ACTIVATION = "activation";
    private static String RECHARGEMENT = "rechargement";
    private static String OPERATEUR = "operateur";
    private static String MONTANT = "montant";

    /**
     * Shared state built by updateInfos and then read by the operators, the exception and the
     * success message. When error is non-null the effect must not run.
     */
    public abstract static class Infos{

        private ArticleEffetException error = null;
        private boolean activation;
        private boolean rechargement;
        private Operateur operateur;
        private RCPaymentDevice device;

        /**
         * Lets the wallet operator require a customer without knowing whether it is checking a
         * document line or a whole document.
         */
        protected abstract boolean hasClient();
    }

    public static class InfosVerifier extends Infos {

        private LMBDocLine docLine;
        private Long idClient;

        public InfosVerifier(LMBDocLine docLine){
            this.docLine = docLine;
        }


        /**
         * Reads the client id once and caches it in idClient. A null docLine caches 0, so this and
         * later calls return false. A line whose getClientID gives 12 returns true.
         */
        @Override
        protected boolean hasClient() {
            if(idClient == null){
                if(docLine == null){
                    idClient = 0L;
                    return false;
                }
                idClient = docLine.getClientID();
            }
            return idClient > 0;
        }
    }

    public static class InfosDeclencher extends Infos {

        private LMDocument document;

        public InfosDeclencher(LMDocument document){
            this.document = document;
        }

        /**
         * Reads the document's client id on every call, with no caching, so it follows changes to
         * the document.
         */
        @Override
        protected boolean hasClient() {
            if(document == null){
                return false;
            }
            return document.getIdClient() > 0;
        }
    }

    /**
     * Only validates the configuration. The ResultCheck carries a single error when updateInfos
     * found one and none otherwise.
     */
    @Override
    public ArticlesEffetsProcess.ResultCheck verifier(JSONObject objectEffet, LMBDocLine docLine) {
        Infos infos = updateInfos(new InfosVerifier(docLine), objectEffet);
        ArticlesEffetsProcess.ResultCheck resultCheck = new ArticlesEffetsProcess.ResultCheck();
        if(infos.error != null){
            resultCheck.setErrors(new ArrayList<>(Arrays.asList(infos.error)));
        }
        return resultCheck;

    }

    @Override
    protected void startDeclencher(Activity activity, LMDocument document, Map<String, Object> infosVenteEffet, JSONObject objectEffet, String transactionUUID, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultArticleEffet) {

        Infos infos = updateInfos(new InfosDeclencher(document), objectEffet);


        // A configuration error stops the effect before any amount is read or any device is
        // touched.
        if(infos.error != null){
            callFailure(infos.error);
            return;
        }


        BigDecimal montant = GetterUtil.getBigDecimal(objectEffet, MONTANT, null);

        // A missing or zero amount in the JSON falls back to the sale line's unit price including
        // tax. This needs id_vente_contenu in infosVenteEffet, otherwise the effect fails with
        // no_amount.
        if(montant == null || montant.compareTo(BigDecimal.ZERO) == 0){
            if(!infosVenteEffet.containsKey("id_vente_contenu")){
                ArticleEffetException exception = new ArticleEffetException(CommonsCore.getResourceString(activity, R.string.no_amount));
                callFailure(exception);
                return;
            }
            montant = QueryExecutor.rawSelectBigDecimal("SELECT pu_ttc FROM ventes_contenu WHERE id_vente_contenu = " + GetterUtil.getLong(infosVenteEffet, "id_vente_contenu").longValue());
        }

        // Moves the amount to whole minor units and drops any extra fraction. For a currency with
        // two decimals, 12.505 becomes 1250.
        long montantC3 = montant.movePointRight(Currency.EUR.decimals).longValue();

        infos.operateur.execute(this, resultArticleEffet, activity, document, infos, Currency.EUR, montantC3, transactionUUID);
    }

    /**
     * Calling getMessage on this result throws NotImplementedException. The messages shown for
     * this effect come from ChargementCarteSuccess, passed to callSuccess by the operators.
     */
    @Override
    protected ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess launch() {
        return new ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess() {
            @Override
            public String getMessage(Context context) {
                throw new NotImplementedException("Non géré par ce type d'effet !");
            }
        };
    }

    @Override
    protected String getMessageOnStart(Context context) {
        return CommonsCore.getResourceString(context, R.string.loading);
    }


    /**
     * The checks run in order and stop at the first failure: operator key present, operator known,
     * at least one flag set, then the operator's own checks. The operator name is lowercased
     * first, so "CashLess" matches the "cashless" ref.
     */
    private Infos updateInfos(Infos infos, JSONObject objectEffet){
        if(!objectEffet.has(OPERATEUR)){
            infos.error = new ArticleEffetException(R.string.no_operator);
            return infos;
        }


        String operateurStr = GetterUtil.getString(objectEffet, OPERATEUR).toLowerCase();
        infos.operateur = Operateur.get(operateurStr);

        if(infos.operateur == null){
            infos.error = new ArticleEffetException(R.string.no_operator_x, operateurStr);
            return infos;
        }

        // Only values above zero count as set. A missing key reads as 0, so it is false, and a
        // negative value is also false.
        infos.activation = GetterUtil.getInt(objectEffet, ACTIVATION, 0) > 0;
        infos.rechargement = GetterUtil.getInt(objectEffet, RECHARGEMENT, 0) > 0;
        if(!infos.activation && !infos.rechargement){
            infos.error = new ArticleEffetException(R.string.no_activation_no_rechargement);
            return infos;
        }

        // The operator-specific checks may set infos.error, for example when no client or no
        // device is available.
        infos.operateur.updateInfos(infos);
        return infos;
    }


    //<editor-fold desc="Opérateurs">
    private static class ChargementCarteException extends ArticleEffetException{

        /**
         * Kept so the message can be prefixed with the operator's error title, which depends on
         * the activation flag.
         */
        private Infos infos;

        public ChargementCarteException(Infos infos, int idMessage) {
            super(idMessage);
            this.infos = infos;
        }

        public ChargementCarteException(Infos infos, int idMessage, Object... params) {
            super(idMessage, params);
            this.infos = infos;
        }

        public ChargementCarteException(Infos infos, String message) {
            super(message);
            this.infos = infos;
        }

        /**
         * Builds the title, a newline, then the base message. The title is chosen from infos when
         * the message is read, so a wallet activation that fell back to recharging shows the
         * recharge title.
         */
        @Override
        public String getMessage(Context context) {
            if(infos == null || infos.operateur == null){
                return super.getMessage(context);
            }
            return infos.operateur.getTitreError(context, infos) + "\n" + super.getMessage(context);
        }
    }

    /**
     * Success result whose message the operator chooses from the activation flag in infos.
     */
    private static class ChargementCarteSuccess extends ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess{

        private Infos infos;

        public ChargementCarteSuccess(Infos infos) {
            this.infos = infos;
        }

        @Override
        public String getMessage(Context context){
            if(infos == null || infos.operateur == null){
                return CommonsCore.getResourceString(context, R.string.success);
            }
            return infos.operateur.getMessageSuccess(context, infos);
        }
    }

    /**
     * Closed set of operators. Each instance registers itself in values from the private
     * constructor, and get looks them up there by ref.
     */
    public abstract static class Operateur{

        /**
         * Declared before the instances, because static fields are initialised in textual order.
         * The list must exist when each constructor adds its instance.
         */
        private static List<Operateur> values = new ArrayList<>();
        public static Operateur prosodie = new Prosodie();
        public static Operateur cashless = new CashLess();
        public static Operateur lmb_porte_monnaie = new PorteMonnaie();

        private String ref;
        private String libelle;

        private Operateur(String ref, String libelle) {
            this.ref = ref;
            this.libelle = libelle;
            values.add(this);
        }

        /**
         * Exact, case-sensitive match on ref, and null when nothing matches. The caller lowercases
         * the input, and all three refs are lowercase.
         */
        private static Operateur get(String ref){
            for (Operateur operateur : values) {
                if(ref.equals(operateur.ref)){
                    return operateur;
                }
            }
            return null;
        }

        protected abstract String getMessageSuccess(Context context, Infos infos);
        protected abstract String getTitreError(Context context, Infos infos);
        protected abstract void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultArticleEffet, Activity activity, LMDocument document, Infos infos, Currency currency, long montantC3, String transactionUUID);
        /**
         * No extra checks by default. Subclasses call super and then add their own.
         */
        public void updateInfos(Infos infos){}




        /**
         * Wallet held on the customer's account. It needs an LMB profile and a client on the
         * document, and uses no payment device.
         */
        private static class PorteMonnaie extends Operateur{

            private PorteMonnaie() {
                super("lmb_porte_monnaie", "Porte-Monnaie");
            }

            @Override
            protected String getMessageSuccess(Context context, Infos infos) {
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_success_activate_porte_monnaie: R.string.doc_solde_process_success_charge_porte_monnaie);
            }

            @Override
            protected String getTitreError(Context context, Infos infos) {
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_error_activate_porte_monnaie: R.string.doc_solde_process_error_charge_porte_monnaie);
            }

            @Override
            protected void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultArticleEffet, Activity activity, LMDocument document, Infos infos, Currency currency, long montantC3, String transactionUUID) {
                if(!ProfileHolder.isActiveProfileLMB()){
                    type.callFailure(new ChargementCarteException(infos,  CommonsCore.getResourceString(activity, R.string.no_lmb)));
                    return;
                }
                Client client = document.getClient();
                if(client == null){
                    type.callFailure(new ChargementCarteException(infos,  CommonsCore.getResourceString(activity, R.string.no_client)));
                    return;
                }
                // Converts the minor-unit amount back to a decimal. With two decimals, 1250
                // becomes 12.50.
                BigDecimal montant = new BigDecimal(montantC3).movePointLeft(currency.decimals);
                ReglementCompteClient.TransactionListener transactionListener = new ReglementCompteClient.TransactionListener() {
                    @Override
                    public void onSuccess() {
                        type.callSuccess(new ChargementCarteSuccess(infos));
                    }

                    @Override
                    public void onError(ReglementCompteClient.Error error) {
                        // When both flags are set and the wallet already exists, the activation
                        // flag is cleared and the run repeats as a plain recharge. The UUID gets a
                        // "+" suffix so the second transaction id differs. With activation now
                        // false, this branch cannot be reached again, so there is no loop.
                        if(infos.activation && infos.rechargement && error.getType() == ReglementCompteClient.Error.Type.ACCOUNT_ALREADY_EXISTS){//Si activation et rechargement et que le porte-monnaie existe déjà => rechargement
                            infos.activation = false;
                            PorteMonnaie.this.execute(type, resultArticleEffet, activity, document, infos, currency, montantC3, transactionUUID + "+");
                        } else {
                            type.callFailure(new ChargementCarteException(infos, error.getLibelle(activity)));
                        }
                    }
                };
                // Activation comes first. With both flags set, the amount is credited through
                // creation, and transaction runs only through the fallback above.
                if(infos.activation){
                    ReglementCompteClient.creation(document, transactionUUID, client, montant, transactionListener);
                } else if(infos.rechargement){
                    ReglementCompteClient.transaction(document, transactionUUID, client.getLmUuid(), false, montant, transactionListener);
                } else {
                    type.callFailure(new ChargementCarteException(infos, activity.getString(R.string.aucune_action)));
                }
            }

            /**
             * Replaces any earlier error when the document or line has no client id above zero.
             */
            @Override
            public void updateInfos(Infos infos) {
                super.updateInfos(infos);
                if(!infos.hasClient()){
                    infos.error = new ChargementCarteException(infos, R.string.aucun_client_associe);
                }
            }
        }

        /**
         * Operators that run the operation on a physical payment device. The device is chosen
         * during updateInfos and stored in infos.device for execute.
         */
        private abstract static class OperateurWithDevice extends Operateur{
            private OperateurWithDevice(String ref, String libelle) {
                super(ref, libelle);
            }

            @Override
            protected String getMessageSuccess(Context context, Infos infos){
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_success_activate_carte: R.string.doc_solde_process_success_charge_carte);
            }

            @Override
            protected String getTitreError(Context context, Infos infos){
                return CommonsCore.getResourceString(context, infos.activation ? R.string.doc_solde_process_error_activate_carte: R.string.doc_solde_process_error_charge_carte);
            }

            @Override
            public void updateInfos(Infos infos) {
                super.updateInfos(infos);
                // The effect fails its checks when no device supports this operator.
                infos.device = getDeviceWithOperateur(infos.operateur);
                if(infos.device == null){
                    infos.error = new ChargementCarteException(infos, R.string.no_device_for_operator, infos.operateur.libelle);
                }
            }


            /**
             * Wraps the result in a listener that copies every device extra into the effect result
             * before branching, so extras are kept on failure as well.
             */
            @Override
            protected void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultArticleEffet, Activity activity, LMDocument document, Infos infos, Currency currency, long montant, String transactionUUID) {

                execute(type, resultArticleEffet, activity, document, infos, new OperationListener() {
                    @Override
                    public void onResult(OperationResult operationResult) {
                        for (String extraKey : operationResult.getExtras().keySet()) {
                            resultArticleEffet.setExtra(extraKey, operationResult.getExtras().get(extraKey));
                        }

                        if(operationResult.type == OperationResult.Type.SUCCESS){
                            // Stored under numero_carte, the same key that getCarteActivee looks
                            // for in details_statut.
                            resultArticleEffet.setExtra("numero_carte", operationResult.getNumeroCarte());
                            type.callSuccess(new ChargementCarteSuccess(infos));
                        } else {
                            resultArticleEffet.addError(operationResult.errorLabel);
                            type.callFailure(new ChargementCarteException(infos, operationResult.errorLabel));
                        }
                    }
                }, montant);
            }

            private void execute(LMBArticleEffectType type, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultArticleEffet, Activity activity, LMDocument document, Infos infos, OperationListener operationListener, long montant){
                // Any exception while building the label or starting the device operation is added
                // to the result and reported through callFailure.
                try {

                    // The label names the operator, for example an activation label followed by "
                    // (recharge)" when both flags are set, or a recharge label alone.
                    String libelleOperation = infos.activation ?
                            activity.getString(R.string.activation_carte_, infos.operateur.libelle) + (infos.rechargement ? " (" + activity.getString(R.string.rechargement) + ")" : "") :
                            activity.getString(R.string.rechargement_carte, infos.operateur.libelle);

                    UIBuiltIn uiBuiltIn = new UIBuiltIn(activity, libelleOperation);
                    // Error display with confirmation is turned off on this device UI.
                    uiBuiltIn.setDisplayErrorWithValidation(false);
                    infos.device.setUIListener(uiBuiltIn);

                    // The document key is passed as a string reference for the operation.
                    PaymentDevice.Operation operation = getOperation(infos.activation, montant, String.valueOf(document.getKeyValue()), infos.rechargement, infos.operateur);
                    infos.device.executeOperation(activity, operationListener, operation);

                } catch (Exception e) {
                    e.printStackTrace();
                    resultArticleEffet.addError(e.getMessage());
                    type.callFailure(new ChargementCarteException(infos, e.getMessage()));
                }

            }

            /**
             * Prosodie uses an activation operation, which carries the recharge flag, or a CREDIT
             * transaction. Cashless always uses a CREDIT transaction in EUR, whatever the flags.
             * Any other operator gets null.
             */
            private PaymentDevice.Operation getOperation(boolean activation, long montant, String documentKey, boolean rechargement, Operateur operateur){
                if(operateur == Operateur.prosodie) {
                    if(activation) {
                        return PaymentDevice.Operation.ActivationProsodie(montant, documentKey, VendeurHolder.getCurrentID(), rechargement);
                    } else {
                        return PaymentDevice.Operation.TransactionProsodie(PayCodes.PaymentOperation.CREDIT, VendeurHolder.getCurrentID(),montant, documentKey);
                    }
                } else if(operateur == Operateur.cashless){
                    return PaymentDevice.Operation.Transaction(PayCodes.PaymentOperation.CREDIT, VendeurHolder.getCurrentID(), montant, Currency.EUR, documentKey, null);
                }
                return null;
            }

            /**
             * The favourite device is preferred when it supports the operator. Otherwise the first
             * usable device that supports it is returned, or null.
             */
            private RCPaymentDevice getDeviceWithOperateur(Operateur operateur){
                RCPaymentDevice rcFavori = RCPaymentDevice.Utils.getFavori();
                if( rcFavori != null && ((operateur == Operateur.cashless && rcFavori.hasCashless()) || (operateur == Operateur.prosodie && rcFavori.hasProsodie()))){
                    return rcFavori;
                }
                List<RCPaymentDevice> devicesCompatibles = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();
                for (RCPaymentDevice rcPaymentDevice : devicesCompatibles) {
                    if(operateur == Operateur.cashless && rcPaymentDevice.hasCashless()){
                        return rcPaymentDevice;
                    }
                    if(operateur == Operateur.prosodie && rcPaymentDevice.hasProsodie()){
                        return rcPaymentDevice;
                    }
                }
                return null;
            }
        }

        private static class CashLess extends OperateurWithDevice{
            private CashLess() {
                super("cashless", "CashLess");
            }
        }

        private static class Prosodie extends OperateurWithDevice{
            private Prosodie() {
                super("prosodie", "Prosodie");
            }
        }
    }
    //</editor-fold>


    public static class ResultCarteActivee {
        /**
         * A row starts as error with no card number until the stored status is read.
         */
        public ArticlesEffetsProcess.Statut statut = ArticlesEffetsProcess.Statut.error;
        public String numeroCarte = null;
    }

    /**
     * Returns null when the sale line has no rows for this effect. Applied rows are kept only if
     * their details_statut is valid JSON containing numero_carte. Rows with any other status are
     * kept with a null card number.
     */
    public static List<ResultCarteActivee> getCarteActivee(long idVenteContenu) {
        List<ResultCarteActivee> result = new ArrayList<>();
        List<HashMap<String, Object>> infosVenteEffets = QueryExecutor.rawSelect("SELECT statut, details_statut FROM vente_effets WHERE id_vente_contenu = " + idVenteContenu + " AND id_article_effet = " + LMBArticleEffet.Type.chargement_carte.getKeyValue());
        if(infosVenteEffets.isEmpty()){
            return null;
        }
        for (HashMap<String, Object> infosVenteEffet : infosVenteEffets) {
            ResultCarteActivee infos = new ResultCarteActivee();
            // Maps the stored status text to a Statut, which decides whether the card number is
            // looked for.
            infos.statut = ArticlesEffetsProcess.Statut.get(GetterUtil.getString(infosVenteEffet, "statut"));
            if(infos.statut == ArticlesEffetsProcess.Statut.applied){
                String details = GetterUtil.getString(infosVenteEffet, "details_statut");
                try {
                    JSONObject details_statut = new JSONObject(details);
                    if(details_statut.has("numero_carte")){
                        infos.numeroCarte = GetterUtil.getString(details_statut, "numero_carte", null);
                        result.add(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result.add(infos);
            }
        }
        return result;
    }
}
