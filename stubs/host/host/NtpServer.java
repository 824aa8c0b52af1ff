/*
 * Local NTP server standing in for the public NTP pool that PluginOSAPI queries (GetUTC, AsyncUTC):
 * answers each 48-byte client request on 127.0.0.1, UDP port 123, with this machine's time.
 * stubs/hosts maps the pool host names to 127.0.0.1.
 */
package host;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpServer {
    static final int PORT = 123;
    /** Seconds from 1900 (NTP's epoch) to 1970. */
    private static final long EPOCH_OFFSET = 2208988800L;
    private static boolean started;

    private NtpServer() {}

    /** Starts the server once, on a daemon thread; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            System.out.println("ntp server: port " + PORT + " not bound (" + e.getMessage() + ")");
            return;
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[48];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    // Any packet of 48 bytes or more is answered, whatever its mode. Bytes 4 to
                    // 11, root delay and root dispersion, stay as the client sent them. A real NTP
                    // server answers client-mode requests and puts its own values there.
                    if (p.getLength() < 48) continue;
                    long now = System.currentTimeMillis();
                    System.arraycopy(buf, 40, buf, 24, 8); // originate = the client's transmit time
                    buf[0] = (byte) ((buf[0] & 0x38) | 4); // the client's version, mode 4 (server)
                    buf[1] = 1;                            // stratum 1
                    buf[2] = buf[3] = 0;
                    System.arraycopy("LOCL".getBytes(), 0, buf, 12, 4);
                    put(buf, 16, now);
                    put(buf, 32, now);
                    put(buf, 40, System.currentTimeMillis());
                    socket.send(new DatagramPacket(buf, 48, p.getSocketAddress()));
                } catch (Exception e) {
                    System.out.println("ntp server: " + e);
                }
            }
        }, "ntp-server");
        t.setDaemon(true);
        t.start();
    }

    /** Writes millis since 1970 as an NTP timestamp: 32-bit seconds from 1900, 32-bit fraction. */
    private static void put(byte[] buf, int offset, long millis) {
        long seconds = millis / 1000 + EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buf[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
