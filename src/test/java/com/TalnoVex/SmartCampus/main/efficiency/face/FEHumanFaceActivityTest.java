/*
 * Checks the face-service menu FEHumanFaceActivity: each entry starts its own screen, and the
 * signature entry is shown or hidden by two face statuses taken from the stored login. start
 * stores a login with a token and the two statuses before building the activity, so each call
 * yields a fresh activity with those values; tap clicks a view and returns the intent that click
 * started.
 */
package com.TalnoVex.SmartCampus.main.efficiency.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.permissionquery.FacePermissionActivity;
import com.TalnoVex.SmartCampus.main.message.signature.FMSignatureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FEHumanFaceActivityTest extends AppTest {

    private FEHumanFaceActivity start(String accessStatus, String attendanceStatus) throws Exception {
        storeLogin(new JSONObject().put("token", "tk").put("faceAccessControlStatus", accessStatus)
                .put("faceAttendanceControlStatus", attendanceStatus));
        return Robolectric.buildActivity(FEHumanFaceActivity.class).setup().get();
    }

    private Intent tap(FEHumanFaceActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // With statuses "0" and "2" the signature entry is visible.
        FEHumanFaceActivity activity = start("0", "2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.face_sign_layout).getVisibility());
        assertEquals(FaceAttendanceActivity.class.getName(), tap(activity, R.id.face_attendance).getComponent().getClassName());
        assertEquals(FaceAccessControlActivity.class.getName(), tap(activity, R.id.face_access).getComponent().getClassName());
        assertEquals(FaceApplicationActivity.class.getName(), tap(activity, R.id.face_application).getComponent().getClassName());
        assertEquals(FacePermissionActivity.class.getName(), tap(activity, R.id.face_permission).getComponent().getClassName());
        assertEquals(FMFaceActivity.class.getName(), tap(activity, R.id.face_myface).getComponent().getClassName());

        // The signature entry passes id 2 and pageId 5; the screen it opens shows its toolbar
        // title, and pressing home finishes it.
        Intent sign = tap(activity, R.id.face_sign);
        assertEquals(FMSignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(2, sign.getIntExtra("id", 0));
        assertEquals(5, sign.getIntExtra("pageId", 0));
        FMSignatureActivity signature = Robolectric.buildActivity(FMSignatureActivity.class, sign).setup().get();
        assertEquals("Electronic signature", ((Toolbar) signature.findViewById(R.id.activity_toolbar)).getTitle());
        shadowOf(signature).clickMenuItem(android.R.id.home);
        assertTrue(signature.isFinishing());
    }

    @Test
    public void signatureIsHiddenWhenBothFaceStatusesAre1() throws Exception {
        // With both statuses at "1" the signature layout is gone, while "1" and "2" leave it
        // visible.
        assertEquals(View.GONE, start("1", "1").findViewById(R.id.face_sign_layout).getVisibility());
        assertEquals(View.VISIBLE, start("1", "2").findViewById(R.id.face_sign_layout).getVisibility());
    }
}
