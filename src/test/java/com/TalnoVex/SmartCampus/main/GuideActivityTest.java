/*
 * Covers where GuideActivity sends the user on start, based on the login JSON stored in
 * preferences. With no stored login, or one without staff fields, it opens LoginActivity. A stored
 * staff login refreshes its token on the server and then opens MainActivity. An empty staff id
 * shows a prompt whose positive button opens MainActivity without any request, and a signature
 * deep link opens the signature page together with MainActivity. Every route except the prompt
 * also checks that the guide finishes itself.
 */
package com.TalnoVex.SmartCampus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.login.LoginActivity;
import com.TalnoVex.SmartCampus.main.message.signature.FMSignatureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

public class GuideActivityTest extends AppTest {

    /**
     * Builds a stored login for the given staff id; token t1 is what the refresh request must
     * send, and role 3 is what must be stored after it.
     */
    private static JSONObject staff(String staffId) throws Exception {
        return new JSONObject().put("staffId", staffId).put("token", "t1").put("role", 3).put("username", "alice");
    }

    @Test
    public void freshInstallOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Idling the main looper runs start work posted after setup, so the next activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storedLoginWithoutStaffInfoOpensLogin() {
        // Writes a login record with success set but no staff fields. commit writes synchronously,
        // so the activity sees it on start.
        context().getSharedPreferences("FiiRichHumanInfo", 0).edit().putString("loginInfo", "{\"success\":1}").commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storedLoginRefreshesTokenThenOpensMain() throws Exception {
        storeLogin(staff("7"));
        reply("{\"success\":1,\"token\":\"t2\"}");
        final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(guide);
        // The refresh completes asynchronously, so the test waits for the started activity instead
        // of idling once.
        waitFor(() -> shadow.peekNextStartedActivity() != null);

        RecordedRequest refresh = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Login/refreshToken", refresh.getPath());
        // The refresh body is JSON carrying the old stored token t1, not the t2 that comes back.
        assertEquals("t1", new JSONObject(refresh.getBody().readUtf8()).getString("token"));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This route passes loginStatus 0, the value that makes MainActivity check permissions in
        // MainActivityTest.
        assertEquals(0, next.getIntExtra("loginStatus", -1));
        // The role from the stored login is copied into a preference key of its own.
        assertEquals(3, guide.getSharedPreferences("FiiRichHumanInfo", 0).getInt("role", -1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storedLoginWithoutStaffIdPromptsThenOpensMain() throws Exception {
        storeLogin(staff(""));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Idling has shown the prompt synchronously, so it can be read without waiting.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No request at all: this route skips the token refresh.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void visitorLinkOpensSignatureOverMain() throws Exception {
        storeLogin(staff("7"));
        // The signature/visitor link is the launch intent of the guide.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartcampus://signature/visitor"));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Both pages open at once: the signature page, with MainActivity beneath it.
        Map<String, Intent> started = new HashMap<>();
        // Drains every started intent into a map keyed by class name, so the assertions hold
        // whatever order the two pages start in.
        for (Intent intent; (intent = shadowOf(guide).getNextStartedActivity()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        // Main opens with id 1, which idExtraSelectsTab in MainActivityTest maps to the first tab.
        assertEquals(1, started.get(MainActivity.class.getName()).getIntExtra("id", -1));
        assertEquals(1, started.get(FMSignatureActivity.class.getName()).getIntExtra("pageId", -1));
        assertTrue(guide.isFinishing());
    }
}
