/*
 * Holds five fixed errors with codes 1 to 5, and errors built on the fly with other codes, such as
 * HTTP statuses. Equality and hash use only the code, so a rebuilt error equals a constant with
 * the same code whatever its message.
 */
package fr.zalritia.core.appHealth.archives;

import android.content.Context;


/** Erreur d'une archive : code, message technique, et message d'aide éventuel pour l'utilisateur. */
public class UploadArchiveError {

    public static final UploadArchiveError INTERNET_NOT_AVAILABLE = new UploadArchiveError(1, "Pas de connexion internet");
    public static final UploadArchiveError ERROR_FILE_UNEXIST = new UploadArchiveError(2, "Le fichier de l'archive n'existe pas");
    public static final UploadArchiveError ERROR_ZIPPING_DB = new UploadArchiveError(3, "La compression de l'archive a échoué");
    public static final UploadArchiveError ERROR_LOGIN_MDP = new UploadArchiveError(4, "Identifiants du compte refusés");
    public static final UploadArchiveError ERROR_UPLOAD = new UploadArchiveError(5, "L'envoi de l'archive a échoué");

    private final int codeError;
    public final String displayMessage;
    /**
     * A string resource id shown below the message; 0 means none.
     */
    private int supportMessage;

    public UploadArchiveError(int codeError, String displayMessage) {
        this.codeError = codeError;
        this.displayMessage = displayMessage;
    }

    /**
     * Resolves only the five constants; any other code, including 0 and HTTP codes, gives null.
     */
    public static UploadArchiveError fromCode(int code) {
        for (UploadArchiveError e : new UploadArchiveError[]{INTERNET_NOT_AVAILABLE, ERROR_FILE_UNEXIST, ERROR_ZIPPING_DB, ERROR_LOGIN_MDP, ERROR_UPLOAD}) {
            if (e.codeError == code) return e;
        }
        return null;
    }

    public int getCodeError() {
        return codeError;
    }

    /**
     * Sets the value on this instance; the constants are shared, so setting it on one affects
     * every later use of that constant.
     */
    public void setSupportMessage(int supportMessage) {
        this.supportMessage = supportMessage;
    }

    public String getDisplayMessage(Context context) {
        // With a support message, the resource text follows the technical message on a new line.
        return supportMessage != 0 ? displayMessage + "\n" + context.getString(supportMessage) : displayMessage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UploadArchiveError && ((UploadArchiveError) o).codeError == codeError;
    }

    @Override
    public int hashCode() {
        return codeError;
    }

    @Override
    public String toString() {
        return codeError + " : " + displayMessage;
    }
}
