/*
 * Posts the user's last name, first name, mail and password as JSON to the account endpoint on a
 * background thread, then calls one listener method on the main thread. The server's status code
 * is reduced to three outcomes: created, mail already used, or no connection.
 */
package fr.zalritia.core.account;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.logger.Log_Dev;

import org.json.JSONObject;

/**
 * Creates an account on the server with the user's name and mail.
 */
public class LMBCreateAccountTask extends AsyncTask<Void, Void, Integer> {

    public interface OnCreateAccountResultListener {
        void onFailNoConnection();

        void onFailEmailExisting();

        void onAccountCreated();
    }

    /**
     * Private outcome codes passed from doInBackground to onPostExecute.
     */
    private static final int RESULT_CREATED = 0;
    private static final int RESULT_NO_CONNECTION = 1;
    private static final int RESULT_EMAIL_EXISTING = 2;

    private final String nom;
    private final String prenom;
    private final String mail;
    private final String mdp;
    private final OnCreateAccountResultListener listener;

    public LMBCreateAccountTask(Context context, String nom, String prenom, String mail, String mdp, OnCreateAccountResultListener listener) {
        this.nom = nom;
        this.prenom = prenom;
        this.mail = mail;
        this.mdp = mdp;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            JSONObject body = new JSONObject();
            body.put("nom", nom);
            body.put("prenom", prenom);
            body.put("email", mail);
            body.put("password", mdp);
            RoverCashServer.Response response = RoverCashServer.post("/ws/Account", body);
            // 200 and 201 both count as created. Any other code except 409, e.g. 500, is reported
            // as no connection.
            if (response.code == 200 || response.code == 201) {
                return RESULT_CREATED;
            }
            // 409: an account already uses that mail
            return response.code == 409 ? RESULT_EMAIL_EXISTING : RESULT_NO_CONNECTION;
        } catch (Exception e) {
            // Any failure, such as no server configured, an unreachable host or a JSON error, is
            // reported as no connection.
            Log_Dev.general.w(LMBCreateAccountTask.class, "doInBackground", e.getMessage());
            return RESULT_NO_CONNECTION;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread, so the listener methods may touch views.
        switch (result) {
            case RESULT_CREATED:
                listener.onAccountCreated();
                break;
            case RESULT_EMAIL_EXISTING:
                listener.onFailEmailExisting();
                break;
            default:
                listener.onFailNoConnection();
        }
    }
}
