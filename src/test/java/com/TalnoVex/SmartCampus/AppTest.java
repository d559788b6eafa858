package com.TalnoVex.SmartCampus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Base of the app's tests: the three server settings point at a MockWebServer on this machine (one port for
 * the whole test JVM, since ApiConstants reads them once), and the host's part for Fresco is done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final int PORT;

    static {
        if (System.getProperty("smartcampus.test.port") == null) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                String base = "http://127.0.0.1:" + socket.getLocalPort();
                System.setProperty("smartcampus.host", base + "/FII_smart_campus/Home");
                System.setProperty("smartcampus.repair_host", base);
                System.setProperty("smartcampus.download_host", base);
                System.setProperty("smartcampus.test.port", String.valueOf(socket.getLocalPort()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        PORT = Integer.parseInt(System.getProperty("smartcampus.test.port"));
    }

    protected MockWebServer server;

    @Before
    public void startHost() throws Exception {
        SoLoader.setInTestMode();
        // FileProvider keeps the folders of its first use in a static cache; each test has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    @After
    public void stopHost() throws Exception {
        server.shutdown();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Queues one reply of the stand-in server. */
    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Stores a login reply as LoginActivity_Presenter does. */
    protected void storeLogin(JSONObject staffInfo) throws Exception {
        JSONObject login = new JSONObject().put("success", 1).put("staffInfo", staffInfo);
        context().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("loginInfo", login.toString()).commit();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's thread), at most 30 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            Thread.sleep(20);
        }
    }
}
