/*
 * Exercises the appraisal form against the mock server. Opening it with an order fetches the
 * repairer to appraise, and submitting posts a multipart form whose fields the part helper pulls
 * out. The tests cover a full submission with a star rating and a gallery photo, the default
 * rating when the bar is left alone, and a refusal when the comment is empty.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

public class AddAppraiseActivityTest extends AppTest {

    /**
     * Staff 3 signs in, and the first reply names repairer 7 for order R1. The method returns only
     * once 7 is shown, so that reply has been handled.
     */
    private AddAppraiseActivity open() throws Exception {
        storeLogin(new JSONObject().put("staffId", "3").put("token", "t3"));
        reply("{\"status\":1,\"data\":[{\"name\":\"Bob\",\"staffId\":\"7\",\"orderId\":\"R1\"}]}");
        Intent intent = new Intent(context(), AddAppraiseActivity.class)
                .putExtra("orderId", "R1").putExtra("statusId", "6");
        final AddAppraiseActivity activity = Robolectric.buildActivity(AddAppraiseActivity.class, intent).setup().get();
        waitFor(() -> "7".contentEquals(((TextView) activity.findViewById(R.id.tv_appr_no)).getText()));
        return activity;
    }

    /** The value of one form field of a multipart body. */
    private static String part(String body, String name) {
        // Matches the part's name line, any further header lines, the blank line, then the value
        // up to the next CR; for name="level"\r\n\r\n4\r\n it yields "4". A value holding a line
        // break is cut there, and a file part never matches, because its name is followed by a
        // filename.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").matcher(body);
        // Gives null when the form has no such field.
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void applicantAppraisesWithStarsAndGalleryPhoto() throws Exception {
        AddAppraiseActivity activity = open();
        // Consumes the repairer lookup, so the next takeRequest returns the save.
        server.takeRequest();
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);

        activity.findViewById(R.id.lin_add_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery hands back one of its pictures
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The content resolver serves these bytes for the picked Uri, so the upload's file part
        // can be compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream("gallery-picture".getBytes()));
        // Returning the pick adds one photo to the grid.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_photolist)).getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.edt_appr_decribe)).setText("quick and tidy");
        // Queued before the click, so the save gets this reply.
        reply("{\"status\":1,\"data\":{\"orderId\":\"R1\",\"statusId\":\"8\"}}");
        activity.findViewById(R.id.btnSubmit).performClick();

        RecordedRequest save = server.takeRequest();
        assertEquals("/appraise/saveOrderAppraiseInfo", save.getPath());
        String body = save.getBody().readUtf8();
        assertEquals("R1", part(body, "orderId"));
        // statusId comes from the opening intent, staffId from the login, and repairerStaffId from
        // the lookup reply.
        assertEquals("6", part(body, "statusId"));
        assertEquals("3", part(body, "staffId"));
        assertEquals("7", part(body, "repairerStaffId"));
        assertEquals("4", part(body, "level"));
        assertEquals("quick and tidy", part(body, "comment"));
        // The photo goes out as a files part with a .jpg file name, with the picked bytes as its
        // content.
        assertTrue(body.matches("(?s).*name=\"files\"; filename=\"[^\"]+\\.jpg\".*\r\n\r\ngallery-picture\r\n.*"));

        // A successful save shows the success toast, sets RESULT_OK and finishes.
        waitFor(activity::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void untouchedRatingBarShowsAndSendsOneStar() throws Exception {
        AddAppraiseActivity activity = open();
        server.takeRequest();
        // An untouched bar reads one star, and that is the level sent.
        assertEquals(1f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);
        ((EditText) activity.findViewById(R.id.edt_appr_decribe)).setText("fine");
        reply("{\"status\":1}");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("1", part(server.takeRequest().getBody().readUtf8(), "level"));
    }

    @Test
    public void appraisalWithoutCommentIsRefused() throws Exception {
        AddAppraiseActivity activity = open();
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        // The rating is set but the comment is left empty.
        activity.findViewById(R.id.btnSubmit).performClick();

        assertEquals("故障描述不能为空！", ShadowToast.getTextOfLatestToast());
        // Only the repairer lookup reached the server; nothing was saved.
        assertEquals(1, server.getRequestCount());
        assertTrue(!activity.isFinishing());
    }
}
