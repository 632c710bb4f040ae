/*
 * Plays the uni-app runtime for a manual run. It sends logs to standard output, gives the Wi-Fi
 * shadow a DHCP gateway taken from the gateway system property (0 when unset), points the
 * runtime's context at the application and builds one socketModule. Each entry of the calls
 * property is a method name with an optional argument. Every public UniJSMethod method of that
 * name is invoked with a printing callback, and the main looper is then pumped for about a second
 * so that queued events print before the next call.
 */
package com.example.MCUniPlugin_Socket;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

// Example host: plays the uni-app runtime under Robolectric and runs the calls in -Dcalls (see README).
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        var app = RuntimeEnvironment.getApplication();
        DhcpInfo info = new DhcpInfo();
        info.gateway = Integer.getInteger("gateway", 0);
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(info);
        DCLoudApplicationImpl.self().context = app;
        socketModule module = new socketModule();
        UniJSCallback print = data -> System.out.println("callback: " + data);
        // Spaces around each semicolon are dropped; an unset property yields one empty call, which
        // matches no method.
        for (String call : System.getProperty("calls", "").split(" *; *")) {
            String[] parts = call.split(" ", 2);
            System.out.println("call: " + call);
            for (var method : socketModule.class.getMethods()) {
                if (method.getName().equals(parts[0]) && method.isAnnotationPresent(UniJSMethod.class)) {
                    var type = method.getParameterTypes()[0];
                    // A method whose first parameter is the callback gets only the callback.
                    // Otherwise the argument text goes in as it is for a String parameter and is
                    // parsed as JSON for any other type, so a call that needs an argument but has
                    // none throws ArrayIndexOutOfBoundsException.
                    method.invoke(module, type == UniJSCallback.class ? new Object[] {print}
                            : new Object[] {type == String.class ? parts[1] : JSON.parseObject(parts[1]), print});
                }
            }
            // 100 passes of 10 ms virtual and 10 ms real time give events from socket threads
            // about a second to arrive.
            for (int i = 0; i < 100; i++, Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
    }
}
