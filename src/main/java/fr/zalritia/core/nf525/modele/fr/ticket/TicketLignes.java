/*
 * Writes one row per document line for a ticket or note. Ids run consecutively from the file id,
 * and line numbers start at the ARTICLE entry of mapNumLine. Each row gets the common keys first,
 * then the line's own fields through initContenuNF, then the operator, register and seller codes.
 * The part reports no signature.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class TicketLignes<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private final static String FILE_NAME = "_Lignes";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_ligne_encaissement);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_ligne_encaissement);
        }
    };

    private List<LMBDocLine> docLines;

    public TicketLignes(T doc){
        super(doc);
        docLines = doc.getDocLines();
    }

    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.ARTICLE));
    }

    @Override
    public void initContenu() {
        long idLine = getIdFichier();
        LMBDocLine ligne;
        LinkedHashMap<String, Object> ligneHashMap;

        // Example: with file id 100, first line number 5 and three lines, the ids are 100, 101 and
        // 102 and the line numbers are 5, 6 and 7. An empty list writes no rows.
        for(int i=0; i<docLines.size(); i++){
            ligne = docLines.get(i);
            ligneHashMap = new LinkedHashMap<>();

            ligneHashMap.put(ConstantNF.ID.toString(), idLine);
            ligneHashMap.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
            // indexOf returns the position of the first equal element, which is i unless an
            // earlier line is equal to this one.
            ligneHashMap.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine() + docLines.indexOf(ligne));
            // The line fills its own fields here, so they appear between NUM_LIGNE and the
            // operator codes in the column order.
            ligne.initContenuNF(ligneHashMap);
            ligneHashMap.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
            ligneHashMap.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
            ligneHashMap.put(ConstantNF.CODE_VENDEUR.toString(), getCodeVendeurs());

            ajouterLigne(ligneHashMap);
            // The id advances with each row, while NUM_DOC stays the same for every row.
            idLine++;
        }
    }

    @Override
    public String getNomFichier() {
        return docNF.getNomFichier() + FILE_NAME;
    }

    @Override
    public boolean checkLastLineIntegrite() {
        return true;
    }

    @Override
    public boolean hasSignature() {
        return false;
    }
}
