/*
 * Models a shop customer, either a private individual or an organisation, and builds display
 * names, initials, addresses and a masked e-mail from its data. The customer is treated as a
 * private individual when the contact type says so, or, with no contact type, when the legal-form
 * id is -1; most naming methods branch on this. Characteristic values are kept in lstCaracs.
 * Credit-note and wallet balances come through short-lived caches, and available credit notes come
 * through a cached HTTP request that can record an action on a document for offline fallback.
 * Subclasses supply persistence, history, loyalty data and the country and legal-form lookups.
 */
package fr.zalritia.core.model.clients;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Values live in two places: the protected fields, which most getters read, and the inherited data
 * map, which getDataAsString and getDataAsInt read. setVille and setCp write to both; the other
 * setters write only the field. The map keys are the constants below, and getDBModel names the
 * columns of the model.
 */
public abstract class Client extends LMBMetaObject implements HasCarac<ClientCarac> {
    public static final   String                  SQL_TABLE                   = "clients";
    public static final   String                  PRIMARY                     = "id_client";
    public static final   String                  CARAC                       = "caracs";
    public static final   String                  ID_TARIF                    = "id_tarif";
    public static final   String                  REF_ERP                     = "ref_erp";
    public static final   String                  REF_INTERNE                 = "ref_interne";
    public static final   String                  CHAMPS_EXTERNES             = "champs_externes";
    public static final   String                  NOTE                        = "note";
    public static final   String                  DATE_MODIFICATION           = "date_modification";
    public static final   String                  DATE_CREATION               = "date_creation";
    public static final   String                  ENCOURS_EXIGIBLE            = "encours_exigible";
    public static final   String                  ENCOURS_CONSOMME            = "encours_consomme";
    public static final   String                  ENCOURS_AUTORISE            = "encours_autorise";
    public static final   String                  ID_PAYS                     = "id_pays";
    public static final   String                  ID_ETAT                     = "id_etat";
    public static final   String                  VILLE                       = "ville";
    public static final   String                  CP                          = "cp";
    public static final   String                  ADRESSE                     = "adresse";
    public static final   String                  MAIL                        = "mail";
    public static final   String                  TEL2                        = "tel2";
    public static final   String                  TEL1                        = "tel1";
    public static final   String                  ID_CLIENT_CATEGORIE         = "id_client_categorie";
    public static final   String                  SIRET                       = "siret";
    public static final   String                  NOM_ORGANISATION            = "nom_organisation";
    public static final   String                  ID_FORME_JURIDIQUE          = "id_forme_juridique";
    public static final   String                  ORGANISATION_COMPLET        = "organisation_complet";
    public static final   String                  ORGANISATION_COMPLET_ASCII  = "organisation_complet_ascii";
    public static final   String                  PRENOM                      = "prenom";
    public static final   String                  NOM                         = "nom";
    public static final   String                  ID_CIVILITE                 = "id_civilite";
    public static final   String                  NOM_COMPLET                 = "nom_complet";
    public static final   String                  NOM_COMPLET_ASCII           = "nom_complet_ascii";
    public static final   String                  ACTIF                       = "actif";
    public static final   String                  TYPE_CLIENT                 = "type_client";
    public static final   String                  TYPE_CONTACT                = "type_contact";
    public static final   String                  TYPE_FACTURATION            = "type_facturation";
    public static final   String                  NUM_FIDELITE                = "num_fidelite";
    public static final   String                  NUMERO_CARTE_FIDELITE       = "numero_carte_fidelite";
    public static final   String                  OPTIN_ENTREPRISE            = "optin_entreprise";
    public static final   String                  OPTIN_PARTENAIRES           = "optin_partenaires";
    public static final   String                  OPTOUT                      = "optout";
    public static final   String                  CARTE_COF                   = "carte_cof";
    /**
     * Resolved once from resources when the class loads. It is the fallback name wherever no
     * client object or usable name is available.
     */
    public static final   String                  CLIENT_COMPTOIR_NAME        = CommonsCore.getResourceString(R.string.client_comptoir);
    protected             long                    id_tarif;
    protected             String                  ref_erp;
    protected             String                  champs_externes;
    protected             String                  note;
    protected             Date                    date_modification;
    protected             Date                    date_creation;
    protected             String                  encours_exigible;
    protected             String                  encours_consomme;
    protected             String                  encours_autorise;
    protected             long                    id_pays;
    protected             long                    id_etat;
    protected             String                  ville;
    protected             String                  cp;
    protected             String                  mail;
    protected             String                  tel2;
    protected             String                  tel1;
    protected             long                    id_client_categorie;
    protected             String                  siret;
    protected             String                  nom_organisation;
    protected             long                    id_forme_juridique;
    protected             long                    id_civilite;
    protected             String                  type_client;
    protected             String                  num_fidelite;
    /**
     * Sent as "from_webservice" by getParams; it is not written to or read from a Parcel.
     */
    protected             boolean                 isExterne       = false;
    /**
     * Public and replaceable through setListCaracs. setCaracValue updates an existing entry or
     * appends a new one.
     */
    public                List<ClientCarac>       lstCaracs       = new ArrayList<>();
    /**
     * Package-private and true by default; read and written through isFromThisEnseigne and
     * setFromEnseigne.
     */
    boolean                                       isFromEnseigne  = true;
    /**
     * Starts as an empty string rather than null. getAdresse returns it as is, with no null guard,
     * unlike getNom and getPrenom.
     */
    protected             String                  adresse         = "";
    protected             String                  prenom          = "";
    protected             String                  nom             = "";
    protected             String                  nom_complet     = "";
    protected             String                  nom_complet_ascii = "";
    protected             String                  organisation_complet;
    protected             String                  organisation_complet_ascii;
    protected             boolean                 actif;
    /**
     * These three are created lazily on first use by getSoldeAvoirs, getSoldePorteMonnaie and
     * getAvoirsDisponibles, then reused for the life of this object.
     */
    private               SoldeAvoirs             soldeAvoirs;
    private               SoldePorteMonnaie       soldePorteMonnaie;
    private               RequestGetAvoirsDisponibles avoirsDisponibles;
    protected             String                  ref_interne     = "";
    protected             String                  type_contact;

    /**
     * Column names of the characteristics table. getCaracTableName returns the same table name as
     * a literal, so the two must change together.
     */
    public static class CaracteristiquesClients {
        public static final String CARACTERISTIQUES_TABLE = "clients_caracs";
        public static final String ID_CARAC               = "id_carac";
        public static final String VALUE                  = "valeur";
        public static final String ID_CLIENT              = "id_client";
        public static final String ID_CARACS              = "id_caracs";
        public static final String CARACS                 = "caracs";
        public static final String VALUES                 = "values";
    }

    public static class Type {
        public static final String CLIENT        = "client";
        public static final String ANCIEN_CLIENT = "ancien_client";
        public static final String PROSPECT = "propect";
        public static final String PISTE = "piste";
    }

    /**
     * isParticular and the static getDisplayableName compare the stored contact type against
     * PARTICULAR with String.matches.
     */
    public static class TypeContactValues{
        public static final String PRO = "professionnel";
        public static final String PARTICULAR = "particulier";
    }

    /**
     * A new client starts active, with an empty characteristics list.
     */
    public Client() {
        super();
        setActif(true);
        lstCaracs = new ArrayList<>();
    }

    /**
     * Leaves field setup to the parent map constructor, so actif keeps its Java default unless the
     * parent sets it.
     */
    public Client(HashMap<String, Object> hashMap) {
        super(hashMap);
    }

    /**
     * The reads follow the same order as the field writes in writeToParcel. Adding, removing or
     * reordering a field means making the same change in both methods.
     */
    protected Client(Parcel in) {
        id_tarif = in.readLong();
        ref_erp = in.readString();
        ref_interne = in.readString();
        champs_externes = in.readString();
        note = in.readString();
        // -1 is the marker writeToParcel uses for a null date, so a date equal to the epoch minus
        // one millisecond would come back as null.
        long tmpDate_modification = in.readLong();
        date_modification = tmpDate_modification == -1 ? null : new Date(tmpDate_modification);
        long tmpDate_creation = in.readLong();
        date_creation = tmpDate_creation == -1 ? null : new Date(tmpDate_creation);
        encours_exigible = in.readString();
        encours_consomme = in.readString();
        encours_autorise = in.readString();
        id_pays = in.readLong();
        id_etat = in.readLong();
        ville = in.readString();
        cp = in.readString();
        adresse = in.readString();
        mail = in.readString();
        tel2 = in.readString();
        tel1 = in.readString();
        id_client_categorie = in.readLong();
        siret = in.readString();
        nom_organisation = in.readString();
        id_forme_juridique = in.readLong();
        organisation_complet = in.readString();
        prenom = in.readString();
        nom = in.readString();
        id_civilite = in.readLong();
        nom_complet = in.readString();
        actif = in.readByte() != 0;
        type_client = in.readString();
        type_contact = in.readString();
        num_fidelite = in.readString();
        // The three opt flags travel as ints and go back into the data map, not into fields.
        setData(OPTIN_ENTREPRISE, in.readInt());
        setData(OPTIN_PARTENAIRES, in.readInt());
        setData(OPTOUT, in.readInt());
    }

    /**
     * Matches on characteristic id. An existing entry takes the new value in place and the passed
     * object is dropped; otherwise the passed object is appended. Repeated calls therefore keep
     * one entry per id. For example, setting id 4 to "A" and then to "B" leaves a single entry
     * holding "B".
     */
    @Override
    public void setCaracValue(ClientCarac caracValues) {
        Boolean found = false;
        for (ClientCarac values : lstCaracs) {
            if (values.getIdCarac() == caracValues.getIdCarac()) {
                found = true;
                values.setValue(caracValues.getValue());
                break;
            }
        }
        if (!found) {
            lstCaracs.add(caracValues);
        }
    }

    @Override
    public void setCaracValue(LMBCaracteristique carac, String value) {
        // Wraps the characteristic and value in a ClientCarac so the same update-or-append rule
        // applies.
        setCaracValue(new ClientCarac(carac, value));
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to it by the caller
     * show up here.
     */
    @Override
    public void setListCaracs(List<ClientCarac> clientCarac) {
        this.lstCaracs = clientCarac;
    }

    @Override
    public String getCaracTableName() {
        return "clients_caracs";
    }

    /**
     * Compares the key values of the characteristic objects and returns the first match, or null
     * when there is none.
     */
    @Override
    public ClientCarac getValueFor(LMBCaracteristique carac) {
        for (ClientCarac ccarac : lstCaracs) {
            if (ccarac.getCarac().getKeyValue() == carac.getKeyValue()) {
                //only one value allowed for carac
                return ccarac;
            }
        }
        return null;
    }


    /**
     * A null client, for instance a sale with no customer chosen, displays as the counter-client
     * name.
     */
    public static String getDisplayableName(Client client) {
        return client == null ? CLIENT_COMPTOIR_NAME : client.getDisplayableName();
    }

    /**
     * Accepts either a Client or a raw map, for example a query result row; any other type, or
     * null, gives the counter-client name.
     */
    public static String getDisplayableName(Object objetClient) {
        if (objetClient instanceof Client) {
            return getDisplayableName((Client) objetClient);
        } else if (objetClient != null && objetClient instanceof HashMap) {
            HashMap<String, Object> hash = (HashMap<String, Object>) objetClient;
            // Same rule as isParticular, applied to map entries. An individual is a "particulier"
            // contact type, or a legal-form id of -1.
            boolean is_particular = GetterUtil.getString(hash,TYPE_CONTACT).matches(TypeContactValues.PARTICULAR)
                    || GetterUtil.getInt(hash, ID_FORME_JURIDIQUE) == -1;
            if (is_particular) {
                // Individuals fall back to the counter-client name when NOM_COMPLET gives nothing.
                return GetterUtil.getString(hash, NOM_COMPLET, CLIENT_COMPTOIR_NAME);
            } else {
                String orgaComplet = GetterUtil.getString(hash, ORGANISATION_COMPLET);
                // An organisation with a blank full organisation name falls back to the person's
                // full name, then to the counter-client name.
                if (StringUtils.isBlank(orgaComplet)) {
                    return GetterUtil.getString(hash, NOM_COMPLET, CLIENT_COMPTOIR_NAME);
                } else {
                    return orgaComplet;
                }
            }
        } else {
            return CLIENT_COMPTOIR_NAME;
        }
    }

    /**
     * Reads the fields, not the data map. Unlike the static variant it has no fallback and returns
     * the field even when it is null or empty.
     */
    public String getDisplayableName() {
        if (isParticular()) {
            return getNom_complet();
        } else {
            return getOrganisation_complet();
        }
    }

    /**
     * For an individual with civility "M.", nom "dupont" and prenom "Jean", the result is "M.
     * DUPONT Jean". With both names blank it is the full name, and no civility is added. For an
     * organisation it is the legal-form abbreviation, then the organisation name in upper case.
     */
    public String getNameToDisplayRC(Context context, boolean avecCivilite) {
        final StringBuilder builder = new StringBuilder();
        if (isParticular()) {
            final String nom = getNom();
            final String prenom = getPrenom();
            if (StringUtils.isBlank(nom) && StringUtils.isBlank(prenom)) {
                builder.append(getNom_complet());
            } else {
                // getCivilite runs a database query on each call, so this line queries twice.
                if (avecCivilite && getCivilite() != null) {
                    builder.append(getCivilite().getAbrev(context));
                    builder.append(" ");
                }
                // getNom and getPrenom turn null into "", so the upper-casing here does not meet a
                // null.
                builder.append(nom.toUpperCase());
                builder.append(" ");
                builder.append(prenom);
            }
        } else {
            if (avecCivilite && getFormeJuridique() != null) {
                builder.append(getFormeJuridique().getAbrev());
                builder.append(" ");
            }
            // Takes the organisation name from the data map, not from the nom_organisation field.
            builder.append(getDataAsString(NOM_ORGANISATION).toUpperCase());
        }
        return builder.toString();
    }

    public void setCarteCOF(String carteCOF){
        setData(CARTE_COF, carteCOF);
    }

    public String getCarteCOF() {
        return getDataAsString(CARTE_COF);
    }

    /**
     * Copies the data into a new map, so adding the flag does not change this object's own data.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>(getAllDatas());
        params.put("from_webservice", isExterne);
        return params;
    }

    /**
     * The data-map columns of the client model. "uuid_lm" is the key getLmUuid reads and the key
     * getAvoirsDisponibles sends.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                NOM_COMPLET, NOM_COMPLET_ASCII,
                ID_CIVILITE,
                NOM, PRENOM,
                ORGANISATION_COMPLET, ORGANISATION_COMPLET_ASCII,
                ID_FORME_JURIDIQUE
                , NOM_ORGANISATION, SIRET, ID_CLIENT_CATEGORIE
                , TEL1, TEL2, MAIL, ADRESSE, CP, VILLE, ID_ETAT, ID_PAYS, NUMERO_CARTE_FIDELITE,
                ENCOURS_AUTORISE, ENCOURS_CONSOMME, ENCOURS_EXIGIBLE,
                DATE_CREATION
                , DATE_MODIFICATION
                , NOTE, ACTIF, CHAMPS_EXTERNES, REF_INTERNE
                , TYPE_CLIENT, REF_ERP, ID_TARIF, TYPE_CONTACT, NUM_FIDELITE, "uuid_lm",
                OPTIN_ENTREPRISE, OPTIN_PARTENAIRES, OPTOUT, TYPE_FACTURATION
        };
    }

    /**
     * Writing -1 changes this object's data map as a side effect. With no contact type set,
     * isParticular reads -1 as a private individual, so a client without a legal form is saved as
     * one.
     */
    @Override
    public ContentValues getContentValues() {
        // an empty legal form is stored as -1
        if (StringUtils.isBlank(getDataAsString(ID_FORME_JURIDIQUE))) {
            setData(ID_FORME_JURIDIQUE, -1);
        }
        return super.getContentValues();
    }


    /**
     * Reads TYPE_CONTACT and ID_FORME_JURIDIQUE from the data map, not from the type_contact or
     * id_forme_juridique fields. A non-blank contact type decides on its own; only when it is
     * blank does a legal-form id of -1 mark an individual.
     */
    public boolean isParticular() {
        if (StringUtils.isNotBlank(getDataAsString(TYPE_CONTACT))) {
            return getDataAsString(TYPE_CONTACT).matches(TypeContactValues.PARTICULAR);
        } else {
            return getDataAsInt(ID_FORME_JURIDIQUE) == -1;
        }
    }

    public String getTypeFacturation(){
        return getDataAsString(TYPE_FACTURATION);
    }
    /**
     * Maps each known invoicing-frequency code to a localised label.
     */
    public String getTypeFacturationLibelle(Context context) {
        String typeFACT = getTypeFacturation();
        switch (typeFACT){
            case "quotidienne":
                return context.getString(R.string.quotidienne);
            case "hebdomadaire":
                return  context.getString(R.string.hebdo);
            case "mensuelle":
                return context.getString(R.string.mensuelle);
            case "bimensuelle":
                return context.getString(R.string.bimensuelle);
            case "trimestrielle":
                return context.getString(R.string.trimestrielle);
            case "semestrielle":
                return context.getString(R.string.semestrielle);
            case "annuelle":
                return context.getString(R.string.annuelle);
            case "hebdomadaire_fdm":
                return  context.getString(R.string.hebdo_fdm);
            case "ne_pas_facturer":
                return context.getString(R.string.pas_facturer);
            case "a_definir_ulterieurement":
                return context.getString(R.string.definit_ulterieur);
            // Both spellings of immediate invoicing get the same label.
            case "facturation_immediate" :
            case "facture_immediate" :
                return context.getString(R.string.immediate);
            // An unknown code is returned unchanged, as raw text.
            default:
                return typeFACT;
        }
    }

    public abstract String getLibCateg();

    //Methodes et autres subclass

    public abstract void createClientAchats(LMDocument doc);

    public abstract void save(Context context, boolean sendToLMB, saveListener listener);

    public abstract void reloadOriginal(saveListener listener);

    public abstract BigDecimal getNbFidelityPoints();

    public abstract boolean hasActiveFidelityAccount();

    public abstract LMBPays getPays();

    public abstract LMBFormeJuridique getFormeJuridique();

    /**
     * An id of 0 or less means no civility. Otherwise the row is looked up on every call, and if
     * none is found an LMBCivilite with no data set is returned, not null.
     */
    public LMBCivilite getCivilite() {
        if (id_civilite <= 0) {
            return null;
        }
        LMBCivilite civilite = new LMBCivilite();
        HashMap<String, Object> result = QueryExecutor.rawSelectById("SELECT * FROM civilites WHERE id_civilite='" + id_civilite + "';");
        if (result != null) {
            civilite.setDatas(result);
        }
        return civilite;
    }

    public abstract void onSelectedForDoc(LMDocument doc, boolean forceSave);

    /**
     * Read by callers to tell a client of this shop from one loaded from elsewhere. It is true
     * unless setFromEnseigne(false) was called.
     */
    public boolean isFromThisEnseigne() {
        return isFromEnseigne;
    }

    public void setFromEnseigne(boolean isFromEnseigne) {
        this.isFromEnseigne = isFromEnseigne;
    }

    /**
     * Empty in this class. It is called when a client is taken off a document, for subclasses that
     * need to react.
     */
    public void onClientRemove(LMDocument doc) {
    }

    public abstract boolean isSameAs(Client other);

    public abstract void getHistoriqueCommandes(Date dateDebut, Date dateFin, Client.DocumentListResult resultListener);

    public abstract void getHistoriqueVentes(Date dateDebut, Date dateFin, Client.DocumentListResult resultListener);

    /**
     * Base behaviour: LyfPay linking does nothing here and isLyfPay reports false.
     */
    public void setLyfPay(String source, String userId) {
    }

    public boolean isLyfPay(){
        return false;
    }

    //Get Set

    public boolean isOptinEntreprise() {
        // True only when the stored value is exactly 1.
        return GetterUtil.defaultIfNull(getDataAsInt(OPTIN_ENTREPRISE)==1, false);
    }

    public void setOptinEntreprise(boolean optinEntreprise) {
        setData(OPTIN_ENTREPRISE, optinEntreprise?1:0);
    }

    /**
     * True only when the stored value is exactly 1, the same rule as isOptinEntreprise.
     */
    public boolean isOptinPartenaires() {
        return GetterUtil.defaultIfNull(getDataAsInt(OPTIN_PARTENAIRES)==1, false);
    }

    public void setOptinPartenaires(boolean optinPartenaires) {
        setData(OPTIN_PARTENAIRES, optinPartenaires?1:0);
    }

    /**
     * A stored 1 or -1 both count as opted out; any other value gives false. setOptout itself only
     * ever writes 1 or 0.
     */
    public boolean isOptout() {
        //par défaut la valeur est à 1.
        return GetterUtil.defaultIfNull(getDataAsInt(OPTOUT)==1 || getDataAsInt(OPTOUT)==-1, true);
    }

    public void setOptout(boolean optout) {
        setData(OPTOUT, optout?1:0);
    }


    /**
     * Caches the credit-note balance for 10 seconds (1000 × 10 ms). fromLMB records whether the
     * cached value came from the server rather than from the local query.
     */
    private static class SoldeAvoirs extends Utils.CachedValue<BigDecimal> {
        private Client client;
        private boolean fromLMB = false;

        private SoldeAvoirs(Client client) {
            super(1000 * 10);
            this.client = client;
        }

        @Override
        public BigDecimal inject() {
            // Cleared before the local query so that getSoldeAvoirs never treats a locally summed
            // value as fresh server data.
            this.fromLMB=false;
            // Sums the amounts of this client's credit notes that meet the availability condition
            // supplied by LMBClientAvoir.
            return QueryExecutor.rawSelectBigDecimal("SELECT SUM(montant) FROM clients_avoirs WHERE id_client = " + client.getKeyValue() + " AND " + LMBClientAvoir.getConditionDisponible());
        }

        /**
         * Stores a server value and restarts the 10-second window from now. For example, a value
         * set at t sits beside fromLMB = true until t + 10000 ms.
         */
        public void setFromLMB(BigDecimal value){
            this.value = value;
            fromLMB = true;
            this.expiration = System.currentTimeMillis() + this.durationMillis;
        }
    }

    /**
     * Caches the wallet balance for 20 seconds and fills it asynchronously from the account keyed
     * by the client uuid.
     */
    private static class SoldePorteMonnaie extends Utils.CachedValueExterne<BigDecimal> {
        private String uuidClient;

        private SoldePorteMonnaie(String uuidClient) {
            super(1000 * 20);
            this.uuidClient = uuidClient;
        }

        @Override
        protected void inject(Utils.CachedValueExterne.ValueListener<BigDecimal> callback) {
            // Fetches the balance of the account and passes it to the cache callback.
            ReglementCompteClient.compte(uuidClient, new ReglementCompteClient.SoldeListener() {

                @Override
                public void onError(ReglementCompteClient.Error error) {

                }

                @Override
                public void onResult(BigDecimal solde) {
                    callback.onResult(solde);
                }
            });
        }
    }

    /**
     * Answers from the cache only when it holds a server value still inside its window. Otherwise
     * it asks LMBClientAvoir with the document, stores the answer as server data and then calls
     * the listener, so the listener may be called later rather than immediately.
     */
    public void getSoldeAvoirs(LMDocument doc, LMBClientAvoir.SoldeResult listener) {
        if (soldeAvoirs == null) {
            soldeAvoirs = new SoldeAvoirs(this);
        }
        if (soldeAvoirs.fromLMB && !soldeAvoirs.isExpired()) {
            listener.onResult(soldeAvoirs.get());
            return;
        }
        LMBClientAvoir.getSoldeAvoirsFromClient(doc, this, new LMBClientAvoir.SoldeResult(){
            @Override
            public void onResult(BigDecimal solde) {
                soldeAvoirs.setFromLMB(solde);
                listener.onResult(solde);
            }
        });
    }


    /**
     * The answer comes back through the listener once the cached or freshly fetched value is
     * ready.
     */
    public void getSoldePorteMonnaie(LMBClientAvoir.SoldeResult listener) {
        if (soldePorteMonnaie == null) {
            // The uuid is taken once, when the cache is created; a later change of uuid_lm does
            // not reach this cache.
            soldePorteMonnaie = new SoldePorteMonnaie(getLmUuid());
        }
        soldePorteMonnaie.get(new Utils.CachedValueExterne.ValueListener<BigDecimal>() {
            @Override
            public void onResult(BigDecimal solde) {
                listener.onResult(solde);
            }
        });
    }

    /**
     * Built once with the uuid_lm body parameter. The same request instance is returned on every
     * call, so its caching is shared per client.
     */
    public RequestGetAvoirsDisponibles getAvoirsDisponibles() {
        if (avoirsDisponibles == null) {
            avoirsDisponibles = new RequestGetAvoirsDisponibles();
            avoirsDisponibles.addBodyParam("uuid_lm", getLmUuid());
        }
        return avoirsDisponibles;
    }

    /**
     * An inner class, not static, so it reaches the owning client through Client.this.
     */
    public class RequestGetAvoirsDisponibles extends LMBHttpRequestNew.CachedRequest {
        private LMDocument document;
        private LMDocument.ActionLMB actionLMB;

        public RequestGetAvoirsDisponibles() {
            super(HttpMethods.GET, ApiUtil.APIs.AVOIRS_CLIENT);
        }

        /**
         * Stores the document before executing so that buildRequest can attach an action to it.
         * The document stays stored after the call.
         */
        public void execute(LMDocument doc) {
            document = doc;
            super.execute();
        }

        /**
         * With a document, records an AVOIR_CLIENT_GET action holding the endpoint URL and the
         * client uuid before the HTTP request is built.
         */
        @Override
        protected LMBHttpRequestNew buildRequest() {
            if (document != null) {
                actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.AVOIR_CLIENT_GET);
                actionLMB.addParam("url", ApiUtil.APIs.AVOIRS_CLIENT.getPrefix() + ApiUtil.APIs.AVOIRS_CLIENT.toString());
                actionLMB.addParam("uuid_client", Client.this.getLmUuid());
                document.addActionLMB(actionLMB);
            }
            return super.buildRequest();
        }

        @Override
        protected void onHttpFailed(int errorCode, String message) {
            // Only a network-offline failure marks the recorded action as degraded on the
            // document; other errors leave it as it was.
            if (errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
                if (document != null && actionLMB != null) {
                    document.setActionDegrade(actionLMB);
                }
            }
            // Cleared on failure and on success, so a later failure cannot mark an action from an
            // earlier run.
            actionLMB = null;
            super.onHttpFailed(errorCode, message);
        }

        @Override
        protected void onHttpSuccess(HttpResponseNew hrn) {
            actionLMB = null;
            super.onHttpSuccess(hrn);
        }
    }

    /**
     * These write only the type_contact field. isParticular reads TYPE_CONTACT from the data map.
     */
    public void setParticular() {
        this.setType_contact(TypeContactValues.PARTICULAR);
    }

    public void setPro() {
        this.setType_contact(TypeContactValues.PRO);
    }


    /**
     * The street, then a line break, then "postcode city country". The country label is empty when
     * getPays returns null.
     */
    public String getFullAdresseOnTwoLines(Context context) {
        LMBPays lmbPays = getPays();
        return getAdresse() + System.getProperty("line.separator")
                + getCp() + " " + getVille() + " " + (lmbPays == null ? "" : lmbPays.getLib(context));
    }

    /**
     * Uses the same pieces as the two-line form, without the line break.
     */
    public String getFullAdresseOnOneLines(Context context) {
        LMBPays lmbPays = getPays();
        return getAdresse() + getCp() + " " + getVille() + " " + (lmbPays == null ? "" : lmbPays.getLib(context));
    }

    /**
     * Fonction permettant de calculer les initiales d'un client particulier.
     * Les différents cas :
     * - Lorsque le nom et le prénom sont renseignés :
     * -> Lettre 1 du nom + Lettre 1 du prénom
     * <p>
     * - Lorsque seul le nom complet est renseigné :
     * -> Lettre 1 du nom + Lettre 1 du 2nd mot (s'il existe)
     */
    public String getParticularClientInitialsToDisplay() {
        // NOM "dupont" with PRENOM "éric" gives "DE". With only NOM_COMPLET "marie curie" it gives
        // "MC", and with a one-word full name it gives one letter. With neither the result is "".
        String firstName = "";
        String lastName = "";
        //Vérification si le nom et le prénom sont renseignés
        if (StringUtils.isNotBlank(getDataAsString(NOM)) && StringUtils.isNotBlank(getDataAsString(PRENOM))) {
            //Formatage du nom + récupération de sa lettre
            firstName = Character.toString(clientNameFormatter(getDataAsString(NOM)).charAt(0));
            //Formatage du prénom + récupération de sa lettre
            lastName = Character.toString(clientNameFormatter(getDataAsString(PRENOM)).charAt(0));
        } else  if (StringUtils.isNotBlank(getDataAsString(NOM_COMPLET))) {
            // Reaching this branch means NOM or PRENOM is blank, so the full name is used instead.
            firstName = Character.toString(clientNameFormatter(getDataAsString(NOM_COMPLET)).charAt(0));
            // Trims, then splits on single spaces. With two spaces between words the second
            // element is empty, the blank check below skips it, and only one initial is returned.
            String[] splitNomComplet = getDataAsString(NOM_COMPLET).trim().split(" ");
            if(splitNomComplet.length>1 && StringUtils.isNotBlank(splitNomComplet[1])){
                lastName = Character.toString(clientNameFormatter(splitNomComplet[1]).charAt(0));
            }
        }
        return firstName + lastName;
    }

    /**
     * Formatage du nom/prénom du client via son nom complet (ou nom/prénom)
     */
    private String clientNameFormatter(String name){
        //StringUtils.removeStart supprime un espace au début du nom complet
        //StringUtils.upperCase capitalise le nom complet
        //StringUtils.stripAccents supprime les accents de la lettre capitalisé
        return StringUtils.upperCase(StringUtils.stripAccents(StringUtils.removeStart(name, " ")));
    }

    public boolean isActif() {
        return getActif();
    }

    /**
     * Goes through the DocHolder singleton, which attaches this client to the sale currently in
     * progress.
     */
    public final LMDocument.ResultSetClient selectForCurrentVente() {
        return DocHolder.getInstance().setCurrentClient(this);
    }

    public final LMDocument.ResultSetClient selectForVente(LMDocument doc){
        return selectForVente(doc, true);
    }

    /**
     * An inactive client is refused before the document is touched.
     */
    public final LMDocument.ResultSetClient selectForVente(LMDocument doc, boolean montrerMessages) {
        if (!getActif()) {
            return LMDocument.ResultSetClient.CLIENT_NOT_ACTIF;
        }
        LMDocument.ResultSetClient resultSetClient = doc.setClient(this, montrerMessages);
        if(resultSetClient == LMDocument.ResultSetClient.SUCCESS) {
            // Only a successful attachment queues an update of the document.
            MetaFront.queueUpdateOperation(doc, false);
        }
        return resultSetClient;
    }
    /*********Set Get Simple**********************************************************************************************/



    public interface saveListener {
        /**
         * The overloads differ only in whether a message comes with success; onFailed carries a
         * message and details.
         */
        void onDone(Client client);

        void onDone(Client client, String message);

        void onFailed(String message, String details);
    }

    /**
     * Ids 0 and 1 count as the standard tariff; any id from 2 upward is a special tariff.
     */
    public Boolean hasSpecialTarif() {
        return getId_tarif() > 1;
    }

    public boolean getActif() {
        return actif;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parent's data first, then the fields in the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id_tarif);
        dest.writeString(ref_erp);
        dest.writeString(ref_interne);
        dest.writeString(champs_externes);
        dest.writeString(note);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(date_modification != null ? date_modification.getTime() : -1L);
        dest.writeLong(date_creation != null ? date_creation.getTime() : -1L);
        dest.writeString(encours_exigible);
        dest.writeString(encours_consomme);
        dest.writeString(encours_autorise);
        dest.writeLong(id_pays);
        dest.writeLong(id_etat);
        dest.writeString(ville);
        dest.writeString(cp);
        dest.writeString(adresse);
        dest.writeString(mail);
        dest.writeString(tel2);
        dest.writeString(tel1);
        dest.writeLong(id_client_categorie);
        dest.writeString(siret);
        dest.writeString(nom_organisation);
        dest.writeLong(id_forme_juridique);
        dest.writeString(organisation_complet);
        dest.writeString(prenom);
        dest.writeString(nom);
        dest.writeLong(id_civilite);
        dest.writeString(nom_complet);
        dest.writeByte((byte) (actif ? 1 : 0));
        dest.writeString(type_client);
        dest.writeString(type_contact);
        dest.writeString(num_fidelite);
        // The opt flags come from the data map, matching the setData calls in the Parcel
        // constructor.
        dest.writeInt(getDataAsInt(OPTIN_ENTREPRISE));
        dest.writeInt(getDataAsInt(OPTIN_PARTENAIRES));
        dest.writeInt(getDataAsInt(OPTOUT));
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public long getId_tarif() {
        return id_tarif;
    }

    public void setId_tarif(long id_tarif) {
        this.id_tarif = id_tarif;
    }

    public String getRef_erp() {
        return ref_erp;
    }

    public void setRef_erp(String ref_erp) {
        this.ref_erp = ref_erp;
    }

    /**
     * Uuid LM du client, partagé avec le back-office.
     */
    public String getLmUuid() {
        return getDataAsString("uuid_lm");
    }

    /**
     * Client professionnel (organisation renseignée ou type de client "pro").
     */
    public boolean isPro() {
        // The comparison with "pro" ignores case. A non-empty organisation name also makes the
        // client professional, whatever its type.
        return "pro".equalsIgnoreCase(type_client) || (nom_organisation != null && !nom_organisation.isEmpty());
    }

    public String getRef_interne() {
        return ref_interne;
    }

    public void setRef_interne(String ref_interne) {
        this.ref_interne = ref_interne;
    }

    public String getChamps_externes() {
        return champs_externes;
    }

    public void setChamps_externes(String champs_externes) {
        this.champs_externes = champs_externes;
    }

    public boolean isExterne() {
        return isExterne;
    }

    public void setExterne(boolean externe) {
        isExterne = externe;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate_modification() {
        return date_modification;
    }

    public void setDate_modification(Date date_modification) {
        this.date_modification = date_modification;
    }

    public Date getDate_creation() {
        return date_creation;
    }

    public void setDate_creation(Date date_creation) {
        this.date_creation = date_creation;
    }

    public String getEncours_exigible() {
        return encours_exigible;
    }

    public void setEncours_exigible(String encours_exigible) {
        this.encours_exigible = encours_exigible;
    }

    public String getEncours_consomme() {
        return encours_consomme;
    }

    public void setEncours_consomme(String encours_consomme) {
        this.encours_consomme = encours_consomme;
    }

    public String getEncours_autorise() {
        return encours_autorise;
    }

    public void setEncours_autorise(String encours_autorise) {
        this.encours_autorise = encours_autorise;
    }

    public long getId_pays() {
        return id_pays;
    }

    public void setId_pays(long id_pays) {
        this.id_pays = id_pays;
    }

    public long getId_etat() {
        return id_etat;
    }

    public void setId_etat(long id_etat) {
        this.id_etat = id_etat;
    }

    /**
     * Returns "" in place of null so that address strings never contain "null" for the city.
     */
    public String getVille() {
        return ville == null ? "" : ville;
    }

    public void setVille(String ville) {
        // Also written to the data map, so getDataAsString(VILLE) and the saved data agree with
        // the field.
        this.ville = ville;
        this.setData("ville", ville);
    }

    public String getCp() {
        return cp == null ? "" : cp;
    }

    public void setCp(String cp) {
        // Also written to the data map, like setVille.
        this.cp = cp;
        this.setData("cp", cp);
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getMail() {
        return mail;
    }

    public String getMailConfidentiel(){
        if(mail != null) {
            StringBuilder mailObfuscateBuilder = new StringBuilder(mail);
            try {
                // index of the last masked character before the '@'
                int fromArobase = 0;
                // Looks one character ahead, so the character just before '@' stays visible and
                // fromArobase ends two places before '@'.
                for (int i = 1; i < mailObfuscateBuilder.length(); i++) {
                    if (mailObfuscateBuilder.charAt(i + 1) == '@') {
                        break;
                    } else {
                        mailObfuscateBuilder.setCharAt(i, '.');
                        fromArobase = i;
                    }
                }
                // Starting at fromArobase + 4 skips the kept character, the '@' and the first
                // domain letter. It then masks until the next character is a dot.
                for (int i2 = fromArobase + 4; i2 < mailObfuscateBuilder.length(); i2++) {
                    if (mailObfuscateBuilder.charAt(i2 + 1) == '.') {
                        break;
                    } else {
                        mailObfuscateBuilder.setCharAt(i2, '.');
                    }
                }
                return mailObfuscateBuilder.toString();
            } catch (Exception e){
                return "...@...com";
            }
        } else {
            return "";
        }
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public long getId_client_categorie() {
        return id_client_categorie;
    }

    public void setId_client_categorie(long id_client_categorie) {
        this.id_client_categorie = id_client_categorie;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getNom_organisation() {
        return nom_organisation;
    }

    public void setNom_organisation(String nom_organisation) {
        this.nom_organisation = nom_organisation;
    }

    public long getId_forme_juridique() {
        return id_forme_juridique;
    }

    public void setId_forme_juridique(long id_forme_juridique) {
        this.id_forme_juridique = id_forme_juridique;
    }

    public String getOrganisation_complet() {
        return organisation_complet;
    }

    public void setOrganisation_complet(String organisation_complet) {
        this.organisation_complet = organisation_complet;
        // The ASCII copy is refreshed on every set, but getOrganisation_complet_ascii computes its
        // own value and does not read this field.
        this.organisation_complet_ascii = StringUtils.stripAccents(organisation_complet);
    }

    public void setOrganisation_complet_ascii(String organisation_complet_ascii) {
        this.organisation_complet_ascii = organisation_complet_ascii;
    }

    public String getOrganisation_complet_ascii() {
        // Derived on each call from organisation_complet; the value stored by
        // setOrganisation_complet_ascii is not used here.
        return StringUtils.stripAccents(organisation_complet);
    }

    public String getPrenom() {
        return prenom == null ? "" : prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNom() {
        return nom == null ? "" : nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public long getId_civilite() {
        return id_civilite;
    }

    public void setId_civilite(long id_civilite) {
        this.id_civilite = id_civilite;
    }

    public String getNom_complet() {
        return nom_complet;
    }

    public void setNom_complet(String nom_complet) {
        this.nom_complet = nom_complet;
        // Same pattern as the organisation name: the stored ASCII copy is refreshed here, and the
        // getter derives its own.
        this.nom_complet_ascii = StringUtils.stripAccents(nom_complet);
    }

    public void setNom_complet_ascii(String nom_complet_ascii) {
        this.nom_complet_ascii = nom_complet_ascii;
    }

    /**
     * Computed from nom_complet each time, so it always follows the current full name.
     */
    public String getNom_complet_ascii() {
        return StringUtils.stripAccents(nom_complet);
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public String getType_client() {
        return type_client;
    }

    public void setType_client(String type_client) {
        this.type_client = type_client;
    }

    public String getType_contact() {
        return type_contact;
    }

    public void setType_contact(String type_contact) {
        this.type_contact = type_contact;
    }

    @Override
    public List<ClientCarac> getListOfCaracs() {
        return lstCaracs;
    }


    public String getNum_fidelite() {
        return num_fidelite;
    }

    public void setNum_fidelite(String num_fidelite) {
        this.num_fidelite = num_fidelite;
    }

    /**
     * Sets the loyalty number and then saves and sends straight away through the inherited
     * saveAndSend.
     */
    public void updateNumFideliteCompte(String numFidelite) {
        setNum_fidelite(numFidelite);
        saveAndSend();
    }

    /**
     * Base behaviour: no client-specific tariff.
     */
    public LMBTarifs getClientTarif() {
        return null;
    }

    /**
     * Base behaviour: a new empty list on each call, never null.
     */
    public List<BonAchat> getBonsAchats() {
        return new ArrayList<>();
    }


    /**
     * Callbacks that hand back documents asynchronously; DocumentListResult is the type used by
     * the history methods.
     */
    public interface DocumentResult {
        void run(LMDocument document);
    }

    public interface DocumentListResult {
        void run(List<? extends LMDocument> documents);
    }

}
