/*
 * Builds the header block of a GL ticket by appending left-aligned lines to the shared JsonWrapper
 * in a fixed order. The lines are: validation date and time with the article count, till and
 * ticket number, seller, client and loyalty card details, the cancellation reason, delivery mode
 * and note for orders, and last the status for documents that are not sales. manageJSONWrapper
 * sets that order and calls addClientInfos in the middle. The card and employee masking keeps a
 * fixed prefix and suffix with stars between them. A document that isDocAnnule treats as cancelled
 * prints zero articles and may print its abandon reason.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GLEnteteTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.EnteteTicketGL;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context mContext, JsonWrapper wrapper, LMDocument doc, LMBModelParam mParam) {
        // The date comes from the document's date_validation string; date and time are formatted
        // separately and joined by a space on the first line.
        final Date date = LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation"));
        final String strDate = LMBDateDisplay.getDisplayableDate(date, true);
        final String strTime = LMBDateDisplay.getDisplayableTime(date, false);
        ColLine firstLine = new ColLine(
                CommonsCore.getResourceString(mContext, R.string.document_wrapper_date, strDate) + " " + strTime + "  " +
                        CommonsCore.getResourceString(mContext, R.string.document_wrapper_galeries_nb_articles, (isDocAnnule(doc) ? "0" : GetterUtil.getString(Integer.valueOf(doc.getNbArticles(true).intValue())))),
                JsonWrapperReader.TextAlign.LEFT);
        wrapper.addLine(firstLine);

        // The second line is built piece by piece so the " - " separator appears only when both
        // the till part and the ticket part are present; when neither is, no line is added.
        StringBuilder secondLineBuilder = new StringBuilder();
        String id = doc.getCaisseRefInterne();
        // The till reference is skipped when it is null, empty or the literal text "null".
        if (id != null && !id.isEmpty() && !id.equals("null")) {
            secondLineBuilder.append(CommonsCore.getResourceString(mContext, R.string.document_wrapper_caisse, id));
        }
        // Only documents carrying a bar code get a ticket number, which CodeBarreManager derives
        // from the till reference and the bar code.
        if (doc instanceof WithBarCode) {
            WithBarCode docWithBarCode = ((WithBarCode) doc);
            String str = CommonsCore.getResourceString(mContext, R.string.document_wrapper_galeries_ticket, CodeBarreManager.getCodeBarreNumber(id, docWithBarCode.getCodeBarre()));
            if (secondLineBuilder.length() > 0) {
                secondLineBuilder.append(" - ");
            }
            secondLineBuilder.append(str);
        }

        if (!secondLineBuilder.toString().isEmpty()) {
            ColLine secondLine = new ColLine(secondLineBuilder.toString(), JsonWrapperReader.TextAlign.LEFT);
            wrapper.addLine(secondLine);
        }

        // Seller name precedence: the document's own ref_vendeur wins when present, otherwise the
        // seller's pseudo is used, and the system seller gives nothing; a blank result prints no
        // seller line.
        String pseudo = null;
        LMBVendeur vendeur = doc.getVendeur();
        if (vendeur != VendeurHolder.VENDEUR_SYSTEM) {
            pseudo = vendeur.getDataAsString("pseudo");
        }
        if (doc.hasData("ref_vendeur")) {
            pseudo = doc.getDataAsString("ref_vendeur");
        }

        if (StringUtils.isNotBlank(pseudo)) {
            String strVendeur = mContext.getResources().getString(R.string.document_wrapper_galeries_vendeur, pseudo);
            ColLine thirdLine = new ColLine(strVendeur, JsonWrapperReader.TextAlign.LEFT);
            wrapper.addLine(thirdLine);
        }

        addClientInfos(mContext, wrapper, doc);

        // The abandon reason is printed only for cancelled sales with a non-empty label; a
        // transfer reason is printed as its raw label, and any other reason is wrapped in the
        // motif_abandon resource string.
        if (isDocAnnule(doc) && doc instanceof LMBVente) {
            LMBVente vente = (LMBVente) doc;
            String motifAbandon = vente.getMotifAbandonLibelle();
            if (!motifAbandon.isEmpty()) {
                if(!vente.isMotifAbandonTransfert()){
                    motifAbandon = CommonsCore.getResourceString(mContext, R.string.document_wrapper_motif_abandon, motifAbandon);
                }
                wrapper.addLine(new ColLine(motifAbandon, JsonWrapperReader.TextAlign.LEFT, true));
            }
        }

        // Orders add a delivery mode line when one is set, then a separate line for a non-empty
        // livraison_note.
        boolean isCmd = doc instanceof LMBCommande;
        if (isCmd) {
            LMBCommande cmd = (LMBCommande) doc;
            if (cmd.getModeLivraison() != null) {
                ColLine lineModeLivraison = new ColLine(
                        CommonsCore.getResourceString(mContext, R.string.document_wrapper_mode_livraison, cmd.getModeLivraison().toString()),
                        JsonWrapperReader.TextAlign.LEFT);
                wrapper.addLine(lineModeLivraison);
            }

        }

        if (isCmd && !doc.getDataAsString("livraison_note").equals("")) {
            ColLine colLine = new ColLine(
                    CommonsCore.getResourceString(mContext, R.string.document_wrapper_info_compl, doc.getDataAsString("livraison_note")),
                    JsonWrapperReader.TextAlign.LEFT, true);
            wrapper.addLine(colLine);
        }

        // Sales never print a status line; other documents print one only when their displayable
        // status is not blank.
        if (!(doc instanceof LMBVente) && StringUtils.isNotBlank(doc.getDisplayableStatut(mContext))) {
            String strStatut = CommonsCore.getResourceString(mContext, R.string.document_wrapper_statut, doc.getDisplayableStatut(mContext));
            ColLine colLineStatut = new ColLine(strStatut, JsonWrapperReader.TextAlign.LEFT);
            wrapper.addLine(colLineStatut);
        }

        return wrapper;
    }

    /**
     * Adds a blank line, then the client block: name or masked employee card, client reference,
     * and masked loyalty card. carteFidelite is worked out first because the name line in the else
     * branch is compared with it.
     */
    private void addClientInfos(Context ctx, JsonWrapper wrapper, LMDocument doc) {

        Client client = doc.getClient();
        //--------- Code client ---------
        wrapper.jumpLine();
        String carteFidelite = "";
        // For a GLClient the first loyalty detail's GL account number is used; with no details, or
        // with an empty account number, a sale falls back to its own card number.
        if (client instanceof GLClient) {

            try {
                List<DetailFidelite> fidelities = doc.getDetailsFidelite();
                if (fidelities.size() > 0) {
                    String numCompte = ((DetailFidelite.GLDetailFidelite) fidelities.get(0)).getNumGLCompte();
                    if (numCompte.length() > 0) {
                        // Keeps the first 6 and last 4 characters and stars the rest:
                        // "1234567890123456" gives reste 6 and "123456******3456".
                        int reste = numCompte.length() - 10;
                        carteFidelite = numCompte.substring(0, 6) + new String(new char[reste]).replace("\0", "*") + numCompte.substring(numCompte.length() - 4);
                    } else {
                        if (doc instanceof LMBVente) {
                            carteFidelite = getNumFideliteGLFromDoc(doc);
                        }
                    }
                } else {
                    if (doc instanceof LMBVente) {
                        carteFidelite = getNumFideliteGLFromDoc(doc);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

        } else if (doc instanceof LMBVente) {
            carteFidelite = getNumFideliteGLFromDoc(doc);
        }
        // Employee (RH) clients print their masked name as an employee card line instead of a
        // plain name; a name that already contains '*' is printed as it stands.
        if (client instanceof GLClient && ((GLClient) client).isClientRH()) {
            String displayName = client.getDisplayableName().trim();
            if (displayName.length() > 0) {
                if (displayName.contains("*")) {
                    wrapper.addLine(new ColLine(
                            CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_carte_employe, displayName),
                            JsonWrapperReader.TextAlign.LEFT));
                } else {
                    // Stars every character except the last 7; of those, the last one is also
                    // replaced by '*'. For "ABCDEFGHIJ", reste = 3, giving ***DEFGHI*. Fewer than
                    // 7 characters gives no leading stars.
                    int reste = Math.max(0, displayName.length() - 7);
                    wrapper.addLine(new ColLine(
                            CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_carte_employe, new String(new char[reste]).replace("\0", "*") + displayName.substring(Math.max(0, displayName.length() - 7), displayName.length() - 1) + "*"),
                            JsonWrapperReader.TextAlign.LEFT));
                }


            }
        } else {
            // For a GLClient whose displayable name equals the masked card number, the name line
            // is dropped because the card line below already prints that value; other clients
            // print their name with accents stripped.
            if (client != null && client.getDisplayableName() != null && (!(client instanceof GLClient) || !client.getDisplayableName().equals(carteFidelite))) { // si vente a un client et que le nom du client ne correspond pas à la carte fidelité
                wrapper.addLine(new ColLine(StringUtils.stripAccents(client.getDisplayableName().trim()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        // When the bloc's parameters are an InfoNfParam, the wrapper's current line is recorded in
        // them as client information.
        if (modelParam instanceof InfoNfParam) {
            ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.CLIENT, wrapper.getLine());
        }

        // The client reference is printed for any client except an RH GLClient, and only when it
        // is neither null nor empty.
        if (client != null && (!(client instanceof GLClient) || !((GLClient) client).isClientRH())) {
            if (client.getRef_interne() != null && !client.getRef_interne().isEmpty()) {
                wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_num_client, client.getRef_interne()),
                        JsonWrapperReader.TextAlign.LEFT));
            }
        }
        if (!carteFidelite.isEmpty()) {// on verifie si l'utilisateur est un client fidelite et on affiche son num de carte s'il existe !
            wrapper.addLine(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_carte_fidelite, carteFidelite),
                    JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Returns the sale's card number, masked the same way as the GL account, or "" when it is null
     * or empty. Numbers of 6 to 10 characters are printed whole, with no stars.
     */
    private String getNumFideliteGLFromDoc(LMDocument doc) {
        String carteFidelite;
        carteFidelite = ((LMBVente) doc).getNumCarteFidelite();
        if (carteFidelite != null && !carteFidelite.isEmpty()) {
            // Numbers of 1 to 5 characters are returned unchanged. Longer ones keep 6 leading
            // characters and up to 4 trailing ones, and the start index max(6, length-4) stops the
            // suffix overlapping the prefix: "12345678" gives "123456" + "78", the whole number.
            if (carteFidelite.length() > 5) {
                carteFidelite = ((LMBVente) doc).getNumCarteFidelite();
                int reste = Math.max(0, carteFidelite.length() - 10);
                carteFidelite = carteFidelite.substring(0, 6) + new String(new char[reste]).replace("\0", "*") + carteFidelite.substring(Math.max(6, carteFidelite.length() - 4));
            }
        } else {
            carteFidelite = "";
        }
        return carteFidelite;
    }

    /**
     * A document counts as cancelled for this header when it is either being cancelled or already
     * cancelled.
     */
    private boolean isDocAnnule(LMDocument doc) {
        return doc.isCancelling() || doc.isCancelled();
    }
}
