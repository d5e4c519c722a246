/*
 * Extends the maintenance window's mock message list with update and delete samples for room
 * components, preparation zones, rooms and tables. Their type strings use the same keys that
 * AKFactoryBuilder routes to its own factories.
 */
package fr.zalritia.airkitchencore.akFactory.ak_mock_message;

import android.app.Activity;

import fr.zalritia.commons.maintenance.MockConnecteurV2Window;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;

import java.util.List;

public class AKMockConnecteurV2Window extends MockConnecteurV2Window {


    public AKMockConnecteurV2Window(Activity context) {
        super(context);
    }

    @Override
    protected List<MockMessage> generateList(){
        // The new entries are appended after the inherited ones, so the base messages keep their
        // positions.
        List<MockMessage> list = super.generateList();
        list.add(new MockMessagePlanSalleComposantUpdate());
        list.add(new MockMessagePlanSalleComposantDelete());
        list.add(new MockMessagePreparationZoneUpdate());
        list.add(new MockMessagePreparationZoneDelete());
        list.add(new MockMessageSalleUpdate());
        list.add(new MockMessageSalleDelete());
        list.add(new MockMessageTableUpdate());
        list.add(new MockMessageTableDelete());
        return list;
    }
}
