/*
 * Detects the device maker, from the holder for PAX and from the Android build brand or model for
 * the others. At start-up on a Sunmi device, it switches on the customer display of every Sunmi
 * printer found.
 */
package fr.zalritia.core.peripherique;

import android.content.Context;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.pax.PAXHolder;

public class PeripheriquesDeviceInitialisor {

	public enum Fabricants {
		SUNMI, PAX, HP
	}

	public static boolean isPAX() {
		return PAXHolder.getINSTANCE().isPAX();
	}

	public static boolean isSunmi() {
		return checkBrand(Fabricants.SUNMI);
	}

	public static boolean isHP() {
		return checkBrand(Fabricants.HP);
	}

	public static boolean checkBrand(Fabricants fabriquant) {
		// Exact match after upper-casing, so brand "sunmi" matches SUNMI but "sunmi-x" does not.
		return android.os.Build.BRAND.toUpperCase().equals(fabriquant.name());
	}

	public static boolean isAlbert() {
		// Case-insensitive substring test on the model name, unlike the exact brand match.
		return android.os.Build.MODEL.toLowerCase().contains("albert");
	}

	public static void initModelDevices(Context context) {
		Log_Dev.general.i(PeripheriquesDeviceInitialisor.class,"initModelDevices");
		if(isSunmi()) {
			addSunmiPerifs(context);
		}
	}



	private static void addSunmiPerifs(Context context){
		// Search params are an empty string; only Sunmi printers among the found devices get their
		// display turned on.
		new LMBSunmiPrinter.SunmiPrinterUtils().searchDevices(context, new LMBPrinterUtils.DeviceSearchListener() {
			@Override
			public Object getParams() {
				return "";
			}

			@Override
			public void onDeviceFound(LMBAbstractPrinter printer) {
				if(printer instanceof LMBSunmiPrinter){
					((LMBSunmiPrinter) printer).setDisplayerActive(true);
				}
			}
		});
	}

}
