/*
 * Tests that LookSummaryActivity fetches the summary for the orderId extra and shows its fields
 * and a grid of its photos. Both photo urls are requested from the mock server. Tapping a photo
 * opens DetailShowImagesActivity with the tapped position and the full url list.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail.DetailShowImagesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LookSummaryActivityTest extends AppTest {

    private static String text(LookSummaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsWithItsPhotosWhichOpenFullScreen() throws Exception {
        // The photo urls point at the mock server, so each image load shows up as a recorded
        // request.
        final String one = server.url("/uploads/1-a.jpg").toString();
        final String two = server.url("/uploads/2-b.jpg").toString();
        final JSONObject summary = new JSONObject().put("orderId", "R1").put("reason", "worn belt")
                .put("solution", "new belt").put("advice", "oil it monthly").put("fTime", "2024-05-01 10:00")
                .put("imgUrls", new JSONArray().put(new JSONObject().put("url", one).put("isMain", "1"))
                        .put(new JSONObject().put("url", two).put("isMain", "0")));
        final List<String> asked = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                if (request.getPath().equals("/repairSummary/getRepairSummary")) {
                    // The data field is an array holding the single summary built above.
                    return new MockResponse().setBody("{\"status\":1,\"data\":[" + summary + "]}");
                }
                // The image requests get a 404; the test only checks that they were made.
                return new MockResponse().setResponseCode(404);
            }
        });

        Intent intent = new Intent(context(), LookSummaryActivity.class).putExtra("orderId", "R1");
        final LookSummaryActivity activity = Robolectric.buildActivity(LookSummaryActivity.class, intent).setup().get();
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms so that posted and delayed work, such as
            // the image loads, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Both photos are fetched, in either order.
            return asked.contains("/uploads/1-a.jpg") && asked.contains("/uploads/2-b.jpg");
        });

        assertEquals("R1", text(activity, R.id.tv_order_no));
        assertEquals("worn belt", text(activity, R.id.tv_reason));
        assertEquals("new belt", text(activity, R.id.tv_deal));
        assertEquals("oil it monthly", text(activity, R.id.tv_advice));
        assertEquals("2024-05-01 10:00", text(activity, R.id.tv_time));
        GridView grid = activity.findViewById(R.id.gridview);
        // Both entries of imgUrls are shown, whether their isMain flag is 1 or 0.
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping position 1 is expected to open the viewer at that same position.
        grid.performItemClick(null, 1, 1);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailShowImagesActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        // The urls are passed in the order they appear in imgUrls.
        assertEquals(Arrays.asList(one, two), full.getStringArrayListExtra("urls"));
    }
}
