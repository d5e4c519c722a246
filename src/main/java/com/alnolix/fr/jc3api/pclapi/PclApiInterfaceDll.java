/*
 * Connects a Java payment-terminal interface to a native PCL library loaded through JNA, choosing
 * on each call between a version 1 and a version 2 binding according to the parameters. The
 * service operations (start, status, stop, update, version, battery, components, transaction) lock
 * on the instance and hand off to private workers, most of which allocate a zeroed native buffer,
 * call the chosen binding and read the result back. The status check also opens dynamic TCP
 * bridges once per connection, tracked by dynamicBridgeStarted_. Barcode reader calls keep opened
 * and started flags: open first closes any previous session, can apply settings guarded by a
 * stored settings version, and registers callbacks that native code later invokes to report scans
 * or a terminal-side close.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiInterface.JC3ApiCallbacks;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings.Symbologies;
import com.alnolix.fr.jc3api.pclapi.PclApiDll.BarcodeEventCloseFunc;
import com.alnolix.fr.jc3api.pclapi.PclApiDll.BarcodeEventExtFunc;
import com.alnolix.fr.jc3api.pclapi.PclApiDll.BarcodeEventFunc;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class PclApiInterfaceDll extends PclApiInterface {
	/**
	 * Byte value the status call must write for the terminal to count as connected; any other
	 * byte, including the zero the buffer is cleared to, counts as disconnected.
	 */
	protected static final byte PCL_CONNECTED = 1;
	
	/**
	 * Only an update result equal to this value marks the terminal as updated in
	 * doPclServiceDoUpdatePriv; every other value counts as not updated.
	 */
	protected static final long PCL_UPDATE_OK = 0;
	protected static final long PCL_UPDATE_FAILED = 1;
	
	/**
	 * Static, so every instance shares one loaded binding; the first load uses the path and
	 * component from that instance's parameters. The field stays null after a failed load, so the
	 * next call tries again.
	 */
	protected static PclApiDll pclApiDll_ = null;
	protected static PclApiDllV2 pclApiDllV2_ = null;
	
	/**
	 * Null means no dynamic bridge is wanted. It is also set to null when the media is IP or when
	 * the binding lacks the bridge functions, which stops any further bridge attempts.
	 */
	protected int[] teliumTcpPorts_;
	/**
	 * Set only when every port's bridge was started or reused. It is cleared on disconnect and on
	 * service stop, so the next connected status check creates the bridges again.
	 */
	protected boolean dynamicBridgeStarted_;
	
	/**
	 * Becomes true only at the end of a successful open, and every close path clears it.
	 */
	protected boolean pclBarCodeOpened_;
	/**
	 * True from a successful scan start until the scan is stopped or the reader is closed.
	 */
	protected boolean pclBarCodeStarted_;
	protected BarCodeReceiver pclBarCodeReceiver_;
	/**
	 * Replaced on open and cleared on every close; it may be null, in which case open skips
	 * configuration.
	 */
	protected PclApiBcrSettings pclBarCodeSettings_;
	/**
	 * Read from native callback threads, which check it for null because a close can clear it at
	 * any time.
	 */
	protected PclApiBcrListener pclBarCodeListener_;
	/**
	 * Kept in a field so the structure and the close callback it holds stay reachable for as long
	 * as native code may call them.
	 */
	protected PclApiDll.CALLBACKS_STRUCT pclBarCodeCallbacks_;
	protected BarCodeReceiverExt pclBarCodeReceiverExt_;
	
	/**
	 * With no ports, the status check never creates a bridge.
	 */
	public PclApiInterfaceDll(JC3ApiCallbacks callback, JC3ApiParams params, Logger logger) {
		this(callback, params, logger, (int[])null);
	}
	
	/**
	 * Wraps the single port into a one-element array for the main constructor.
	 */
	public PclApiInterfaceDll(JC3ApiCallbacks callback, JC3ApiParams params, Logger logger, int teliumTcpPort) {
		this(callback, params, logger, new int[] { teliumTcpPort });
	}
	
	/**
	 * The array is stored as given rather than copied; null disables bridges.
	 */
	public PclApiInterfaceDll(JC3ApiCallbacks callback, JC3ApiParams params, Logger logger, int[] teliumTcpPorts) {
		super(callback, params, logger);
		teliumTcpPorts_ = teliumTcpPorts;
		dynamicBridgeStarted_ = false;
		
		pclBarCodeOpened_ = false;
		pclBarCodeStarted_ = false;
		pclBarCodeReceiver_ = null;
		pclBarCodeSettings_ = null;
		pclBarCodeListener_ = null;
	}
	
	/**
	 * Loads the version 1 binding on first use and returns null if loading fails, so every caller
	 * checks for null. After loading, it brings the native debug log into line with the parameter,
	 * toggling only when the two differ, and then logs the state the library reports.
	 */
	protected PclApiDll getInstance() {
		if (pclApiDll_ == null) {
			String dllPclPath = params_.getPclDllPath();
			logger_.info("PCL dll path `" + dllPclPath + "', PCL dll component `" + params_.getPclDllComponent() + "', PCL api version `" + params_.getPclApiVersion() + "', CWD `" + CWD + "'");
			try {
				// JNA reads this system property when it searches for the library, so it has to be
				// set before loadLibrary. It is a process-wide setting.
				System.setProperty("jna.library.path", dllPclPath);
				
				pclApiDll_ = Native.loadLibrary(params_.getPclDllComponent(), PclApiDll.class);
					
				boolean pclDebugLog = params_.isPclLogEnabled();
				if (pclApiDll_.apiIsDebugLogEnabled() != pclDebugLog) {
					pclApiDll_.apiEnableDebugLog(pclDebugLog);
				}
				boolean pclDebugLogIsEnabled = pclApiDll_.apiIsDebugLogEnabled();
				logger_.info("PCL log enabled : " + pclDebugLogIsEnabled);
			} catch (UnsatisfiedLinkError e) {
				// JNA throws UnsatisfiedLinkError when the library cannot be found or loaded; the
				// error is logged and the field stays null.
				logger_.error("Failed to load PCL native library", e);
			}
		}	
		return pclApiDll_;
	}
	
	/**
	 * Same lazy loading as getInstance, for the version 2 binding, with its own static field. The
	 * two bindings are loaded independently from the same component name.
	 */
	protected PclApiDllV2 getInstanceV2() {
		if (pclApiDllV2_ == null) {
			String dllPclPath = params_.getPclDllPath();
			logger_.info("PCL dll path `" + dllPclPath + "', PCL dll component `" + params_.getPclDllComponent() + "', PCL api version `" + params_.getPclApiVersion() + "', CWD `" + CWD + "'");
			try {
				System.setProperty("jna.library.path", dllPclPath);
				
				pclApiDllV2_ = Native.loadLibrary(params_.getPclDllComponent(), PclApiDllV2.class);
					
				boolean pclDebugLog = params_.isPclLogEnabled();
				if (pclApiDllV2_.isDebugLogEnabled() != pclDebugLog) {
					pclApiDllV2_.enableDebugLog(pclDebugLog);
				}
				boolean pclDebugLogIsEnabled = pclApiDllV2_.isDebugLogEnabled();
				logger_.info("PCL log enabled : " + pclDebugLogIsEnabled);
			} catch (UnsatisfiedLinkError e) {
				logger_.error("Failed to load PCL native library", e);
			}
		}	
		return pclApiDllV2_;
	}
	
	/**
	 * Locks on this instance so native calls made through one instance do not interleave.
	 */
	protected boolean doPclServiceStart() {
		synchronized(this) {
			return doPclServiceStartPriv();
		}
	}
	
	/**
	 * Returns false when the binding cannot be loaded as well as when the native start fails.
	 */
	private boolean doPclServiceStartPriv() {
		String fName = null;
		boolean status = false;
		
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "startPclService";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				status = api.startPclService();
			}
		} else {
			fName = "apiStartService";
			PclApiDll api = getInstance();
			if (api != null) {
				status = api.apiStartService();
			}
		}
		logger_.info(fName + " status : " + status);
		
		return status;
	}
	
	/**
	 * connected is a one-element out array. It is written only when the native status call
	 * succeeds.
	 */
	protected boolean doPclServiceConnected(boolean[] connected) {
		synchronized(this) {
			return doPclServiceConnectedPriv(connected);
		}
	}
	
	/**
	 * The return value starts as the native call's status but is set to false by a bridge failure
	 * other than "already exists", so the result can be false while connected[0] is true. A
	 * missing bridge function leaves the result true.
	 */
	private boolean doPclServiceConnectedPriv(boolean[] connected) {
		String fName = null;
		boolean status = false;
		
		int pclConnectedSizeInNatives = 1;
		
		// A one-byte native buffer, zeroed so that a call which writes nothing reads back as
		// disconnected.
		int nativeSize = Native.getNativeSize(byte.class);
		long pclConnectedSizeInBytes = pclConnectedSizeInNatives * nativeSize;
		
		Pointer connectedPtr = new Memory(pclConnectedSizeInBytes);
		connectedPtr.clear(pclConnectedSizeInBytes);
		
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "serverStatus";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				status = api.serverStatus(connectedPtr);
			}
		} else {
			fName = "apiPPPServerStatus";
			PclApiDll api = getInstance();
			if (api != null) {
				status = api.apiPPPServerStatus(connectedPtr);
			}
		}
		if (!status) {
			logger_.warn(fName + " : KO");
		} else {
			byte pclConnected = connectedPtr.getByte(0);

			connected[0] = (pclConnected == PCL_CONNECTED);
			
			logger_.debug(fName + " OK, result : 0x" + LogUtil.getByteToHexStr(pclConnected) + " (terminal " + (connected[0]?"connected":"disconnected") + ")");
			
			// Forgetting the bridges on disconnect makes the next connected check create them
			// again.
			if(!connected[0]) {
				dynamicBridgeStarted_ = false;
			}

			// dynamic bridge 
			if (connected[0] && (teliumTcpPorts_ != null) && !dynamicBridgeStarted_) {
				// Over IP the ports are dropped for good, so this branch never runs again for this
				// instance.
				boolean mediaTypeIP = isMediaTypeIP();
				if (mediaTypeIP) {
					// with IP, all comm is done within PCL lib, so dynamic bridge is useless and can be skipped
					logger_.warn("Dynamic bridge is useless for the current media - skipping creation");
					teliumTcpPorts_ = null;
				} else {
					status = true;
					
					// The parameter picks between the local and the any-address bridge functions;
					// the log shows it as LOCAL or ANY.
					boolean addDynamicBridgeLocal = params_.isPclBridgeLocal();
					
					int ret = 0;
					// The loop stops at the first non-zero result. For example, with ports {5000,
					// 5001}, if 5000 returns -1 the loop ends, the result is false and the flag
					// stays false. The next check then retries from 5000, where a -2 for an
					// existing bridge is accepted and the loop goes on to 5001.
					for (int i=0; (i<teliumTcpPorts_.length) && (ret == 0); ++i) {
						logger_.info("Starting PCL to TELIUM bridge on port " + teliumTcpPorts_[i] + " (" + (addDynamicBridgeLocal?"LOCAL":"ANY") + ")");
						
						try {
							if (addDynamicBridgeLocal) {
								if (params_.isPclApiVersion2()) {
									fName = "addDynamicBridgeLocal";
									PclApiDllV2 api = getInstanceV2();
									if (api != null) {
										ret = api.addDynamicBridgeLocal(teliumTcpPorts_[i], 0);
									} else {
										// -9 is this method's own code for a binding that failed
										// to load, and the error message below reports it that
										// way.
										ret = -9;
									}
								} else {
									fName = "apiAddDynamicBridgeLocal";
									PclApiDll api = getInstance();
									if (api != null) {
										ret = api.apiAddDynamicBridgeLocal(teliumTcpPorts_[i], 0);
									} else {
										ret = -9;
									}
								}
							} else {
								if (params_.isPclApiVersion2()) {
									fName = "addDynamicBridge";
									PclApiDllV2 api = getInstanceV2();
									if (api != null) {
										ret = api.addDynamicBridge(teliumTcpPorts_[i], 0);
									} else {
										ret = -9;
									}
								} else {
									fName = "apiAddDynamicBridge";
									PclApiDll api = getInstance();
									if (api != null) {
										ret = api.apiAddDynamicBridge(teliumTcpPorts_[i], 0);
									} else {
										ret = -9;
									}
								}
							}
						} catch (UnsatisfiedLinkError e) {
							logger_.warn(fName + " does not exist in PCL .DLL, falling back to old method");
							teliumTcpPorts_ = null;
							ret = -9;
							break;
						}
						if (ret == 0) {
							logger_.info("PCL bridge started on port " + teliumTcpPorts_[i]);
						} else {
							String err = String.format("Failed to start PCL bridge (ret = %d)", ret);
							// The texts for codes -1 to -5 follow the messages below; any other
							// code is logged with its number only.
							if (ret == -9) {
								err += " : failed to load PCL library";
							} else if (ret == -1) {
								err += " : no more available bridges";
							} else if (ret == -2) {
								err += " : bridge already exists";
							} else if (ret == -3) {
								err += " : issue during thread creation";
							} else if (ret == -4) {
								err += " : bridge initialization failed";
							} else if (ret == -5) {
								err += " : PCL service is not started";
							}

							// An existing bridge on the port is treated as success: ret is reset
							// to 0, so the loop continues and the flag can still become true.
							if (ret == -2) {
								logger_.warn(err);
								logger_.warn("Trying to reuse existing bridge on port " + teliumTcpPorts_[i]);
								ret = 0;
							} else {
								logger_.error(err);
								status = false;
							}
						}
					}
					
					// True only if every port either started a bridge or reused an existing one.
					dynamicBridgeStarted_ = (ret == 0);
				}
			}
			
		}

		return status;	
	}
	
	protected boolean doPclServiceStop() {
		synchronized(this) {
			return doPclServiceStopPriv();
		}
	}
	
	/**
	 * Closes an open barcode reader first, which also stops a running scan, and then stops the
	 * service. The bridge flag is cleared whatever the stop status, so bridges are rebuilt after
	 * the next start.
	 */
	private boolean doPclServiceStopPriv() {
		String fName = null;
		boolean status = false;
		
		if (pclBarCodeOpened_) {
			pclServiceBcrClose();
		}
		
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "stopPclService";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				status = api.stopPclService();
			}
		} else {
			fName = "apiStopService";
			PclApiDll api = getInstance();
			if (api != null) {
				status = api.apiStopService();
			}
		}
		logger_.info(fName + " status : " + status);
		
		dynamicBridgeStarted_ = false;

		return status;
	}

	protected String getPclVersion() {
		synchronized(this) {
			return getPclVersionPriv();
		}
	}
	
	public int getBatteryLevel() {
		synchronized(this) {
			return getBatteryLevelPriv();
		}
	}
	
	/**
	 * Returns -1 both on version 1, where nothing is called, and when the native call fails. A
	 * zeroed native int buffer receives the level, which is logged as a percentage.
	 */
	private int getBatteryLevelPriv() {
		int batteryLevel = -1;
		if (!params_.isPclApiVersion2()) {
			logger_.warn("PCL API v1 does not support Battery Level !");
		} else {
			boolean ret = false;

			int pclApiBatteryLevelSizeInNatives = 1;

			// Get battery level : simply read an int
			int nativeSize = Native.getNativeSize(int.class);
			long pclApiBatteryLevelSizeInBytes = pclApiBatteryLevelSizeInNatives * nativeSize;
			Pointer pclBatteryLevelPtr = new Memory(pclApiBatteryLevelSizeInBytes);
			pclBatteryLevelPtr.clear(pclApiBatteryLevelSizeInBytes);

			PclApiDllV2 dll = getInstanceV2();
			if (dll != null) {
				ret = dll.getBatteryLevel(pclBatteryLevelPtr);
			}
			if (ret) {
				int pclApiBatteryLevel = pclBatteryLevelPtr.getInt(0);
				batteryLevel = pclApiBatteryLevel;
				logger_.info(String.format("Battery level : %d %%", pclApiBatteryLevel));
			} else {
				logger_.warn("Failed to get PCL Battery Level !");
			}
		}
		return batteryLevel;
	}
	
	public boolean getTerminalComponents(String filePath) {
		synchronized(this) {
			return getTerminalComponentsPriv(filePath);
		}
	}
	
	/**
	 * Allocates a zeroed buffer of 5 native bytes and passes its size so the native side can bound
	 * its write. getString reads up to the first zero byte, and the text is prefixed with "SPMCI
	 * ". Returns null when the call fails or the binding is not loaded.
	 */
	private String getPclVersionPriv() {
		String appVersion = null;
		
		String fName = null;
		boolean ret = false;
		
		int pclApiAppLevelSizeInNatives = 5;

		// Get SPMCI version as a string of (max) 4 bytes + 0x0 ending character
		int nativeSize = Native.getNativeSize(byte.class);
		long pclApiAppVersionSizeInBytes = pclApiAppLevelSizeInNatives * nativeSize;
		Pointer spmciVersionPtr = new Memory(pclApiAppVersionSizeInBytes);
		spmciVersionPtr.clear(pclApiAppVersionSizeInBytes);

		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "getSPMCIVersion";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				ret = api.getSPMCIVersion(spmciVersionPtr, pclApiAppVersionSizeInBytes);
			}
		} else {
			fName = "apiGetSpmciVersion";
			PclApiDll api = getInstance();
			if (api != null) {
				ret = api.apiGetSpmciVersion(spmciVersionPtr, pclApiAppVersionSizeInBytes);
			}
		}
		if (ret) {
			String pclDeviceInfoSpmciVersion = spmciVersionPtr.getString(0);
			appVersion = "SPMCI " + pclDeviceInfoSpmciVersion;
			logger_.debug(fName + " OK : " + appVersion);
		} else {
			logger_.warn(fName + " status KO");
		}
		
		return appVersion;
	}
	
	/**
	 * The file path goes to the native call unchanged; only its boolean result comes back, and it
	 * is logged together with the path.
	 */
	private boolean getTerminalComponentsPriv(String filePath) {
		String fName = null;
		boolean ret = false;
	
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "getTerminalComponents";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				ret = api.getTerminalComponents(filePath);
			}
		} else {
			fName = "apiGetComponentsInfo";
			PclApiDll api = getInstance();
			if (api != null) {
				ret = api.apiGetComponentsInfo(filePath);
			}
		}
		logger_.info(fName + " in file `" + filePath + "' : " + ret);
		
		return ret;
	}
	
	protected boolean doPclServiceDoUpdate(boolean[] updated) {
		synchronized(this) {
			return doPclServiceDoUpdatePriv(updated);
		}
	}
	
	/**
	 * Uses a zeroed 8-byte buffer read back with getLong. updated[0] is written only when the
	 * native call succeeds, so on failure the caller's value is left as it was.
	 */
	private boolean doPclServiceDoUpdatePriv(boolean[] updated) {
		String fName = null;
		boolean status = false;
		
		int updateResultSizeInNatives = 1;
		
		int nativeSize = Native.getNativeSize(long.class);
		long updateResultSizeInBytes = updateResultSizeInNatives * nativeSize;
		
		Pointer updateResultPtr = new Memory(updateResultSizeInBytes);
		updateResultPtr.clear(updateResultSizeInBytes);
		
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "doUpdate";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				status = api.doUpdate(updateResultPtr);
			}
		} else {
			fName = "apiDoUpdate";
			PclApiDll api = getInstance();
			if (api != null) {
				status = api.apiDoUpdate(updateResultPtr);
			}
		}
		if (!status) {
			logger_.warn(fName + " status KO");
		} else {
			long updateResult = updateResultPtr.getLong(0);

			updated[0] = (updateResult == PCL_UPDATE_OK);

			logger_.debug(fName + " OK, result : 0x" + String.format("%x", updateResult) + " (terminal " + (updated[0]?"updated":"not updated") + ")");
		}
		
		return status;
	}
	
	public boolean pclServiceDoTransaction(PclApiTransactionIn transactionIn, PclApiTransactionOut transactionOut) {
		synchronized(this) {
			return pclServiceDoTransactionPriv(transactionIn, transactionOut);
		}
	}
	
	/**
	 * Version 1 returns false with no native call. The input object is first copied into a
	 * by-reference native structure, and an encoding failure returns false before anything is
	 * sent. The output structure is copied into transactionOut only when the call succeeds.
	 */
	private boolean pclServiceDoTransactionPriv(PclApiTransactionIn transactionIn, PclApiTransactionOut transactionOut) {
		boolean status = false;
		
		boolean v2 = params_.isPclApiVersion2();
		if (!v2) {
			logger_.warn("PCL API v1 does not support Do Transaction !");
		} else {
			PclApiDllV2.TRANSACTION_IN_STRUCT.ByReference pclTransactionIn = new PclApiDllV2.TRANSACTION_IN_STRUCT.ByReference();
			try {
				pclTransactionIn.class2Struct(transactionIn);
			} catch (UnsupportedEncodingException e) {
				logger_.error("Failed to serialize PCL transaction structure " + e);
				return status;
			}
			PclApiDllV2.TRANSACTION_OUT_STRUCT pclTransactionOut = new PclApiDllV2.TRANSACTION_OUT_STRUCT();

			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				status = api.doTransactionStruct(pclTransactionIn, pclTransactionOut);
			}
			if (status) {
				logger_.info("PCL doTransaction OK");
				pclTransactionOut.struct2Class(transactionOut);
			} else {
				logger_.warn("PCL doTransaction KO");
			}
		}
		
		return status;
	}
	
	/**
	 * Reads the firmware version (logged only), the 2-byte settings version stored in the reader,
	 * and the terminal's serial number. It skips everything when the expected version matches and
	 * forceSettings is false. Otherwise it applies each configured setting and writes the new
	 * version last, so a failure partway returns false with the old version still stored, and the
	 * next open applies the settings again. Requires pclBarCodeSettings_ to be non-null.
	 */
	private boolean pclServiceBcrConfigure(boolean forceSettings) {
		String fName = null;
		byte jc3ResBCR = 0;
		boolean ret = false;
		
		int pclBarCodeResultSizeInNatives = 1;
		
		int nativeSize = Native.getNativeSize(byte.class);
		long pclBarCodeResultSizeInBytes = pclBarCodeResultSizeInNatives * nativeSize;
		
		// Not cleared here; each step below clears this one-byte result buffer just before its own
		// call.
		Pointer pclBarCodeResultPtr = new Memory(pclBarCodeResultSizeInBytes);
		
		logger_.info("PCL BCR : applying following settings if needed ... " + LS + pclBarCodeSettings_.toString());
		
		{
			logger_.info("PCL BCR : getting firmware version ...");
			
			// Get firmware version as a string of (max) 255 bytes + 0x0 ending character
			int pclBarCodeFirmwareVersionSizeInNatives = 256;

			nativeSize = Native.getNativeSize(byte.class);
			long pclBarCodeFirmwareVersionSizeInBytes = pclBarCodeFirmwareVersionSizeInNatives * nativeSize;
			Pointer pclBarCodeFirmwareVersionPtr = new Memory(pclBarCodeFirmwareVersionSizeInBytes);
			pclBarCodeFirmwareVersionPtr.clear(pclBarCodeFirmwareVersionSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrGetFirmwareVersion";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrGetFirmwareVersion(pclBarCodeFirmwareVersionPtr, pclBarCodeFirmwareVersionSizeInBytes);
				}
			} else {
				fName = "apiGetBCRFirmwareVersion";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiGetBCRFirmwareVersion(pclBarCodeFirmwareVersionPtr, pclBarCodeFirmwareVersionSizeInBytes);
				}
			}
			// Each read step returns false at its first failure as judged by pclAnalyseResult, so
			// no setting is touched unless all three reads succeed.
			if (!pclAnalyseResult(ret, fName, "failed to get firmware version !")) {
				return false;
			}
			
			String pclBarCodeFrimwareVersion = pclBarCodeFirmwareVersionPtr.getString(0);
			logger_.info("PCL BCR : firmware version `" + pclBarCodeFrimwareVersion + "'");
		}
		
		int currentBCRSettingsCrc = 0;
		ByteBuffer pclBarCodeSettingsVersionBuf;
		{
			logger_.info("PCL BCR : getting settings version ...");
			
			// The version is exactly 2 bytes; this byte count, not the allocated size, is what the
			// native call receives.
			int pclBarCodeSettingsVersionSizeInBytes = 2;

			nativeSize = Native.getNativeSize(byte.class);
			long pclBarCodeSettingsVersionSizeInBytesSized = pclBarCodeSettingsVersionSizeInBytes * nativeSize;
			Pointer pclBarCodeSettingsVersionPtr = new Memory(pclBarCodeSettingsVersionSizeInBytesSized);
			pclBarCodeSettingsVersionPtr.clear(pclBarCodeSettingsVersionSizeInBytesSized);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrGetSettingsVersion";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrGetSettingsVersion(pclBarCodeSettingsVersionPtr, pclBarCodeSettingsVersionSizeInBytes);
				}
			} else {
				fName = "apiGetBCRSettingsVersion";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiGetBCRSettingsVersion(pclBarCodeSettingsVersionPtr, pclBarCodeSettingsVersionSizeInBytes);
				}
			}
			if (!pclAnalyseResult(ret, fName, "failed to get settings version !")) {
				return false;
			}

			byte[] pclBarCodeSettingsVersion = pclBarCodeSettingsVersionPtr.getByteArray(0, pclBarCodeSettingsVersionSizeInBytes);
			pclBarCodeSettingsVersionBuf = new ByteBuffer(pclBarCodeSettingsVersion);
			// Decoded with JC3ApiUtils.ntohs and written back at the end with JC3ApiUtils.htons
			// into this same buffer, so the stored and compared values go through matching
			// conversions.
			currentBCRSettingsCrc = JC3ApiUtils.ntohs(pclBarCodeSettingsVersionBuf, 0);
			String currentBCRSettingsCrcStr = String.format("%04x", currentBCRSettingsCrc);
			logger_.info("PCL BCR : settings version 0x" + currentBCRSettingsCrcStr);
		}
		
		String pclTerminalSerialNumberStr;
		{
			// Both bindings fill the version 1 SPM_INFO_STRUCT. The serial number is formatted as
			// 8 hex digits for the version computation.
			PclApiDll.SPM_INFO_STRUCT pclSpmInfo = new PclApiDll.SPM_INFO_STRUCT();
			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "getTerminalInfo";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.getTerminalInfo(pclSpmInfo);
				}
			} else {
				fName = "apiGetInfo";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiGetInfo(pclSpmInfo);
				}
			}
			if (!pclAnalyseResult(ret, fName, "failed to get terminal info !")) {
				return false;
			}

			String pclTerminalProductNumberStr = String.format("%08x", pclSpmInfo.getProductNumber());
			logger_.info("PCL BCR : terminal product number 0x" + pclTerminalProductNumberStr);
			
			pclTerminalSerialNumberStr = String.format("%08x", pclSpmInfo.getSerialNumber());
			logger_.info("PCL BCR : terminal serial number 0x" + pclTerminalSerialNumberStr);
		}
		
		// The expected version is computed from the settings with the terminal serial number
		// string as input, then compared with what the reader stores.
		int newBCRSettingsCrcForCurrentTerminalSN = pclBarCodeSettings_.getCRC16SettingsSN(pclTerminalSerialNumberStr);
		// The only caller passes false, so an unchanged version means no setting is sent at all.
		if ((newBCRSettingsCrcForCurrentTerminalSN == currentBCRSettingsCrc) && !forceSettings) {
			// bcr settings remain unchanged => no need to touch bcr settings
			String currentBCRSettingsCrcStr = String.format("%04x", currentBCRSettingsCrc);
			logger_.info("PCL BCR : settings are up-to-date 0x" + currentBCRSettingsCrcStr + " => no need to apply them again");
			return true;
		}
		
		{
			// Non-volatile mode is always requested, and before any other setting.
			final boolean pclNonVolatileMode = true;
			logger_.info("PCL BCR : setting non volatile mode to `" + pclNonVolatileMode + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetNonVolatileMode";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetNonVolatileMode(pclNonVolatileMode?1:0, pclBarCodeResultPtr);
				}
			} else {
				fName = "apiSetBCRNonVolatileMode";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiSetBCRNonVolatileMode(pclNonVolatileMode?1:0, pclBarCodeResultPtr);
				}
			}
			// The result byte is read even when the call failed or was not made; the zeroed buffer
			// makes it 0 in that case. Both values go to pclAnalyseResult.
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set non volatile mode !")) {
				return false;
			}
		}

		// Every optional setting left null in the settings is skipped and stays as the reader has
		// it.
		if (pclBarCodeSettings_.getScanMode() != null) {
			logger_.info("PCL BCR : setting reader mode to `" + pclBarCodeSettings_.getScanMode().getLabel() + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetReaderMode";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetReaderMode(pclBarCodeSettings_.getScanMode().getValue(), pclBarCodeResultPtr);
				}
			} else {
				fName = "apiConfigureBarCodeReaderMode";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiConfigureBarCodeReaderMode(pclBarCodeSettings_.getScanMode().getValue(), pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set reader mode !")) {
				return false;
			}
		}

		if (pclBarCodeSettings_.getGoodScanBeep() != null) {
			logger_.info("PCL BCR : setting good scan beep to `" + pclBarCodeSettings_.getGoodScanBeep().getLabel() + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetGoodScanBeep";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetGoodScanBeep(pclBarCodeSettings_.getGoodScanBeep().getValue(), pclBarCodeResultPtr);
				}
			} else {
				fName = "apiGoodScanBeep";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiGoodScanBeep(pclBarCodeSettings_.getGoodScanBeep().getValue(), pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set good scan beep !")) {
				return false;
			}
		}

		if (pclBarCodeSettings_.getImagerMode() != null) {
			logger_.info("PCL BCR : setting imager mode to `" + pclBarCodeSettings_.getImagerMode().getLabel() + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetImagerMode";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetImagerMode(pclBarCodeSettings_.getImagerMode().getValue(), pclBarCodeResultPtr);
				}
			} else {
				fName = "apiConfigureImagerMode";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiConfigureImagerMode(pclBarCodeSettings_.getImagerMode().getValue(), pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set imager mode !")) {
				return false;
			}
		}

		// Unlike the other steps, a lighting mode failure is only logged and configuration carries
		// on.
		if (pclBarCodeSettings_.getLightingMode() != null) {
			logger_.info("PCL BCR : setting lighting mode to `" + pclBarCodeSettings_.getLightingMode().getLabel() + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetLightingMode";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetLightingMode(pclBarCodeSettings_.getLightingMode().getValue(), pclBarCodeResultPtr);
				}
			} else {
				fName = "apiLightingMode";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiLightingMode(pclBarCodeSettings_.getLightingMode().getValue(), pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set lighting mode !")) {
				logger_.warn("PCL BCR : skipping lighting mode error (workaround SUPTEL-11645)");
			}
		}

		// -1 marks frequency or duration as unset; the beep is sent only when both are set.
		if ((pclBarCodeSettings_.getBeepFrequency() != -1) && (pclBarCodeSettings_.getBeepDuration() != -1)) {
			logger_.info("PCL BCR : setting beep with " + pclBarCodeSettings_.getBeepFrequency() + "Hz frequency and " + pclBarCodeSettings_.getBeepDuration() + "ms duration ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrSetBeep";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetBeep(pclBarCodeSettings_.getBeepFrequency(), pclBarCodeSettings_.getBeepDuration(), pclBarCodeResultPtr);
				}
			} else {
				fName = "apiSetBeep";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiSetBeep(pclBarCodeSettings_.getBeepFrequency(), pclBarCodeSettings_.getBeepDuration(), pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set beep !")) {
				return false;
			}
		}

		// The trigger has no unset state, so it is applied on every configuration pass.
		logger_.info("PCL BCR : setting trigger to `" + pclBarCodeSettings_.isEnableTrigger() + "' ...");

		pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			fName = "bcrEnableTrigger";
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				ret = api.bcrEnableTrigger(pclBarCodeSettings_.isEnableTrigger()?1:0, pclBarCodeResultPtr);
			}
		} else {
			fName = "apiEnableTrigger";
			PclApiDll api = getInstance();
			if (api != null) {
				ret = api.apiEnableTrigger(pclBarCodeSettings_.isEnableTrigger()?1:0, pclBarCodeResultPtr);
			}
		}
		jc3ResBCR = pclBarCodeResultPtr.getByte(0);
		if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set trigger !")) {
			return false;
		}

		// Null symbologies leave the reader's symbologies as they are. An empty array is rejected
		// before anything is disabled, so the reader is never left with every symbology off.
		if (pclBarCodeSettings_.getSymbologies() != null) {
			if (pclBarCodeSettings_.getSymbologies().length == 0) {
				logger_.error("No symbologies enabled !");
				return false;
			}
			logger_.info("PCL BCR : disabling all symbologies ...");
			
			int pclBarCodeSymbologiesCountInNatives = 1;

			nativeSize = Native.getNativeSize(int.class);
			long pclBarCodeSymbologiesCountInBytes = pclBarCodeSymbologiesCountInNatives * nativeSize; 
			Pointer pclBarCodeSymbologiesCountPtr = new Memory(pclBarCodeSymbologiesCountInBytes);
			pclBarCodeSymbologiesCountPtr.clear(pclBarCodeSymbologiesCountInBytes);
			// The disable call receives a one-entry list, count 1, holding the all-symbologies
			// value.
			pclBarCodeSymbologiesCountPtr.setInt(0, Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES.getValue());
		
			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2x = params_.isPclApiVersion2();
			if (v2x) {
				fName = "bcrDisableSymbologies";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrDisableSymbologies(pclBarCodeSymbologiesCountPtr, 1, pclBarCodeResultPtr);
				}
			} else {
				fName = "apiDisableSymbologies";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiDisableSymbologies(pclBarCodeSymbologiesCountPtr, 1, pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to disable all symbologies !")) {
				return false;
			}

			Symbologies[] symbologies = pclBarCodeSettings_.getSymbologies();
			
			// A single all-symbologies entry is expanded into every enum constant except UNKNOWN
			// and ALL. For example, an enum of 10 constants gives an array of 8, which is exactly
			// filled by the loop below.
			if ((symbologies.length == 1) && (symbologies[0] == Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES)) {
				symbologies = new Symbologies[Symbologies.values().length - 2];
				
				int size = 0;
				for(Symbologies symbology : Symbologies.values()) {
					if ((symbology != Symbologies.SYMBOLOGY_UNKNOWN) && (symbology != Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES)) {
						symbologies[size] = symbology;
						size++;
					}
				}
			}

			int pclBarCodeSymbologiesInNatives = symbologies.length;
			// One native int per symbology. Each value sits at offset i times the int size, so
			// with 4-byte ints entry 2 starts at byte 8.
			int pclBarCodeSymbologiesInSize = pclBarCodeSymbologiesInNatives * Native.getNativeSize(int.class);
			Pointer pclBarCodeSymbologiesListPtr = new Memory(pclBarCodeSymbologiesInSize);
			pclBarCodeSymbologiesListPtr.clear(pclBarCodeSymbologiesInSize);
			
			StringBuilder symbologiesSB = new StringBuilder();
			int nbSymbologies = 0;
			for(int i=0; i<symbologies.length; i++) {
				pclBarCodeSymbologiesListPtr.setInt(Native.getNativeSize(int.class) * i, symbologies[i].getValue());
				if (symbologiesSB.length() > 0) {
					symbologiesSB.append(";");
				}
				symbologiesSB.append(symbologies[i].getLabel());
				nbSymbologies++;
			}
			
			logger_.info("PCL BCR : enabling " + nbSymbologies + " symbologies `" + symbologiesSB + "' ...");

			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);

			boolean v2b = params_.isPclApiVersion2();
			if (v2b) {
				fName = "bcrEnableSymbologies";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrEnableSymbologies(pclBarCodeSymbologiesListPtr, symbologies.length, pclBarCodeResultPtr);
				}
			} else {
				fName = "apiEnableSymbologies";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiEnableSymbologies(pclBarCodeSymbologiesListPtr, symbologies.length, pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to enable symbologies !")) {
				return false;
			}
		}
		
		{
			// Written only after every setting above succeeded, so a stored version always stands
			// for a complete apply.
			String newBCRSettingsCrcStr = String.format("%04x", newBCRSettingsCrcForCurrentTerminalSN);
			logger_.info("PCL BCR : setting settings version to 0x" + newBCRSettingsCrcStr + " ...");

			// Reuses the buffer from the read step: it is cleared, then htons writes the two bytes
			// that the loop below copies into native memory.
			pclBarCodeSettingsVersionBuf.clear();
			JC3ApiUtils.htons(newBCRSettingsCrcForCurrentTerminalSN, pclBarCodeSettingsVersionBuf);
			byte[] newBCRSettingsCrcArr = pclBarCodeSettingsVersionBuf.getArray();

			int pclBarCodeSettingsVersionSizeInBytes = 2;
			
			nativeSize = Native.getNativeSize(byte.class);
			long pclBarCodeSettingsVersionSizeInBytesSized = pclBarCodeSettingsVersionSizeInBytes * nativeSize;
			Pointer pclBarCodeSettingsVersionPtr = new Memory(pclBarCodeSettingsVersionSizeInBytesSized);
			pclBarCodeSettingsVersionPtr.clear(pclBarCodeSettingsVersionSizeInBytesSized);
			
			for(int i=0; i<pclBarCodeSettingsVersionSizeInBytes; i++) {
				pclBarCodeSettingsVersionPtr.setByte(i * Native.getNativeSize(byte.class), newBCRSettingsCrcArr[i]);
			}
			
			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);
			
			boolean v2c = params_.isPclApiVersion2();					
			if (v2c) {
				fName = "bcrSetSettingsVersion";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrSetSettingsVersion(pclBarCodeSettingsVersionPtr, pclBarCodeSettingsVersionSizeInBytes, pclBarCodeResultPtr);
				}
			} else {
				fName = "apiSetBCRSettingsVersion";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiSetBCRSettingsVersion(pclBarCodeSettingsVersionPtr, pclBarCodeSettingsVersionSizeInBytes, pclBarCodeResultPtr);
				}
			}
			jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			if (!pclAnalyseResult(ret, jc3ResBCR, fName, "failed to set settings version !")) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Not synchronized. Timeout -1 opens with the reader's default inactivity timeout; any other
	 * value is passed on in milliseconds. When the settings are non-null they are applied after
	 * opening, and a configuration failure closes the reader again. Returns false without setting
	 * the opened flag on any failure.
	 */
	public boolean pclServiceBcrOpen(int timeoutMs, PclApiBcrSettings settings, PclApiBcrListener listener) {
		// Closing first also clears the settings and listener, which is why they are assigned only
		// after this call. The native close is sent even when no reader was open.
		pclServiceBcrClose();
		
		pclBarCodeSettings_ = settings; // may be null
		pclBarCodeListener_ = listener; // may be null

		String fName = null;
		boolean ret = false;
		
		int pclBarCodeResultSizeInNatives = 1;
		
		int nativeSize = Native.getNativeSize(byte.class);
		long pclBarCodeResultSizeInBytes = pclBarCodeResultSizeInNatives * nativeSize;
		
		Pointer pclBarCodeResultPtr = new Memory(pclBarCodeResultSizeInBytes);
		pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);
	
		if (timeoutMs == -1) {
			logger_.info("PCL BCR : opening reader with default inactivity timeout ...");
			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "openBarcode";
				
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.openBarcode(pclBarCodeResultPtr);
				}
			} else {
				fName = "apiOpenBarcode";

				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiOpenBarcode(pclBarCodeResultPtr);
				}
			}
		} else {
			logger_.info("PCL BCR : opening reader with " + (timeoutMs/100) + " seconds inactivity timeout ...");
			boolean v2b = params_.isPclApiVersion2();
			if (v2b) {
				fName = "openBarcodeWithInactivityTo";
				
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.openBarcodeWithInactivityTo(timeoutMs, pclBarCodeResultPtr);
				}
			} else {
				fName = "apiOpenBarcodeWithInactivityTo";
			
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiOpenBarcodeWithInactivityTo(timeoutMs, pclBarCodeResultPtr);
				}
			}
		}
		byte jc3ResBCR = pclBarCodeResultPtr.getByte(0);
		boolean status = pclAnalyseResult(ret, jc3ResBCR, fName, "failed to open reader !");
		if (!status) {
			return false;
		}
		
		if (pclBarCodeSettings_ != null) {
			// false lets an unchanged settings version skip every configuration step.
			status = pclServiceBcrConfigure(false);
			if (!status) {
				pclServiceBcrClose();
				return false;
			}
		}
		
		// Only the close callback is set in the structure; scan data arrives through the
		// separately registered extended receiver.
		PclApiDll.CALLBACKS_STRUCT callbacks = new PclApiDll.CALLBACKS_STRUCT();
		pclBarCodeCallbacks_ = callbacks;
		
		callbacks.barcodeEventFunc_ = null;
		callbacks.signCapFunc_ = null;
		callbacks.printTextFunc_ = null;
		callbacks.printImageFunc_ = null;
		callbacks.feedPaperFunc_ = null;
		callbacks.cutPaperFunc_ = null;
		callbacks.startReceiptFunc_ = null;
		callbacks.endReceiptFunc_ = null;
		callbacks.addSignatureFunc_ = null;
		callbacks.barcodeEventCloseFunc_ = new BarCodeCloseReceiver();
		callbacks.barcodeEventExtFunc_ = null;
		pclBarCodeReceiverExt_ = new BarCodeReceiverExt();
		
		boolean v2 = params_.isPclApiVersion2();
		if (v2) {
			PclApiDllV2 api = getInstanceV2();
			if (api != null) {
				api.registerCallbacks(callbacks);
				// The callback objects are kept in fields so they stay reachable; the native
				// side holds only their addresses.
				api.registerBarcodeEventExtCallback(pclBarCodeReceiverExt_);
			}
		} else {
			PclApiDll api = getInstance();
			if (api != null) {
				api.apiRegisterCallbacks(callbacks);
				api.apiRegisterBarcodeEventExtCallback(pclBarCodeReceiverExt_);
			}
		}
		
		// Set only after the callbacks are registered, so scans cannot be started on a half-opened
		// reader.
		pclBarCodeOpened_ = true;
		
		return status;
	}
	
	public boolean pclServiceBcrClose() {
		return pclServiceBcrClose(true);
	}
	
	/**
	 * Always clears the settings and listener. With forceReaderClose false, used when the terminal
	 * reported the close itself, no native call is made and the result is true. Both flags are
	 * cleared whatever the native result.
	 */
	private boolean pclServiceBcrClose(boolean forceReaderClose) {
		pclBarCodeSettings_ = null;
		pclBarCodeListener_ = null;
		
		boolean status = true;
		
		// the native reader close is skipped when the terminal already closed it
		if (forceReaderClose) {
			// A running scan is stopped before the native close.
			if (pclBarCodeStarted_) {
				pclServiceBcrStopScan();
			}

			String fName = null;
			boolean ret = false;
			
			int pclBarCodeResultSizeInNatives = 1;
			
			int nativeSize = Native.getNativeSize(byte.class);
			long pclBarCodeResultSizeInBytes = pclBarCodeResultSizeInNatives * nativeSize;
			
			Pointer pclBarCodeResultPtr = new Memory(pclBarCodeResultSizeInBytes);
			pclBarCodeResultPtr.clear(pclBarCodeResultSizeInBytes);
			
			logger_.info("PCL BCR : closing reader ...");

			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "closeBarcode";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.closeBarcode(pclBarCodeResultPtr);
				}
			} else {
				fName = "apiCloseBarcode";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiCloseBarcode(pclBarCodeResultPtr);
				}
			}
			byte jc3ResBCR = pclBarCodeResultPtr.getByte(0);
			status = pclAnalyseResult(ret, jc3ResBCR, fName, "failed to close reader !");
		}
		
		pclBarCodeOpened_ = false;
		pclBarCodeStarted_ = false;
		
		return status;
	}
	
	/**
	 * Returns false when the reader is not open. It returns true with only a warning when a scan
	 * is already running, and otherwise returns the analysed result of the native start. The
	 * started flag is set only on success.
	 */
	public boolean pclServiceBcrStartScan() {
		int nativeSize = Native.getNativeSize(byte.class);
		
		int bcrSizeInNatives = 1;
		long bcrSizeInBytes = bcrSizeInNatives * nativeSize;
		
		Pointer bcrResPtr = new Memory(bcrSizeInBytes);
		bcrResPtr.clear(bcrSizeInBytes);
		
		boolean ret;
		boolean status = true;
		
		if (!pclBarCodeOpened_) {
			logger_.error("PCL BCR : cannot start scan, barcode reader is not opened !");
			status = false;
		} else if (pclBarCodeStarted_) {
			logger_.warn("PCL BCR : scan is already started !");
		} else {
			String fName = null;
			
			logger_.info("PCL BCR : starting scan ...");
			
			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrStartScan";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrStartScan(bcrResPtr);
				} else {
					ret = false;
				}
			} else {
				fName = "apiStartScan";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiStartScan(bcrResPtr);
				} else {
					ret = false;
				}
			}
			byte jc3ResBCR = bcrResPtr.getByte(0);
			status = pclAnalyseResult(ret, jc3ResBCR, fName, "failed to start scan !");
			if (status) {
				pclBarCodeStarted_ = true;
			}
		}
		
		return status;
	}
	
	/**
	 * Returns false when the reader is not open or no scan is running. The started flag is cleared
	 * only when the native stop succeeds.
	 */
	public boolean pclServiceBcrStopScan() {
		
		int nativeSize = Native.getNativeSize(byte.class);
		
		int bcrSizeInNatives = 1;
		long bcrSizeInBytes = bcrSizeInNatives * nativeSize;
		
		Pointer bcrResPtr = new Memory(bcrSizeInBytes);
		bcrResPtr.clear(bcrSizeInBytes);
		
		boolean ret;
		boolean status = false;
		
		if (!pclBarCodeOpened_) {
			logger_.error("PCL BCR : cannot stop scan, barcode reader is not opened !");			
		} else if (!pclBarCodeStarted_) {
			logger_.error("PCL BCR : cannot stop scan, scan is not started !");	
		} else {
			String fName = null;
			
			logger_.info("PCL BCR : stopping scan ...");
			
			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				fName = "bcrStopScan";
				PclApiDllV2 api = getInstanceV2();
				if (api != null) {
					ret = api.bcrStopScan(bcrResPtr);
				} else {
					ret = false;
				}
			} else {
				fName = "apiStopScan";
				PclApiDll api = getInstance();
				if (api != null) {
					ret = api.apiStopScan(bcrResPtr);
				} else {
					ret = false;
				}
			}
			byte jc3ResBCR = bcrResPtr.getByte(0);
			status = pclAnalyseResult(ret, jc3ResBCR, fName, "failed to stop scan !");
			if (status) {
				pclBarCodeStarted_ = false;
			}
		}
		
		return status;
	}

	/**
	 * Runs on a native thread when the terminal closes the reader. The listener is notified before
	 * the close clears it, and 0 is always returned to the native side.
	 */
	private class BarCodeCloseReceiver implements BarcodeEventCloseFunc {
		protected BarCodeCloseReceiver() {
		}

		public int invoke() {
			logger_.info("Barcode closed ! ");

			if (pclBarCodeListener_ != null) {
				pclBarCodeListener_.onBarCodeClosed();
			}

			// false skips the native close, because the reader is already closed, and only resets
			// the local state.
			pclServiceBcrClose(false);

			return 0;
		}
	}
	
	/**
	 * Copies nbBytes from native memory. This callback carries no symbology, so it always reports
	 * UNKNOWN to the listener.
	 */
	private class BarCodeReceiver implements BarcodeEventFunc {		
		protected BarCodeReceiver() {
		}
		
		public void invoke(Pointer barCodePtr, int nbBytes) {			
			byte[] barCodeBytes = barCodePtr.getByteArray(0, nbBytes);
			logger_.info("Barcode data : " + LogUtil.getBinaryToHexDump(barCodeBytes, 0, barCodeBytes.length));
			
			if (pclBarCodeListener_ != null) {
				Symbologies symbology = Symbologies.SYMBOLOGY_UNKNOWN;
				pclBarCodeListener_.onBarCodeReceived(barCodeBytes, symbology.getValue(), symbology.getLabel());
			}
		}
	}
	
	private class BarCodeReceiverExt implements BarcodeEventExtFunc {		
		protected BarCodeReceiverExt() {
		}
		
		/**
		 * Runs on a native thread. Both buffers are copied into Java arrays before any other work,
		 * and if the binding cannot be loaded the method returns without notifying the listener.
		 */
		public void invoke(Pointer barCodePtr, int barCodeSize, Pointer barCodeUdsiPtr, int barCodeUdsiSize) {
			byte[] barCodeBytes = barCodePtr.getByteArray(0, barCodeSize);
			logger_.info("Barcode data : " + LogUtil.getBinaryToHexDump(barCodeBytes, 0, barCodeBytes.length));
			
			byte[] barCodeUdsiBytes = barCodeUdsiPtr.getByteArray(0, barCodeUdsiSize);
			logger_.debug("Barcode symbology hex dump : " + LogUtil.getBinaryToHexDump(barCodeUdsiBytes, 0, barCodeUdsiBytes.length));
			
			PclApiDllV2 apiV2 = null;
			PclApiDll api = null;
			
			boolean v2 = params_.isPclApiVersion2();
			if (v2) {
				apiV2 = getInstanceV2();
				if (apiV2 == null) return;
			} else {
				api = getInstance();
				if (api == null) return;
			}
			
			int symbologyValue = PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN.getValue();
			if (v2) {
				// The raw symbology identifier is handed to the native converter as a pointer, not
				// as the copied bytes.
				symbologyValue = apiV2.bcrCodeUDSIToSymbology(barCodeUdsiPtr);
			} else {
				symbologyValue = api.apiCodeUDSIToSymbology(barCodeUdsiPtr);
			}
			
			String symbologyText = null;
			// Values found in the enum use its label. For any other value the text comes from the
			// library's own symbology-to-text function, read as a zero-terminated string.
			Symbologies symbologies = Symbologies.findSymbology(symbologyValue);
			if (symbologies != null) {
				symbologyText = symbologies.getLabel();
			} else {
				Pointer symbologyPtr = null;
				if (v2) {
					symbologyPtr = apiV2.bcrSymbologyToText(symbologyValue);
				} else {
					symbologyPtr = api.apiSymbologyToText(symbologyValue);
				}
				symbologyText = symbologyPtr.getString(0);
			}
			logger_.info("Barcode symbology : " + symbologyValue + " - " + symbologyText);
			
			// The listener is read when the scan arrives, so a scan that comes after a close is
			// logged but not delivered.
			if (pclBarCodeListener_ != null) {
				pclBarCodeListener_.onBarCodeReceived(barCodeBytes, symbologyValue, symbologyText);
			}
		}
	}
}
