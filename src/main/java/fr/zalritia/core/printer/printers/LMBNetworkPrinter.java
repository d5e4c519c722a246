/*
 * A generic network printer reached at an address and port. It uses the network layout defaults,
 * returns itself as the ticket reader and keeps a single LMBNetworkPrinterService.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBNetworkPrinterService;

/**
 * Imprimante réseau générique (file LPD) : le ticket est mis en commandes ESC/POS puis envoyé
 * comme travail d'impression.
 */
public class LMBNetworkPrinter extends LMBBasicPrinter {

    private static final String PRINTER_TYPE_NETWORK = "Réseau";

    /**
     * Cached here as well as in the base getService, so both paths return the same instance.
     */
    private LMBNetworkPrinterService service;

    public LMBNetworkPrinter(String name, String address, int port) {
        super(CONNEXION_TYPE.NETWORK, name);
        // Set after the base constructor, which left the address empty and the port at its
        // default.
        this.address = address;
        this.port = port;
    }

    public LMBNetworkPrinter(PrinterModel printerModel) {
        super(printerModel);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Network();
    }

    @Override
    public LMBNetworkPrinterService executeGetService() {
        if (service == null) {
            service = new LMBNetworkPrinterService(this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The printer itself receives the decoded ticket.
        return this;
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_NETWORK;
    }
}
