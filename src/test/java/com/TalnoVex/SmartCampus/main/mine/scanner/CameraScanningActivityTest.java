/*
 * Runs CameraScanningActivity end to end with real pixels. scan stores a login, grants the camera,
 * builds the activity with a scannerType and an optional orgCode, and then takes a picture.
 * takePicture writes a generated QR image to the file named in the camera intent and returns
 * RESULT_OK, so the activity decodes that file. Types 30, 31 and 39 hand the code straight back;
 * types 1, 2 and 3 look the code up on the server, ask in a dialog and, once confirmed, send the
 * join, add or invite request.
 */
package com.TalnoVex.SmartCampus.main.mine.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Native graphics mode makes setPixel, PNG compression and decoding work on real pixel data, which
 * reading the QR code depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanningActivityTest extends AppTest {

    /** Opens the scanner, lets the camera "take" a picture of code (a blank picture if null) and hands it back. */
    private CameraScanningActivity scan(int scannerType, String orgCode, String code) throws Exception {
        // A stored login with staffId and token is in place for the lookup calls.
        storeLogin(new JSONObject().put("staffId", "1002").put("token", "t2"));
        Intent intent = new Intent(context(), CameraScanningActivity.class).putExtra("scannerType", scannerType);
        if (orgCode != null) {
            intent.putExtra("orgCode", orgCode);
        }
        // The camera is granted before the build, so the activity's first started intent is the
        // image capture that takePicture expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraScanningActivity activity = Robolectric.buildActivity(CameraScanningActivity.class, intent).setup().get();
        takePicture(activity, code);
        return activity;
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndOnceGrantedTakesThePicture() throws Exception {
        // No permission is granted here, so the first intent started is not the camera and only
        // CAMERA is requested.
        Intent intent = new Intent(context(), CameraScanningActivity.class).putExtra("scannerType", 30);
        CameraScanningActivity activity = Robolectric.buildActivity(CameraScanningActivity.class, intent).setup().get();
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reporting the grant with request code 1 makes the activity start the camera.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        takePicture(activity, "MCH-SMT-A1-000000001");
        assertEquals("MCH-SMT-A1-000000001", shadowOf(activity).getResultIntent().getStringExtra("message"));
    }

    /**
     * The camera intent must be the next one started, and the file named by its output Uri must
     * already exist in the app's pictures folder.
     */
    private void takePicture(CameraScanningActivity activity, String code) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(shot.exists());
        // A 240 by 240 white picture; when a code is given, each module of the QR matrix becomes a
        // black pixel, with x as the column and y as the row.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (code != null) {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the code can only come from the saved file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Checks that the request path is the "/FII_smart_campus/Home" prefix followed by the given
     * path, then parses the body as JSON.
     */
    private static JSONObject body(RecordedRequest request, String path) throws Exception {
        assertEquals("/FII_smart_campus/Home" + path, request.getPath());
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Checks the question of the confirm dialog and answers yes. */
    private void answerYes(String question) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive-button handler before the next request is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void machineArrivalAndEfficiencyScansReturnTheCodeRead() throws Exception {
        // For each of the three types, the activity finishes with RESULT_OK, puts the decoded text
        // in "message", and sends no server request.
        for (int type : new int[]{30, 31, 39}) {
            CameraScanningActivity activity = scan(type, null, "M0000000000000000007");
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("M0000000000000000007", shadowOf(activity).getResultIntent().getStringExtra("message"));
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pictureWithoutCodeToastsAndLetsTheUserTryAgain() throws Exception {
        // A blank picture shows scanner_no_code and keeps the activity open; the take-picture
        // button starts the camera again.
        CameraScanningActivity activity = scan(30, null, null);
        assertEquals(activity.getString(R.string.scanner_no_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.scanner_take_picture).performClick();
        takePicture(activity, "M0000000000000000008");
        assertEquals("M0000000000000000008", shadowOf(activity).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void joinShowsTheTeamAndAsksToJoinIt() throws Exception {
        // Type 1 (join): the lookup reply is queued first, and the scanned code is posted as
        // orgCode to getOrganizeInfo.
        reply("{\"success\":1,\"orgInfo\":{\"orgCode\":\"ORG0002\",\"orgName\":\"ProductionTeamA\"}}");
        CameraScanningActivity activity = scan(1, null, "ORG0002");
        assertEquals("ORG0002", body(server.takeRequest(), "/Organization/getOrganizeInfo").getString("orgCode"));

        // The join reply is queued before the dialog is answered; the question names the team from
        // the lookup.
        reply("{\"success\":1,\"reason\":\"You joined ProductionTeamA\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        answerYes("Join the team ProductionTeamA?");
        assertEquals("ORG0002", body(server.takeRequest(), "/Organization/requestAddOrgStaff").getString("orgCode"));
        waitFor(activity::isFinishing);
        // The server's reason is toasted, then scanner_done is shown last as the activity
        // finishes.
        assertTrue(ShadowToast.showedToast("You joined ProductionTeamA"));
        assertEquals(activity.getString(R.string.scanner_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addPersonLooksUpTheCodeAndAddsThePersonToTheTeam() throws Exception {
        // Type 2 (add a person): the scanned code is looked up as an acdId; the team to add to
        // comes from the orgCode extra.
        reply("{\"success\":1,\"staffInfo\":{\"staffId\":\"1006\",\"name\":\"Frank\",\"acdId\":\"ACD000001006\"}}");
        CameraScanningActivity activity = scan(2, "ORG0001", "ACD000001006");
        assertEquals("ACD000001006", body(server.takeRequest(), "/Operator/getStaffInfoByAcdId").getString("acdId"));

        reply("{\"success\":1,\"reason\":\"Added to MaintenanceTeam: Frank\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        answerYes("Add Frank to your team?");
        JSONObject add = body(server.takeRequest(), "/Organization/addOrgStaffByAcdId");
        assertEquals("ORG0001", add.getString("orgCode"));
        // The add request sends the extra's orgCode and a one-element acdIdArr holding the scanned
        // id.
        assertEquals(new JSONArray().put("ACD000001006").toString(), add.getJSONArray("acdIdArr").toString());
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.scanner_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteLooksUpTheTeamAndInvitesItIntoOnesOwn() throws Exception {
        // Type 3 (invite): the scanned code is the other team, looked up like a join.
        reply("{\"success\":1,\"orgInfo\":{\"orgCode\":\"ORG0002\",\"orgName\":\"ProductionTeamA\"}}");
        CameraScanningActivity activity = scan(3, "ORG0001", "ORG0002");
        assertEquals("ORG0002", body(server.takeRequest(), "/Organization/getOrganizeInfo").getString("orgCode"));

        reply("{\"success\":1,\"reason\":\"ProductionTeamA invited into MaintenanceTeam\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        answerYes("Invite the team ProductionTeamA into your team?");
        // The invite sends the scanned team as orgCode and one's own team from the extra as
        // inviteOrgCode.
        JSONObject invite = body(server.takeRequest(), "/Organization/inviteOrganize");
        assertEquals("ORG0002", invite.getString("orgCode"));
        assertEquals("ORG0001", invite.getString("inviteOrgCode"));
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("ProductionTeamA invited into MaintenanceTeam"));
        assertEquals(activity.getString(R.string.scanner_done), ShadowToast.getTextOfLatestToast());
    }
}
