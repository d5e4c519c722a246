/*
 * Prints a client credit note. The static factory picks the layout from the application template:
 * GL when isGL() is true, RC in every other case. initJsonWrapper fixes the order of the blocks
 * (company header, credit-note header, extra information, footer, then cut and end). Each subclass
 * fills in only the three abstract blocks. The Context is stored before those blocks run, because
 * their methods take no parameter and can only reach it through the field.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.Calendar;

/**
 * Ticket d'avoir client : en-tête de l'entreprise, en-tête de l'avoir, informations, pied avec le
 * code-barres de l'avoir. La mise en page dépend du modèle d'application (RC ou GL).
 */
public abstract class ClientAvoirWrapper extends LMBWrapper {

    protected final LMBClientAvoir avoir;
    protected final LMDocument documentOrigine;
    protected Context context;
    /**
     * The instance is fetched once, when the wrapper is built, and is shared by the subclasses.
     */
    protected final MappingManager mappingManager = MappingManager.getInstance();

    /** Durée de validité d'un avoir, à compter de son émission. */
    protected static final int DUREE_VALIDITE_ANS = 1;

    protected ClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        this.avoir = avoir;
        this.documentOrigine = documentOrigine;
    }

    public static ClientAvoirWrapper createAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        // Any template that is not GL gets the RC layout. There is no third case.
        if (ApplicationTemplate.isGL()) {
            return new GLClientAvoirWrapper(avoir, documentOrigine);
        }
        return new RCClientAvoirWrapper(avoir, documentOrigine);
    }

    /** Date limite d'utilisation de l'avoir (un an après son émission). */
    protected String getMessageAvoirDureeValidite(Context context) {
        Calendar fin = Calendar.getInstance();
        // The validity window starts from the credit note's creation date, not from the date of
        // printing.
        fin.setTime(avoir.getDateCreation());
        // Calendar.add on YEAR keeps the day and month. When that day does not exist in the target
        // year, Calendar moves it to the last valid day of the month.
        fin.add(Calendar.YEAR, DUREE_VALIDITE_ANS);
        // The false argument is passed straight to LMBDateDisplay and selects its display variant.
        return "Avoir valable jusqu'au " + LMBDateDisplay.getDisplayableDateAndTime(fin.getTime(), false);
    }

    protected abstract void addAvoirHeader();

    protected abstract void addInfosSupp();

    protected abstract void addFooter();

    @Override
    public void initJsonWrapper(Context context) {
        // This must be set before addAvoirHeader and the other hooks run, since they read the
        // field.
        this.context = context;
        // The credit note's key is passed to the wrapper. getIdObjet returns the same key, so the
        // print and the object it refers to carry the same identifier.
        jsonWrapper = new JsonWrapper(1, avoir.getKeyValue(), "AVOIR");
        addCompanyHeader(context);
        addAvoirHeader();
        addInfosSupp();
        addFooter();
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.CLIENT_AVOIR;
    }

    @Override
    public long getIdObjet() {
        return avoir.getKeyValue();
    }
}
