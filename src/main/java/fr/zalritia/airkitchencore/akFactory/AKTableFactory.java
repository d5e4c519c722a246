/*
 * Converts table messages into AKTableObject instances. Update copies the JSON fields and supplies
 * a default position when none is given. Delete returns a key-only table tagged as deleted.
 */
package fr.zalritia.airkitchencore.akFactory;

import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.TableCoordonnes;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AKTableFactory implements LMBFactory<AKTableObject> {
	@Override
	public LMBMessageResult update(JSONObject jsonObject) {
		AKTableObject table = new AKTableObject();
		table.setDatas(FactoryUtils.jsonToMap(jsonObject));

		// Tables without coordinates are placed at the origin
		if (table.getDataAsString("coordonnees").isEmpty()) {
			List<TableCoordonnes> coos = new ArrayList<>();
			coos.add(new TableCoordonnes(0,0));
			// TableCoordonnes.toJsonArray turns the one-point list into the stored JSON form, so
			// the data holds [(0,0)] rather than an empty value.
			table.setData("coordonnees", TableCoordonnes.toJsonArray(coos));
		}
		return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, table);
	}

	@Override
	public LMBMessageResult delete(JSONObject jsonObject) {
		AKTableObject table = new AKTableObject();
		// A missing id_table gives key -1 instead of throwing.
		table.setKeyValue(GetterUtil.getLong(jsonObject, "id_table", -1L));
		return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, table);
	}
}
