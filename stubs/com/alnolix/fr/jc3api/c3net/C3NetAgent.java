// Stand-in for the C3 agent a till reaches over C3NET/TCP: listens on this machine (a free port; the
// till's C3NET address parameter points at it), confirms each session (BEGIN CONFIRM) and answers the
// C3 command with an END frame: accepted ("0000", authorisation number computed from the terminal number
// and amount) for the amount asked, refused (311/0005) above the limit given by the system property
// "stub.tpe.plafond" (minor units), with customer and merchant receipts built from the request.
package com.alnolix.fr.jc3api.c3net;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class C3NetAgent implements Closeable {

    private static final int DLE = 0x10;
    private static final int ETX = 0x03;

    private final ServerSocket server;

    public C3NetAgent() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "C3NetAgent");
        t.setDaemon(true);
        t.start();
    }

    /** "host:port" to give the till as its C3NET address. */
    public String getAddress() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] frame = readFrame(in);
                if (frame.length < 385 || frame[0] != 'B') continue;
                writeFrame(out, new byte[]{'B'});
                writeFrame(out, answer(new JC3ApiC3Cmde(Arrays.copyOfRange(frame, 1, 385))));
            } catch (IOException e) {
                // connection closed or agent stopped
            }
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            if (b == DLE) {
                int next = in.read();
                if (next == ETX || next < 0) break;
                frame.write(next);
            } else {
                frame.write(b);
            }
        }
        return frame.toByteArray();
    }

    private static void writeFrame(OutputStream out, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte b : data) {
            frame.write(b);
            if (b == DLE) frame.write(b);
        }
        frame.write(DLE);
        frame.write(ETX);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** END frame: 'E', the 512-byte C3 response, 512 bytes of (empty) tags, then both receipts (N4 length + text). */
    private static byte[] answer(JC3ApiC3Cmde cmd) throws IOException {
        long amount = Long.parseLong(cmd.getcAmount().trim());
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        boolean accepted = amount <= plafond;
        String auto = accepted ? String.format("%06d", Math.abs((cmd.getcTermNum().trim() + amount).hashCode()) % 1000000) : "";
        JC3ApiC3Rspn rspn = new JC3ApiC3Rspn();
        rspn.setcAmount(cmd.getcAmount());
        rspn.setcCurrencyCode(cmd.getcCurrency());
        rspn.setcTermNum(cmd.getcTermNum());
        rspn.setcC3ErrorStr(accepted ? "0000" : "0311");
        rspn.setcResponseCodeStr(accepted ? "0000" : "0005");
        rspn.setcNumAuto(auto);
        rspn.setcCardType("1");
        rspn.setcTicketAvailable(true);
        String ticket = (cmd.getcOperation().equals("D") ? "REMBOURSEMENT" : "DEBIT") + "\nMONTANT " + amount / 100 + "." + String.format("%02d", amount % 100)
                + " " + cmd.getcCurrency() + "\nTERMINAL " + cmd.getcTermNum().trim() + "\n" + (accepted ? "AUTORISATION " + auto : "REFUSE") + "\n";
        ByteArrayOutputStream end = new ByteArrayOutputStream();
        end.write('E');
        end.write(rspn.getBuffer(), 0, 512);
        byte[] tags = new byte[512];
        Arrays.fill(tags, (byte) ' ');
        end.write(tags);
        for (String t : new String[]{"CLIENT\n" + ticket, "COMMERCANT\n" + ticket}) {
            byte[] b = t.getBytes(StandardCharsets.ISO_8859_1);
            end.write(JC3ApiUtils.formatN4(b.length).getBytes(StandardCharsets.ISO_8859_1));
            end.write(b);
        }
        return end.toByteArray();
    }
}
