/*
 * Models a customer delivery note in the blcs table, with its lines in blcs_contenu. It supplies
 * LMDocument with its table, key and column names, its status values and the factories for its
 * lines and marketing lines. Status moves through the BlcStatut values stored by name; a delivered
 * note counts as validated and it never accepts payments. Lines are built with the note's key and
 * calculation mode so they stay attached to it.
 */
package fr.zalritia.core.model.document;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Bon de livraison client : table blcs, lignes dans blcs_contenu.
 */
public class LMBBlc extends LMDocument<LMBDocLineBlc> {

    public static final String SQL_TABLE = "blcs";
    public static final String PRIMARY = "id_blc";
    public static final String BLC_STATUT = "blc_statut";
    public static final String REF_BLC = "ref_blc";

    /**
     * Statuses are stored by constant name; each maps to a display string resource.
     */
    public enum BlcStatut implements withDisplayableLib {
        encours(R.string.status_vente_active), prepare(R.string.doc_state_ready), livre(R.string.doc_state_validated), annule(R.string.status_blc_cancelled);

        private final int idRes;

        BlcStatut(int idRes) {
            this.idRes = idRes;
        }

        @Override
        public int getIdentifiant() {
            // The identifier is the declaration position, so reordering the constants changes the
            // identifiers.
            return ordinal();
        }

        @Override
        public String getDisplayableLib(Context context) {
            return CommonsCore.getResourceString(context, idRes);
        }
    }

    public LMBBlc() {
        super();
        // Only a freshly created note gets encours; the map-based constructor keeps whatever
        // status the data holds.
        setData(BLC_STATUT, BlcStatut.encours.name());
    }

    public LMBBlc(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Columns persisted for the note header; the shared column constants come from the parent
        // classes.
        return new String[]{PRIMARY, REF_BLC, ID_VENDEUR, ID_CLIENT, NOM_CLIENT, DATE_SAISIE, DATE_VALIDATION, BLC_STATUT, MONTANT_HT, MONTANT_TTC,
                DETAIL_TAXES, CODEC_REMISE_GLOBALE, ID_TARIF, MODE, getUuidCol()};
    }

    @Override
    public String getContentTableName() {
        return LMBDocLineBlc.SQL_TABLE;
    }

    @Override
    public String getContentKeyName() {
        return LMBDocLineBlc.PRIMARY;
    }

    @Override
    public String getContentParentKeyName() {
        return LMBDocLineBlc.PARENT_ID_BLC_CONTENU;
    }

    @Override
    public String getContentDocKeyRefName() {
        // Lines point back to the note through the note's own primary-key column.
        return PRIMARY;
    }

    @Override
    public String getAMTableName() {
        return "am_blcs";
    }

    @Override
    public String getAMKeyName() {
        return "id_am_blc";
    }

    @Override
    public String getRefColName() {
        return REF_BLC;
    }

    @Override
    public String getStatusesColName() {
        return BLC_STATUT;
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.blc.name();
    }

    @Override
    public String getNicePrefix() {
        return "BLC-";
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.blc;
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return getLibDoc(context, true);
    }

    @Override
    public String getLibDoc(Context context, boolean courte) {
        // The short and long labels are both the display id built with the "BLC-" prefix, and the
        // ticket header uses the same label.
        return getNiceId();
    }

    @Override
    public BlcStatut getStatut() {
        try {
            // A stored value matching no constant reads as encours.
            return BlcStatut.valueOf(getDataAsString(BLC_STATUT));
        } catch (IllegalArgumentException e) {
            return BlcStatut.encours;
        }
    }

    @Override
    public boolean isValidated() {
        return getStatut() == BlcStatut.livre;
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == BlcStatut.annule;
    }

    @Override
    public void setCancelled() {
        // The status change is saved at once.
        setData(BLC_STATUT, BlcStatut.annule.name());
        doSaveOrUpdate();
    }

    @Override
    public boolean acceptPayments() {
        return false;
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        // Lines read from JSON are attached to this note's key and calculation mode.
        return new LMBDocLineBlc(getKeyValue(), getModeCalcul(), jsonObject);
    }

    @Override
    public LMBDocLineBlc requestNewDocLineArticle(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment) {
        // The requested quantity is passed in two argument positions, followed by zero, the
        // comment and the note's next line number.
        return new LMBDocLineBlc(getKeyValue(), getModeCalcul(), article, qte, detailPu, qte, BigDecimal.ZERO, comment, getNextNumLine());
    }

    @Override
    LMBDocLineBlc createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal factor, int decimals) {
        // The factor serves as the quantity, no price detail is carried over, the source label
        // becomes the comment and the source line number is kept.
        return new LMBDocLineBlc(getKeyValue(), getModeCalcul(), sourceLine.getArticle(), factor, null, factor, BigDecimal.ZERO, sourceLine.getLibelle(), sourceLine.getNumLine());
    }

    @Override
    public AMDocLine createAMLine(JSONObject jObject) {
        return new AMDocLine.Blc(jObject);
    }

    @Override
    public AMDocLine createAMLine(long idAM, long idDocContent, long idAMRef, JSONObject jObject) {
        // Links a marketing line to this note's key and to the given document line.
        return new AMDocLine.Blc(idAM, getKeyValue(), idDocContent, idAMRef, jObject);
    }
}
