/*
 * Drives the repair centre screen through Robolectric against a mock server that RepairTest
 * answers by path suffix. The first test checks the work-centre tab. The identity request goes
 * first, and its answer is stored and then sent with the count and latest-order requests, whose
 * replies fill the counters and a read-only list. The counter icon and the header button then open
 * their screens. The second test switches the pager to the information tab, and the third destroys
 * the screen while a delayed failing reply is still pending.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise.MyAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary.MySummaryActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe.TobeActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.TodoActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class CenterActivityTest extends RepairTest {

    @Test
    public void workCentreShowsTheCountsAndLatestOrdersOfTheUsersIdentity() throws Exception {
        // Identity 0 is stored first, so the 3 asserted later can only have come from the server's
        // getIdentity reply.
        signIn(0);
        // Replies go by path suffix, not by order. The latest list holds order 1002 at status 4
        // before 1001 at status 12, and the counts give 2 to do, 0 ongoing and 5 finished.
        route("/identity/getIdentity", "{\"status\":1,\"data\":3}",
                "/repairOrder/getOrderCount", "{\"status\":1,\"data\":{\"toDoOrder\":2,\"onGoingOrder\":0,\"finishedOrder\":5}}",
                "/repairOrder/getLatestOrder", new JSONObject().put("status", 1)
                        .put("data", new JSONArray().put(order("1002", 4)).put(order("1001", 12))).toString());
        final CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        final ListView latest = activity.findViewById(R.id.list_recent);
        // Waits until the latest list holds both orders of the reply.
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() == 2);

        // The first request must be the identity lookup; next throws an AssertionError if it went
        // to any other path.
        assertEquals("S1", next("/identity/getIdentity").getString("staffId"));
        assertEquals(3, PreferencesUtil.getRepairIdentity(activity));
        // The count and latest-order requests may come in either order, so each is only checked
        // for carrying the identity 3 from the reply and the signed-in staffId.
        for (int i = 0; i < 2; i++) {
            JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
            assertEquals(3, body.getInt("identity"));
            assertEquals("S1", body.getString("staffId"));
        }
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_todo_count)).getText().toString());
        // A zero count hides its badge instead of showing "0".
        assertEquals(View.GONE, activity.findViewById(R.id.tv_doing_count).getVisibility());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_done_count)).getText().toString());
        // Row 0 is order 1002, the first of the reply, so the list keeps the server's order.
        View row = latest.getAdapter().getView(0, null, latest);
        assertEquals("Press 1002", ((TextView) row.findViewById(R.id.tv_machine)).getText().toString());
        // The work centre only lists: no action even where the repairer has one (arrival at 4).
        assertEquals(View.GONE, row.findViewById(R.id.btn_first).getVisibility());

        // The ongoing icon opens the to-do screen with module 2; getIntExtra defaults to 0, so a
        // missing extra fails the check.
        activity.findViewById(R.id.img_doing).performClick();
        Intent doing = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodoActivity.class.getName(), doing.getComponent().getClassName());
        assertEquals(2, doing.getIntExtra("module", 0));
        // The header's right button opens the TobeActivity list.
        activity.findViewById(R.id.right_click).performClick();
        assertEquals(TobeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void informationTabShowsTheUserAndOpensTheirAppraisalsAndSummaries() throws Exception {
        // Signs in as applicant S1, whose name Ann and BU 3 come from the login that signIn
        // stores.
        signIn(APPLICANT);
        route("/identity/getIdentity", "{\"status\":1,\"data\":1}");
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper lets the page change reach the activity before the title and
        // header are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Switching to the information tab retitles the header.
        assertEquals(activity.getString(R.string.repair_information),
                ((TextView) activity.findViewById(R.id.repair_title)).getText().toString());
        // On this tab the header's right button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.right_click).getVisibility());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("BU 3", ((TextView) activity.findViewById(R.id.tv_bu)).getText().toString());
        activity.findViewById(R.id.img_appraise).performClick();
        assertEquals(MyAppraiseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_summary).performClick();
        assertEquals(MySummaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheWorkCentreBeforeItsRequestFailsStillShowsTheFailure() throws Exception {
        signIn(0);
        // A 500 whose headers arrive after half a second, so the reply comes only after the
        // activity below has been destroyed.
        server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        Robolectric.buildActivity(CenterActivity.class).setup().pause().stop().destroy();
        // The failure toast must still appear although the activity is gone.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
