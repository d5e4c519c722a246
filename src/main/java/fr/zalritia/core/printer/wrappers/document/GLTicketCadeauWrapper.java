/*
 * Gift-ticket layout that replaces the header, date line, client block, company details and title
 * of TicketCadeauWrapper, appending each line to the inherited jsonWrapper. The logo is compressed
 * to PNG once and kept in a static field shared by all instances. The client block masks loyalty
 * card numbers and employee names, and avoids printing the same text twice.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GLTicketCadeauWrapper extends TicketCadeauWrapper {

    /**
     * Shared by all instances and filled by the first addCompanyHeader call; PNG is lossless, so
     * the quality value 100 has no effect on the bytes.
     */
    private static byte[] logoCompressed;

    public GLTicketCadeauWrapper(LMDocument document, List<LineAndQtes> linesToPrint) {
        super(document, linesToPrint);
    }

    @Override
    protected void addCompanyHeader(Context context) {
        if (logoCompressed == null) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            Bitmap logoGL = CommonsCore.getResourceBitmap(context, R.drawable.logo_gl_optim);
            logoGL.compress(Bitmap.CompressFormat.PNG, 100, blob);
            logoCompressed = blob.toByteArray();
        }
        jsonWrapper.addBitmapCompressed(logoCompressed);

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));

        jsonWrapper.jumpLine();
    }

    @Override
    protected void getFirstLineHeader(Context context) {
        // Date and time are both taken from "date_validation" and printed together on one
        // left-aligned line.
        String dateString = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), true);
        String hourString = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), false);

        jsonWrapper.addLine(new ColLine(dateString + " " + hourString, JsonWrapperReader.TextAlign.LEFT));
    }

    @Override
    protected void addClientInfos(Context context) {
        Client client = doc.getClient();

        jsonWrapper.jumpLine();

        // Stays "" when no number is found; the loyalty line at the end is printed only if it is
        // non-empty.
        String info_fidelite = "";
        boolean isGLClient = client instanceof GLClient;
        if (isGLClient) {
            try {
                List<DetailFidelite> detailsFidelite = doc.getDetailsFidelite();
                if (detailsFidelite.size() > 0) {
                    // The first detail is cast to GLDetailFidelite. Any exception in this block is
                    // swallowed, and info_fidelite keeps its value at that point.
                    DetailFidelite.GLDetailFidelite detailGL = (DetailFidelite.GLDetailFidelite) detailsFidelite.get(0);
                    String numEnvent = detailGL.getNumGLCompte();

                    if (numEnvent.length() > 0) {
                        int etoile;
                        etoile = numEnvent.length() - 10;
                        // Example: a 16-character number keeps its first 6 characters, gets 6
                        // stars, then its last 4 characters.
                        info_fidelite = numEnvent.substring(0, 6) + new String(new char[etoile]).replace("\0", "*") + numEnvent.substring(numEnvent.length() - 4, numEnvent.length());
                    } else if (doc instanceof LMBVente) {
                        info_fidelite = getNumFideliteGLFromDoc();
                    }
                } else if (doc instanceof LMBVente) {
                    info_fidelite = getNumFideliteGLFromDoc();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } else if (doc instanceof LMBVente) {
            info_fidelite = getNumFideliteGLFromDoc();
        }

        // Employee names are masked. A name that already contains '*' is printed as it is.
        if (isGLClient && ((GLClient) client).isClientRH()) {
            String clientName = client.getDisplayableName().trim();
            if (clientName.length() > 0) {

                if (clientName.contains("*")) {
                    jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_carte_employe, clientName), JsonWrapperReader.TextAlign.LEFT));
                } else {
                    int etoile = Math.max(0, clientName.length() - 7);
                    // Example: "ABCDEFGHIJ" gives 3 stars, then "DEFGHI", then "*", which prints
                    // as "***DEFGHI*".
                    clientName = new String(new char[etoile]).replace("\0", "*") + clientName.substring(Math.max(0, clientName.length() - 7), clientName.length() - 1) + "*";
                    jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_carte_employe, clientName), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        } else if (client != null && client.getDisplayableName() != null) {
            // A non-employee name is printed with accents stripped. It is skipped for a GL client
            // whose name equals the masked card number, since that number is printed below.
            if (!isGLClient || !client.getDisplayableName().equals(info_fidelite)) {
                jsonWrapper.addLine(new ColLine(StringUtils.stripAccents(client.getDisplayableName().trim()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        // The internal reference is printed only for clients who are not employees and only when
        // it is non-empty.
        if (client != null && !(isGLClient && ((GLClient) client).isClientRH())) {
            if (client != null && client.getRef_interne() != null && !client.getRef_interne().isEmpty()) {
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_num_client, client.getRef_interne()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        if (!info_fidelite.isEmpty()) {
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_carte_fidelite, info_fidelite), JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Prints fixed resource strings: four address lines, two opening-hours lines and the footer1
     * and footer3 lines, with a blank line between groups.
     */
    @Override
    protected void addInfosEntreprise(Context context) {

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse1), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse2), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse3), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse4), JsonWrapperReader.TextAlign.CENTER));

        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_horaires1), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_horaires2), JsonWrapperReader.TextAlign.CENTER));

        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_footer1), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_footer3), JsonWrapperReader.TextAlign.CENTER));

    }

    /**
     * Numbers of 1 to 10 characters are returned unmasked; longer ones keep the first 6 and last 4
     * characters. A null or empty number gives "".
     */
    private String getNumFideliteGLFromDoc() {
        String info_fidelite = ((LMBVente) doc).getNumCarteFidelite();
        if (info_fidelite != null && !info_fidelite.isEmpty()) {
            if (info_fidelite.length() > 5) {
                int etoile;
                info_fidelite = ((LMBVente) doc).getNumCarteFidelite();
                etoile = Math.max(0, info_fidelite.length() - 10);
                // Example: a 16-character number becomes its first 6 characters, 6 stars and its
                // last 4. Math.max(6, …) stops the tail from overlapping the head, so numbers of 6
                // to 10 characters come out whole.
                info_fidelite = info_fidelite.substring(0, 6) + new String(new char[etoile]).replace("\0", "*") + info_fidelite.substring(Math.max(6, info_fidelite.length() - 4), info_fidelite.length());
            }
        } else {
            info_fidelite = "";
        }
        return info_fidelite;
    }

    @Override
    protected void addInfoTicket(Context context) {
        if (doc instanceof LMBVente) {
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
        }

        jsonWrapper.jumpLine();
    }
}
