package fr.zalritia.core.printer.printerServices;

import android.os.AsyncTask;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBNetworkPrinterService implements LMBPrinterService<LMBNetworkPrinter> {
    private static final char LF = '\n';
    private static final char CMD_PRINT = 1;
    private static final char CMD_SEND_JOB = 2;
    private static final char EOS = '\u0000';
    private static final char SP = ' ';
    private static final char SUBCMD_SEND_JOB_CTRL = 2;
    private static final char SUBCMD_SEND_JOB_DATA = 3;
    private static final char PRINT_MODE_RAW = 'l';
    private static final String LPD_USERNAME = "rovercash";
    private static final String DATAFILE_PREFIX = "dfA";
    private static final String CONTROLFILE_PREFIX = "cfA";

    private String host;
    private int port;
    private int timeout;
    private boolean isConnected;
    private boolean isConnecting;

    public LMBNetworkPrinterService(LMBNetworkPrinter printer) {
        this.host = "localhost";
        this.timeout = 15000;
        this.isConnected = false;
        this.isConnecting = false;
        this.host = printer.getAddress();
        this.port = printer.getPort();
    }

    @Override
    public void connectService(LMBNetworkPrinter printer, LMBConnectionCallback callback) {
        String[] defaultQueues = LMBNetworkPrinterService.getDefaultQueues();
        String queue = defaultQueues[0];
        new AsyncPingCheck(printer, callback, queue).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public void disconnectService(LMBNetworkPrinter printer, LMBDisconnectionCallback callback) {

    }

    @Override
    public boolean isServiceConnected() {
        return this.isConnected;
    }

    @Override
    public boolean isServiceConnecting() {
        return this.isConnecting;
    }

    @Override
    public void sendPrint(LMBNetworkPrinter printer, LMBPrintingCallback callback) {
        String[] defaultQueues = LMBNetworkPrinterService.getDefaultQueues();
        String queue = defaultQueues[0];

        String printJob = printJob(queue, printer.getCommands());
        if(printJob == null){
            callback.onDone();
        }else{
            callback.onFailed(printJob);
        }
    }

    @Override
    public void openDrawer(LMBNetworkPrinter printer, LMBPrintingCallback callback) {
        String[] defaultQueues = LMBNetworkPrinterService.getDefaultQueues();
        String queue = defaultQueues[0];

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] init = EscPos.init().getBytes();
            os.write(init);
            byte[] openCashier = EscPos.openCashier().getBytes();
            os.write(openCashier);
            byte[] byteArray = os.toByteArray();
            os.close();
            new AsyncOpenDrawerJob(queue, byteArray, callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
        }
        catch (IOException e) {
            e.printStackTrace();
            new AsyncOpenDrawerJob(queue, new byte[0], callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
        }
    }

    public final boolean ping(String queue) {
        return printWaiting(queue);
    }

    private boolean printWaiting(String queue) {
        Socket socket = null;

        boolean reachable;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(InetAddress.getByName(this.host), this.port), this.timeout);
            reachable = true;
            return reachable;
        } catch (IOException e) {
            LMBLog.i("Possible solution to the exception 'No route to host'", "Make sure that the printer is on. Try turning off your WIFI and turning it on again.");
            reachable = false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeException) {
                    reachable = false;
                    return reachable;
                }
            }

        }

        return reachable;
    }

    private static String dumpResponse(int responseCode) {
        String rep;
        switch(responseCode) {
            case -1:
                rep = "No response from server, check host address";
                break;
            case 0:
                rep = "OK";
                break;
            case 1:
                rep = "[WARN] - Queue does not accept any job";
                break;
            case 2:
                rep = "[WARN] - Queue is full";
                break;
            case 3:
                rep = "[WARN] - Bad job format";
                break;
            default:
                rep = "[???] - Unknown error : " + responseCode;
        }

        return rep;
    }

    // Sends the data as an LPD job; returns null on success, otherwise an error message or the server's response code.
    private String printJob(String queue, byte[] data) {
        this.printWaiting(queue);
        Socket socket = null;

        String result;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(InetAddress.getByName(this.host), this.port), this.timeout);
            socket.setSoTimeout(this.timeout);
            String jobId = getJobId();
            socket.getOutputStream().write(("\u0002" + queue + "\n").getBytes());
            int confirmationOfReceiveCmd = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).read();
            LMBLog.d("LPD", "Confirmation of receive cmd:" + dumpResponse(confirmationOfReceiveCmd));
            String hostName = InetAddress.getLocalHost().getHostName();
            Map<String, String> orderedFields = new HashMap<>();
            orderedFields.put("host_name", "H" + hostName + "\n");
            orderedFields.put("header_class", "CA\n");
            orderedFields.put("user_identification", "Provercash\n");
            orderedFields.put("file_print", "l" + "dfA" + jobId + hostName + "\n");
            orderedFields.put("source_filename", "N" + "testName" + "\n");
            orderedFields.put("title_file", "T" + "rovercashPrint" + "\n");
            String ctrl = StringUtils.join(orderedFields.values(), "");
            String ctrlfile = "cfA" + jobId + hostName;
            socket.getOutputStream().write(("\u0002" + Integer.toString(ctrl.length()) + " " + ctrlfile + "\n").getBytes());
            confirmationOfReceiveCmd = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).read();
            LMBLog.d("LPD", "Confirmation of sending of control file cmd : " + dumpResponse(confirmationOfReceiveCmd));
            socket.getOutputStream().write((ctrl + '\u0000').getBytes());
            confirmationOfReceiveCmd = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).read();
            LMBLog.d("LPD", "Confirmation of sending of control file itself : " + dumpResponse(confirmationOfReceiveCmd));
            String datafile = "dfA" + jobId + hostName;
            socket.getOutputStream().write(("\u0003" + Integer.toString(data.length) + " " + datafile + "\n").getBytes());
            confirmationOfReceiveCmd = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).read();
            LMBLog.d("LPD", "Confirmation of sending receive data cmd : " + dumpResponse(confirmationOfReceiveCmd));
            socket.getOutputStream().write(data);
            socket.getOutputStream().write(0);
            confirmationOfReceiveCmd = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).read();
            LMBLog.d("LPD", "Confirmation of sending data itself : " + dumpResponse(confirmationOfReceiveCmd));
            if (confirmationOfReceiveCmd != 0) {
                result = String.valueOf(confirmationOfReceiveCmd);
                return result;
            }

            result = null;
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeException) {
                    result = closeException.getMessage();
                    return result;
                }
            }

        }

        return result;
    }

    private String getJobId() {
        return "001";
    }

    public static String[] getDefaultQueues() {
        return new String[]{"BINARY_P1", "P1", "raw", "TEXT"};
    }

    private class AsyncPingCheck extends AsyncTask<Void, Void, Boolean> {
        private LMBNetworkPrinter printer;
        private LMBConnectionCallback callback;
        private String queue;
        private AsyncPingCheck(LMBNetworkPrinter printer, LMBConnectionCallback callback, String queue) {
            this.printer = printer;
            this.callback = callback;
            this.queue = queue;
        }

        @Override
        protected void onPreExecute() {
            LMBNetworkPrinterService.this.isConnecting = true;
            LMBNetworkPrinterService.this.isConnected = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return ping(queue);
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            LMBNetworkPrinterService.this.isConnected = connected;
            LMBNetworkPrinterService.this.isConnecting = false;

            if(connected){
                this.callback.onConnected();
            }else{
                this.callback.onDisconnected();
            }
        }
    }

    private class AsyncOpenDrawerJob extends AsyncTask<Void, Void, String> {
        private String queue;
        private byte[] data;
        private LMBPrintingCallback callback;
        private AsyncOpenDrawerJob(String queue, byte[] data, LMBPrintingCallback callback) {
            this.queue=queue;
            this.data=data;
            this.callback=callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return printJob(queue, data);
        }

        @Override
        protected void onPostExecute(String error) {
            if(error==null){
                callback.onDone();
            }else{
                callback.onFailed(error);
            }
        }
    }
}
