/*
 * Holds one process-wide bridge whose subclass names the concrete model class for each role, and
 * builds commands and sales from those classes through their no-argument constructors.
 */
package fr.zalritia.core.appBridge;

import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;

/**
 * Maps the generic model roles onto the application's model classes, so shared code creates the
 * application's types. Installed at start (setInstance).
 */
public abstract class ModelBridge {

    /**
     * Null until setInstance is called; getInstance returns whatever was set last.
     */
    private static ModelBridge INSTANCE;

    public static ModelBridge getInstance() {
        return INSTANCE;
    }

    public static void setInstance(ModelBridge bridge) {
        INSTANCE = bridge;
    }

    public abstract Class<? extends LMBMetaModel> getArticle();

    public abstract Class<? extends LMBMetaModel> getClient();

    public abstract Class<? extends LMBMetaModel> getCommande();

    public abstract Class<? extends LMBMetaModel> getVente();

    public abstract Class<? extends LMBMetaModel> getCategArticle();

    public abstract Class<? extends CatalogueMode> getCatalogueMode();

    public LMBCommande newCommande() {
        // getCommande must name a subclass of LMBCommande, or this cast throws ClassCastException;
        // newVente relies on the same rule for LMBVente.
        Object commande = newInstance(getCommande());
        return (LMBCommande) commande;
    }

    public LMBVente newVente() {
        Object vente = newInstance(getVente());
        return (LMBVente) vente;
    }

    /**
     * Reflective failures, such as a missing no-argument constructor or an abstract class, become
     * an IllegalStateException naming the class, so callers handle no checked exception.
     */
    protected static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Modèle non instanciable : " + clazz.getName(), e);
        }
    }
}
