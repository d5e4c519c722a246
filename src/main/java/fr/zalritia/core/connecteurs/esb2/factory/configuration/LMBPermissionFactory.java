/*
 * Turns permission messages into results: update copies every JSON field into a new LMBPermission
 * and wraps it as an INSERT_OR_UPDATE result without touching the database, while delete removes
 * the matching permissions row right away and returns a DELETED result whose permission carries
 * only the key.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBPermissionFactory implements LMBFactory<LMBPermission> {

	@Override
	public LMBMessageResult update(final JSONObject jsonPermission) {
		LMBPermission permission = get(jsonPermission);

		LMBMessageResult result = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, permission);

		return result;

	}

	protected LMBPermission get(final JSONObject jsonPermission) {
		LMBPermission permission = new LMBPermission();
		permission.setDatas(FactoryUtils.jsonToMap(jsonPermission));

		return permission;
	}

	@Override
	public LMBMessageResult delete(final JSONObject jsonPermission) {
		long id = GetterUtil.getLong(jsonPermission, "id_permission");
		LMBPermission permission = new LMBPermission();
		permission.setKeyValue(GetterUtil.getLong(id));

		// The row is deleted here, before the result is built, so the caller receives a permission
		// whose row no longer exists.
		QueryExecutor.rawQuery("DELETE FROM permissions WHERE id_permission = " + id);

		return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, permission);
	}
}
