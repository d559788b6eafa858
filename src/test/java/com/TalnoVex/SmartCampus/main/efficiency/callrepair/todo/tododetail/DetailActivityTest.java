/*
 * Checks DetailActivity, which asks for an order's details and its process steps and fills its
 * fields, step list and photo grid, and DetailShowImagesActivity, which opens when a photo is
 * tapped. The first test maps each path to a fixed body with route. The second test installs a
 * dispatcher that answers each of the two paths first with an expired-token error, so the screen
 * must renew the token and ask for both again. Bodies reuse the RepairTest order fixture plus the
 * extra fields the detail screen reads.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.RepairTest;
import com.zhpan.viewpager.view.CircleViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class DetailActivityTest extends RepairTest {

    /**
     * A process entry whose time has the status id as its minute, so a later status gets a later
     * time; ids stay single-digit here, for example step(3) gives minute 03. statusId is stored as
     * a string.
     */
    private static JSONObject step(int statusId) throws Exception {
        return new JSONObject().put("fTime", "2024-05-01 08:0" + statusId + ":00").put("executorStaffId", "S1")
                .put("relatedStaffId", "").put("orderId", "1001").put("statusId", String.valueOf(statusId));
    }

    @Test
    public void detailShowsTheOrderItsStepsAndOpensItsPhotosFullScreen() throws Exception {
        signIn(APPLICANT);
        // The photo URLs are absolute URLs on the mock server, listed main photo first; the
        // full-screen view must keep that order.
        String p1 = server.url("/uploads/1.png").toString(), p2 = server.url("/uploads/2.png").toString();
        JSONObject order = order("1001", 3).put("applicationName", "App 9").put("backupName", "Bo")
                .put("backupPhone", "557").put("images", new JSONArray()
                        .put(new JSONObject().put("url", p1).put("isMain", "1"))
                        .put(new JSONObject().put("url", p2).put("isMain", "0")));
        // The detail data is an array holding one order; the steps are entries for status 1 and
        // status 3.
        route("/repairOrder/getOrderDetails", new JSONObject().put("status", 1).put("data", new JSONArray().put(order)).toString(),
                "/repairOrder/getOrderProcess", new JSONObject().put("status", 1)
                        .put("data", new JSONArray().put(step(1)).put(step(3))).toString());
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("orderId", "1001")).setup().get();
        final ListView steps = activity.findViewById(R.id.listview);
        final GridView photos = activity.findViewById(R.id.gridview);
        // The two requests finish independently, so the wait covers both adapters.
        waitFor(() -> steps.getAdapter() != null && photos.getAdapter() != null);

        // Both requests carry the orderId; the loop checks only that field, not which path came
        // first.
        for (int i = 0; i < 2; i++) {
            assertEquals("1001", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("orderId"));
        }
        assertEquals("Press 1001", ((TextView) activity.findViewById(R.id.tv_det_devicename)).getText().toString());
        // The fault-number field shows applicationName and the phone field shows backupPhone.
        assertEquals("App 9", ((TextView) activity.findViewById(R.id.tv_det_fault_no)).getText().toString());
        assertEquals("557", ((TextView) activity.findViewById(R.id.edt_det_phone)).getText().toString());
        // Latest step first.
        assertEquals("人工派单", ((TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("提交报修工单", ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.tv_title)).getText().toString());

        // The full-screen pictures open on the photo tapped.
        for (int tapped = 0; tapped < 2; tapped++) {
            photos.performItemClick(null, tapped, tapped);
            Intent show = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailShowImagesActivity.class.getName(), show.getComponent().getClassName());
            assertEquals("[" + p1 + ", " + p2 + "]", show.getStringArrayListExtra("urls").toString());
            DetailShowImagesActivity images = Robolectric.buildActivity(DetailShowImagesActivity.class, show).setup().get();
            // The carousel is the first child of center_advertisement, and its first child is the
            // ViewPager.
            ViewGroup carousel = (ViewGroup) ((ViewGroup) images.findViewById(R.id.center_advertisement)).getChildAt(0);
            assertTrue(carousel instanceof CircleViewPager);
            // The looping pager can sit at a large index, so its position is compared modulo the
            // two pictures.
            assertEquals(tapped, ((ViewPager) carousel.getChildAt(0)).getCurrentItem() % 2);
        }
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheOrderAndItsStepsAskedForAgain() throws Exception {
        signIn(APPLICANT);
        // The expired-token reply: status 0 with code 1001.
        String expired = "{\"status\":0,\"code\":1001,\"reason\":\"expired\"}";
        // Each path gets the expired reply first and its real body second; concurrent queues are
        // used because the dispatcher runs on the server's thread.
        final Queue<String> details = new ConcurrentLinkedQueue<>(Arrays.asList(expired, new JSONObject().put("status", 1)
                .put("data", new JSONArray().put(order("1001", 3).put("applicationName", "App 9").put("backupName", "Bo")
                        .put("backupPhone", "557").put("images", new JSONArray()))).toString()));
        final Queue<String> steps = new ConcurrentLinkedQueue<>(Arrays.asList(expired,
                new JSONObject().put("status", 1).put("data", new JSONArray().put(step(1))).toString()));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Any path other than the two data paths gets a success with a new token, which
                // answers the renewal request.
                return new MockResponse().setBody(path.endsWith("/getOrderDetails") ? details.poll()
                        : path.endsWith("/getOrderProcess") ? steps.poll() : "{\"success\":1,\"token\":\"T2\"}");
            }
        });
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("orderId", "1001")).setup().get();
        final ListView stepList = activity.findViewById(R.id.listview);
        // The wait passes only once the retried details and steps have both been applied.
        waitFor(() -> stepList.getAdapter() != null && "Press 1001".equals(
                ((TextView) activity.findViewById(R.id.tv_det_devicename)).getText().toString()));
    }
}
