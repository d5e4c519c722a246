/*
 * Collects device facts and reports them as readable text and as CSV rows: brand, model, Android
 * release, RAM, battery, charging state, and 64-bit support of the device and the app. start does
 * all the work synchronously on the calling thread, then sets progress to 1 and finishes. setParam
 * ignores its arguments.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.utils.InfosDeviceUtils;

public class RapportInfoDevice extends RapportPerformance {

    private Context context;

    public RapportInfoDevice(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // RAM is divided by 1048576 (1024 × 1024) for the Mb figure. The processor counts as
        // 64-bit when the device lists any 64-bit ABI, and the application counts as 64-bit when
        // the VM's os.arch property contains "64".
        String v = "Constructeur : " + Build.BRAND + "\nConstructeur 2 : " + Build.MANUFACTURER + "\nModèle : " + Build.MODEL
                + "\nDevice : " + Build.DEVICE + "\nProduit : " + Build.PRODUCT
                + "\nVersion Android : " + Build.VERSION.RELEASE + "\nNuméro de série : " + Build.FINGERPRINT
                + "\nMémoire vive : " + (InfosDeviceUtils.getTotalRAM(context)/1048576) + "Mb"
                + "\nPourcentage de mémoire vive utilisée : " + InfosDeviceUtils.getPercentUsedRam(context)
                + "\nPourcentage de batterie : " + InfosDeviceUtils.getPercentBatterieLevel(context) + "%"
                + "\nAppareil en charge : " + (InfosDeviceUtils.isBatterieCharging(context) ? "Oui" : "Non")
                + "\nProcesseur de l'appareil : " + get64BitString(Build.SUPPORTED_64_BIT_ABIS.length > 0)
                + "\nApplication : " + get64BitString(System.getProperty("os.arch").contains("64"));

        // The CSV keeps only part of the text fields and leaves out the device, product, second
        // manufacturer and fingerprint lines.
        String csvContent = "\nConstructeur" + "" + ";" + Build.BRAND
                + "\nModele" + "" + ";" + Build.MODEL
                + "\nVersion Android" + "" + ";" + Build.VERSION.RELEASE
                + "\nMemoire vive" + " (Mb)" + ";" + (InfosDeviceUtils.getTotalRAM(context)/1048576)
                + "\nPourcentage de memoire vive utilisee" + "" + ";" + InfosDeviceUtils.getPercentUsedRam(context)
                + "\nPourcentage de batterie" + "" + ";" + InfosDeviceUtils.getPercentBatterieLevel(context)
                + "\nAppareil en charge" + "" + ";" + (InfosDeviceUtils.isBatterieCharging(context) ? "Oui" : "Non")
                + "\nProcesseur de l'appareil" + "" + ";" + get64BitString(Build.SUPPORTED_64_BIT_ABIS.length > 0)
                + "\nApplication" + "" + ";" + get64BitString(System.getProperty("os.arch").contains("64"))
                + "\n";

        onRapportChangeListener.onChange(v);
        onRapportChangeListener.onChangeCsv(csvContent);
        onRapportChangeListener.onMajProgression(1);
        onRapportChangeListener.onFinish();
    }

    private String get64BitString(boolean is64Bit){
        return is64Bit ? "64 bits" : "32 bits";
    }

    @Override
    public String getCsvVide() {
        // Same nine rows as the CSV built in start, each with the value 0.
        return "\nConstructeur" + "" + ";" + 0
                + "\nModele" + "" + ";" + 0
                + "\nVersion Android" + "" + ";" + 0
                + "\nMemoire vive" + " (Mb)" + ";" + 0
                + "\nPourcentage de memoire vive utilisee" + "" + ";" + 0
                + "\nPourcentage de batterie" + "" + ";" + 0
                + "\nAppareil en charge" + "" + ";" + 0
                + "\nProcesseur de l'appareil" + "" + ";" + 0
                + "\nApplication" + "" + ";" + 0
                + "\n";
    }

    @Override
    public String getTitle() {
        return "Information de l'appareil"+"\n";
    }

    @Override
    public RapportPerformance setParam(Object... args) {
        return this;
    }

}
