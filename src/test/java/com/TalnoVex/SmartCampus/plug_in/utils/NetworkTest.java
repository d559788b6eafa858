/*
 * Runs real screen flows against the mock server: the login screen and the repair summary screen
 * send the calls. The tests inspect the recorded paths, the JSON and multipart bodies, the stored
 * tokens and how the screens react. The server answers in queue order, so each test's reply()
 * calls must follow the order in which the app sends requests. Requests leave from other threads,
 * so the tests read them through next() with a timeout and wait for UI results with waitFor().
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.login.LoginActivity;
import com.TalnoVex.SmartCampus.main.MainActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.AddSummaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The network layer as the screens use it: the token object, multipart uploads, token codes and failures. */
public class NetworkTest extends AppTest {

    /** The next request the server received (the app sends from OkHttp's threads). */
    private RecordedRequest next() throws InterruptedException {
        return server.takeRequest(30, TimeUnit.SECONDS);
    }

    private JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    /**
     * The login reply carries token T1 and staff id S1, which the later requests and the stored
     * login are checked against.
     */
    private static final String LOGIN_REPLY =
            "{\"success\":1,\"staffInfo\":{\"token\":\"T1\",\"staffId\":\"S1\",\"username\":\"alice\",\"role\":3}}";

    @Test
    public void loginRequestsCarryTheTokenObjectWithTheStoredLocation() throws Exception {
        // The device id and the GPS fix with an areaName extra are what the token object later
        // reports as deviceId, lat, lon and areaName.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("areaName", "Plant A");
        fix.setExtras(extras);
        shadowOf(manager).simulateLocation(fix);
        // Three replies in request order: the version check, the login, and the first request sent
        // after login; versionNo "1.0" later appears as appVersionNo.
        reply("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
        reply(LOGIN_REPLY);
        reply("{\"success\":1}");

        // With the permissions granted, the login screen stores the location fix and checks the version.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("/FII_smart_campus/Home/Version/getVersionInfo", next().getPath());
        ((EditText) activity.findViewById(R.id.login_account)).setText("alice");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();

        RecordedRequest login = next();
        assertEquals("/FII_smart_campus/Home/Login/login", login.getPath());
        JSONObject sent = body(login);
        // The password is not sent as typed but as a 32-hex-digit hash.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", sent.getString("password"));
        assertEquals(22.5, sent.getDouble("lat"), 0);

        // After a successful login the screen finishes, and a request for the organization setup
        // info goes out with the token object.
        waitFor(() -> activity.isFinishing());
        RecordedRequest condition = next();
        assertEquals("/FII_smart_campus/Home/Organization/getOrganizeSetupInfo", condition.getPath());
        // The token object combines the login's token, the device id, osType 1, the version from
        // the version reply and the stored location fix.
        JSONObject token = body(condition);
        assertEquals("T1", token.getString("token"));
        assertEquals("device-42", token.getString("deviceId"));
        assertEquals(1, token.getInt("osType"));
        assertEquals("1.0", token.getString("appVersionNo"));
        assertEquals(22.5, token.getDouble("lat"), 0);
        assertEquals(114.25, token.getDouble("lon"), 0);
        assertEquals("Plant A", token.getString("areaName"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        // The test expects the login to be the first request here. The replies then cover the
        // first request after login, which fails with code 1001, the refresh that returns T2, and
        // the repeated request.
        reply(LOGIN_REPLY);
        reply("{\"success\":0,\"code\":1001,\"reason\":\"expired\"}");
        reply("{\"success\":1,\"token\":\"T2\"}");
        reply("{\"success\":1}");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText("alice");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> activity.isFinishing());

        next(); // the login
        // The first request after login carries T1 and is answered with code 1001.
        assertEquals("T1", body(next()).getString("token"));
        RecordedRequest refresh = next();
        // After code 1001 the app calls refreshToken with the old token before anything else.
        assertEquals("/FII_smart_campus/Home/Login/refreshToken", refresh.getPath());
        assertEquals("T1", body(refresh).getString("token"));
        RecordedRequest again = next();
        assertEquals("/FII_smart_campus/Home/Organization/getOrganizeSetupInfo", again.getPath());
        // The failed request is sent again with the new token T2.
        assertEquals("T2", body(again).getString("token"));
        // The new token is written to preferences and also to row 1 of the provider's staffinfo
        // table, next to the staff id from the login.
        assertEquals("T2", PreferencesUtil.getToken(context()));
        try (Cursor row = context().getContentResolver().query(
                Uri.parse("content://com.TalnoVex.SmartCampus.provider/staffinfo/1"), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("T2", row.getString(row.getColumnIndex("token")));
            assertEquals("S1", row.getString(row.getColumnIndex("staffId")));
        }
    }

    private AddSummaryActivity openSummary() {
        // The summary screen gets an order id and a status id, and sends a request when it is
        // created; each test queues the reply to that request first.
        Intent intent = new Intent(context(), AddSummaryActivity.class).putExtra("orderId", "O7").putExtra("statusId", "12");
        return Robolectric.buildActivity(AddSummaryActivity.class, intent).setup().get();
    }

    @Test
    public void summarySubmitPostsFieldsAndPhotosAsMultipart() throws Exception {
        storeLogin(new JSONObject().put("token", "T1").put("staffId", "S1"));
        // The first reply answers the screen's load request and the second answers the submit;
        // these replies use a status field, not success.
        reply("{\"status\":1,\"data\":[]}");
        reply("{\"status\":1,\"data\":\"\"}");
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "fake-jpeg-bytes".getBytes(StandardCharsets.UTF_8));

        AddSummaryActivity activity = openSummary();
        next();
        // Adding an image opens a list dialog; item 0 starts an activity for a result, and the
        // test answers it with the temp file's Uri.
        activity.findViewById(R.id.lin_add_img).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((EditText) activity.findViewById(R.id.edt_reason)).setText("belt worn");
        ((EditText) activity.findViewById(R.id.edt_deal)).setText("replaced");
        ((EditText) activity.findViewById(R.id.edt_advice)).setText("check weekly");
        activity.findViewById(R.id.btnSubmit).performClick();

        RecordedRequest submit = next();
        assertEquals("/repairSummary/saveRepairSummaryInfo", submit.getPath());
        assertTrue(submit.getHeader("Content-Type").startsWith("multipart/form-data"));
        String form = submit.getBody().readUtf8();
        // Each text field is its own part with a Content-Length header: "O7" is 2 bytes and "belt
        // worn" is 9.
        assertTrue(form.contains("name=\"orderId\"\r\nContent-Length: 2\r\n\r\nO7"));
        assertTrue(form.contains("name=\"reason\"\r\nContent-Length: 9\r\n\r\nbelt worn"));
        assertTrue(form.contains("name=\"token\"\r\nContent-Length: 2\r\n\r\nT1"));
        // The photo goes in a part named files, with a .jpg file name and the temp file's bytes as
        // its content.
        assertTrue(form.matches("(?s).*name=\"files\"; filename=\"[^\"]+\\.jpg\".*\r\n\r\nfake-jpeg-bytes\r\n.*"));
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void invalidTokenClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        storeLogin(new JSONObject().put("token", "T1").put("staffId", "S1"));
        reply("{\"status\":0,\"code\":1002,\"reason\":\"sign in again\"}");

        AddSummaryActivity activity = openSummary();
        // With code 1002 the app shows the failure text followed by the server's reason, removes
        // loginInfo and opens the login screen.
        waitFor(() -> (context().getString(R.string.all_use_getData_fail) + "sign in again").equals(ShadowToast.getTextOfLatestToast()));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the old task, so going back does not return to the
        // screens opened before the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(context().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).contains("loginInfo"));
    }

    private String failureToast() {
        return context().getString(R.string.all_use_getData_fail) + context().getString(R.string.tryagain);
    }

    @Test
    public void networkFailureAndHttpErrorShowTheFailureToast() throws Exception {
        storeLogin(new JSONObject().put("token", "T1").put("staffId", "S1"));
        // An HTTP 500 gives the generic failure toast even though its body reports status 1.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":1,\"data\":[]}"));
        openSummary();
        waitFor(() -> failureToast().equals(ShadowToast.getTextOfLatestToast()));

        // Resetting the toasts stops the second wait from passing on the first toast.
        ShadowToast.reset();
        // The dispatcher replaces the reply queue and drops each connection after reading the
        // request, so the client gets a network failure instead of a response.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        openSummary();
        waitFor(() -> failureToast().equals(ShadowToast.getTextOfLatestToast()));
    }
}
