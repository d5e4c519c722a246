/*
 * ArchiveUploader calls onProgressUpload (bytes sent, total) and mustDeleteAfterSuccess from its
 * upload thread, and the other callbacks on the main thread.
 */
package fr.zalritia.core.appHealth.archives;

/** Suivi de l'envoi d'une archive. */
public interface UploaderListener {
    void onStart();

    void onProgressUpload(long finish, long size);

    void onUploadFail(UploadArchiveError error, String errorMessage);

    boolean mustDeleteAfterSuccess();

    void onTransfertOk();

    void onError(UploadArchiveError error);
}
