/*
 * Describes one attached document ("pièce") as a database-backed model. The table, key, columns,
 * event model name and reference type are handed to LMBMetaModel through the overridden getters,
 * while the values themselves live in the inherited data store filled by setData. The file on disk
 * is found by joining the app's external folder, the "pieces" subfolder and the stored file name.
 * Parcel support is left entirely to LMBMetaModel, so what the parent writes is what the Parcel
 * constructor reads back.
 */
package fr.zalritia.core.model.articlePiecesJointes;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;

public class LMBPieces extends LMBMetaModel implements Parcelable, WithLmUuid {

    public final static String SQL_TABLE = "pieces";
    public final static String TAG = "LMBPiece";
    public final static String FICHIER = "fichier";
    public final static String ID_PIECE_TYPE = "id_piece_type";
    public final static String DATE_AJOUT = "date_ajout";
    public final static String PRIMARY = "id_piece";

    public final static String URL = "url";

    public final static String STATUT = "statut";
    public final static String TAILLE = "taille";

    public final static String folder = "pieces";

    public LMBPieces() {
        super();

    }

    public static class Statut{
        public final static String ERROR = "error";
        public final static String SAVED = "saved";

    }


    /**
     * Builds a piece with no PRIMARY value; the next constructor does the same but also sets the
     * key, for a row that already has an id.
     */
    public LMBPieces(String name, Float taille, int idPieceType, String uri, String base64) {

        super();
        setData(LMBPieces.ID_PIECE_TYPE, idPieceType);
        setData(LMBPieces.FICHIER, name);
        setData(LMBPieces.TAILLE, taille);
        setData(LMBPieces.DATE_AJOUT, uri);
        setData(LMBPieces.URL, base64);
    }

    public LMBPieces(Long id_piece, String name, Float taille, int idPieceType, String uri, String base64) {

        super();
        setData(LMBPieces.PRIMARY, id_piece);
        setData(LMBPieces.ID_PIECE_TYPE, idPieceType);
        setData(LMBPieces.FICHIER, name);
        setData(LMBPieces.TAILLE, taille);
        setData(LMBPieces.DATE_AJOUT, uri);
        setData(LMBPieces.URL, base64);
    }


    protected LMBPieces(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String[] getDBModel() {
        // Columns persisted for this table, with the UUID column from getUuidCol() appended last.
        return new String[]{PRIMARY, ID_PIECE_TYPE, FICHIER, URL, TAILLE, DATE_AJOUT, STATUT, getUuidCol()};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return folder;
    }

    @Override
    public int getIdRefType() {
        return 24;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LMBPieces> CREATOR = new Creator<LMBPieces>() {
        @Override
        public LMBPieces createFromParcel(Parcel in) {
            return new LMBPieces(in);
        }

        @Override
        public LMBPieces[] newArray(int size) {
            return new LMBPieces[size];
        }
    };

    public String getPath() {
        // The folder constant doubles as the subfolder name, so a piece whose FICHIER is
        // "devis.pdf" resolves to <external folder>/pieces/devis.pdf.
        return AppFileStorage.getAppExternalFolderPath() + '/' + folder + '/' + getDataAsString(FICHIER);
    }

    public File getFile() {
        return new File(getPath());
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_PIECE;
    }

}
