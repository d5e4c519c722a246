/*
 * Models a type of attached document, a row of pieces_types with a label, a reference and an
 * active flag, mapped through LMBMetaModel in the same way as LMBPieces. Its PRIMARY column name
 * id_piece_type is the same as the ID_PIECE_TYPE column of LMBPieces, and getPieceTypeParId loads
 * one type by that id through UIFront.
 */
package fr.zalritia.core.model.articlePiecesJointes;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;

public class LMBPiecesTypes extends LMBMetaModel implements Parcelable {

    public final static String TAG = "LMBPieceJointe";
    public static final String SQL_TABLE = "pieces_types";
    public final static String LIBELlE = "lib";
    public final static String PRIMARY = "id_piece_type";
    public final static String REF_PIECES_JOINTE = "ref_piece_type";
    public final static String ACTIF = "actif";

    public LMBPiecesTypes() {
        super();

    }


    /**
     * Builds a type with only the label and active flag set; the key and the reference are left
     * unset.
     */
    public LMBPiecesTypes(String lib, int actif) {
        super();
        setData(LIBELlE, lib);
        setData(ACTIF, actif);
    }

    protected LMBPiecesTypes(Parcel in) {
        super(in);
    }


    public static final Creator<LMBPiecesTypes> CREATOR = new Creator<LMBPiecesTypes>() {
        @Override
        public LMBPiecesTypes createFromParcel(Parcel in) {
            return new LMBPiecesTypes(in);
        }

        @Override
        public LMBPiecesTypes[] newArray(int size) {
            return new LMBPiecesTypes[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, REF_PIECES_JOINTE, LIBELlE, ACTIF};
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        return 57;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static LMBPiecesTypes getPieceTypeParId(Long id){
        // The id is embedded as a quoted literal, so id 3 gives the clause id_piece_type='3'; the
        // first row of the result is returned without a size check, so the id must match an
        // existing row.
        LMBSimpleSelect select = new LMBSimpleSelect(LMBPiecesTypes.class, LMBPiecesTypes.PRIMARY + "='"+ id +"'");
        return (LMBPiecesTypes) UIFront.getListOf(select).get(0);
    }
}
