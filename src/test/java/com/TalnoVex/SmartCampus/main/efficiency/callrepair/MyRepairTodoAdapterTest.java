/*
 * Checks which buttons the repair-order row adapter shows for each user identity and order status,
 * and what a click on them does. Each row is built for a freshly signed-in identity from the
 * shared order fixture, copied into a string map. A recording listener turns callback calls into
 * short strings, so their arguments and order can be compared. Screens started by a row are read
 * from the host activity's shadow.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairTodoAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.AddAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise.LookAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.AddSummaryActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary.LookSummaryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyRepairTodoAdapterTest extends RepairTest {
    /**
     * A plain activity hosts the rows, so screens they start for a result show up on its shadow.
     */
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Logs each listener call. getProcess writes finish and receipt as two adjacent digits, such
     * as "10", then orderId, taskId and operation, and drops reserved and repairerStaffId.
     */
    private final MyRepairTodoAdapter.onClickProcess recorder = new MyRepairTodoAdapter.onClickProcess() {
        @Override
        public void getProcess(int finish, int receipt, int reserved, String orderId, String repairerStaffId,
                               String taskId, int operation) {
            calls.add("process " + finish + receipt + " " + orderId + " " + taskId + " " + operation);
        }

        @Override
        public void getPush(String orderId, String repairerStaffId, String statusId) {
            calls.add("push");
        }

        @Override
        public void getConfirmArrival(String orderId, String taskId, String machineId) {
            calls.add("arrival");
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new host for each test, so no started intent carries over between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Signs in with the identity first, then copies every order field as a string, so statusId
     * arrives as, for example, "6". It then asks the adapter for its view of the single row under
     * a fresh parent.
     */
    private View row(int identity, int status, MyRepairTodoAdapter.onClickProcess click) throws Exception {
        signIn(identity);
        Map<String, String> map = new HashMap<>();
        JSONObject order = order("1001", status);
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, order.getString(key));
        }
        List<Map<String, String>> list = new ArrayList<>();
        list.add(map);
        return new MyRepairTodoAdapter(activity, list, 1, click).getView(0, null, new FrameLayout(activity));
    }

    /**
     * Concatenates the texts of the visible buttons, first then second, for example
     * "[Accept][Refuse]". GONE and INVISIBLE both count as not shown, and no visible button gives
     * "".
     */
    private String labels(View row) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.btn_first, R.id.btn_second}) {
            Button button = row.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.append('[').append(button.getText()).append(']');
            }
        }
        return shown.toString();
    }

    @Test
    public void eachOrderOffersWhatItsStatusAsksOfTheUsersIdentity() throws Exception {
        // Identities are 1 applicant, 2 dispatcher and 3 repairer, as in RepairTest; an empty
        // label cell means neither button shows.
        String[][] table = {
                // identity, status, buttons
                {"2", "1", "[Dispatch]"}, {"2", "5", "[Dispatch]"}, {"2", "17", "[Dispatch]"}, {"2", "3", ""},
                {"2", "13", "[Appraisal]"}, {"2", "14", "[Summary]"},
                {"3", "1", ""}, {"3", "2", "[Accept][Refuse]"}, {"3", "3", "[Accept][Refuse]"},
                {"3", "4", "[Confirm arrival]"}, {"3", "6", "[Repair finished]"}, {"3", "16", "[Repair finished]"},
                {"3", "11", ""}, {"3", "12", "[Write summary]"}, {"3", "13", "[Write summary]"}, {"3", "14", "[Summary]"},
                {"1", "1", "[Remind]"}, {"1", "6", "[Remind]"}, {"1", "16", "[Remind]"}, {"1", "17", "[Remind]"},
                {"1", "11", "[Done][Not done]"}, {"1", "12", "[Appraise]"}, {"1", "14", "[Appraise]"},
                {"1", "13", "[Appraisal]"}, {"1", "15", ""},
        };
        for (String[] c : table) {
            // The message names the identity and status, since the loop stops at the first
            // mismatch.
            assertEquals("identity " + c[0] + " status " + c[1], c[2],
                    labels(row(Integer.parseInt(c[0]), Integer.parseInt(c[1]), recorder)));
        }
        // Without a listener (the work centre) a row never offers anything.
        assertEquals("", labels(row(DISPATCHER, 1, null)));
    }

    @Test
    public void actionsSendTheOrderInTheArgumentOrderThePresenterReads() throws Exception {
        // Click order fixes the log. The repairer's refusal at status 3 gives operation 2, and
        // finishing the repair at 6 gives 4. The applicant's done at 11 gives finish 1 and
        // operation 5. Arrival at 4 and the applicant's first button at 3 go to their own
        // callbacks.
        row(REPAIRER, 3, recorder).findViewById(R.id.btn_second).performClick();
        row(REPAIRER, 6, recorder).findViewById(R.id.btn_first).performClick();
        row(APPLICANT, 11, recorder).findViewById(R.id.btn_first).performClick();
        row(REPAIRER, 4, recorder).findViewById(R.id.btn_first).performClick();
        row(APPLICANT, 3, recorder).findViewById(R.id.btn_first).performClick();
        // Every process call carries order 1001 and task T-1001 from the fixture.
        assertEquals("[process 00 1001 T-1001 2, process 00 1001 T-1001 4, process 10 1001 T-1001 5, arrival, push]",
                calls.toString());
    }

    @Test
    public void summariesAndAppraisalsOpenTheirScreensWithTheOrder() throws Exception {
        // Each case's first button opens its screen for a result, carrying the order id.
        Object[][] cases = {
                {REPAIRER, 13, AddSummaryActivity.class}, {APPLICANT, 12, AddAppraiseActivity.class},
                {APPLICANT, 13, LookAppraiseActivity.class}, {REPAIRER, 14, LookSummaryActivity.class},
        };
        for (Object[] c : cases) {
            row((Integer) c[0], (Integer) c[1], recorder).findViewById(R.id.btn_first).performClick();
            // getNextStartedActivityForResult consumes the intent, so each pass sees the one its
            // own click started.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(((Class<?>) c[2]).getName(), started.intent.getComponent().getClassName());
            assertEquals("1001", started.intent.getStringExtra("orderId"));
        }
        // The applicant's appraise button at status 14 also passes the status along, as the string
        // "14".
        row(APPLICANT, 14, recorder).findViewById(R.id.btn_first).performClick();
        assertEquals("14", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("statusId"));
    }
}
