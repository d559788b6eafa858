/*
 * Runs LoginActivity and RegisterActivity under Robolectric against the MockWebServer set up in
 * AppTest. Replies are queued with reply before the action that sends the request, and waitFor
 * idles the main looper until the reply's effect appears. Requests are then read back in order
 * with takeRequest to check their paths and JSON bodies. The tests cover refusing an empty
 * password locally and refusing one on the server. They also cover a good login that stores
 * preferences and a provider row before opening MainActivity, the location and permission paths
 * that start the version check, and a three-page registration whose result fills the login account
 * field.
 */
package com.TalnoVex.SmartCampus.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.login.register.RegisterActivity;
import com.TalnoVex.SmartCampus.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class LoginActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so whatever it
     * requests at startup, such as permissions, has already happened when this returns.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The recorded body is a buffer that reading consumes, so each request's body can be parsed
     * only once.
     */
    private JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = start();
        type(login, R.id.login_account, "alice");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(login.getString(R.string.login_username_notnull), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedLoginShowsTheServersReason() throws Exception {
        // The reply is queued before the click, because MockWebServer serves queued responses in
        // order to each incoming request.
        reply("{\"success\":0,\"reason\":\"Wrong password\"}");
        final LoginActivity login = start();
        type(login, R.id.login_account, "alice");
        type(login, R.id.login_password, "bad");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast is the login_fail string with the server's reason appended directly after it.
        assertEquals(login.getString(R.string.login_fail) + "Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginStoresReplyAndConditionsThenOpensMain() throws Exception {
        // Two replies are queued in order: the first answers the login, the second answers the
        // organization-conditions request that follows with the returned token.
        reply("{\"success\":1,\"staffInfo\":{\"username\":\"alice\",\"token\":\"t1\",\"staffId\":\"7\",\"role\":9}}");
        String conditions = "{\"success\":1,\"industry\":[]}";
        reply(conditions);
        final LoginActivity login = start();
        type(login, R.id.login_account, "alice");
        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_button).performClick();
        // The activity finishes only after both replies are handled, so waiting for isFinishing
        // covers the whole chain.
        waitFor(login::isFinishing);

        RecordedRequest sent = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Login/login", sent.getPath());
        // The sent password is not the typed text but a fixed 32-character value derived from it.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", body(sent).getString("password"));
        RecordedRequest condition = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Organization/getOrganizeSetupInfo", condition.getPath());
        assertEquals("t1", body(condition).getString("token"));

        SharedPreferences sp = login.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The reply's role of 9 is stored as 6, both inside the saved loginInfo and under the
        // separate role key.
        assertEquals(6, new JSONObject(sp.getString("loginInfo", "")).getJSONObject("staffInfo").getInt("role"));
        assertEquals(6, sp.getInt("role", -1));
        assertEquals(conditions, sp.getString("organizationConditionInfo", ""));
        // The token and staffId from the reply are also written to row 1 of the app's content
        // provider, which later requests read.
        try (Cursor row = login.getContentResolver().query(
                Uri.parse("content://com.TalnoVex.SmartCampus.provider/staffinfo/1"), null, null, null, null)) {
            row.moveToFirst();
            assertEquals("t1", row.getString(row.getColumnIndex("token")));
            assertEquals("7", row.getString(row.getColumnIndex("staffId")));
        }
        // MainActivity is opened with loginStatus 1; the test checks only that extra.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("loginStatus", -1));

        // The next time the login screen opens, it offers the last account.
        assertEquals("alice", ((EditText) start().findViewById(R.id.login_account)).getText().toString());
    }

    @Test
    public void locationFixIsStoredAndSentWithLaterRequests() throws Exception {
        LoginActivity login = start();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // The phone knows where it is; the user grants what was asked.
        shadowOf(login.getApplication()).grantPermissions(asked);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("areaName", "Shenzhen");
        fix.setExtras(extras);
        LocationManager manager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        reply("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
        // Request code 1 with an all-zero result array, where 0 equals PERMISSION_GRANTED for each
        // entry; granting starts the version check.
        login.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertEquals("/FII_smart_campus/Home/Version/getVersionInfo", server.takeRequest().getPath());

        reply("{\"success\":0,\"reason\":\"Wrong password\"}");
        type(login, R.id.login_account, "alice");
        type(login, R.id.login_password, "bad");
        login.findViewById(R.id.login_button).performClick();
        // takeRequest blocks until the login request arrives, so no looper wait is needed before
        // reading the body.
        JSONObject sent = body(server.takeRequest());
        // The simulated fix's latitude, longitude and areaName extra are copied into the login
        // request.
        assertEquals(22.54, sent.getDouble("lat"), 1e-9);
        assertEquals(114.06, sent.getDouble("lon"), 1e-9);
        assertEquals("Shenzhen", sent.getString("areaName"));
        // Requests after the login read the provider's location row.
        JSONObject later = new TokenJSONObject(login).getTokenVersionObject();
        assertEquals(22.54, later.getDouble("lat"), 1e-9);
        assertEquals("Shenzhen", later.getString("areaName"));
    }

    @Test
    public void storageAllowedOnTheNextStartRunsTheVersionCheck() throws Exception {
        // The first start's location and phone were allowed, storage refused: only storage and install are asked.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Because location and phone are already granted, only storage and install permissions are
        // requested.
        LoginActivity login = start();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES),
                Arrays.asList(asked));

        reply("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
        // Granting those on this start triggers the version check, just as granting all
        // permissions does on the first start.
        login.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertEquals("/FII_smart_campus/Home/Version/getVersionInfo", server.takeRequest().getPath());
    }

    @Test
    public void storageAllowedBeforeRunsTheVersionCheckWhileTheRestIsAsked() throws Exception {
        // With storage granted before start, the version check runs during startup without waiting
        // for a permission result, so its reply must be queued first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reply("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
        LoginActivity login = start();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // A timed takeRequest is used because the request is sent from startup rather than after a
        // step the test controls.
        assertEquals("/FII_smart_campus/Home/Version/getVersionInfo", server.takeRequest(10, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void registrationThroughThreePagesReturnsTheAccount() throws Exception {
        // Registration is started for a result so that the new account can be handed back to the
        // login screen.
        LoginActivity login = start();
        login.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());

        // The register screen is built from the intent the login screen started, as the system
        // would do.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        final ViewPager pager = register.findViewById(R.id.register_pager);
        assertEquals(0, pager.getCurrentItem());

        // The code request's success moves the pager from page 0 to page 1.
        reply("{\"success\":1}");
        type(register, R.id.et_register_phone, "13800000000");
        register.findViewById(R.id.btn_register_getcode).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        RecordedRequest code = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Register/getPhoneCaptcha", code.getPath());
        assertEquals("13800000000", body(code).getString("phone"));

        reply("{\"success\":1}");
        type(register, R.id.et_register_code, "123456");
        register.findViewById(R.id.btn_register_ok).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        // The verification request repeats the phone number from page one alongside the typed
        // code.
        JSONObject verify = body(server.takeRequest());
        assertEquals("123456", verify.getString("captcha"));
        assertEquals("13800000000", verify.getString("phone"));

        reply("{\"success\":1,\"username\":\"bob\"}");
        type(register, R.id.et_register_account, "bob");
        type(register, R.id.et_register_password, "secret");
        // Finishing sends phone, username and the same transformed password form as login, then
        // closes the screen with RESULT_OK.
        register.findViewById(R.id.btn_register_finish).performClick();
        waitFor(register::isFinishing);
        RecordedRequest account = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Register/registerByPhone", account.getPath());
        JSONObject sent = body(account);
        assertEquals("13800000000", sent.getString("phone"));
        assertEquals("bob", sent.getString("username"));
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", sent.getString("password"));

        ShadowActivity shadow = shadowOf(register);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result is delivered by hand, and the login screen fills its account field from it.
        shadowOf(login).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("bob", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
    }

    @Test
    public void wrongCodeStaysOnTheCodePage() throws Exception {
        // Built without a starting intent, unlike the registration started from the login screen.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final ViewPager pager = register.findViewById(R.id.register_pager);
        reply("{\"success\":1}");
        type(register, R.id.et_register_phone, "13800000000");
        register.findViewById(R.id.btn_register_getcode).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);

        reply("{\"success\":0,\"reason\":\"The code is wrong\"}");
        type(register, R.id.et_register_code, "000000");
        register.findViewById(R.id.btn_register_ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // A refused code shows a fixed prefix followed by the server's reason and leaves the pager
        // on the code page.
        assertEquals("The code is not right: The code is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
    }
}
