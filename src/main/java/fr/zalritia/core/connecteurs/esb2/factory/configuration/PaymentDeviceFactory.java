/*
 * Applies payment terminal messages to the local device store and maps device data back to the
 * message field names for outgoing events. update and delete take the device key from uuid_lm,
 * fall back to uuid, and ignore messages with neither. update then renames the fields in place and
 * either refreshes the known device or creates a new one. Both always return null, since the
 * changes are applied directly.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PaymentDeviceFactory implements LMBFactory<PrinterModel> {

	public static final String EVT_PAYMENT_DEVICE_FAVORI = "terminal_paiement_fav";

	@Override
	public LMBMessageResult update(JSONObject lmbPaymentDevice) {
		long currMillis = System.currentTimeMillis();
		String uuidLMB = GetterUtil.getString(lmbPaymentDevice, "uuid_lm");
		if(StringUtils.isBlank(uuidLMB)){
			uuidLMB = GetterUtil.getString(lmbPaymentDevice, "uuid");
		}
		if(StringUtils.isBlank(uuidLMB)){
			return null;
		}

		// convertFromLMB writes into the same JSONObject and returns it, so deviceJson is the
		// incoming message itself.
		JSONObject deviceJson = convertFromLMB(lmbPaymentDevice);

		PaymentDevice inLocal;
		// A device found by UUID keeps its identity and is rebuilt from the message before saving.
		if( (inLocal = RCTpe.getByUUID(uuidLMB)) != null ){
			Log_Dev.tpe.i(PaymentDeviceFactory.class, "update", inLocal.getName());
			inLocal.constructJSONObject(deviceJson);
			RCTpe.savePaymentDevices(inLocal, false);
		} else {
			// When instantiate returns null, only a KO line is logged and nothing is added.
			PaymentDevice payDevice = RCTpe.instanciate(deviceJson);
			String msg;
			if(payDevice != null){
				msg = uuidLMB + " - " + payDevice.getName() + " - OK";
				RCTpe.addPaymentDevice(payDevice, false);
			} else {
				msg = uuidLMB + " - KO";
			}
			Log_Dev.tpe.i(PaymentDeviceFactory.class, "create", msg);
		}

		return null;
	}

	@Override
	public LMBMessageResult delete(JSONObject lmbPaymentDevice) {
		String uuidLMB = GetterUtil.getString(lmbPaymentDevice, "uuid_lm");
		if(StringUtils.isBlank(uuidLMB)){
			uuidLMB = GetterUtil.getString(lmbPaymentDevice, "uuid");
		}
		if(StringUtils.isBlank(uuidLMB)){
			return null;
		}
		Log_Dev.tpe.i(PaymentDeviceFactory.class, "delete", uuidLMB);
		RCTpe.delete(uuidLMB, false);

		return null;
	}

	/**
	 * LMB fields are copied to local names only when present. The three last-update fields get
	 * defaults (current time, LMB, empty user) only when absent, so values already sent are kept.
	 */
	private static JSONObject convertFromLMB(JSONObject lmbPaymentDevice){
		if(lmbPaymentDevice.has("uuid_lm")){
			Utils.JSONUtils.put(lmbPaymentDevice, "uuid",  GetterUtil.getString(lmbPaymentDevice, "uuid_lm"));
		}
		if(lmbPaymentDevice.has("lib_terminal_paiement")){
			Utils.JSONUtils.put(lmbPaymentDevice, "name",  GetterUtil.getString(lmbPaymentDevice, "lib_terminal_paiement"));
		}
		if(lmbPaymentDevice.has("marque_terminal")){
			Utils.JSONUtils.put(lmbPaymentDevice, "device_type",  GetterUtil.getString(lmbPaymentDevice, "marque_terminal"));
		}

		if(!lmbPaymentDevice.has("date_last_maj")){
			Utils.JSONUtils.put(lmbPaymentDevice, "date_last_maj", Utils.dateAndTimeFormatter.format(new Date()));
		}
		if(!lmbPaymentDevice.has("source_last_maj")){
			Utils.JSONUtils.put(lmbPaymentDevice, "source_last_maj", "LMB");
		}
		if(!lmbPaymentDevice.has("id_user_last_maj")){
			Utils.JSONUtils.put(lmbPaymentDevice, "id_user_last_maj", "");
		}

		return lmbPaymentDevice;
	}

	/**
	 * Modifies and returns the given map, overwriting uuid_lm, lib_terminal_paiement and
	 * marque_terminal from uuid, name and device_type.
	 */
	private static Map<String, Object> convertForLMB(Map<String, Object> rcPaymentDevice){
		rcPaymentDevice.put("uuid_lm", GetterUtil.getString(rcPaymentDevice, "uuid"));
		rcPaymentDevice.put("lib_terminal_paiement", GetterUtil.getString(rcPaymentDevice, "name"));
		rcPaymentDevice.put("marque_terminal", GetterUtil.getString(rcPaymentDevice, "device_type"));

		return rcPaymentDevice;
	}


	/**
	 * Both parameter getters go through convertForLMB, so each call also rewrites the held map in
	 * place.
	 */
	public static class PaymentDeviceEvent implements LMBEventMaker{

		private Map<String, Object> map;

		public PaymentDeviceEvent(Map<String, Object> map) {
			this.map = map;
		}

		@Override
		public Map<String, Object> getParams() {
			return convertForLMB(map);
		}

		@Override
		public Map<String, Object> getMapForEDI() {
			return getParams();
		}

		@Override
		public String getEvtModelName() {
			return "peripherique_tpe";
		}

		@Override
		public int getIdRefType() {
			return 0;
		}

		@Override
		public String getRefLmb() {
			return "";
		}
	}


}
