/*
 * Exercises socketModule against a loopback ServerSocket that plays the device. setUp points the
 * runtime's context at the Robolectric application before the module is built. connect() makes the
 * module dial in and waits for its success payload, and runUntil pumps the main looper so that
 * events posted there reach the recording callback. Every payload the module reports is stored as
 * text, so tests assert on JSON strings or substrings. tearDown closes the module before the
 * server, then pumps the looper briefly so that late events do not leak into the next test.
 */
package com.example.MCUniPlugin_Socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import java.net.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocketModuleTest {

    private final List<String> payloads = new ArrayList<>();
    /**
     * Records String.valueOf of each answer, so a payload is compared by its text, such as
     * {"status":"0"}.
     */
    private final UniJSCallback callback = data -> payloads.add(String.valueOf(data));
    private ServerSocket device;
    private socketModule module;

    @Before
    public void setUp() throws Exception {
        DCLoudApplicationImpl.self().context = RuntimeEnvironment.getApplication();
        module = new socketModule();
        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection each
        // test makes; the five-second timeout makes accept throw instead of hanging when the
        // module never dials.
        device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        device.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        module.closeSocket(callback);
        device.close();
        // Only pumps the looper for 200 ms, since no payload contains "never", so events already
        // posted run before the next test starts.
        runUntil("never", 200);
    }

    // Runs the main looper until a payload holds the text or time is up.
    private boolean runUntil(String text, long millis) throws Exception {
        // Each pass advances the looper's clock by 10 ms and also sleeps 10 ms of real time,
        // because socket threads post their events in real time; text is matched as a substring of
        // any payload seen so far, earlier ones included.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (payloads.stream().anyMatch(p -> p.contains(text))) {
                return true;
            }
        }
        return false;
    }

    private Socket connect() throws Exception {
        module.connectSocket(JSON.parseObject("{ip:'127.0.0.1',port:" + device.getLocalPort() + "}"), callback);
        // When the server is already closed there is nothing to accept, so null is returned and
        // the caller watches for the failure payload instead.
        if (device.isClosed()) {
            return null;
        }
        Socket peer = device.accept();
        peer.setSoTimeout(5000);
        // Status "0" is the success report, and the peer is returned only after it arrives, so
        // callers can clear payloads without losing it.
        assertTrue(runUntil("{\"status\":\"0\"}", 5000));
        return peer;
    }

    @Test
    public void connectFailuresAreReportedNotRetriedAndExceptionsLogged() throws Exception {
        // Without an ip, the failure payload must already be there when connectSocket returns,
        // before any looper run.
        module.connectSocket(JSON.parseObject("{port:1}"), callback);
        assertEquals("[{\"status\":\"1\"}]", payloads.toString());
        // Integer.parseInt("boom") throws a NumberFormatException whose message holds boom, and
        // nothing catches it, so the log check below passes only if a handler is in place that
        // logs with the label in the pattern.
        Thread thread = new Thread(() -> Integer.parseInt("boom"));
        thread.start();
        thread.join();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("自定义异常处理 .*boom.*")));
        device.close();
        payloads.clear();
        // The closed server refuses the connection, so connect() returns null and the failure must
        // arrive as status "1".
        connect();
        assertTrue(runUntil("{\"status\":\"1\"}", 5000));
        payloads.clear();
        // A further failure within 2.5 s would mean a retry was reported; the stub retries after
        // one second unless the connection was detached.
        assertFalse(runUntil("1", 2500));
    }

    @Test
    public void receivedBytesArriveAsUpperCaseHexAndNoBytesAsNull() throws Exception {
        connect().getOutputStream().write(new byte[] {0x0A, (byte) 0xFF});
        // The bytes 0x0A and 0xFF must come back as upper-case pairs, "0AFF", with no separators.
        assertTrue(runUntil("\"receivedHexMsg\":\"0AFF\"", 5000));
        assertNull(socketModule.byte2HexWithBlank(null));
        assertNull(socketModule.byte2HexWithBlank(new byte[0]));
    }

    @Test
    public void sendWritesHexAsBytesAndReportsBadHex() throws Exception {
        Socket peer = connect();
        payloads.clear();
        module.send("0A1F", callback);
        module.send("0A1", callback);
        // "0A1F" must reach the peer as the two bytes 0x0A and 0x1F, read back here as 0x0A << 8 |
        // 0x1F = 0x0A1F; the two reads are evaluated left to right.
        assertEquals(0x0A1F, peer.getInputStream().read() << 8 | peer.getInputStream().read());
        // The even-length hex gives an empty object and the odd-length "0A1" gives status "1", in
        // call order.
        assertEquals("[{}, {\"status\":\"1\"}]", payloads.toString());
    }

    @Test
    public void gatewayIsTheDhcpIntOrZero() {
        // With no DHCP info set, the reported ip is 0.
        module.getGatewayIpForCurrentWiFi(callback);
        DhcpInfo info = new DhcpInfo();
        // The gateway int is reported unchanged, as the decimal 16885952 and not as dotted text.
        info.gateway = 0x0101A8C0;
        shadowOf(DCLoudApplicationImpl.self().context.getSystemService(WifiManager.class)).setDhcpInfo(info);
        module.getGatewayIpForCurrentWiFi(callback);
        assertEquals("[{\"ip\":0}, {\"ip\":16885952}]", payloads.toString());
    }

    @Test
    public void closeSocketClosesTheConnection() throws Exception {
        Socket peer = connect();
        module.closeSocket(callback);
        // A read() of -1 means the peer saw end of stream, so the module really closed its end.
        assertEquals(-1, peer.getInputStream().read());
        // closeSocket answers {} at once, while the status "1" for the drop comes later through
        // the looper.
        assertTrue(payloads.contains("{}") && runUntil("\"status\":\"1\"", 5000));
    }
}
