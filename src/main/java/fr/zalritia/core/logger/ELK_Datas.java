/*
 * Holds the Elasticsearch server settings (url, port, user and password) in one lazily created
 * instance, all empty until set is called. LogSendingProcess sends nothing while the url is blank.
 */
package fr.zalritia.core.logger;

/**
 * Coordonnées du serveur Elasticsearch qui reçoit les journaux. Vides tant qu'aucun serveur n'est
 * configuré : rien n'est alors envoyé.
 */
public class ELK_Datas {

    private static ELK_Datas instance;

    private String url = "";
    private String port = "";
    private String user = "";
    private String password = "";

    public static synchronized ELK_Datas getInstance() {
        if (instance == null) {
            instance = new ELK_Datas();
        }
        return instance;
    }

    /**
     * All four values are replaced together by one call. A null url is treated as blank by
     * LogSendingProcess.
     */
    public void set(String url, String port, String user, String password) {
        this.url = url;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
