// Device stand-in: a TCP server on the given port of this machine that prints what it receives as
// hex and sends it back, one client after another. Run: java stubs/Device.java 9000
import java.net.*;
import java.util.HexFormat;

public class Device {

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            try (Socket client = server.accept()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = client.getInputStream().read(buffer)) > 0; client.getOutputStream().write(buffer, 0, n)) {
                    System.out.println("received " + HexFormat.of().withUpperCase().formatHex(buffer, 0, n));
                }
            } catch (Exception ignored) {
            }
            System.out.println("closed");
        }
    }
}
