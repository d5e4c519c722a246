/*
 * sendFile hands the work to a new thread. There, upload builds the request URL from the profile
 * host, the subclass's API for the archive's force flag, the upload type and the archive id. It
 * then streams the file and maps the HTTP status to one listener callback. Subclasses only choose
 * the endpoint, and mustDeleteAfterSuccess is also asked on the upload thread.
 */
package fr.zalritia.core.appHealth.archives;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.tpe.utils.Utils;

/**
 * Envoi d'un zip d'archive au back-office du profil (corps application/zip, avec la progression).
 * Un refus 401/403 est une erreur d'identifiants ; le fichier est supprimé après un envoi réussi si
 * l'écouteur le demande. La progression vient du fil d'envoi ; le début et l'issue sont donnés sur
 * le fil principal (l'écouteur met l'écran à jour).
 */
public abstract class ArchiveUploader {

    protected abstract ApiUtil.APIs getApi(boolean force);

    public void sendFile(final ArchivesTables archive, final File file, final String uploadType, final UploaderListener listener) {
        Utils.ThreadUtils.createAndStart(ArchiveUploader.class, "sendFile", new Runnable() {
            @Override
            public void run() {
                upload(archive, file, uploadType, listener);
            }
        });
    }

    /**
     * One outcome callback is posted per call: onTransfertOk, onUploadFail or onError. Any
     * exception, from building the URL to reading the response, ends in onError with ERROR_UPLOAD.
     */
    private void upload(ArchivesTables archive, File file, String uploadType, UploaderListener listener) {
        // The callback is queued, not awaited, so bytes may already be sent when onStart runs.
        onMain(listener::onStart);
        HttpURLConnection connection = null;
        try {
            String host = LMBHttpRequestNew.getHost();
            if (!host.startsWith("http")) {
                host = "http://" + host;
            }
            ApiUtil.APIs api = getApi(archive.isForce());
            URL url = new URL(host + api.getPrefix() + api + "?type=" + uploadType + "&id=" + archive.getId());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/zip");
            connection.setRequestProperty("X-Ref-Caisse", String.valueOf(RoverCashProfile.getRefCaisse()));
            // Fixed-length mode streams the body without buffering it and sets Content-Length, so
            // the bytes written must equal file.length().
            connection.setFixedLengthStreamingMode(file.length());
            long size = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16384];
                int n;
                // When each read fills the buffer, a 40000-byte file reports 16384, 32768 and then
                // 40000 of 40000, all on this thread.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onProgressUpload(sent, size);
                }
            }
            int code = connection.getResponseCode();
            // Only 200 and 201 count as success. The file is deleted before the success callback
            // is queued, and a failed delete is ignored.
            if (code == 200 || code == 201) {
                if (listener.mustDeleteAfterSuccess()) {
                    file.delete();
                }
                onMain(listener::onTransfertOk);
            } else if (code == 401 || code == 403) {
                String message = connection.getResponseMessage();
                onMain(() -> listener.onUploadFail(UploadArchiveError.ERROR_LOGIN_MDP, message));
            } else {
                String message = connection.getResponseMessage();
                // Other statuses, such as 500, become a new error carrying the HTTP code and the
                // generic upload message, together with the server's reason phrase.
                onMain(() -> listener.onUploadFail(new UploadArchiveError(code, UploadArchiveError.ERROR_UPLOAD.displayMessage), message));
            }
        } catch (Exception e) {
            Log_Dev.sauvegarde.w(ArchiveUploader.class, "upload", e.toString());
            onMain(() -> listener.onError(UploadArchiveError.ERROR_UPLOAD));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Sauvegardes de la base. */
    public static class SaveUploader extends ArchiveUploader {
        @Override
        protected ApiUtil.APIs getApi(boolean force) {
            return force ? ApiUtil.APIs.SAVES_FORCE : ApiUtil.APIs.SAVES;
        }
    }

    /** Archives fiscales NF525. */
    public static class NFUploader extends ArchiveUploader {
        @Override
        protected ApiUtil.APIs getApi(boolean force) {
            return force ? ApiUtil.APIs.NF_SAVES_FORCE : ApiUtil.APIs.NF_SAVES;
        }
    }
}
