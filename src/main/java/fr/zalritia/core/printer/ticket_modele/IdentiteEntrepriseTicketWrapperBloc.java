/*
 * Prints the company identity block. manageJSONWrapper stores the model params, reloads the
 * company fields from configuration variables, then calls the company layout hook, and the
 * document hook only when a document is given. The display flags are read from the bloc's JSON
 * params by manageParams and written back by toJson under the same keys, so both must use the same
 * constants. setSource must be called before printing for the store name and city to replace the
 * company ones.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identité de l'entreprise (nom, adresse, SIRET, TVA, APE) en pied de ticket. Les sous-classes
 * choisissent la mise en page ; les valeurs viennent des variables de configuration.
 */
public abstract class IdentiteEntrepriseTicketWrapperBloc extends TicketWrapperBloc {

    /** D'où viennent le nom et la ville : la société, ou le magasin (centre de profit). */
    public enum Source {
        /**
         * entreprise keeps the company name and city; centre_profit swaps in the store name and
         * city when they are set.
         */
        entreprise, centre_profit
    }

    /**
     * JSON keys shared by manageParams and toJson; renaming one breaks reading of saved models.
     */
    private static final String SHOW_TELEPHONE = "show_telephone";
    private static final String SHOW_EMAIL = "show_email";
    private static final String SHOW_WEBSITE = "show_website";

    /**
     * Default source is the company, so a bloc never given setSource prints company values.
     */
    protected Source source = Source.entreprise;
    /**
     * All three flags default to true, and manageParams also falls back to true when a key is
     * missing.
     */
    protected boolean showTelephone = true;
    protected boolean showEmail = true;
    protected boolean showWebSite = true;

    /**
     * Filled by loadInfos on every print, so each print sees the current configuration values
     * rather than values cached from an earlier one.
     */
    protected String companyName;
    protected String companyAddress;
    protected String companyCP;
    protected String companyCity;
    protected String companyCountry;
    protected String companyPhone;
    protected String companyEmail;
    protected String companyWebsite;
    protected String companySiret;
    protected String companyTva;
    protected String companyApe;

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public BlocType getType() {
        return BlocType.IdentiteEntreprise;
    }

    @Override
    public void manageParams() {
        // Reads from the bloc's params; a missing key keeps the line shown.
        showTelephone = GetterUtil.getBoolean(params, SHOW_TELEPHONE, true);
        showEmail = GetterUtil.getBoolean(params, SHOW_EMAIL, true);
        showWebSite = GetterUtil.getBoolean(params, SHOW_WEBSITE, true);
    }

    @Override
    public JSONObject toJson() {
        // Put errors are only logged, and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_TELEPHONE, showTelephone);
            json.put(SHOW_EMAIL, showEmail);
            json.put(SHOW_WEBSITE, showWebSite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // Stored before the hooks run so subclasses can read the model params during layout.
        this.modelParam = param;
        // Must run before addInfosEntreprise, which lays out these fields.
        loadInfos();
        addInfosEntreprise(context, jsonWrapper);
        // With a null document, only the company lines are printed.
        if (doc != null) {
            addInfosDocument(context, doc, jsonWrapper);
        }
        return jsonWrapper;
    }


    protected void loadInfos() {
        companyName = RoverCashVariableInstance.COMPANY_NAME.get();
        companyAddress = RoverCashVariableInstance.COMPANY_ADDRESS.get();
        companyCP = RoverCashVariableInstance.COMPANY_CP.get();
        companyCity = RoverCashVariableInstance.COMPANY_CITY.get();
        companyCountry = RoverCashVariableInstance.COMPANY_COUNTRY.get();
        companySiret = RoverCashVariableInstance.COMPANY_SIRET.get();
        companyTva = RoverCashVariableInstance.COMPANY_TVA.get();
        companyApe = RoverCashVariableInstance.COMPANY_APE.get();
        // Only the name and city are switched; address, postcode, country and registration numbers
        // always stay the company's.
        if (source == Source.centre_profit) {
            String magasin = RoverCashVariableInstance.MAGASIN_NAME.get();
            // A null or empty store value keeps the company value, so a store without a name still
            // prints the company name.
            if (magasin != null && !magasin.isEmpty()) companyName = magasin;
            String ville = RoverCashVariableInstance.MAGASIN_CITY.get();
            if (ville != null && !ville.isEmpty()) companyCity = ville;
        }
    }

    /** Lignes de l'identité de l'entreprise, mises en page par la sous-classe. */
    protected void addInfosEntreprise(Context context, JsonWrapper jsonWrapper) {
    }

    /** Mentions liées au document imprimé. */
    protected void addInfosDocument(Context context, LMDocument document, JsonWrapper jsonWrapper) {
    }
}
