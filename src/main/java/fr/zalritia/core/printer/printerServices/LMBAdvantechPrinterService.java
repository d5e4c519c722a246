/*
 * Drives a USB thermal printer on Android. connectService finds the device in UsbManager's list,
 * claims the interface holding the first bulk OUT endpoint, and keeps the connection open. As a
 * PrinterReader it collects ESC/POS bytes in an in-memory buffer: instanciateForPrint resets the
 * buffer, the drawing calls append to it, and sendPrint writes it out in 4096-byte bulk transfers.
 * openDrawer writes its own command directly. Everything runs on the calling thread, which waits
 * up to the 2000 ms timeout for each transfer.
 */
package fr.zalritia.core.printer.printerServices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBAdvantechPrinter;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Service de l'imprimante intégrée des terminaux Advantech (USB) : le ticket est mis en
 * commandes ESC/POS puis écrit par transferts « bulk » sur l'interface de l'imprimante.
 */
public class LMBAdvantechPrinterService implements LMBPrinterService<LMBAdvantechPrinter>, PrinterReader {

    private static final int TIMEOUT = 2000;
    private static final int CHUNK = 4096;

    private final Context context;
    private final LMBAdvantechPrinter printer;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    /**
     * Holds the ticket being built; it lives only in memory until sendPrint.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public LMBAdvantechPrinterService(Context context, LMBAdvantechPrinter printer) {
        this.context = context != null ? context : CommonsCore.getContext();
        this.printer = printer;
    }

    /** Le périphérique USB de l'imprimante : celui dont l'identifiant produit est l'adresse enregistrée. */
    private UsbDevice findDevice(UsbManager manager) {
        for (UsbDevice device : manager.getDeviceList().values()) {
            // A device matches when its numeric product id, as decimal text, equals the printer's
            // name, or when its system device name equals the printer's address. The first match
            // in the map's iteration order wins, and null is returned when nothing matches.
            if (String.valueOf(device.getProductId()).equals(printer.getName()) || device.getDeviceName().equals(printer.getAddress())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void connectService(LMBAdvantechPrinter p, LMBConnectionCallback callback) {
        if (isServiceConnected()) {
            callback.onAlreadyConnected();
            return;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A missing USB system service is handled like a missing device and reported through
        // onDisconnected.
        UsbDevice device = manager == null ? null : findDevice(manager);
        if (device == null) {
            callback.onDisconnected(new IOException("Imprimante USB introuvable"));
            return;
        }
        // Scans the interfaces in order for a bulk endpoint pointing from host to device. The
        // outer condition ends the whole scan once one is found, while the inner break only leaves
        // the current interface.
        for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
            UsbInterface itf = device.getInterface(i);
            for (int j = 0; j < itf.getEndpointCount(); j++) {
                UsbEndpoint ep = itf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = itf;
                    endpointOut = ep;
                    break;
                }
            }
        }
        // openDevice is tried only when an endpoint was found; otherwise the connection stays null
        // and the failure branch below runs.
        connection = endpointOut == null ? null : manager.openDevice(device);
        // claimInterface with force true detaches a kernel driver if one holds the interface. On
        // any failure, disconnectService with a null callback clears the partial state so that a
        // later attempt starts over.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            disconnectService(p, null);
            callback.onDisconnected(new IOException("Accès USB refusé"));
            return;
        }
        callback.onConnected();
    }

    @Override
    public void disconnectService(LMBAdvantechPrinter p, LMBDisconnectionCallback callback) {
        if (connection != null) {
            // The interface is released before the connection is closed, and all three fields are
            // cleared even if nothing was open.
            if (usbInterface != null) connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpointOut = null;
        if (callback != null) callback.onDisconnected();
    }

    @Override
    public boolean isServiceConnected() {
        // True from a successful connectService until disconnectService; the device itself is not
        // probed.
        return connection != null;
    }

    @Override
    public boolean isServiceConnecting() {
        // Always false, because connectService has finished by the time it returns.
        return false;
    }

    /**
     * Returns null on success, or an error message. Data goes out in slices of at most CHUNK
     * bytes, and the offset advances by the count bulkTransfer reports: 10000 bytes go out as
     * 4096, 4096 and 1808. A negative count stops at once, and slices already sent are not undone.
     */
    private String write(byte[] data) {
        if (connection == null) return "Imprimante non connectée";
        for (int offset = 0; offset < data.length; ) {
            int length = Math.min(CHUNK, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            int sent = connection.bulkTransfer(endpointOut, chunk, length, TIMEOUT);
            if (sent < 0) return "Erreur d'écriture USB";
            offset += sent;
        }
        return null;
    }

    @Override
    public void sendPrint(LMBAdvantechPrinter p, LMBPrintingCallback callback) {
        // Sends everything appended since the last instanciateForPrint. The buffer is not cleared
        // here, so two calls in a row send the same ticket twice.
        String error = write(out.toByteArray());
        if (error == null) callback.onDone();
        else callback.onFailed(error);
    }

    @Override
    public void openDrawer(LMBAdvantechPrinter p, LMBPrintingCallback callback) {
        // Goes straight to the USB link and leaves any ticket being built in the buffer untouched.
        // ESC @ comes first so that modes left by earlier output are reset.
        String error = write((EscPos.init() + EscPos.openCashier()).getBytes());
        if (error == null) callback.onDone();
        else callback.onFailed(error);
    }

    // ---------------------------------------------------------------------------------------
    // PrinterReader : commandes ESC/POS
    // ---------------------------------------------------------------------------------------

    private void append(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public void instanciateForPrint() {
        // Starts a new ticket: anything appended before this call is discarded, and the reset and
        // French character set commands from PrinterCommands lead the new buffer.
        out = new ByteArrayOutputStream();
        append(PrinterCommands.RESET_CONFIG);
        append(PrinterCommands.SET_INTER_FRANCE);
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        // Accents are removed unless the printer is set to show symbols. getBytes uses the
        // platform default charset, which is UTF-8 on Android, so any accented letter that remains
        // becomes several bytes.
        String text = printer.isSymbolDisplayable() ? content : StringsUtils.removeAccents(content);
        // Alignment is sent again before every line, so one line's alignment never carries over to
        // the next printLine; a null align falls back to left.
        setAlignement(align == null ? JsonWrapperReader.TextAlign.LEFT : align);
        append((text + "\n").getBytes());
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        switch (align) {
            case CENTER:
                append(EscPos.textCenter().getBytes());
                break;
            case RIGHT:
                append(EscPos.textRight().getBytes());
                break;
            default:
                append(EscPos.textLeft().getBytes());
        }
    }

    @Override
    public void jump(int lineNumber) {
        // Feeds lineNumber empty lines; zero or a negative number adds nothing.
        for (int i = 0; i < lineNumber; i++) append(new byte[]{'\n'});
    }

    /** GS k 73 : code-barres CODE128 (jeu B) imprimé par l'imprimante, valeur lisible dessous. */
    @Override
    public void addBarcode(String barcodeValue) {
        // The '{B' prefix selects CODE128 code set B inside the GS k data, so the length byte
        // below counts those two characters too. For example, '12345' becomes '{B12345', giving a
        // length of 7. The length is a single byte, which limits data to 255 bytes.
        byte[] data = ("{B" + barcodeValue).getBytes();
        // Centre alignment stays set after the barcode; printLine resets it, but later jumps and
        // images inherit it.
        append(EscPos.textCenter().getBytes());
        // GS h sets the bar height in dots and is clipped to 255 because it is one byte; GS H 2
        // prints the readable digits below the bars.
        append(new byte[]{0x1D, 0x68, (byte) Math.min(255, printer.getBarcodeHeight())});
        append(new byte[]{0x1D, 0x48, 0x02});
        append(new byte[]{0x1D, 0x6B, 73, (byte) data.length});
        append(data);
        append(new byte[]{'\n'});
    }

    /** GS v 0 : image en trame, un bit par point (noir si sombre). */
    @Override
    public void printBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        // Columns beyond getMaxLogoWidth are dropped, while rows are not limited.
        int width = Math.min(bitmap.getWidth(), printer.getMaxLogoWidth());
        int height = bitmap.getHeight();
        // Rounds up to whole bytes of 8 dots each: a 300-dot width gives 38 bytes per row, leaving
        // the last 4 bits white.
        int bytesPerRow = (width + 7) / 8;
        // GS v 0 in normal mode, followed by the width in bytes and the height in dots, each sent
        // low byte first. For example, 38 bytes and 120 rows give 38, 0, 120, 0.
        append(new byte[]{0x1D, 0x76, 0x30, 0, (byte) (bytesPerRow % 256), (byte) (bytesPerRow / 256), (byte) (height % 256), (byte) (height / 256)});
        byte[] raster = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Integer luminance uses weights that sum to 1000, so it ranges from 0 to 255. Mid
                // grey (128, 128, 128) gives 128 and stays white.
                int lum = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // A dot is black only when it is mostly opaque and dark; transparent pixels print
                // white whatever their colour.
                if (Color.alpha(pixel) > 127 && lum < 127) {
                    // Bit 0x80 is the leftmost dot of each byte: x = 10 sets bit 0x20 of byte 1 in
                    // its row. New byte arrays start at zero, which is white.
                    raster[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        append(raster);
    }

    @Override
    public void addCut() {
        // Only appended to the buffer; the paper is cut when sendPrint sends it.
        append(EscPos.cutFull().getBytes());
    }

    @Override
    public int getLineLenght() {
        // These sizes are read from the printer settings on every call, so changes to the printer
        // apply to the next ticket.
        return printer.getLineLenght();
    }

    @Override
    public int getReaderTitleTextSize() {
        return printer.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return printer.getTitleWidth();
    }

    @Override
    public int getBottomSpace() {
        return printer.getBottomSpace();
    }
}
