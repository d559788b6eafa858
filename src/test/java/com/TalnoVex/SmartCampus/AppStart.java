/*
 * Runs the whole app end to end under Robolectric against a Python stub server on a free local
 * port. start() points the app's host properties at that server and prepares storage,
 * native-library loading and permissions, then launches the launcher activity. follow() idles the
 * main looper and moves into each activity the app starts, and show() prints the visible text and
 * writes a PNG of each screen it is given. The server process is destroyed in finally, whether or
 * not the run fails.
 */
package com.TalnoVex.SmartCampus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * The start (an example, not a test; the normal test run leaves it out): starts the stub server, runs the app in
 * Robolectric from its launcher activity as a phone's launcher would, prints what the screen shows and saves a
 * screenshot, then stops the server. With -Dstart.user and -Dstart.password it also types them into the login
 * screen, taps the button, shows the next screen, and starts the app again as a restart would.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        int port;
        // Binding port 0 on loopback lets the system pick a free port. The socket is closed at
        // once so the stub server can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port)).inheritIO().start();
        try {
            // The server starts asynchronously, so the app must not launch before the server
            // accepts connections.
            waitForServer(port);
            String base = "http://127.0.0.1:" + port;
            // These are set before any activity is built. The main host adds a path under the
            // stub's root, while repair and download use the root itself.
            System.setProperty("smartcampus.host", base + "/FII_smart_campus/Home");
            System.setProperty("smartcampus.repair_host", base);
            System.setProperty("smartcampus.download_host", base);
            // The host's part: a device gives Fresco its native libraries, its storage has the public folders under
            // its root, and the user allows what the app asks for.
            SoLoader.setInTestMode();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The external storage root becomes the parent of the public Downloads folder, so the
            // public folders sit under it as they do on a device.
            ShadowEnvironment.setExternalStorageDirectory(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);

            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = show(follow(launch(launcher)));
            String user = System.getProperty("start.user");
            // The login steps run only when a user is given and the settled screen still has the
            // account field; a run that lands on another screen skips them.
            if (user != null && screen.findViewById(R.id.login_account) != null) {
                ((EditText) screen.findViewById(R.id.login_account)).setText(user);
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.login_button).performClick();
                show(follow(screen));
                System.out.println("== restart");
                // Launching the launcher intent again in the same process keeps the stored
                // preferences, so this shows what a returning user sees.
                show(follow(launch(launcher)));
            }
        } finally {
            server.destroy();
        }
    }

    private static void waitForServer(int port) throws Exception {
        // Tries up to 100 connections 100 ms apart, about ten seconds in all, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stub server did not start");
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, as the
        // system does on launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen settle (replies, images), then opens each screen it starts, as the system would. */
    private static Activity follow(Activity screen) throws Exception {
        while (true) {
            // Each of the 30 rounds advances the main looper by 100 ms and also sleeps 50 ms of
            // real time, so replies from OkHttp's threads can be posted. That totals 3 s of looper
            // time and 1.5 s of wall time per pass.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The chain stops at the first screen that starts nothing, starts an intent without a
            // component, or starts another package's activity.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(screen.getPackageName())) {
                return screen;
            }
            screen = launch(next);
        }
    }

    private Activity show(Activity screen) throws Exception {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // 480 by 854 pixels matches the w480dp-h854dp-mdpi qualifiers, where one dp is one pixel.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The first screenshot is start-screen.png, then start-screen-2.png and
        // start-screen-3.png, because the later names use the already incremented count.
        File file = new File("target", "start-screen" + (shot++ == 0 ? "" : "-" + shot) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getPath());
        return screen;
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses instead; for example, an empty box
            // hinted Password prints (Password).
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
