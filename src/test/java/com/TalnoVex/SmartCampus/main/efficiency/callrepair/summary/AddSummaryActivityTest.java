/*
 * Robolectric tests for AddSummaryActivity, opened for order R1 with status 6. open() logs in,
 * serves the repairer-info reply and waits for the order number to show. The first test grants the
 * camera permissions, registers a camera app, takes a photo through the add-image menu and fills
 * the three text fields. It then checks that the save goes out as one multipart request carrying
 * the fields, the login and the photo bytes, and that the activity finishes with RESULT_OK. The
 * second test leaves advice empty and checks that only a toast follows and the repairer-info
 * request is the only one made.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

public class AddSummaryActivityTest extends AppTest {

    /**
     * Puts the login in place and queues the repairer-info reply before launching, because the
     * activity asks for that info as it starts.
     */
    private AddSummaryActivity open() throws Exception {
        storeLogin(new JSONObject().put("staffId", "7").put("token", "t1"));
        reply("{\"status\":1,\"data\":[{\"name\":\"Bob\",\"staffId\":\"7\",\"orderId\":\"R1\"}]}");
        Intent intent = new Intent(context(), AddSummaryActivity.class)
                .putExtra("orderId", "R1").putExtra("statusId", "6");
        final AddSummaryActivity activity = Robolectric.buildActivity(AddSummaryActivity.class, intent).setup().get();
        // The reply arrives asynchronously, so the test waits until the order number from the
        // reply is shown.
        waitFor(() -> "R1".contentEquals(((TextView) activity.findViewById(R.id.tv_appr_order_no)).getText()));
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The value of one form field of a multipart body. */
    private static String part(String body, String name) {
        // The pattern matches the part header with this name, skips any further header lines up to
        // the blank line, and captures the value up to the next CR. For example, name="orderId"
        // followed by CRLF, a blank line and R1 gives "R1". It returns null when the field is
        // absent.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void repairerWritesSummaryWithCameraPhoto() throws Exception {
        AddSummaryActivity activity = open();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_appr_username)).getText().toString());
        // The request taken first confirms that the shown name came from the repairer-info
        // endpoint.
        assertEquals("/appraise/getRepairerInfoByOrderId", server.takeRequest().getPath());

        // a camera app is there and may be used
        Application app = activity.getApplication();
        // Granting both permissions up front lets the camera option go straight to the capture
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.android.camera";
        // A capture intent has no handler in Robolectric unless one is registered, so a fake
        // camera app is added for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        activity.findViewById(R.id.lin_add_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera writes its picture where it was told, then reports back
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera and writes the picture bytes to the uri the activity passed in
        // EXTRA_OUTPUT.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write("camera-picture".getBytes("UTF-8"));
        }
        // The result carries no data intent, so the activity has to take the photo from the uri it
        // chose itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_photolist)).getAdapter().getCount());

        type(activity, R.id.edt_reason, "worn belt");
        type(activity, R.id.edt_deal, "new belt");
        type(activity, R.id.edt_advice, "oil it monthly");
        // This queues the reply for the save request that the submit click triggers.
        reply("{\"status\":1,\"data\":{\"orderId\":\"R1\",\"statusId\":\"7\"}}");
        activity.findViewById(R.id.btnSubmit).performClick();

        RecordedRequest save = server.takeRequest();
        assertEquals("/repairSummary/saveRepairSummaryInfo", save.getPath());
        assertTrue(save.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = save.getBody().readUtf8();
        assertEquals("R1", part(body, "orderId"));
        // statusId comes from the launch extra, 6, and not from the save reply's 7.
        assertEquals("6", part(body, "statusId"));
        assertEquals("7", part(body, "staffId"));
        assertEquals("t1", part(body, "token"));
        assertEquals("worn belt", part(body, "reason"));
        assertEquals("new belt", part(body, "solution"));
        assertEquals("oil it monthly", part(body, "advice"));
        // (?s) lets the pattern span lines: the file part must be named JPEG_…jpg and carry
        // exactly the bytes the fake camera wrote.
        assertTrue(body.matches("(?s).*name=\"files\"; filename=\"JPEG_[^\"]+\\.jpg\".*\r\n\r\ncamera-picture\r\n.*"));

        // The activity finishes only after the save reply comes back, so the test waits for that
        // first.
        waitFor(activity::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void summaryWithoutAdviceIsRefused() throws Exception {
        AddSummaryActivity activity = open();
        type(activity, R.id.edt_reason, "worn belt");
        type(activity, R.id.edt_deal, "new belt");
        activity.findViewById(R.id.btnSubmit).performClick();

        assertEquals("维修及操作建议不能为空！", ShadowToast.getTextOfLatestToast());
        // The only request made was the repairer-info request from open(); the refused submit sent
        // nothing.
        assertEquals(1, server.getRequestCount());
        assertTrue(!activity.isFinishing());
    }
}
