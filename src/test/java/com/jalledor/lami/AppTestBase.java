package com.jalledor.lami;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalledor.lami.components.G;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Runs the app under LAMIApplication against a fresh stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        G.props().SERVER_URL = server.baseUrl();
        G.props().IMAGE_URL = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        // Lets the last answers and images arrive and the work they post (a list filled, a click
        // re-enabled) run, so that no screen of this test is laid out while the next one starts.
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(40)) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            quiet = server.busy() || !main.isIdle() ? 0 : quiet + 1;
            main.idle();
        }
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while calls to the server and other
     * background work go on.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
