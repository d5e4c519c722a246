/*
 * The built-in printer of the Sunmi T2 mini with its customer display. Printing goes through the
 * shared inner-printer service, which also acts as the reader, and the display goes through the
 * displayer from LMBSunmiT2miniDisplayer.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.displayer.sunmi.LMBSunmiT2miniDisplayer;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

/**
 * Imprimante intégrée du Sunmi T2 mini, avec son petit écran client.
 */
public class LMBSunmiT2MiniPrinter extends LMBSunmiPrinter implements WithDisplayer {

    public LMBSunmiT2MiniPrinter() {
        super(SUNMI_MODELS.T2Mini, "Sunmi T2 mini");
        // A fresh printer has the customer display on; a saved one keeps its stored option, which
        // defaults to off.
        afficheur = true;
    }

    public LMBSunmiT2MiniPrinter(PrinterModel printerModel) {
        super(SUNMI_MODELS.T2Mini, printerModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiT2Mini();
    }

    @Override
    public LMBPrinterService executeGetService() {
        // Every T2 mini printer shares this one service instance.
        return LMBSunmiInnerPrinterService.getInstance();
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The cast holds because executeGetService returns the inner service, which is its own
        // reader.
        return (LMBSunmiInnerPrinterService) getService();
    }

    @Override
    public LMBDisplayer getDisplayer() {
        return LMBSunmiT2miniDisplayer.getInstance(this);
    }

    @Override
    public int getBarcodeHeightStep() {
        // Height and width steps used for barcodes on this model.
        return 25;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 1;
    }
}
