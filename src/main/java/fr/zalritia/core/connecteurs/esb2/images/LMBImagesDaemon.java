/*
 * Runs a daemon pass that downloads article photos and then attachment pieces for a profile,
 * storing each item as it is handled. work checks disk space and network, then starts the photo
 * downloader. The photo task's onTaskEnded starts the piece downloader, whose own end reports the
 * combined count through the WorkCallback. The profile and callback are kept in fields because the
 * piece step runs later from a listener.
 */
package fr.zalritia.core.connecteurs.esb2.images;

import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.esb2.LMBDaemon;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.images.LMBImageDownloader;
import fr.zalritia.core.images.LMBPieceDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.List;

public class LMBImagesDaemon extends LMBDaemon {

    private final String NAME = getClass().getSimpleName();

    /**
     * Both are set by each work call and read later by launchPieceDownloader and its listener, so
     * they refer to the most recent run.
     */
    private RoverCashProfile profile;
    private WorkCallback workCallback;

    private LMBImageDownloader.onArticlePhotoTaskListener onArticlePhotoTaskListener = new LMBImageDownloader.onArticlePhotoTaskListener() {

        @Override
        public void onTaskLaunched(int size) {
        }

        @Override
        public void onPhotoTreated(RoverCashProfile profile, LMBArticlePhoto photo) {
            // Saves the photo, then copies its file name to the photo rows that share its uuid_lm
            // and whose fichier is still empty or null; this is skipped when either value is
            // empty.
            QueryExecutor.update(photo, false);

            //Mise à jour du champs fichier en base pour les autres images ayant le même uuid_lm
            String uuidLm = photo.getLmUuid();
            if(!uuidLm.isEmpty() && !photo.getFichier().isEmpty())
                QueryExecutor.rawQuery("UPDATE articles_photos SET fichier = " + DatabaseUtils.sqlEscapeString(photo.getFichier()) + " WHERE " +
                        "uuid_lm = " + DatabaseUtils.sqlEscapeString(uuidLm) + " AND (fichier = '' OR fichier IS NULL)");
        }

        @Override
        public void onInexistingPhoto(RoverCashProfile profile, LMBArticlePhoto photo) {
            LMBArticlePhoto.localDelete(profile, photo);
        }

        public void onTaskEnded(List<LMBArticlePhoto> template) {
            launchPieceDownloader(template.size());
        }
    };

    @Override
    protected void work(RoverCashProfile profile, WorkCallback workCallback) {
        synchronized (this) {
            this.profile = profile;
            this.workCallback = workCallback;

            // A full disk reports zero items and also stops the daemon, while a missing network
            // reports zero but does not call stop.
            if (CommonsCore.diskIsFull(CommonsCore.getContext())) {
                Log_Dev.edi.w(LMBImagesDaemon.class, "work", "Plus de place sur la tablette");
                workCallback.worked(0);
                this.stop();
                return;
            }

            if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
                Log_Dev.edi.w(LMBImagesDaemon.class, "work", "Pas de connection internet");
                workCallback.worked(0);
                return;
            }

            // Runs asynchronously; the chain continues in onTaskEnded, which starts the piece
            // download.
            LMBImageDownloader task = new LMBImageDownloader(profile, onArticlePhotoTaskListener);
            task.executeAsync();
        }
    }



    void launchPieceDownloader(int articlePhotosSize) {
        LMBPieceDownloader pieceDownloader = new LMBPieceDownloader(profile, new LMBPieceDownloader.OnPieceTaskListener() {
            @Override
            public void onTaskLaunched(int size) {
            }

            @Override
            public void onExistingPiece(RoverCashProfile profile, LMBPieces piece) {
            }

            @Override
            public void onPieceCreated(RoverCashProfile profile, LMBPieces piece) {
                QueryExecutor.update(piece, false);
            }

            @Override
            public void onTaskEnded(List<LMBPieces> template) {
                // The reported count adds the photo list size passed from the photo task to the
                // number of pieces, e.g. 12 photos and 3 pieces report 15.
                workCallback.worked(articlePhotosSize + template.size());
            }
        });
        pieceDownloader.executeAsync();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
