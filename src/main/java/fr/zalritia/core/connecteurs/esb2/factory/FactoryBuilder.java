/*
 * Maps the object part of an event name to the factory that turns its messages into local writes.
 * One shared instance is used. setInstance swaps it for an application subclass and hands the same
 * builder to the event dispatcher, so both always use the same mapping. Subclasses extend
 * getFactory, or override getCommandeFactory to change how orders are handled.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBPermissionFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PaymentDeviceFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBCommandeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.model.LMBMetaModel;

/**
 * Choix de la factory d'un type de message ; l'application complète la liste par héritage.
 * L'instance donnée au démarrage sert au répartiteur des messages.
 */
public class FactoryBuilder {

    /**
     * Default builder, used until setInstance is called.
     */
    private static FactoryBuilder instance = new FactoryBuilder();

    public static void setInstance(FactoryBuilder builder) {
        instance = builder;
        EventDispacher.getInstance().setFactoryBuilder(builder);
    }

    public static FactoryBuilder getInstance() {
        return instance;
    }

    public LMBFactory getFactory(String type) {
        // Unknown types give null. The type must not be null, since a switch on a null String
        // throws NullPointerException.
        switch (type) {
            case "vente":
                return new LMBVenteFactory();
            case "commande":
                return getCommandeFactory();
            case "permission":
                return new LMBPermissionFactory();
            // Both payment device types share one factory.
            case "terminal_paiement":
            case "peripherique_tpe":
                return new PaymentDeviceFactory();
            case "article":
                // Simple objects use the reflective ModelFactory; the class needs an accessible
                // no-argument constructor.
                return new ModelFactory<>(fr.zalritia.core.model.articles.LMBArticle.class);
            case "client":
                return new ModelFactory<>(fr.zalritia.core.model.clients.LMBClient.class);
            default:
                return null;
        }
    }

    /** Objet simple : le message porte ses colonnes ; update l'écrit, delete le supprime par sa clé. */
    public static class ModelFactory<T extends LMBMetaModel> implements LMBFactory<T> {
        private final Class<T> modelClass;

        public ModelFactory(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        private T create() {
            try {
                return modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Any reflection failure becomes an unchecked exception carrying the class name.
                throw new IllegalStateException(modelClass.getName(), e);
            }
        }

        @Override
        public LMBMessageResult update(JSONObject jsonObject) {
            T model = create();
            model.setDatas(FactoryUtils.jsonToMap(jsonObject));
            return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, model);
        }

        @Override
        public LMBMessageResult delete(JSONObject jsonObject) {
            T model = create();
            // The key column name comes from the model itself; a message without that field gives
            // key -1.
            model.setKeyValue(jsonObject.optLong(model.getKeyName(), -1L));
            return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, model);
        }
    }

    /**
     * A separate hook, so a subclass can swap only the order factory without rewriting getFactory.
     */
    protected LMBFactory getCommandeFactory() {
        return new LMBCommandeFactory();
    }
}
