/*
 * Prints the company identity block for order tickets. After the parent's own entries it writes
 * the company name, each address line, a postcode, city and country line, optional contact lines
 * and the SIRET, VAT and APE identifiers. On orders it then adds notices marking the ticket as
 * provisional.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

public class RCIdentiteEntrepriseTicketWrapperBloc extends IdentiteEntrepriseTicketWrapperBloc {


    @Override
    protected void addInfosEntreprise(Context context, JsonWrapper jsonWrapper) {
        super.addInfosEntreprise(context, jsonWrapper);

        // Joins the postcode, city and country parts that are present; e.g. postcode "69002", no
        // city, country "France" gives "69002 France".
        StringBuilder postText = new StringBuilder();
        if (StringsUtils.isStr(companyCP)) {
            postText.append(companyCP);
        }
        if (StringsUtils.isStr(companyCity)) {
            postText.append(" ").append(companyCity);
        }
        if (StringsUtils.isStr(companyCountry)) {
            postText.append(" ").append(companyCountry);
        }
        if (StringsUtils.isStr(companyName))
            jsonWrapper.addLine(new ColLine(companyName));
        if (StringsUtils.isStr(companyAddress)) {
            // The address is trimmed, then split on LF or CRLF, so each stored line prints as its
            // own ticket line.
            String[] companyAddressLines = companyAddress.trim().split("\\r?\\n");
            for(int i = 0; i < companyAddressLines.length; i++) {
                jsonWrapper.addLine(new ColLine(companyAddressLines[i]));
            }
        }
        // The postal line is always printed; when none of its parts is present, it holds the "not
        // filled in" resource text instead.
        if (!StringsUtils.isStr(postText.toString())) {
            postText.append(CommonsCore.getResourceString(R.string.non_renseigne_masc));
        }
        jsonWrapper.addLine(new ColLine(postText.toString()));
        // Each contact line needs both a non-empty value and its show flag.
        if (StringsUtils.isStr(companyPhone) && showTelephone)
            jsonWrapper.addLine(new ColLine(companyPhone));
        if (StringsUtils.isStr(companyEmail) && showEmail)
            jsonWrapper.addLine(new ColLine(companyEmail));
        if (StringsUtils.isStr(companyWebsite) && showWebSite)
            jsonWrapper.addLine(new ColLine(companyWebsite));

        // All three legal identifiers are always printed. A missing one is replaced by the
        // placeholder, and the replacement is written back into the field, so it stays on this
        // instance.
        if (!StringsUtils.isStr(companySiret))
            companySiret = CommonsCore.getResourceString(context, R.string.non_renseigne_masc);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_siret, companySiret)));

        if (!StringsUtils.isStr(companyTva))
            companyTva = CommonsCore.getResourceString(context, R.string.non_renseigne_masc);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_tva_intra, companyTva)));
        if (!StringsUtils.isStr(companyApe))
            companyApe = CommonsCore.getResourceString(context, R.string.non_renseigne_masc);
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_ape, companyApe)));


    }

    @Override
    protected void addInfosDocument(Context context, LMDocument document, JsonWrapper jsonWrapper){
        super.addInfosDocument(context, document, jsonWrapper);
        // Only orders get the blank line and the two notices saying the ticket is provisional and
        // not valid for taking payment.
        if(document instanceof LMBCommande){
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.label_doc_provisoire)));
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.non_valable_encaissement)));
        }
    }


}
