package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.RepairTest;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.dispatch.DispatchActivity;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodoActivityTest extends RepairTest {
    /**
     * Minimal success body (status 1, empty data), queued as the answer to any row action.
     */
    private static final String OK = "{\"status\":1,\"data\":{}}";
    private TodoActivity activity;
    private ListView list;

    /** Opens the list of the module as the given identity, answered with these orders (records = rows). */
    private void open(int identity, int module, JSONObject... rows) throws Exception {
        signIn(identity);
        reply(page(rows.length, rows));
        activity = Robolectric.buildActivity(TodoActivity.class,
                new Intent().putExtra("module", module)).setup().get();
        list = activity.findViewById(R.id.listview);
        // The first page arrives asynchronously, and the adapter is read only after it is set.
        waitFor(() -> list.getAdapter() != null);
    }

    /** The button of the first row that shows this label, clicked. */
    private void tap(int label) {
        // Row 0 is built fresh with a null convertView, so callers open a single order; both
        // button slots are checked because an action's label can sit in either one.
        View row = list.getAdapter().getView(0, null, list);
        for (int id : new int[]{R.id.btn_first, R.id.btn_second}) {
            Button button = row.findViewById(id);
            // A hidden button that still carries the label is skipped; only a visible one with the
            // exact text counts.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(activity.getString(label))) {
                button.performClick();
                return;
            }
        }
        // A missing action fails the test and names the label it looked for.
        throw new AssertionError("no button " + activity.getString(label));
    }

    /** The presenter's reply to an action is followed by a reload of page 1. */
    private void expectReload() throws Exception {
        // The success toast comes first, then the reload; the reload path checked is the to-do
        // one, so this is only used by tests that opened module 1.
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, next("/repairOrder/getToDoOrder").getInt("page"));
    }

    @Test
    public void listShowsItsOrdersAndLoadsTheNextPageAtTheBottom() throws Exception {
        // Module 3 is the completed list: its requests go to getCompletedOrder and the title shows
        // repair_done_title.
        signIn(REPAIRER);
        // Total 3 but two rows on page 1, so the list expects one more page; the adapter count of
        // 3 is these two rows plus the footer.
        reply(page(3, order("1003", 3), order("1002", 4)));
        activity = Robolectric.buildActivity(TodoActivity.class, new Intent().putExtra("module", 3)).setup().get();
        list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // 2 rows + footer
        // First request: page 1, ten rows per page, the signed-in identity as 3, and no startTime
        // while no date range has been picked.
        JSONObject first = next("/repairOrder/getCompletedOrder");
        assertEquals(1, first.getInt("page"));
        assertEquals(10, first.getInt("pageRow"));
        assertEquals(3, first.getInt("identity"));
        assertFalse(first.has("startTime"));
        assertEquals(activity.getString(R.string.repair_done_title),
                ((TextView) activity.findViewById(R.id.todo_title)).getText().toString());

        // Page 2 is queued before the scroll, since reaching the bottom sends the request at once.
        reply(page(3, order("1001", 6)));
        scrollToBottom();
        assertEquals(2, next("/repairOrder/getCompletedOrder").getInt("page"));
        // Count 4 is three rows plus the footer; the new row lands at index 2, after the two from
        // page 1, and with 3 of 3 loaded the footer says there is no more.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Press 1001", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.tv_machine)).getText().toString());
        assertEquals(activity.getString(R.string.repair_list_no_more),
                ((TextView) activity.findViewById(R.id.load_footer_text)).getText().toString());
        // Every record is in: the bottom asks for nothing more.
        scrollToBottom();
        // The looper is idled so any request the scroll would post has gone out before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getRequestCount());

        // A tap after pulling to refresh, before the new page is in, opens the row shown.
        reply(page(0));
        activity.onRefresh();
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("1002", detail.getStringExtra("orderId"));
    }

    /**
     * The list is laid out 480 by 4000 so every row becomes a child; the listener is then told
     * that the first visible item is 0 and the visible count equals the child count, which reaches
     * the total item count, and that scrolling has stopped.
     */
    private void scrollToBottom() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theDateRangeReloadsTheList() throws Exception {
        // Module 2 sends its requests to getOnGoingOrder; the first next drains the initial list
        // request.
        open(APPLICANT, 2, order("1001", 3));
        next("/repairOrder/getOnGoingOrder");
        // The month is taken at run time, so picked days fall in the month the calendar opens on.
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());

        // Picking only the start day fills the field but sends nothing; the server count stays at
        // the initial request.
        pickDay(R.id.tv_tobe_date, "3");
        assertEquals(month + "-03", ((TextView) activity.findViewById(R.id.tv_tobe_date)).getText().toString());
        assertEquals(1, server.getRequestCount()); // the start alone does not reload
        reply(page(1, order("1005", 3)));
        // Picking the end day reloads from page 1 with a whole-day range: start at 00:00:00 of day
        // 3, end at 23:59:59 of day 9.
        pickDay(R.id.tv_tobe_time, "9");
        JSONObject body = next("/repairOrder/getOnGoingOrder");
        assertEquals(1, body.getInt("page"));
        assertEquals(month + "-03 00:00:00", body.getString("startTime"));
        assertEquals(month + "-09 23:59:59", body.getString("endTime"));
        waitFor(() -> "Press 1005".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_machine)).getText().toString()));
        // Count 2 is the single new row plus the footer, so the old row 1001 was replaced, not
        // appended to.
        assertEquals(2, list.getAdapter().getCount()); // the new page replaces the old rows
    }

    /**
     * Clicks the date field, picks the day in the calendar popup and checks that the popup closes
     * after the pick.
     */
    private void pickDay(int field, String day) {
        activity.findViewById(field).performClick();
        PopupWindow popup = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView days = popup.getContentView().findViewById(R.id.calendar_days);
        // The search runs from the last cell down, so when a label appears twice the later cell is
        // clicked; the items are compared as unpadded strings such as "3".
        for (int i = days.getCount() - 1; i >= 0; i--) {
            if (day.equals(days.getAdapter().getItem(i))) {
                days.performItemClick(null, i, i);
                break;
            }
        }
        assertFalse(popup.isShowing());
    }

    @Test
    public void dispatcherDispatchesTheOrderToTheRepairerPickedOnDispatchActivity() throws Exception {
        // A dispatcher opens the to-do list (module 1) with one order in status 1, on which the
        // row offers the dispatch action.
        open(DISPATCHER, 1, order("1001", 1));
        next("/repairOrder/getToDoOrder");
        tap(R.string.repair_act_dispatch);
        // Dispatch starts DispatchActivity for a result, passing the row's appId and taskId.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DispatchActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("A9", started.intent.getStringExtra("appId"));
        assertEquals("T-1001", started.intent.getStringExtra("taskId"));

        // The repairer list is queued before DispatchActivity is built, because it asks for the
        // list as soon as it is created.
        reply(page(1, new JSONObject().put("staffId", "S3").put("staffName", "Rob").put("staffPicpath", "")
                .put("phone", "556").put("attendanceStatus", 1).put("refuse", 0).put("orderId", "1001")
                .put("busy", 0).put("statusId", "1")));
        final DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, started.intent).setup().get();
        final ListView repairers = dispatch.findViewById(R.id.listview);
        waitFor(() -> repairers.getAdapter() != null);
        // The repairer list request carries the appId and the orderId.
        JSONObject asked = next("/repairer/getRepairerList");
        assertEquals("A9", asked.getString("appId"));
        assertEquals("1001", asked.getString("orderId"));

        // OK answers the dispatch request; submitting on the repairer's row sends that repairer's
        // staff id together with the order and task ids.
        reply(OK);
        View row = repairers.getAdapter().getView(0, null, repairers);
        assertEquals("Rob", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        row.findViewById(R.id.btnSubmit).performClick();
        JSONObject sent = next("/activiti/dispatch");
        assertEquals("S3", sent.getString("repairerStaffId"));
        assertEquals("1001", sent.getString("orderId"));
        assertEquals("T-1001", sent.getString("taskId"));
        // After the dispatch succeeds, DispatchActivity finishes with RESULT_OK.
        waitFor(dispatch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dispatch).getResultCode());

        // Handing RESULT_OK back to the list makes it reload page 1; the empty page answers that
        // reload.
        reply(page(0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, next("/repairOrder/getToDoOrder").getInt("page"));
    }

    @Test
    public void repairerAcceptsOrRefusesADispatchedOrder() throws Exception {
        // A repairer with the order in status 3 is offered accept and refuse.
        open(REPAIRER, 1, order("1001", 3));
        next("/repairOrder/getToDoOrder");
        // Two replies: OK for the receipt, then the reload page, which keeps status 3 so that
        // refuse is still on the row afterwards.
        reply(OK);
        reply(page(1, order("1001", 3)));
        tap(R.string.repair_act_accept);
        // Accept posts receipt 1 with the order and task ids.
        JSONObject accept = next("/activiti/receipt");
        assertEquals(1, accept.getInt("receipt"));
        assertEquals("1001", accept.getString("orderId"));
        assertEquals("T-1001", accept.getString("taskId"));
        expectReload();

        reply(OK);
        tap(R.string.repair_act_refuse);
        // Refuse posts receipt 0; only its OK is queued, and the test ends at the request.
        assertEquals(0, next("/activiti/receipt").getInt("receipt"));
    }

    @Test
    public void arrivalIsConfirmedOnlyByScanningTheOrdersMachine() throws Exception {
        // Camera and storage permissions are granted up front; the test expects tapping arrival to
        // start the scanner directly.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(REPAIRER, 1, order("1001", 4));
        next("/repairOrder/getToDoOrder");
        tap(R.string.repair_act_arrival);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started with scannerType 31.
        assertEquals(31, scan.intent.getIntExtra("scannerType", 0));

        // A code that does not match the order's machine shows the failure toast and sends
        // nothing; the count stays at the one initial list request.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("message", "M0000000000000000008"));
        assertEquals("确认到场失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        // OK answers the confirmation and the page answers the reload; the row still holds status
        // 4 when it is tapped again.
        reply(OK);
        reply(page(1, order("1001", 6)));
        tap(R.string.repair_act_arrival);
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // The code may carry more than the 20 characters of the machine id.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("message", MACHINE + "-A1B2C"));
        // A scanned code that begins with MACHINE is accepted, and confirmArrival carries the
        // order and task ids.
        JSONObject arrival = next("/activiti/confirmArrival");
        assertEquals("1001", arrival.getString("orderId"));
        assertEquals("T-1001", arrival.getString("taskId"));
        expectReload();
    }

    @Test
    public void repairerReportsTheRepairFinished() throws Exception {
        // The repairer's ongoing list (module 2) with status 16 offers finish; only the request
        // body is checked.
        open(REPAIRER, 2, order("1001", 16));
        next("/repairOrder/getOnGoingOrder");
        reply(OK);
        tap(R.string.repair_act_finish);
        assertEquals("1001", next("/activiti/repairFinish").getString("orderId"));
    }

    @Test
    public void applicantConfirmsTheRepairDoneOrNotDone() throws Exception {
        // The applicant's to-do order in status 11 offers done and not done; the reload page keeps
        // status 11 so that not done can be tapped next.
        open(APPLICANT, 1, order("1001", 11));
        next("/repairOrder/getToDoOrder");
        reply(OK);
        reply(page(1, order("1001", 11)));
        tap(R.string.repair_act_done);
        // Done posts finish 1; not done posts finish 0.
        assertEquals(1, next("/activiti/confirmComplete").getInt("finish"));
        expectReload();

        reply(OK);
        tap(R.string.repair_act_not_done);
        assertEquals(0, next("/activiti/confirmComplete").getInt("finish"));
    }

    @Test
    public void applicantRemindsAWaitingOrder() throws Exception {
        // The applicant's ongoing order in status 4 offers a reminder.
        open(APPLICANT, 2, order("1001", 4));
        next("/repairOrder/getOnGoingOrder");
        reply(OK);
        tap(R.string.repair_act_remind);
        // The reminder carries both staff ids and the status id as a string, and success shows its
        // own toast.
        JSONObject push = next("/messagePush/reminderPush");
        assertEquals("1001", push.getString("orderId"));
        assertEquals("S3", push.getString("repairerStaffId"));
        assertEquals("S1", push.getString("applicantStaffId"));
        assertEquals("4", push.getString("statusId"));
        waitFor(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
