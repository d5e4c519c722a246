/*
 * Adds the room, table, room component and preparation-zone model classes to the synchronisation
 * queue after the base classes.
 */
package fr.zalritia.airkitchencore.config;

import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.core.connecteurs.esb2.config.RCSynchronisationTask;

public class AKSynchronisationTask extends RCSynchronisationTask {
    /**
     * Package-private, so it is only created from this package, for example by
     * SynchronizeAKDatasTask.
     */
    AKSynchronisationTask(OnDataSendingTask listener) {
        super(listener);
    }

    @Override
    protected void addObjectsToQueue() {
        super.addObjectsToQueue();
        addToQueue(AKSalle.class);
        addToQueue(AKTableObject.class);
        addToQueue(AKSalleComponentObject.class);
        addToQueue(AKPreparationZone.class);
    }
}
