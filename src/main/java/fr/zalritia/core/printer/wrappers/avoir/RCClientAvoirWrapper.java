/*
 * Lays out the standard credit note ticket by overriding the section hooks of ClientAvoirWrapper,
 * appending to the shared jsonWrapper. The header prints the large title, the issue date, a till
 * and cashier line and, when known, the number of the original ticket. The footer prints the
 * barcode, an optional configured note and the company details, and the extra-info hook adds
 * nothing. PreviewClientAvoirWrapper extends this class and replaces most of its hooks.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.IdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.apache.commons.lang3.StringUtils;

public class RCClientAvoirWrapper extends ClientAvoirWrapper {

    RCClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        super(avoir, documentOrigine);
    }

    @Override
    protected void addAvoirHeader() {
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false)), JsonWrapperReader.TextAlign.LEFT));
        StringBuilder builder = new StringBuilder();

        String userCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // A till reference that is null, empty or the literal text "null" is left out, and the
        // cashier label then starts the line without a leading space.
        if(userCaisse != null && !userCaisse.isEmpty() && !userCaisse.equals("null"))
            builder.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, userCaisse));
        if(builder.length()>0)
            builder.append(" ");
        builder.append(context.getResources().getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(VendeurHolder.getCurrentVendeur().getDataAsString("pseudo"))));
        jsonWrapper.addLine(new ColLine(builder.toString(), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();
        if(documentOrigine != null){
            String codeBarre = documentOrigine.getCodeBarre();
            // The associated ticket line and its dash separator are printed only when the original
            // document has a non-blank barcode, and only the number that LMBCodeBarreIndex takes
            // from that barcode is shown.
            if(StringUtils.isNotBlank(codeBarre)){
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_ticket_associe, LMBCodeBarreIndex.getCodeBarreNumber(codeBarre)), JsonWrapperReader.TextAlign.LEFT));
                jsonWrapper.addDashLines();
                jsonWrapper.jumpLine();
            }
        }
    }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();
        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
        jsonWrapper.jumpLine();
        String val = mappingManager.getVariableValue(RoverCashVariableInstance.AVOIR_NOTE);
        // An empty AVOIR_NOTE value prints nothing, which leaves just the two blank lines around
        // it.
        if(val.length()>0){
            jsonWrapper.addLine(new ColLine(val));
        }
        jsonWrapper.jumpLine();
        // Company identity is taken from the profit centre source.
        addInfosEntreprise(context, IdentiteEntrepriseTicketWrapperBloc.Source.centre_profit);
    }

    @Override
    protected void addInfosSupp() {

    }
}
