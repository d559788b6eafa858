/*
 * Drives the login screen's version check against a mock web server. A newer version number leads
 * to an offer dialog, an APK download into the public Download folder and an install intent. An
 * equal number shows no dialog, and a server error shows a failure toast. One test calls
 * VersionUtil.compareVersion directly, with no activity.
 */
package com.TalnoVex.SmartCampus.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.plug_in.utils.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** The version check the login screen runs once the user has granted its permissions (installed version 1.0). */
public class VersionCheckTest extends AppTest {

    @Before
    public void granted() {
        // Each test starts with location, phone state and storage already granted, so the screen
        // has nothing left to ask before it checks the version.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device the public Download folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pointing the storage root at the Download folder's parent means the code and the
        // assertions resolve the same directory, so the saved APK is found where the test reads
        // it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    private LoginActivity start() {
        // setup runs create through resume, so whatever the screen starts there is already running
        // when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // versionNo 1.1 is above the installed 1.0, so an offer must follow.
        reply("{\"success\":1,\"versionNo\":\"1.1\",\"versionContent\":\"Fixes\"}");
        // A 5000-byte body with a marker at each end, so comparing the whole array shows that the
        // length and both ends arrived intact.
        byte[] apk = new byte[5000];
        apk[0] = 'P';
        apk[4999] = 'K';
        // MockWebServer answers in queue order, so this body answers the second request, the
        // download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        final LoginActivity login = start();
        // The reply arrives asynchronously, so the dialog is waited for rather than checked at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test treats the started install activity as the end of the download, and only then
        // checks the file and the progress.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        // The first recorded request is the version check; discarding it makes the next one the
        // download.
        server.takeRequest();
        assertEquals("/SmartCampusDownload/android.apk", server.takeRequest().getPath());
        ProgressBar progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download_progressbar);
        assertEquals(100, progress.getProgress());
        // The file name is the offered version plus .apk, inside a subfolder of Download.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "fiiDownload/1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data must come from the app's FileProvider authority.
        assertEquals("com.TalnoVex.SmartCampus.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // versionNo equals the installed 1.0, so no dialog may appear.
        reply("{\"success\":1,\"versionNo\":\"1.0\",\"versionContent\":\"\"}");
        start();
        // VersionUtil logs the installed version once it has read the reply.
        waitFor(() -> {
            for (LogItem item : ShadowLog.getLogsForTag("[FMP]VersionUtil")) {
                // Matching the prefix alone keeps the wait independent of the version text that
                // follows it.
                if (item.msg.startsWith("当前版本")) {
                    return true;
                }
            }
            return false;
        });
        // Draining the main looper runs anything posted after the log line, so a late dialog would
        // still fail the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedCheckShowsItsToast() throws Exception {
        // A 500 status answers the version request and must count as a failed check.
        server.enqueue(new MockResponse().setResponseCode(500));
        final LoginActivity login = start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the failure string followed directly by the retry string, with nothing
        // between them.
        assertEquals(login.getString(R.string.versionutil_fail) + login.getString(R.string.tryagain),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        VersionUtil util = new VersionUtil(context(), 1);
        // An extra trailing part decides: 1.0.1 is newer than 1.0.
        assertEquals(1, util.compareVersion("1.0.1", "1.0"));
        // Parts compare as numbers, not text: 10 ranks above 9, although the text "1.10" sorts
        // before "1.9".
        assertEquals(1, util.compareVersion("1.10", "1.9"));
        assertEquals(-1, util.compareVersion("0.9", "1.0"));
        // A missing part counts as zero, so 1.0.0 equals 1.0.
        assertEquals(0, util.compareVersion("1.0.0", "1.0"));
        // A hyphen or underscore suffix does not stop the numeric comparison: 1.1-beta still ranks
        // above 1.0_debug.
        assertEquals(1, util.compareVersion("1.1-beta", "1.0_debug"));
    }
}
