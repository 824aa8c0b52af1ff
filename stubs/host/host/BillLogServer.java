/*
 * Local bill-log server standing in for the publisher's bill-log collector that BillLog sends to
 * (ports 34500, and 34599 in debug mode; the address comes from -Dbilllog.host). It accepts
 * BillLog's packet and prints its fields: a 4-byte platform header ("MXG" for Google, ...), a
 * 4-byte big-endian length, then that many bytes masked by XOR 0x6D: user (12 bytes), game (4),
 * charge code (12), amount (4, big-endian).
 */
package host;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillLogServer {
    static final int[] PORTS = {34500, 34599};
    /** Every packet received, as the line printed for it. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    private BillLogServer() {}

    /** Starts the server once, one daemon thread per port; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        for (int port : PORTS) {
            final ServerSocket server;
            try {
                server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            } catch (Exception e) {
                System.out.println("bill-log server: port " + port + " not bound (" + e.getMessage() + ")");
                continue;
            }
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        byte[] header = new byte[4];
                        in.readFully(header);
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        for (int i = 0; i < data.length; i++) data[i] ^= 0x6D;
                        String line = "bill log: port " + server.getLocalPort() + " header " + text(header, 0, 4)
                                + " user " + text(data, 0, 12) + " game " + text(data, 12, 4)
                                + " code " + text(data, 16, 12) + " amount " + ByteBuffer.wrap(data, 28, 4).getInt();
                        received.add(line);
                        System.out.println(line);
                    } catch (Exception e) {
                        System.out.println("bill-log server: " + e);
                    }
                }
            }, "bill-log-server-" + port);
            t.setDaemon(true);
            t.start();
        }
    }

    /** The bytes up to the first zero, as text. */
    private static String text(byte[] b, int offset, int len) {
        int end = offset;
        while (end < offset + len && b[end] != 0) end++;
        return new String(b, offset, end - offset);
    }
}
