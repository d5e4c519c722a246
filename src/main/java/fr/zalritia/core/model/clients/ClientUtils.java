/*
 * Keeps one static client shared between screens, creates clients of the class given by
 * ModelBridge, and runs lookups in the local clients table. storedClient is process-wide: the last
 * storeClient call wins and nothing here clears it. rechercheExterne turns the filter map of a
 * SearchEngineParam into a WHERE clause and passes at most 100 clients, sorted by full name, to
 * the listener.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Outils clients : client en cours de consultation (passé d'un écran à l'autre), création d'un
 * client du type de l'application, recherche hors de l'annuaire local.
 */
public class ClientUtils {

    public interface ClientExterneListener {
        void onResult(List<LMBClient> clients);
    }

    private static Client storedClient;

    public static void storeClient(Client client) {
        storedClient = client;
    }

    @SuppressWarnings("unchecked")
    public static <C extends Client> C getStoredClient() {
        return (C) storedClient;
    }

    /**
     * Nouveau client du type de l'application.
     */
    @SuppressWarnings("unchecked")
    public static <C extends Client> C instanciateClient() {
        // Needs an accessible no-argument constructor on the bridged class; any reflective failure
        // yields a plain LMBClient instead.
        try {
            return (C) ModelBridge.getInstance().getClient().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return (C) new LMBClient();
        }
    }

    public static Client getClientByUUID(String uuid) {
        // A null or empty uuid returns null without a query; single quotes are doubled so the
        // value stays one SQL literal.
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        return UIFront.get(LMBClient.class, "uuid_lm = '" + uuid.replace("'", "''") + "'");
    }

    /**
     * Recherche de clients selon les filtres du back-office (recherche libre, numéro de fidélité,
     * actif). Faite sur les clients connus de la caisse.
     */
    public static void rechercheExterne(SearchEngineParam param, boolean onlyActifs, ClientExterneListener listener) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, Object> filtre : param.getFiltres().entrySet()) {
            // Quotes are removed from every value before it goes into a literal, so "O'Neil" is
            // searched as "ONeil".
            String value = GetterUtil.getString(filtre.getValue()).replace("'", "").replace("\"", "");
            // "recherche" matches full name, first phone or mail containing the value;
            // "numero_fidelite_programme" goes through fidelite_comptes; any other key is cut down
            // to lowercase letters and underscores and compared for equality, e.g. ("actif", 1)
            // adds " AND actif = '1'".
            if (filtre.getKey().equals("recherche")) {
                where.append(" AND (nom_complet LIKE '%").append(value).append("%' OR tel1 LIKE '%").append(value)
                        .append("%' OR mail LIKE '%").append(value).append("%')");
            } else if (filtre.getKey().equals("numero_fidelite_programme")) {
                where.append(" AND id_client IN (SELECT id_client FROM fidelite_comptes WHERE numero_fidelite_programme = '").append(value).append("')");
            } else {
                where.append(" AND ").append(filtre.getKey().replaceAll("[^a-z_]", "")).append(" = '").append(value).append("'");
            }
        }
        // onlyActifs adds the same test an "actif" filter would, so both together simply repeat
        // it.
        if (onlyActifs) {
            where.append(" AND actif = 1");
        }
        // Runs on the calling thread, and the listener is called before this method returns.
        listener.onResult(UIFront.getListOf(LMBClient.class, "SELECT * FROM " + Client.SQL_TABLE + " WHERE " + where + " ORDER BY nom_complet LIMIT 100", false));
    }
}
