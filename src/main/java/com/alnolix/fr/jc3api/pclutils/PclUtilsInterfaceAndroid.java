package com.alnolix.fr.jc3api.pclutils;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.pclutilities.PclUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/** 
 * <h2>PclUtils interface (Android only)</h2>
 * <p>
 * Implementation of the PclUtilities interface:
 * <ul>
 * <li>Device discovery
 * <li>Device activation (pairing)
 * </ul></p>
 * 
 */
public class PclUtilsInterfaceAndroid extends PclUtilsInterface {

	// Context associated to this PclUtilsInterface instance
	protected Context context_;
	// PclUtilities instance
	protected PclUtilities pclUtils_;

	/**
	 * Constructor
	 * @param callbacks JC3ApiCallbacks instance implementing event listeners
	 * @param params JC3ApiParams instance used by this PclUtilsInterface instance to retrieve application and feature-specific parameters
	 * @param logger Logger instance to use for logging (optional)
	 * @param context Context associated to this PclUtilsInterface instance
	 */
	public PclUtilsInterfaceAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context) {
		super(callbacks, params, logger);
		context_ = context;
		pclUtils_ = null;
	}

	/**
	 * Utility method instantiating a new PclUtils if none has been previously initialized
	 * @return Reference to initialized PclUtilities
	 */
	protected PclUtilities getPclUtils() {

		// Lazy creation on first use. The package name and pairing file are read only once, so a
		// later change to the pairing file parameter has no effect on an existing instance. There
		// is no locking, so concurrent first calls may each build a PclUtilities.
		if (pclUtils_ == null) {

			// Get application package and pairing file
			String pkg = context_.getPackageName();
			String pairingFile = params_.getPclPairingFile();

			// Every public method below goes through getPclUtils(), so a missing pairing file
			// surfaces as this IllegalArgumentException from any of them, not as a null or false
			// result.
			if ((pkg != null) && (pairingFile != null))
				pclUtils_ = new PclUtilities(context_, pkg, pairingFile);
			else
				throw new IllegalArgumentException("Missing package name or pairing file to instantiate PCL utils!");
		}

		return pclUtils_;
	}

	/**
	 * Get all companions paired with the Android device through Bluetooth
	 * @return List of companions
	 */
	@Override
	public PclUtilsBtCompanion[] pclUtilsGetBtCompanions() {

		PclUtilsBtCompanion [] btCompanions = null;

		Set<PclUtilities.BluetoothCompanion> pairedComps = getPclUtils().GetPairedCompanions();
		if (pairedComps != null) {

			int i = 0;
			for (PclUtilities.BluetoothCompanion comp: pairedComps) {

				// The array is allocated on the first element, so an empty set returns null, just
				// like a failed lookup. Callers cannot tell "none paired" from "error" by the
				// return value.
				if (btCompanions == null)
					btCompanions = new PclUtilsBtCompanion[pairedComps.size()];

				// convert returned BT companions
				btCompanions[i] = new PclUtilsBtCompanion(comp.getBluetoothDevice().getName(),
						comp.getBluetoothDevice().getAddress(), comp.isActivated());

				// log activated companions at info level, others at debug level
				if (logger_ != null) {
					if (btCompanions[i].isDeviceActivated()) {
						logger_.info(btCompanions[i].toString());
					} else {
						logger_.debug(btCompanions[i].toString());
					}
				}

				i++;
			}
		} else {

			if (logger_ != null)
				logger_.warn("Failed to get paired BT companions !");
		}

		return btCompanions;
	}

	/**
	 * Activate a companion on its Bluetooth address
	 * @param macAddress: The MAC address of the companion to activate
	 * @return true on successfully activation, false otherwise
	 */
	@Override
	public boolean pclUtilsActivateBtCompanion(String macAddress) {

		boolean activated = false;

		// parameter check
		if (!JC3ApiUtils.isMAC(macAddress)) {
			return activated;
		}

		// Verify if string contains ':' characters to separate address bytes
		if ((macAddress.indexOf(":") == -1) && (macAddress.length() == 12)) {

			String tmpMacAddress = new String();

			for (int i = 0; i < 12; i+=2) {
				if (tmpMacAddress.length() > 0)
					tmpMacAddress += ":";
				tmpMacAddress += macAddress.substring(i, i+2);
			}

			if (logger_ != null)
				logger_.info("BT Address `" + macAddress + "' converted to `" + tmpMacAddress + "'");

			macAddress = tmpMacAddress;
		}

		if (logger_ != null)
			logger_.info("Activating BT companion on address `" + macAddress + "' ...");

		// Activate terminal (call PCL)
		int ret = getPclUtils().ActivateCompanion(macAddress);
		// PCL reports success as 0. Any other code is treated as failure.
		activated = (ret == 0);

		if (logger_ != null)
			logger_.info("BT companion activation " + (activated ? "succeeded" : "failed") + " for address `" + macAddress + "' !");

		return activated;
	}

	/**
	 * Get all USB companions plugged on this Android device
	 * @return List of discovered companions
	 */
	@Override
	public PclUtilsUsbCompanion[] pclUtilsGetUsbCompanions() {

		PclUtilsUsbCompanion [] usbCompanions = null;

		if (logger_ != null)
			logger_.info("Looking for plugged USB companions ...");

		Set<PclUtilities.UsbCompanion> pairedComps = getPclUtils().getUsbCompanions();

		if (pairedComps != null) {

			int i = 0;
			for (PclUtilities.UsbCompanion comp: pairedComps) {

				// A list with a single UsbCompanion having an empty name and an activated state
				// is treated as no USB device being plugged (SUPTEL-13052).
				if (pairedComps.size() == 1 && comp.getName().length() == 0 && comp.isActivated()) {
					if (logger_ != null)
						logger_.warn("PCL returned a list with a single and empty USB device ! Considering no USB device is plugged (workaround SUPTEL-13052)");
					return null;
				}

				// As with Bluetooth, an empty set gives null rather than an empty array.
				if (usbCompanions == null)
					usbCompanions = new PclUtilsUsbCompanion[pairedComps.size()];

				// convert returned USB companions
				usbCompanions[i] = new PclUtilsUsbCompanion(comp.getName(),
						comp.getUsbDevice().getDeviceName(), comp.isActivated());

				// log activated companions at info level, others at debug level
				if (logger_ != null) {
					if (usbCompanions[i].isDeviceActivated()) {
						logger_.info(usbCompanions[i].toString());
					} else {
						logger_.debug(usbCompanions[i].toString());
					}
				}

				i++;
			}
		} else {

			if (logger_ != null)
				logger_.warn("Failed to get plugged USB companions !");
		}

		return usbCompanions;
	}

	/**
	 * Get USB companion associated to specified USB device
	 * @param usbDevice USB device to convert
	 * @return Reference to PclUtilsUsbCompanion instance on success, null otherwise
	 */
	public PclUtilsUsbCompanion pclUtilsToUsbCompanion(UsbDevice usbDevice) {

		PclUtilsUsbCompanion pclUsbCompanion = null;

		if (logger_ != null)
			logger_.info("Converting USB device `" + usbDevice.getDeviceName() + "' to USB companion ...");

		PclUtilities.UsbCompanion companion = getPclUtils().getUsbCompanion(usbDevice);
		if (companion != null) {

			if (logger_ != null)
				logger_.info("USB device converted to USB companion `" + companion.getName() + "'");

			pclUsbCompanion = new PclUtilsUsbCompanion(companion.getName(), usbDevice.getDeviceName(), companion.isActivated());

		} else {

			if (logger_ != null)
				logger_.warn("Failed to convert USB device to USB companion !");
		}

		return pclUsbCompanion;
	}

	/**
	 * Enumerate USB devices connected to Android platform
	 * @return List of connected USB devices 
	 */
	public UsbDevice [] pclUtilsGetUsbDevices() {

		UsbDevice [] pclUsbDevices = null;

		if (logger_ != null)
			logger_.info("Looking for plugged USB devices ...");

		Set<UsbDevice> usbDevices = getPclUtils().getUsbDevices();

		if (usbDevices != null) {
			// Unlike the companion getters, an empty set here yields an empty array. Null means
			// the lookup itself failed.
			pclUsbDevices = usbDevices.toArray(new UsbDevice[0]);
		}
		else {

			if (logger_ != null)
				logger_.warn("Failed to get plugged USB devices !");
		}

		return pclUsbDevices;
	}

	/**
	 * Check if a USB device corresponds to an Ingenico terminal
	 * @param usbDevice UsbDevice to check
	 * @return true if the USB device corresponds to an Ingenico terminal, false otherwise
	 */
	public static boolean pclUtilsIsIngenicoUsbDevice(UsbDevice usbDevice) {
		return PclUtilities.isIngenicoUsbDevice(usbDevice);
	}

	/**
	 * Activate a companion on its USB device name
	 * @param deviceName: The USB device name of the companion to activate
	 * @return true on successfully activation, false otherwise
	 */
	@Override
	public boolean pclUtilsActivateUsbCompanion(String deviceName) {

		// Activate USB companion (call PCL)
		if (logger_ != null)
			logger_.info("Activating USB companion `" + deviceName + "' ...");

		int ret = getPclUtils().activateUsbCompanion(deviceName);
		boolean activated = (ret == 0);

		if (logger_ != null)
			logger_.info("USB companion activation " + (activated ? "succeeded" : "failed") + " for device `" + deviceName + "' !");

		return activated;
	}

	/**
	 * Enumerate RS232 companions connected to the application platform
	 * @return List of discovered companions
	 */
	@Override
	public PclUtilsRs232Companion[] pclUtilsGetRs232Companions() {

		List<PclUtilsRs232Companion> pclRs232Companions = null;

		if (logger_ != null)
			logger_.info("Looking for plugged RS232 companions ...");

		Set<String> usbCompanions = getPclUtils().getSerialPortDevices();

		if (usbCompanions != null) {

			for (String devName: usbCompanions) {

				// Each device name is converted one by one, and a name that does not convert is
				// skipped silently. The list is created only once one conversion succeeds, so the
				// result is null when none do.
				PclUtilsRs232Companion pclComp = pclUtilsToRs232Companion(devName);
				if (pclComp != null) {

					if (pclRs232Companions == null)
						pclRs232Companions = new ArrayList<PclUtilsRs232Companion>();

					pclRs232Companions.add(pclComp);

					// log activated companions at info level, others at debug level
					if (logger_ != null) {
						if (pclComp.isDeviceActivated()) {
							logger_.info(pclComp.toString());
						} else {
							logger_.debug(pclComp.toString());
						}
					}
				}
			}
		} else {

			if (logger_ != null)
				logger_.warn("Failed to get plugged RS232 companions !");
		}

		return pclRs232Companions != null ? pclRs232Companions.toArray(new PclUtilsRs232Companion [0]) : null;
	}

	/**
	 * Get RS232 companion associated to specified RS 232 device name
	 * @param deviceName RS 232 device name to check
	 * @return Reference to PclUtilsRs232Companion instance upon successful device discovery, null otherwise
	 */
	public PclUtilsRs232Companion pclUtilsToRs232Companion(String deviceName) {

		PclUtilsRs232Companion pclRs232Companion = null;

		if (logger_ != null)
			logger_.info("Converting RS232 device `" + deviceName + "' to RS232 companion ...");

		PclUtilities.SerialPortCompanion serialPortCompanion = getPclUtils().getSerialPortCompanion(deviceName);
		if (serialPortCompanion != null) {

			if (logger_ != null)
				logger_.info("RS232 device converted to RS232 companion `" + serialPortCompanion.getName() + "'");

			pclRs232Companion = new PclUtilsRs232Companion(serialPortCompanion.getName(), deviceName, serialPortCompanion.isActivated());
			// The serial port device opened by the lookup is closed right after its name and state
			// are read. The returned companion keeps only the names, not an open handle.
			serialPortCompanion.getSerialPortDevice().close();

		} else {

			if (logger_ != null)
				logger_.warn("Failed to convert RS232 device to RS232 companion !");
		}

		return pclRs232Companion;
	}

	/**
	 * Activate a companion on its RS 232 port name
	 * @param deviceName: The RS 232 port name of the companion to activate
	 * @return true on successfully activation, false otherwise
	 */
	@Override
	public boolean pclUtilsActivateRs232Companion(String deviceName) {

		if (logger_ != null)
			logger_.info("Activating RS232 companion `" + deviceName + "' ...");

		int ret = -1;
		boolean activated = false;
		// Activation re-enumerates all serial devices, opening and closing each one, to find the
		// port matching deviceName.
		PclUtilsRs232Companion[] pclComps = pclUtilsGetRs232Companions();

		if (pclComps != null && pclComps.length > 0) {

			for (PclUtilsRs232Companion comp : pclComps) {

				if (deviceName.equals(comp.getDeviceName())) {

					ret = getPclUtils().activateSerialPortCompanion(comp.getDevicePort(), deviceName);
					break;
				}
			}
		}

		// If no enumerated companion matches deviceName, ret keeps its initial -1 and the result
		// is false.
		activated = (ret == 0);

		if (logger_ != null)
			logger_.info("RS232 companion activation " + (activated ? "succeeded" : "failed") + " for device `" + deviceName + "' !");

		return activated;
	}

	/**
	 * Get IP companions known by PCL utils
	 * @return List of discovered companions
	 */
	@Override
	public PclUtilsIpCompanion[] pclUtilsGetIpCompanions() {

		PclUtilsIpCompanion [] pclIpCompanions = null;

		Set<PclUtilities.IpTerminal> ipTerminals = getPclUtils().getIPTerminals();
		// An empty set and a null set both return null. They are told apart only in the log
		// messages below.
		if (ipTerminals != null && ipTerminals.size() > 0) {

			int i = 0;
			for (PclUtilities.IpTerminal term: ipTerminals) {

				if (pclIpCompanions == null)
					pclIpCompanions = new PclUtilsIpCompanion[ipTerminals.size()];

				// convert returned IP terminals
				pclIpCompanions[i] = new PclUtilsIpCompanion(term.getName(), term.getIp(), term.getMac(),
						           (term.getSsl() == 1 ? true : false), term.isActivated());

				// log activated terminals at info level, others at debug level
				if (logger_ != null) {
					if (pclIpCompanions[i].isDeviceActivated())
						logger_.info(pclIpCompanions[i].toString());
					else
						logger_.debug(pclIpCompanions[i].toString());
				}

				i++;
			}
		} else {

			if (ipTerminals != null) {

				// returned terminal list is not null but is empty
				if (logger_ != null)
					logger_.warn("No IP terminals discovered !");
			} else {

				// an error occurred
				if (logger_ != null)
					logger_.warn("Failed to get IP terminals !");
			}
		}

		return pclIpCompanions;
	}

	/**
	 * Activate a companion on its IP parameters
	 * @param ipCompanion The IP companion to activate
	 * @return true upon successful activation, false otherwise
	 */
	@Override
	public boolean pclUtilsActivateIpCompanion(PclUtilsIpCompanion ipCompanion) {

		boolean activated = false;
		String identification = null;

		// check identification parameters
		if (ipCompanion.getDeviceName() != null && ipCompanion.getDeviceName().length() != 0 ||
				ipCompanion.getDeviceMacAddress() != null && ipCompanion.getDeviceMacAddress().length() != 0 ||
				ipCompanion.getDeviceIpAddress() != null && ipCompanion.getDeviceIpAddress().length() != 0) {

			// build identification label
			if (ipCompanion.getDeviceName() != null)
				identification = "name `" + ipCompanion.getDeviceName() + "'";
			else if (ipCompanion.getDeviceMacAddress() != null)
				identification = "MAC address `" + ipCompanion.getDeviceMacAddress() + "'";
			else if (ipCompanion.getDeviceIpAddress() != null)
				identification = "IP address `" + ipCompanion.getDeviceIpAddress() + "'";

			if (logger_ != null)
				logger_.info("Activating IP companion with " + identification + " ...");

			// Activate terminal (call PCL)
			PclUtilities pclUtils = getPclUtils();
			// All three identifiers are passed as given, including null or empty ones. The SSL
			// flag is sent as 1 or 0.
			int ret = pclUtils.activateIpTerminal(pclUtils.new IpTerminal(ipCompanion.getDeviceName(), ipCompanion.getDeviceMacAddress(),
					         					   ipCompanion.getDeviceIpAddress(), (ipCompanion.isDeviceSsl() ? 1 : 0)));
			activated = (ret == 0);

			if (logger_ != null)
				logger_.info("IP companion activation " + (activated ? "succeeded" : "failed") + " for " + identification + " !");

		} else {

			if (logger_ != null)
				logger_.error("Impossible to activate IP companion (identification missing)");
		}

		return activated;
	}

	/**
	 * Helper method returning the PCLFormat representation of an {@link PclUtilsIpCompanion}
	 * @param ipCompanion The IP companion to stringify
	 * @return a String in PCL Format (<device name>_<IP address>_<MAC address>_<SSL flag>)
	 */
	@Override
	public String pclUtilsIpCompanionToPclFormat(PclUtilsIpCompanion ipCompanion) {

		// create PCL format discovered terminal element
		String tmp = "";
		// Field order is name, IP, MAC, SSL, joined by '_'. pclUtilsIpCompanionFromPclFormat
		// expects the same order, so a field containing '_' shifts the fields when the string is
		// parsed back. A null field is written as "null".
		tmp += ipCompanion.getDeviceName();
		tmp += "_";
		tmp += ipCompanion.getDeviceIpAddress();
		tmp += "_";
		tmp += ipCompanion.getDeviceMacAddress();
		tmp += "_";
		tmp += (ipCompanion.isDeviceSsl() ? "1" : "0");

		return tmp;
	}

	/**
	 * Helper method returning a {@link PclUtilsIpCompanion} from its PCL Format string representation
	 * @param pclFormatStr A String in PCL format (<device name>_<IP address>_<MAC address>_<SSL flag>)
	 * @return A PclUtilsIpCompanion built from the given String, null on error
	 */
	@Override
	public PclUtilsIpCompanion pclUtilsIpCompanionFromPclFormat(String pclFormatStr) {

		PclUtilsIpCompanion ipComp = null;

		if (pclFormatStr.contains("_")) {

			String comp [] = pclFormatStr.split("_");
			if (comp != null && comp.length >= 4) {
				// The parsed companion is always marked activated, because this format is also
				// used to read back the activated companion.
				ipComp = new PclUtilsIpCompanion(comp[0], comp[1], comp[2], (comp[3].equals("1") ? true : false), true);
			}
		}

		return ipComp;
	}

	/**
	 * Returns the designation (ID) of the currently activated companion (BT MAC address, USB device name or IP companion string)
	 * @param buffer StringBuffer in which the activated companion designation shall be returned
	 * @param mediaType Array in which the type of activated companion shall be returned
	 * @return true upon successful retrieval of the activated companion designation, false otherwise
	 */
	@Override
	public boolean pclUtilsGetActivatedCompanion(StringBuffer buffer, PclMediaTypes [] mediaType) {

		// Outputs are reset first, so a false result always leaves an empty buffer and UNKNOWN.
		// mediaType must have at least one element.
		buffer.setLength(0);
		mediaType[0] = PclMediaTypes.UNKNOWN;

		// read activated companion from PCL utils
		String activatedCompanion = getPclUtils().getActivatedCompanion();
		if (activatedCompanion != null && activatedCompanion.length() > 0) {

			// return a copy of activated companion designation
			buffer.append(activatedCompanion);

			// guess the media type from returned string
			if (JC3ApiUtils.isMAC(activatedCompanion)) {
				mediaType[0] = PclMediaTypes.BLUETOOTH;
			} else if (pclUtilsIpCompanionFromPclFormat(activatedCompanion) != null) {
				mediaType[0] = PclMediaTypes.IP;
			} else {
				mediaType[0] = PclMediaTypes.USB;
			}

			if (logger_ != null)
				logger_.info("Currently activated companion `" + buffer.toString() + "' - PCL Media type " + mediaType[0].toString());

			return true;
		}

		if (logger_ != null)
			logger_.warn("Failed to get activated companion !");

		return false;
	}
}
