/*
 * Reads every attachment row with a non-empty URL, reports how many there are, then handles them
 * one by one on a new thread. A piece whose file already exists is reported through
 * onExistingPiece and skipped. Any other piece is downloaded to its getFile() location, marked
 * SAVED and reported as created. Any failure marks the piece ERROR and is logged. onTaskEnded
 * receives only the pieces downloaded in this run, and all listener calls happen on the worker
 * thread.
 */
package fr.zalritia.core.images;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the attachments (pieces) that have an address, on a thread of its own; those
 * already on the till are only reported.
 */
public class LMBPieceDownloader {

    public interface OnPieceTaskListener {
        void onTaskLaunched(int size);

        void onExistingPiece(RoverCashProfile profile, LMBPieces piece);

        void onPieceCreated(RoverCashProfile profile, LMBPieces piece);

        void onTaskEnded(List<LMBPieces> pieces);
    }

    private final RoverCashProfile profile;
    private final OnPieceTaskListener listener;

    public LMBPieceDownloader(RoverCashProfile profile, OnPieceTaskListener listener) {
        this.profile = profile;
        this.listener = listener;
    }

    public void executeAsync() {
        new Thread(this::run, "LMBPieceDownloader").start();
    }

    private void run() {
        List<LMBPieces> pieces = UIFront.getListOf(LMBPieces.class, "SELECT * FROM " + LMBPieces.SQL_TABLE
                + " WHERE " + LMBPieces.URL + " IS NOT NULL AND " + LMBPieces.URL + " != ''");
        // This count includes pieces already on disk, whereas LMBImageDownloader counts only the
        // photos it will fetch.
        listener.onTaskLaunched(pieces.size());
        List<LMBPieces> created = new ArrayList<>();
        for (LMBPieces piece : pieces) {
            if (piece.getFile().exists()) {
                listener.onExistingPiece(profile, piece);
                continue;
            }
            try {
                ImageHttp.download(piece.getDataAsString(LMBPieces.URL), piece.getFile());
                piece.setData(LMBPieces.STATUT, LMBPieces.Statut.SAVED);
                created.add(piece);
                listener.onPieceCreated(profile, piece);
            } catch (IOException e) {
                piece.setData(LMBPieces.STATUT, LMBPieces.Statut.ERROR);
                Log_Dev.edi.w(LMBPieceDownloader.class, "run", "Pièce non téléchargée : " + e.getMessage());
            }
        }
        listener.onTaskEnded(created);
    }
}
