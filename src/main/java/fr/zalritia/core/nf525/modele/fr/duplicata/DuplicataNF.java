/*
 * Records one reprint of a sales document as a signed line in the Duplicata file. The reprint
 * count is the document's stored print count plus an extra count passed to the constructor. Each
 * constructor builds a SignatureDuplicata and puts it in a static holder shared by all instances.
 * initLastSignatureFromFile reads the previous signature from that holder, so the file is only
 * read while no DuplicataNF has been built.
 */
package fr.zalritia.core.nf525.modele.fr.duplicata;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureDuplicata;

import java.util.LinkedHashMap;

public class DuplicataNF<T extends LMDocument & NormeNFBehavior> extends ModelNF {

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.duplicata);
        }
    };

    public static final String DUP_ABREV = "DUP";

    private int nbReimpression = 0;
    private static final String TYPE_OP = "DUPLICATA";
    public static final String FILE_NAME = "Duplicata";
    /**
     * Static, so it holds the signature of the most recently built DuplicataNF.
     */
    private static SignatureDuplicata lastSignatureHolder;

    public DuplicataNF(T docNF, int phantomNbImpress) {
        super(docNF);
        // Must follow super(docNF), because getNbImpression reads docNF. For example, 2 recorded
        // prints and a phantom count of 1 give 3.
        this.nbReimpression = getNbImpression() + phantomNbImpress;
        DuplicataNF.lastSignatureHolder = new SignatureDuplicata(this);
        setSignatureNF(DuplicataNF.lastSignatureHolder);
    }

    @Override
    protected void initLastSignatureFromFile() {
        // Falls back to the file only while no instance has yet filled the holder.
        if (lastSignatureHolder != null){
            lastSignature = lastSignatureHolder.getSignatureFormatted();
        } else {
            super.initLastSignatureFromFile();
        }
    }

    @Override
    public long getIdFichier() {
        return super.getIdFichier();
    }

    @Override
    public void initContenu() {

        LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        values.put(ConstantNF.ID.toString(), getIdFichier());
        // NUM_DOC and CODE_TICKET below both receive the barcode number.
        values.put(ConstantNF.NUM_DOC.toString(), getCodeBarreNumber());
        values.put(ConstantNF.NB_REIMPRESSION.toString(), nbReimpression);
        values.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());
        values.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        values.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        values.put(ConstantNF.GDH.toString(), getGDH());
        values.put(ConstantNF.CODE_TICKET.toString(), getCodeBarreNumber());

        // Called only once every field is in the map.
        manageSignature(values);

        ajouterLigne(values);
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    @Override
    public String getTypeOperation() {
        return getTypeOperation(docNF);
    }

    public int getNbImpression() {
        return LMBImpression.getNbImpressionFor(docNF);
    }
}
