/*
 * Implements the French rules. validateNFDatas fills a document's norme JSON with company, till,
 * seller and operator data and signs it once; tracerTickets appends the ticket's detail files,
 * then, only the first time the document is traced, its signed Ticket record and, for a validated
 * sale, its grand total. Events go to the signed JET file through enregistrerJet. isTraced tells a
 * first tracing from a reprint by looking up the document number in the Ticket file. Public
 * methods are synchronized on the single instance so two documents cannot read the same last
 * signature and chain to it.
 */
package fr.zalritia.core.nf525;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalTicket;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketCompteClient;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketEntete;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketLignes;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketMontantTotal;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;

/**
 * Loi française (NF525) : chaque ticket validé reçoit une signature chaînée à celle du ticket
 * précédent (fichier "Ticket"), ses détails sont écrits dans les fichiers Ticket_*, son grand total
 * dans "Grand_Total_Ticket" ; les événements vont au journal technique "JET", lui aussi signé.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LegislationFR extends Legislation {

    public static LegislationFR getInstance() {
        // The cast holds because Legislation.getInstance only ever creates a LegislationFR.
        return (LegislationFR) Legislation.getInstance();
    }

    public static boolean isActive() {
        return Legislation.isActive();
    }

    /* ---------------- Tickets ---------------- */

    @Override
    public synchronized void validateNFDatas(NormeNFBehavior nf) {
        // Every NormeNFBehavior passed here must be an LMDocument; this cast and the getNorme call
        // sit outside the try.
        LMDocument doc = (LMDocument) nf;
        JSONObject norme = nf.getNorme();
        // Building TicketSigne reads the Ticket file for the next id and the last signature, and
        // computes this ticket's signature from them and the current timestamp.
        TicketSigne ticket = new TicketSigne(doc);
        MappingManager mm = MappingManager.getInstance();
        try {
            // Company, till, seller and total fields are rewritten on every call, so a reprint
            // carries the current settings, while the id, timestamp and signature below are set
            // only once.
            norme.put(ConstantNF.NOM_SOCIETE.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_NAME));
            norme.put(ConstantNF.ADRESSE.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS));
            norme.put(ConstantNF.CP.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_CP));
            norme.put(ConstantNF.VILLE.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_CITY));
            norme.put(ConstantNF.PAYS.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY));
            norme.put(ConstantNF.SIRET.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET));
            norme.put(ConstantNF.APE.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_APE));
            norme.put(ConstantNF.CODE_TVA.toString(), mm.getVariableValue(RoverCashVariableInstance.COMPANY_TVA));
            norme.put(ConstantNF.CODE_CAISSE.toString(), ticket.getCodeCaisse());
            norme.put(ConstantNF.CODE_VENDEUR.toString(), ticket.getCodeVendeurs());
            norme.put(ConstantNF.CODE_OPERATEUR.toString(), ticket.getCodeOperateur());
            norme.put(ConstantNF.NB_LIGNES.toString(), ticket.getNbLignes());
            norme.put(ConstantNF.MONTANT_TTC.toString(), doc.getMontantTTC().toPlainString());
            // Une signature déjà posée (document validé puis réimprimé) est conservée.
            if (norme.optString(ConstantNF.SIGNATURE.toString()).isEmpty()) {
                // Id, GDH and signature all come from the same TicketSigne, so the stored
                // signature matches exactly that id and timestamp.
                norme.put(ConstantNF.ID.toString(), ticket.getIdFichier());
                norme.put(ConstantNF.GDH.toString(), ticket.getGDH());
                norme.put(ConstantNF.SIGNATURE.toString(), ticket.getSignatureFormatted());
            }
            // Kept on the document (its "norme" column): the printed ticket reads it back.
            doc.setData("norme", norme);
        } catch (Exception e) {
            // Any failure is only logged; the document keeps the fields put before the failure and
            // is not saved with setData.
            Log_Dev.nf.e(LegislationFR.class, "validateNFDatas", e.toString());
        }
    }

    /** Écrit les fichiers du ticket (entête, lignes, total, compte client), son enregistrement signé et son grand total. */
    public synchronized void tracerTickets(LMDocument doc, HashMap<InfoNfParam.TypeLine, Integer> numLines, boolean valide) {
        NormeNFBehavior nf = (NormeNFBehavior) doc;
        // A document never signed is signed first, so the detail files and the Ticket record carry
        // its signature.
        if (nf.getNorme().optString(ConstantNF.SIGNATURE.toString()).isEmpty()) {
            validateNFDatas(nf);
        }
        // Checked before any file is written: for a reprint the detail files are appended again,
        // but the signed record and grand total are not.
        boolean premiere = !isTraced(nf);
        TicketEntete entete = new TicketEntete(CommonsCore.getContext(), doc, premiere);
        TicketLignes lignes = new TicketLignes(doc);
        TicketMontantTotal total = new TicketMontantTotal(doc);
        TicketCompteClient compte = new TicketCompteClient(doc);
        // Every detail file gets the same line-number map and is written in this fixed order:
        // header, lines, total, customer account.
        for (fr.zalritia.core.nf525.modele.fr.ticket.AbstractTicket t : new fr.zalritia.core.nf525.modele.fr.ticket.AbstractTicket[]{entete, lignes, total, compte}) {
            t.setMapNumLine(numLines);
            t.tracer();
        }
        if (premiere) {
            // A fresh TicketSigne is built so its id and previous signature are read from the
            // Ticket file as it is now, after the detail files.
            new TicketSigne(doc).tracer();
            if (valide && doc instanceof LMBVente) {
                new GrandTotalTicket((LMBVente) doc).tracer();
            }
        }
    }

    public boolean isTraced(NormeNFBehavior nf) {
        TicketSigne ticket = new TicketSigne((LMDocument) nf);
        List<String[]> rows = ticket.lignes();
        // Fewer than two rows means at most a header, so nothing has been traced.
        if (rows.size() < 2) {
            return false;
        }
        // The num_doc column is found by header name; if it is missing, no row matches.
        int index = java.util.Arrays.asList(rows.get(0)).indexOf(ConstantNF.NUM_DOC.toString());
        for (String[] row : rows.subList(1, rows.size())) {
            // Compared as strings with the document number, so a null number never matches.
            if (index >= 0 && index < row.length && row[index].equals(nf.getNumDoc())) {
                return true;
            }
        }
        return false;
    }

    /** Enregistrement signé d'un ticket, dans le fichier "Ticket". */
    private static class TicketSigne extends ModelNF {
        TicketSigne(LMDocument doc) {
            super(doc);
            // The signature input is the next file id, the previous line's signature and this
            // object's timestamp, so constructing the object reads the Ticket file.
            setSignatureNF(new SignatureTicket(doc, getIdFichier(), getLastSignature(), getGDH()));
        }

        List<String[]> lignes() {
            return lireLignes();
        }

        @Override
        public String getNomFichier() {
            return "Ticket";
        }

        @Override
        public String getTypeOperation() {
            return getTypeOperation(docNF);
        }

        @Override
        public void initContenu() {
            JSONObject norme = ((NormeNFBehavior) docNF).getNorme();
            LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();
            ligne.put(ConstantNF.ID.toString(), getIdFichier());
            ligne.put(ConstantNF.NUM_DOC.toString(), ((NormeNFBehavior) docNF).getNumDoc());
            ligne.put(ConstantNF.MONTANT_TTC.toString(), docNF.getMontantTTC().toPlainString());
            // The timestamp and signature already stored in norme by validateNFDatas win over
            // those just computed, so the file holds what was printed; the computed ones are only
            // a fallback.
            ligne.put(ConstantNF.GDH.toString(), norme.optString(ConstantNF.GDH.toString(), getGDH()));
            ligne.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
            ligne.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
            ligne.put(ConstantNF.SIGNATURE.toString(), norme.optString(ConstantNF.SIGNATURE.toString(), getSignatureFormatted()));
            ajouterLigne(ligne);
        }
    }

    /* ---------------- Journal technique ---------------- */

    @Override
    public synchronized void enregistrerJet(NFEvenement evenement, String info) {
        // Each event builds and appends one JET line; the lock keeps reading the last signature
        // and appending together.
        new JetNF(evenement, info).tracer();
    }

    private static class JetNF extends ModelNF {
        private final NFEvenement evenement;
        private final String info;

        JetNF(final NFEvenement evenement, final String info) {
            this.evenement = evenement;
            this.info = info == null ? "" : info;
            // The signature covers the fields below plus the previous JET signature, chaining each
            // event to the one before.
            setSignatureNF(new SignatureNF(getVendeur(), String.valueOf(getIdFichier()), getLastSignature()) {
                @Override
                protected void ajouterContenus() {
                    ajouterContenu(impressionID);
                    ajouterContenu(evenement.getCode());
                    ajouterContenu(evenement.getLibelle());
                    ajouterContenu(getGDH());
                    ajouterContenu(getCodeOperateur());
                    ajouterContenu(getCodeCaisse());
                    // Qualified to read the field, which holds "" for a null info, rather than the
                    // raw constructor parameter.
                    ajouterContenu(JetNF.this.info);
                }
            });
        }

        @Override
        public String getNomFichier() {
            return "JET";
        }

        @Override
        public String getTypeOperation() {
            return "JET";
        }

        @Override
        public void initContenu() {
            LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();
            ligne.put(ConstantNF.ID.toString(), getIdFichier());
            ligne.put(ConstantNF.CODE_EVENEMENT.toString(), evenement.getCode());
            ligne.put(ConstantNF.LIB_EVENEMENT.toString(), evenement.getLibelle());
            ligne.put(ConstantNF.GDH.toString(), getGDH());
            ligne.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
            ligne.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
            ligne.put(ConstantNF.INFO_EVENEMENT.toString(), info);
            // Puts the signature column after the data columns, only when a signature is set.
            manageSignature(ligne);
            ajouterLigne(ligne);
        }
    }
}
