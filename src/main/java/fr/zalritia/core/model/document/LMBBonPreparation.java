/*
 * Also tracks a preparation ticket's lifecycle. Status goes from send to correction through
 * updateForCorrection, and back to send through validateCorrection. Each change on the source
 * document is forwarded to onLineAdded, onQteUpdated or onLineRemoved, which update the matching
 * ticket lines. save writes the header before the lines so the lines can take the ticket's key.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.utils.DocumentUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Bon de préparation envoyé en cuisine pour un document (vente ou commande) et un ordre de
 * préparation (-1 : tout le document). Un bon déjà envoyé passe en correction quand les lignes du
 * document changent ; ses lignes notent alors ce qui a été ajouté, modifié ou supprimé.
 */
public class LMBBonPreparation extends LMBAbstractDocument<LMBDocLineBdp> {

    public static final String SQL_TABLE = "bons_preparations";
    public static final String PRIMARY = "id_bdp";
    public static final String UUID_COL = "uuid";
    public static final String SOURCE_KEY = "source_key";
    public static final String SOURCE_ID = "source_id";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String STATUT = "statut";
    public static final String DATE_CREATION = "date_creation";

    /**
     * Stored by name in the statut column; unknown values read as send.
     */
    public enum BDPStatus { send, correction, termine }

    public enum CorrectionType { AJOUT, MODIFICATION, SUPPRESSION }

    public LMBBonPreparation() {
        super();
        // A new ticket gets a random uuid, the send status and its creation time in the format
        // used for requests.
        setData(UUID_COL, UUID.randomUUID().toString());
        setData(STATUT, BDPStatus.send.name());
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    public LMBBonPreparation(HashMap<String, Object> datas) {
        super(datas);
    }

    /**
     * Bon vide reprenant l'en-tête d'un autre bon (même document, même ordre).
     */
    public LMBBonPreparation(LMBBonPreparation source) {
        // Copies the source's data map into a new map, so header edits on one ticket leave the
        // other untouched; the new ticket starts with no lines.
        super(new HashMap<>(source.getAllDatas()));
        setContentList(new ArrayList<>());
    }

    public LMBBonPreparation(LMDocument document, int ordre) {
        this();
        setData(SOURCE_KEY, document.getDocTypeString());
        setData(SOURCE_ID, document.getKeyValue());
        setData(ORDRE_PREPARATION, ordre);
        // Starts with an empty line list.
        setContentList(new ArrayList<>());
    }

    protected LMBBonPreparation(Parcel in) {
        super(in);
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
        return new String[]{PRIMARY, UUID_COL, SOURCE_KEY, SOURCE_ID, ORDRE_PREPARATION, STATUT, DATE_CREATION};
    }

    @Override
    public String getContentTableName() {
        return LMBDocLineBdp.SQL_TABLE;
    }

    @Override
    public String getContentKeyName() {
        // Lines are keyed by the ticket's own primary-key column.
        return PRIMARY;
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        return new LMBDocLineBdp(getKeyValue(), jsonObject);
    }

    public int getOrdrePreparation() {
        return getDataAsInt(ORDRE_PREPARATION);
    }

    public BDPStatus getStatus() {
        try {
            return BDPStatus.valueOf(getDataAsString(STATUT));
        } catch (IllegalArgumentException e) {
            return BDPStatus.send;
        }
    }

    public boolean isCorrection() {
        return getStatus() == BDPStatus.correction;
    }

    /**
     * Document à l'origine du bon ; withContent charge aussi ses lignes.
     */
    public LMDocument getRelatedDoc(boolean withContent) {
        // The stored type string only yields a blank instance whose class is used for the lookup;
        // an unknown type gives null.
        LMDocument blank = DocumentUtils.docTypeToBlankDocument(getDataAsString(SOURCE_KEY));
        if (blank == null) {
            return null;
        }
        LMDocument doc = (LMDocument) fr.zalritia.core.database.UIFront.getById(blank.getClass(), getDataAsLong(SOURCE_ID));
        if (doc != null && withContent) {
            // Called only to load the document's lines before returning it.
            doc.getContentList();
        }
        return doc;
    }

    /**
     * Enregistre l'en-tête puis les lignes (elles reçoivent la clé du bon).
     */
    @Override
    public LMBEvent.Type save(boolean queued) {
        // The header is always saved unqueued, whatever queued is, so the key exists before the
        // lines receive it.
        LMBEvent.Type type = super.save(false);
        for (LMBDocLineBdp line : getContentList()) {
            line.setIdDocument(getKeyValue());
            line.updateRowInDatabase();
        }
        return type;
    }

    /**
     * Lignes regroupées : même article, mêmes options et même ordre cumulent leur quantité.
     */
    public List<LMBDocLineBdp> getDocLinesWithQteCumulees() {
        List<LMBDocLineBdp> ret = new ArrayList<>();
        for (LMBDocLineBdp line : getContentList()) {
            LMBDocLineBdp same = null;
            // Lines merge only when both are top-level (no parent line), share the preparation
            // order, match by isSameAsLazy and neither has components.
            for (LMBDocLineBdp r : ret) {
                if (r.getIdParentLine() <= 0 && line.getIdParentLine() <= 0 && r.getOrdrePreparation() == line.getOrdrePreparation()
                        && r.isSameAsLazy(line) && !line.hasComposants() && !r.hasComposants()) {
                    same = r;
                    break;
                }
            }
            if (same == null) {
                // Works on copies, so cumulating never changes the stored lines: two separate
                // lines of 1 for the same article give one copy with 2.
                ret.add(new LMBDocLineBdp(getKeyValue(), line));
            } else {
                same.setQteAPreparer(same.getQuantity().add(line.getQuantity()));
            }
        }
        return ret;
    }

    // ------------------------------------------------------------------ corrections

    /**
     * Le bon envoyé passe en correction : ses lignes repartent d'un état neutre.
     */
    public void updateForCorrection() {
        // Lines are reset and written one by one, then the header is saved with the correction
        // status.
        setData(STATUT, BDPStatus.correction.name());
        for (LMBDocLineBdp line : getContentList()) {
            line.setCorrected();
            line.updateRowInDatabase();
        }
        save(false);
    }

    /**
     * La correction est envoyée : les lignes supprimées disparaissent, le bon redevient envoyé.
     */
    public void validateCorrection() {
        // Iterates over a copy because removeLine changes the content list during the loop.
        List<LMBDocLineBdp> lines = new ArrayList<>(getContentList());
        for (LMBDocLineBdp line : lines) {
            if (line.isDeleted()) {
                removeLine(line);
                line.deleteRowInDatabase();
            } else {
                // Remaining lines are reset so the next correction starts from a neutral state.
                line.setCorrected();
                line.updateRowInDatabase();
            }
        }
        setData(STATUT, BDPStatus.send.name());
        save(false);
    }

    private LMBDocLineBdp findLineFor(LMBDocLineStandard docLine) {
        for (LMBDocLineBdp line : getContentList()) {
            // Returns the first ticket line that ifFrom matches to the document line, or null.
            if (line.ifFrom(docLine)) {
                return line;
            }
        }
        return null;
    }

    public void onLineAdded(LMDocument document, LMBDocLineStandard docLine) {
        if (docLine == null) {
            return;
        }
        // The new ticket line copies the document line's quantity, preparation order, comment and
        // uuid.
        LMBDocLineBdp line = new LMBDocLineBdp(getKeyValue(), docLine, docLine.getQuantity(), docLine.getOrdrePreparation(), docLine.getComment(), -1, docLine.getLmUuid());
        line.setStatut(LMBDocLineBdp.BdpLineStatut.new_line);
        addLine(line);
        // Inserted in the database at once instead of waiting for save.
        line.insertRowInDatabase();
    }

    public void onQteUpdated(LMBDocLineStandard docLine) {
        LMBDocLineBdp line = findLineFor(docLine);
        // A document line with no ticket line is ignored.
        if (line != null) {
            line.onQteUpdated(docLine);
        }
    }

    public void onLineRemoved(LMBDocLineStandard docLine) {
        LMBDocLineBdp line = findLineFor(docLine);
        if (line != null) {
            line.onLineRemoved();
            // A line added since the last send is simply dropped from the list; other lines stay,
            // flagged by onLineRemoved, so the correction can report the removal.
            if (line.getStatut() == LMBDocLineBdp.BdpLineStatut.new_line) {
                removeLine(line);
            }
        }
    }

    /**
     * Rebuilds tickets from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LMBBonPreparation> CREATOR = new Parcelable.Creator<LMBBonPreparation>() {
        @Override
        public LMBBonPreparation createFromParcel(Parcel in) {
            return new LMBBonPreparation(in);
        }

        @Override
        public LMBBonPreparation[] newArray(int size) {
            return new LMBBonPreparation[size];
        }
    };
}
