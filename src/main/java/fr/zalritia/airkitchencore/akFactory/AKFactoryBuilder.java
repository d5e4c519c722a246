/*
 * Maps message type names to the factories that turn their JSON into model objects, sending the
 * four room-plan types and orders here and leaving every other type to the inherited builder.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;

public class AKFactoryBuilder extends FactoryBuilder {
    @Override
    public LMBFactory getFactory(String type) {
        // A null type throws NullPointerException from the switch instead of reaching the
        // inherited lookup.
        return switch (type) {
            case "salle" -> new AKSalleFactory();
            case "table" -> new AKTableFactory();
            case "preparation_zone" -> new AKPreparationZoneFactory();
            case "plans_salles_composants" -> new AKSalleComponentObjectFactory();
            default -> super.getFactory(type);
        };
    }

    @Override
    protected LMBFactory getCommandeFactory() {
        return new AKCommandeFactory();
    }
}
