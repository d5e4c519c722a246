// Stand-in for an Ingenico terminal on the network (PCL over IP): announces "NAME;MAC" every 200 ms on
// the till's discovery port (65003) at the address it is given, and serves transactions on a TCP port of
// this machine (the PCL service reaches it at the announced address and the port of the run's
// "stub.pcl.port" setting). Request: one line "OPERATION AMOUNT CURRENCY"; answer: "C3ERROR;CARDTYPE" then
// the receipt lines built from the request. Accepted ("0000") for the amount asked, refused ("0051")
// above the limit of the system property "stub.tpe.plafond" (minor units).
package com.alnolix.pclservice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PclIpTerminal implements Closeable {

    private final ServerSocket server;
    private volatile boolean running = true;

    public PclIpTerminal(String name, String mac, InetAddress till) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        byte[] announce = (name + ";" + mac).getBytes(StandardCharsets.UTF_8);
        start("announce", () -> {
            try (DatagramSocket s = new DatagramSocket()) {
                while (running) {
                    s.send(new DatagramPacket(announce, announce.length, till, 65003));
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // stopped
            }
        });
        start("serve", () -> {
            while (running) {
                try (Socket c = server.accept()) {
                    String[] req = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine().split(" ");
                    long amount = Long.parseLong(req[1]);
                    boolean ok = amount <= Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
                    PrintWriter out = new PrintWriter(c.getOutputStream(), true);
                    out.println((ok ? "0000" : "0051") + ";CB");
                    out.println(name + "\n" + ("C".equals(req[0]) ? "DEBIT" : "CREDIT") + " " + amount / 100 + "." + String.format("%02d", amount % 100)
                            + " " + req[2] + "\n" + (ok ? "ACCEPTE" : "REFUSE"));
                } catch (Exception e) {
                    // closed
                }
            }
        });
    }

    private static void start(String name, Runnable r) {
        Thread t = new Thread(r, "PclIpTerminal." + name);
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
    }
}
