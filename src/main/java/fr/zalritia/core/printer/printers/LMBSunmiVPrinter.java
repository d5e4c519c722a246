/*
 * A Sunmi V1 printer connected over USB, which prints through the shared inner-printer service and
 * uses fixed barcode steps.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

public class LMBSunmiVPrinter extends LMBSunmiPrinter {

    private static final int barcodeWidthStep = 1;
    private static final int barcodeHeightStep = 25;

    public LMBSunmiVPrinter() {
        super(SUNMI_MODELS.V1, "Sunmi");
    }

    public LMBSunmiVPrinter(PrinterModel printerModel) {
        super(SUNMI_MODELS.V1, printerModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiV();
    }

    @Override
    public LMBPrinterService executeGetService(){
        // Every instance returns the same getInstance service, so any state held there is shared
        // by all V printers.
        return LMBSunmiInnerPrinterService.getInstance();
    }

    @Override
    public PrinterReader getPrinterReader() {
        return (LMBSunmiInnerPrinterService) getService();
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    /**
     * Overridden to ignore the request, so afficheur keeps its value for this model.
     */
    @Override
    public void setDisplayerActive(boolean active) {
    }
}
