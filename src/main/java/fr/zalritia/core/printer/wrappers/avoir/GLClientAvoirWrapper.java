/*
 * Lays out a printed credit note ticket in one store layout by overriding the section hooks of
 * ClientAvoirWrapper, each of which appends lines, barcodes or a bitmap to the shared jsonWrapper.
 * The header prints a large centred title and the issue date. The extra-info block names the shop,
 * the till, the original ticket and each distinct sale ticket referenced by its returned lines.
 * The footer prints wrapped notices, the validity message and thanks, then the credit note
 * barcode, and the company header prints the shop logo and website.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GLClientAvoirWrapper extends ClientAvoirWrapper {

    GLClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        super(avoir, documentOrigine);
    }

    @Override
    protected void addAvoirHeader() {
        // Title in upper case, centred over a width of 100 and printed in the TAILLE2 text style.
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false)), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();
    }

    @Override
    protected void addInfosSupp() {
        jsonWrapper.jumpLine();
        String nomMagasin = mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_NAME);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_magasin, nomMagasin), JsonWrapperReader.TextAlign.LEFT));
        // Without an original document only the shop line and the closing dashes are printed.
        if(documentOrigine != null){
            String codeBarreOrigine = documentOrigine.getCodeBarre();
            String numCaisse = null;
            // The till number is the first three characters of the original barcode, so the
            // barcode needs at least three characters: for "0421234" the till is "042", while a
            // shorter or null barcode prints an empty till.
            if(codeBarreOrigine != null && codeBarreOrigine.length()>2){
                numCaisse = codeBarreOrigine.substring(0, 3);
            }
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse, numCaisse == null ? "" : numCaisse), JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_ticket_num, codeBarreOrigine), JsonWrapperReader.TextAlign.LEFT));

            List<LMBDocLineStandard> lignes = documentOrigine.getContentList();
            // Holds the sale barcodes already printed, so a barcode shared by several returned
            // lines, or listed twice on one line, appears only once.
            List<String> ticketsRef = new ArrayList<>();
            for(LMBDocLineStandard ligne : lignes){
                // Only return lines are searched for the sales they came from, and a return line
                // without quantity details is skipped.
                if(ligne.isRetour()){
                    DetailsQte details = ligne.getDetailsQte();
                    if(details != null){
                        for(String codeBarreRetour : details.getListCodeBarreVente()){
                            if(!ticketsRef.contains(codeBarreRetour)){
                                ticketsRef.add(codeBarreRetour);
                                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_ticket_retourne, codeBarreRetour), JsonWrapperReader.TextAlign.LEFT));
                            }
                        }
                    }
                }
            }
        }
        jsonWrapper.addDashLines();
    }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();
        // The two notices are wrapped to the favourite printer's line length, so they are left out
        // when no favourite printer is set; the validity message, thanks and barcode are printed
        // either way.
        if(LMBPrinterUtils.getFavoriPrinter() != null){
            String mention = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_conserver_document);
            for(String mention_lignes : DisplayUtils.writeOnMultipleLines(mention, LMBPrinterUtils.getFavoriPrinter().getLineLenght())){
                jsonWrapper.addLine(new ColLine(mention_lignes, JsonWrapperReader.TextAlign.LEFT));
            }
            jsonWrapper.jumpLine();
            String mention2 = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_avoir_utilisation);
            for(String mention2_lignes : DisplayUtils.writeOnMultipleLines(mention2, LMBPrinterUtils.getFavoriPrinter().getLineLenght())){
                jsonWrapper.addLine(new ColLine(mention2_lignes, JsonWrapperReader.TextAlign.LEFT));
            }
            jsonWrapper.jumpLine();
        }
        jsonWrapper.addLine(new ColLine(getMessageAvoirDureeValidite(context)));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_merci_fidelite)));
        jsonWrapper.jumpLine();
        // The barcode image is followed by the same value as a plain text line.
        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
    }

    @Override
    protected void addCompanyHeader(Context context) {
        // The logo comes from the store profile and is followed by the website, centred.
        jsonWrapper.addBitmap(RoverCashProfiles.getMagasinLogo());
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();
    }
}
