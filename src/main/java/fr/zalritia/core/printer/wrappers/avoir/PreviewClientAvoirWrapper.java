/*
 * Builds a reduced credit note layout with no original document by extending RCClientAvoirWrapper
 * and cutting it down. The company header and extra-info hooks add nothing. The header prints only
 * the issue date and the till and cashier line, and the footer prints only the barcode and its
 * value.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import org.apache.commons.lang3.StringUtils;

public class PreviewClientAvoirWrapper extends RCClientAvoirWrapper {

    public PreviewClientAvoirWrapper(LMBClientAvoir avoir){
        super(avoir, null);
    }

    @Override
    protected void addInfosSupp() {

    }

    @Override
    protected void addAvoirHeader() {
        // If formatting the creation date throws for any reason, the raw string form of the date
        // is printed instead, so the header line still appears.
        try {
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false)), JsonWrapperReader.TextAlign.LEFT));
        } catch (Exception ex){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, avoir.getDateCreationAsString()), JsonWrapperReader.TextAlign.LEFT));
        }
        StringBuilder builder = new StringBuilder();

        String userCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // The till reference is printed only when it is set and is not the literal text "null".
        // The cashier's pseudo, stripped of accents, is always appended, after a space when a till
        // was written.
        if(userCaisse != null && !userCaisse.isEmpty() && !userCaisse.equals("null"))
            builder.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, userCaisse));
        if(builder.length()>0)
            builder.append(" ");
        builder.append(context.getResources().getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(VendeurHolder.getCurrentVendeur().getDataAsString("pseudo"))));
        jsonWrapper.addLine(new ColLine(builder.toString(), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();
    }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();
        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
    }

    @Override
    protected void addCompanyHeader(Context context) {

    }
}
