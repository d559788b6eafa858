/*
 * Exercises MainActivity's three-tab screen against a mock server that answers by request path. It
 * checks the tab titles and selection, the message groups loaded when the message tab is chosen,
 * and the mine tab's user data and buttons. It also checks the permission request made for
 * loginStatus 0 and when that request starts the version check, the camera answer passed on to the
 * efficiency tab, and the keep-alive services and job. Counters on the group and version paths let
 * tests assert how many times each was fetched, and the stored login's portrait URL points back at
 * the same server.
 */
package com.TalnoVex.SmartCampus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.SmartCampus.plug_in.keepalive.LocalService;
import com.TalnoVex.SmartCampus.plug_in.keepalive.MyJobService;
import com.TalnoVex.SmartCampus.plug_in.keepalive.RemoteService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class MainActivityTest extends AppTest {

    /**
     * Prefix that each API constant is appended to when request paths are matched.
     */
    private static final String HOME = "/FII_smart_campus/Home";
    /**
     * Counts message-group requests. The dispatcher reads it to answer the first call with no
     * groups, and tests read it to count loads; it is atomic because the dispatcher runs on the
     * server's thread.
     */
    private final AtomicInteger groupCalls = new AtomicInteger();
    /**
     * Counts version requests, so tests can assert that exactly one is made and never a second.
     */
    private final AtomicInteger versionCalls = new AtomicInteger();

    /** Answers by path: the efficiency page, the message groups (none the first time), the version, a portrait. */
    @Before
    public void answerByPath() throws Exception {
        // Encodes a 7x5 PNG; its width of 7 is how the mine test recognises the downloaded
        // portrait.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(7, 5, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals(HOME + ApiConstants.API_GET_MESSAGE_GROUP)) {
                    // getAndIncrement returns the old count, so call 0 gets an empty list and
                    // every later call gets one group with two messages.
                    return new MockResponse().setBody(groupCalls.getAndIncrement() == 0
                            ? "{\"success\":1,\"newsGroupInfo\":[]}"
                            : "{\"success\":1,\"newsGroupInfo\":[{\"groupId\":1,\"groupName\":\"Notices\",\"newsCount\":2}]}");
                } else if (path.equals(HOME + ApiConstants.API_GET_VERSION)) {
                    versionCalls.incrementAndGet();
                    // Every version reply offers 1.0, which VersionCheckTest shows leads to no
                    // offer dialog.
                    return new MockResponse().setBody("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
                } else if (path.equals("/portrait.png")) {
                    return new MockResponse().setBody(new Buffer().write(picture));
                }
                // Any other path, the efficiency page included, gets success with no ads and no
                // information.
                return new MockResponse().setBody("{\"success\":1,\"adInfo\":[],\"informationInfo\":[]}");
            }
        });
        // The portrait URL points at this server, so the image request also goes through the
        // dispatcher above.
        storeLogin(new JSONObject().put("staffId", "7").put("token", "t1").put("staffName", "Alice")
                .put("buName", "Campus IT").put("staffPicPath", server.url("/portrait.png").toString()));
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Builds the explicit intent for MainActivity, carrying the given loginStatus.
     */
    private static Intent logged(int loginStatus) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("loginStatus", loginStatus);
    }

    @Test
    public void threeTabsEfficiencyFirstAndMessageTabLoadsGroupsWhenSelected() throws Exception {
        // loginStatus 1 here; the permission tests use 0.
        final MainActivity main = start(logged(1));
        TabLayout tabs = main.findViewById(R.id.main_tabLayout);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(3, tabs.getTabCount());
        String[] texts = {"Efficiency", "Message", "Mine"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(0, pager.getCurrentItem());

        // The tab's first load finds no group: the empty text shows (its reply is shown before the next load).
        final ListView list = main.findViewById(R.id.message_listview);
        // The list has no adapter until the first group reply is shown, so a non-null adapter
        // marks that reply.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, groupCalls.get());
        // With zero groups the empty view is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty).getVisibility());

        // Selecting the message tab causes a second group load, which the dispatcher answers with
        // one group.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // The wait needs the count as well, because the first load has already set an adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Notices", ((TextView) row.findViewById(R.id.message_item_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.message_item_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.message_empty).getVisibility());
        // Exactly two loads: one on start and one on selection.
        assertEquals(2, groupCalls.get());
    }

    @Test
    public void mineTabShowsTheUserAndOpensTeamsAndScanner() throws Exception {
        MainActivity main = start(logged(1).putExtra("id", 4));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("Campus IT", ((TextView) main.findViewById(R.id.mine_bu)).getText().toString());
        final ImageView portrait = main.findViewById(R.id.mine_portrait);
        // Polls for up to 10 seconds, moving the main looper 200 ms per round so delayed image
        // delivery can run, with a short real sleep for the network thread.
        long end = System.currentTimeMillis() + 10000;
        // A BitmapDrawable of width 7 is the served PNG and not some other drawable.
        while (!(portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 7)) {
            assertTrue("portrait not delivered", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }

        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.mine_teams).performClick();
        assertEquals(FMTeamListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mine_scan).performClick();
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), scan.getComponent().getClassName());
        // The mine tab's scanner starts with scannerType 1; the efficiency tab's temperature entry
        // uses 39.
        assertEquals(1, scan.getIntExtra("scannerType", 0));
    }

    @Test
    public void idExtraSelectsTab() {
        // Each pair is an id extra and the pager page it must select; a fresh activity per pair
        // keeps an earlier selection from carrying over.
        int[][] idToTab = {{4, 2}, {2, 1}, {1, 0}};
        for (int[] pair : idToTab) {
            MainActivity main = start(logged(1).putExtra("id", pair[0]));
            assertEquals(pair[1], ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        }
    }

    @Test
    public void loginStatusZeroAsksForMissingPermissionsAndGrantedStorageRunsVersionCheck() throws Exception {
        MainActivity main = start(logged(0));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The same request code, 200, is used below to deliver the answers.
        assertEquals(200, request.requestCode);
        List<String> asked = java.util.Arrays.asList(request.requestedPermissions);
        // None of the four is granted here, so all are asked for, in this order.
        assertEquals(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES), asked);

        // Denying everything first and then granting only storage must lead to exactly one version
        // request, so a denial alone does not start the check.
        int[] denied = new int[asked.size()];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(200, request.requestedPermissions, denied);
        int[] storageGranted = denied.clone();
        // Index 2 is WRITE_EXTERNAL_STORAGE in the order asked.
        storageGranted[2] = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(200, request.requestedPermissions, storageGranted);
        waitFor(() -> versionCalls.get() == 1);
        // The pause and the looper idle give a second, unwanted request time to arrive before the
        // count is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, versionCalls.get());
    }

    /** Opens the main screen, taps the temperature entry and answers the camera request it makes. */
    private MainActivity answerTemperatureRequest(int answer) throws Exception {
        // Stores a login with a single server entrance whose picture reuses the portrait path.
        storeLogin(new JSONObject().put("staffId", "7").put("token", "t1").put("entranceInfo", new JSONArray()
                .put(new JSONObject().put("entranceId", "23").put("entranceName", "Temperature").put("isWebFlag", "0")
                        .put("entrancePicPath", server.url("/portrait.png").toString()).put("webUrl", ""))));
        MainActivity main = start(logged(1));
        GridView grid = main.findViewById(R.id.efficiency_automatic);
        // The temperature entrance is the last cell, after the built-in entrances.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Two answers, one per requested permission; the efficiency test shows these are CAMERA
        // and storage.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer});
        return main;
    }

    @Test
    public void efficiencyTabGetsTheAnswerToItsCameraRequest() throws Exception {
        // A denied answer must reach the efficiency tab, which shows this toast.
        answerTemperatureRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // A second, fresh activity gets the granted answer and must open the scanner with
        // scannerType 39.
        ShadowActivity shadow = shadowOf(answerTemperatureRequest(PackageManager.PERMISSION_GRANTED));
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(39, scan.getIntExtra("scannerType", 0));
    }

    @Test
    public void nothingMissingRunsVersionCheckAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the three runtime permissions are granted; that is enough for no request to be made
        // and for the version check to start at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(logged(0));
        waitFor(() -> versionCalls.get() == 1);
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void storageAlreadyAllowedRunsVersionCheckWhileTheRestIsAsked() throws Exception {
        // With storage already granted, only location and phone state are asked, and the version
        // check runs without waiting for their answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(logged(0));
        assertEquals(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        waitFor(() -> versionCalls.get() == 1);
    }

    @Test
    public void startsBothKeepAliveServicesAndSchedulesTheJob() {
        start(logged(1));
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every started service; the assertion messages print the full list if a service is
        // missing.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LocalService.class.getName()));
        assertTrue(started.toString(), started.contains(RemoteService.class.getName()));

        // The scheduler is read right after setup, so the job must have been scheduled during
        // start.
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(MyJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
    }
}
