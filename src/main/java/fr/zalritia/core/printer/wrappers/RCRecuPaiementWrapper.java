/*
 * Builds a printable receipt for one payment (reglement) made against a document. initJsonWrapper
 * first swaps the document for its database copy when one is found, then fills a new jsonWrapper
 * in print order: company header, title, optional payment barcode, validation date, optional till
 * name, seller, client, then the amount and payment mode between dashed lines, and finally a
 * notice, a paper cut and end(). getTypeObjet and getIdObjet tag the output as a payment receipt
 * keyed by the document's id, not the payment's.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class RCRecuPaiementWrapper extends LMBWrapper {
    /**
     * Passed as the first argument of every JsonWrapper built here.
     */
    private static final int idVersion = 1;
    /**
     * Not final: initJsonWrapper may replace it with the freshly loaded copy, and later calls read
     * from that copy.
     */
    private LMDocument document;
    private Reglement reglement;

    public RCRecuPaiementWrapper(LMDocument doc, Reglement reglement) {
        super();
        this.document = doc;
        this.reglement = reglement;
    }

    @Override
    public void initJsonWrapper(Context ctx) {
        // Re-reads the document by its class and key; when the lookup returns null, the instance
        // given to the constructor is kept as is.
        LMDocument docFromBdd = (LMDocument) UIFront.getById(new LMBSimpleSelectById(document.getClass(), document.getKeyValue()));
        if(docFromBdd != null){
            document = docFromBdd;
        }
        // Each call assigns a new wrapper, so any content built by an earlier call is replaced
        // rather than appended to.
        jsonWrapper = new JsonWrapper(idVersion, document.getKeyValue(), document.getDocTypeString());
        jsonWrapper.jumpLine();
        addCompanyHeader(ctx);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.recu_wrapper_title), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();

        // The test is on the document type, but the number printed is the payment's own barcode.
        if (document instanceof WithBarCode) {
            jsonWrapper.addLine(new ColLine(ctx.getResources().getString(R.string.recu_wrapper_number_rgm, reglement.getCodeBarre()), JsonWrapperReader.TextAlign.LEFT));
        }

        jsonWrapper.addLine(new ColLine(ctx.getResources().getString(R.string.document_wrapper_date, LMBDateDisplay.getDisplayableDateAndTime(document.getDataAsString("date_validation"))), JsonWrapperReader.TextAlign.LEFT));
        // The till line needs both conditions: the terminal has a cash drawer and the active
        // profile is LMB.
        if (TerminalCaisseHolder.getInstance().hasTiroir() && ProfileHolder.isActiveProfileLMB()) {
            String caisse = CommonsCore.getResourceString(ctx, R.string.write_caisse) + " " + MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
            jsonWrapper.addLine(new ColLine(caisse, JsonWrapperReader.TextAlign.LEFT));
        }

        // stripAccents drops diacritics from the seller's pseudo, e.g. "Élodie" prints as
        // "Elodie".
        String vendeur = ctx.getResources().getString(R.string.document_wrapper_vendeur, StringUtils.stripAccents(document.getVendeur().getDataAsString("pseudo")));
        jsonWrapper.addLine(new ColLine(vendeur, JsonWrapperReader.TextAlign.LEFT));

        Client client = document.getClient();
        String clientStr = CommonsCore.getResourceString(ctx, R.string.document_wrapper_client, StringUtils.stripAccents(LMBClient.getDisplayableName(client)));
        // The id suffix is added only for a non-null client, e.g. key 42 gives " - " followed by
        // the document_wrapper_id text formatted with "42"; with no client the line ends after the
        // name.
        String idClient = client != null ? " - " + CommonsCore.getResourceString(ctx, R.string.document_wrapper_id, GetterUtil.getString(client.getKeyValue())) : "";
        jsonWrapper.addLine(new ColLine(clientStr + idClient, JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();
        jsonWrapper.addLine(new ColLine(ctx.getResources().getString(R.string.recu_wrapper_montant, LMBPriceDisplay.getDisplayablePriceWithTextDevise(reglement.getAmount())), JsonWrapperReader.TextAlign.LEFT));
        // The payment mode label is upper-cased before it is inserted into the text.
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.recu_wrapper_mode_reglement, reglement.getLibelle().toUpperCase()), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();

        jsonWrapper.jumpLine();
        addNonValablePourEncaissement(ctx);
        jsonWrapper.jumpLine();
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Returns zero when the active profile is the demo profile, otherwise returns the value
     * unchanged.
     */
    protected BigDecimal format(BigDecimal value) {
        return ProfileHolder.isActiveProfileDemo() ? BigDecimal.ZERO : value;
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return LMBWrapper.WrapperType.recu_paiement;
    }

    @Override
    public long getIdObjet() {
        // The document's key, the same one given to the JsonWrapper constructor.
        return document.getKeyValue();
    }
}
