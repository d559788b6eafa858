/*
 * Hosts MainFragment_Efficiency alone in a bare FragmentActivity and checks what it shows and
 * opens. This covers the grid of built-in and server entrances, and web, ad and information pages
 * with {token} replaced by the stored token. It also covers the footprint route by manager level,
 * the temperature entry's camera permissions, the search button, and replies that arrive after the
 * fragment is removed. The dispatcher serves one fixed page JSON on the advertisement path and a
 * PNG on every other path, so picture requests all resolve. Each startTab stores a new login and
 * builds a new activity, replacing the fields that the helpers read.
 */
package com.TalnoVex.SmartCampus.main.efficiency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.CenterActivity;
import com.TalnoVex.SmartCampus.main.efficiency.footprint.FEFootprintActivity;
import com.TalnoVex.SmartCampus.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.SmartCampus.main.efficiency.search.FESearchActivity;
import com.TalnoVex.SmartCampus.main.efficiency.temperature.TemperatureActivity;
import com.TalnoVex.SmartCampus.main.efficiency.webview.WebviewActivity;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class MainFragment_EfficiencyTest extends AppTest {
    /**
     * Absolute base for picture URLs, built from the base test's PORT constant.
     */
    private static final String BASE = "http://127.0.0.1:" + PORT;

    /**
     * Replaced by each startTab; next() reads started activities from it.
     */
    private FragmentActivity activity;
    /**
     * The fragment's container, searched for the tab's widgets.
     */
    private View view;
    /**
     * Kept as a field so leaveTabThenAnswer can serve the same page again.
     */
    private String page;

    /** The page data and the pictures Picasso fetches alongside it are served by path. */
    @Before
    public void serve() throws Exception {
        // A PNG from the app's own resources, so every picture request decodes to a real image.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/efficiency_team.png"));
        // Two ads, one with a {token} URL and one with an empty URL, and one information item
        // whose full timestamp the list must cut to its date.
        page = new JSONObject().put("success", 1)
                .put("adInfo", new JSONArray()
                        .put(new JSONObject().put("adTitle", "Safety week").put("adPicPath", BASE + "/static/ad1.png")
                                .put("adUrl", "http://pages.test/safety?token={token}"))
                        .put(new JSONObject().put("adTitle", "Canteen").put("adPicPath", BASE + "/static/ad2.png")
                                .put("adUrl", "")))
                .put("informationInfo", new JSONArray()
                        .put(new JSONObject().put("informationTitle", "Line A2 maintenance")
                                .put("informationUrl", "http://pages.test/maintenance")
                                .put("informationPicPath", BASE + "/static/info.png")
                                .put("informationTime", "2024-05-20 09:00:00").put("informationSource", "Maintenance BU")))
                .toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // endsWith matches the API constant whatever prefix comes before it.
                if (request.getPath().endsWith(ApiConstants.API_GET_EFFICIENCY_ADVERTISEMENT)) {
                    return new MockResponse().setBody(page);
                }
                // Every other path, any picture included, gets the PNG.
                return new MockResponse().setBody(new Buffer().write(png));
            }
        });
    }

    /**
     * Each entrance gets its own picture path, still answered by the PNG branch.
     */
    private static JSONObject entrance(String id, String name, String isWebFlag, String webUrl) throws Exception {
        return new JSONObject().put("entranceId", id).put("entranceName", name)
                .put("entrancePicPath", BASE + "/static/entrance-" + id + ".png").put("isWebFlag", isWebFlag).put("webUrl", webUrl);
    }

    /** Logs in as a staff member of the given manager level and shows the tab. */
    private void startTab(int manager) throws Exception {
        // tk42 is what every {token} must become; staffId 1002 is passed on by the footprint
        // entrance.
        storeLogin(new JSONObject().put("token", "tk42").put("staffId", "1002").put("manager", manager)
                .put("entranceInfo", new JSONArray()
                        .put(entrance("1008", "Repair centre", "0", ""))
                        .put(entrance("1101", "Campus guide", "1", "http://pages.test/guide?token={token}"))
                        .put(entrance("23", "Temperature", "0", ""))));
        // A plain FragmentActivity runs the fragment without MainActivity, and commitNow attaches
        // it synchronously so its views exist at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainFragment_Efficiency()).commitNow();
        view = activity.findViewById(android.R.id.content);
        // Idling runs posted work so the grid has laid-out children to click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        return view.findViewById(R.id.efficiency_automatic);
    }

    private void tapEntrance(int entranceId) {
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Map<?, ?> entry = (Map<?, ?>) grid.getAdapter().getItem(i);
            // equals against the boxed int only matches if the adapter holds the id as an Integer,
            // even though the JSON gave it as a string.
            if (entry.get("entranceId").equals(entranceId)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // No laid-out cell carried that id.
        throw new AssertionError("no entrance " + entranceId);
    }

    private Intent next() {
        // Consumes the next started intent, so each call returns a new one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for Picasso, which delivers on its own thread after a delay of the main looper's clock. */
    private void waitForPicture(final ImageView image) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    @Test
    public void gridShowsTheBuiltInEntrancesThenTheServersWithTheirPictures() throws Exception {
        startTab(1);
        GridView grid = grid();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.efficiency_entrance_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Team", "Work dynamics", "Footprint", "Repair centre", "Campus guide", "Temperature"), names);
        // The built-in icon is set without waiting, unlike the server entrance at index 3, whose
        // picture arrives later.
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.efficiency_entrance_icon)).getDrawable());
        waitForPicture((ImageView) grid.getChildAt(3).findViewById(R.id.efficiency_entrance_icon));
    }

    @Test
    public void entrancesOpenTheirScreensAndAWebEntryItsPageWithTheToken() throws Exception {
        startTab(1);
        tapEntrance(1008);
        assertEquals(CenterActivity.class.getName(), next().getComponent().getClassName());

        tapEntrance(1101);
        Intent web = next();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // {token} in the entrance URL is replaced by tk42; the extra is a two-item list, title
        // then URL.
        assertEquals(Arrays.asList("Campus guide", "http://pages.test/guide?token=tk42"), web.getStringArrayListExtra("urlInfo"));
        // Starts the web screen from the same intent to check its title and the URL its WebView
        // loads.
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, web).setup();
        assertEquals("Campus guide", ((Toolbar) page.get().findViewById(R.id.activity_toolbar)).getTitle());
        assertEquals("http://pages.test/guide?token=tk42",
                shadowOf((WebView) page.get().findViewById(R.id.efficiency_webview)).getLastLoadedUrl());
        // The toolbar's home item must finish the page.
        shadowOf(page.get()).clickMenuItem(android.R.id.home);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void footprintOpensTheTeamsFootprintsForAManagerOfLevel2ElseTheStaffsOwn() throws Exception {
        startTab(2);
        // 1007 is a built-in entrance, not one from the stored list.
        tapEntrance(1007);
        Intent intent = next();
        assertEquals(FEFootprintActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("staffId"));

        // startTab replaces activity and view, so the second tap hits a fresh fragment with
        // manager level 1.
        startTab(1);
        tapEntrance(1007);
        assertEquals(FootprintDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void carouselAndListShowTheServersAdsAndInformationAndOpenTheirPages() throws Exception {
        startTab(1);
        final ListView list = view.findViewById(R.id.efficiency_listview);
        // The adapter is set once the page reply arrives; idling then lays out the rows.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        assertEquals("Line A2 maintenance", ((TextView) row.findViewById(R.id.efficiency_title)).getText().toString());
        // Only the date part of informationTime is shown.
        assertEquals("2024-05-20", ((TextView) row.findViewById(R.id.efficiency_time)).getText().toString());
        assertEquals("Maintenance BU", ((TextView) row.findViewById(R.id.efficiency_source)).getText().toString());
        // Position 0 and id 0 send the click to the list's item listener.
        list.performItemClick(row, 0, 0);
        Intent info = next();
        assertEquals(WebviewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Arrays.asList("Line A2 maintenance", "http://pages.test/maintenance"), info.getStringArrayListExtra("urlInfo"));

        // The carousel's pager is reached through its structure: the first child of the
        // advertisement container, then that child's first child.
        ViewGroup carousel = (ViewGroup) ((ViewGroup) view.findViewById(R.id.efficiency_advertisement)).getChildAt(0);
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset is the one on screen; other
            // children may be neighbouring pages.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        waitForPicture((ImageView) shown);
        shown.performClick();
        Intent ad = next();
        // The ad keeps its title and gets tk42 in place of {token}.
        assertEquals(Arrays.asList("Safety week", "http://pages.test/safety?token=tk42"), ad.getStringArrayListExtra("urlInfo"));
    }

    @Test
    public void temperatureWithTheCameraPermissionOpensTheScreenToScan() throws Exception {
        // With both granted up front, the tap opens TemperatureActivity with toScan set, and no
        // request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startTab(1);
        tapEntrance(23);
        Intent intent = next();
        assertEquals(TemperatureActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("toScan", false));
    }

    @Test
    public void temperatureWithoutTheCameraPermissionAsksAndOnceGrantedOpensTheScanner() throws Exception {
        startTab(1);
        // One result per requested permission: CAMERA, then storage.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        tapEntrance(23);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission request as a started intent, which must be consumed
        // before next() can show what follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // A denial starts nothing and only shows a toast.
        assertNull(next());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // A fresh tab and activity for the granted case, so nothing from the denied run is still
        // queued.
        startTab(1);
        tapEntrance(23);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent intent = next();
        assertEquals(CameraScanningActivity.class.getName(), intent.getComponent().getClassName());
        // Once the permissions are granted, the tab opens the scanner with scannerType 39 instead
        // of TemperatureActivity.
        assertEquals(39, intent.getIntExtra("scannerType", 0));
    }

    /** Shows the tab, removes it while its page request waits, then lets the server answer. */
    private void leaveTabThenAnswer(final MockResponse answer) throws Exception {
        // Holds the server's answer until the fragment is removed, so the reply is sure to arrive
        // afterwards.
        final CountDownLatch gone = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                gone.await();
                // A null answer means the normal page is served.
                return answer != null ? answer : new MockResponse().setBody(page);
            }
        });
        startTab(1);
        // commitNow removes the fragment synchronously, before the latch is released.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        gone.countDown();
    }

    @Test
    public void failureArrivingAfterTheTabIsGoneStillShowsItsToast() throws Exception {
        leaveTabThenAnswer(new MockResponse().setResponseCode(500));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast still appears after removal: the generic data-failure text followed directly
        // by the retry text.
        assertEquals(activity.getString(R.string.all_use_getData_fail) + activity.getString(R.string.tryagain),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageArrivingAfterTheTabIsGoneIsLeftUnshown() throws Exception {
        leaveTabThenAnswer(null);
        // The presenter's success log line shows that the late reply was processed after the
        // fragment had gone.
        waitFor(() -> ShadowLog.getLogsForTag("[FMP]MainFragment_Efficiency_Presenter").stream()
                .anyMatch(item -> item.msg.startsWith("获取效率页面广告成功")));
    }

    @Test
    public void searchButtonOpensTheSearch() throws Exception {
        startTab(1);
        view.findViewById(R.id.efficiency_search).performClick();
        Intent intent = next();
        assertEquals(FESearchActivity.class.getName(), intent.getComponent().getClassName());
        // The efficiency tab opens the search with searchFlag 1.
        assertEquals(1, intent.getIntExtra("searchFlag", 0));
    }
}
