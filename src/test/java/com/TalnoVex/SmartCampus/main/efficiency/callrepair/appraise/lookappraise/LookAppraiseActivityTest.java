/*
 * Opens the appraisal viewer for one order against a mock server that records every path asked for
 * and answers only the appraisal-detail request. The test waits until both photo URLs, which point
 * at the same server, have been requested. It then checks the shown fields and the rating, that
 * only the non-main photo enters the grid, and that tapping it opens the full-size image screen
 * with just that URL.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail.DetailShowImagesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LookAppraiseActivityTest extends AppTest {

    private static String text(LookAppraiseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appraisalShowsStarsMainPhotoAndOtherPhotos() throws Exception {
        // Photo URLs point at the mock server, so their loading shows up as requests in asked.
        final String main = server.url("/uploads/1-a.jpg").toString();
        final String other = server.url("/uploads/2-b.jpg").toString();
        final JSONObject appraisal = new JSONObject().put("orderId", "R1").put("description", "belt slips")
                .put("occurTime", "2024-05-01 09:00").put("faultTypeName", "Mechanical").put("comment", "quick")
                .put("level", 4)
                .put("imgUrls", new JSONArray().put(new JSONObject().put("url", main).put("isMain", "1"))
                        .put(new JSONObject().put("url", other).put("isMain", "0")));
        // A thread-safe list, since the server records paths on its own thread while the test
        // thread polls.
        final List<String> asked = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                // The detail comes back as an array of one appraisal. Every other path, photos
                // included, gets a 404, which is harmless because only the request itself is
                // checked.
                if (request.getPath().equals("/appraise/getAppraiseDetailByOrderId")) {
                    return new MockResponse().setBody("{\"status\":1,\"data\":[" + appraisal + "]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });

        Intent intent = new Intent(context(), LookAppraiseActivity.class).putExtra("orderId", "R1");
        final LookAppraiseActivity activity = Robolectric.buildActivity(LookAppraiseActivity.class, intent).setup().get();
        // Each check first runs 50 ms of the main looper, so work posted there, such as starting
        // the photo loads, can proceed.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return asked.contains("/uploads/1-a.jpg") && asked.contains("/uploads/2-b.jpg");
        });

        assertEquals("R1", text(activity, R.id.tv_order_no));
        assertEquals("belt slips", text(activity, R.id.tv_describe));
        assertEquals("Mechanical", text(activity, R.id.tv_type));
        assertEquals("2024-05-01 09:00", text(activity, R.id.tv_time));
        assertEquals("quick", text(activity, R.id.tv_appr_des));
        // The integer level 4 of the reply becomes four stars.
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);
        // the main photo goes to its own view, the others to the grid
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailShowImagesActivity.class.getName(), full.getComponent().getClassName());
        // The image screen gets the grid's URLs only, without the main photo.
        assertEquals(Collections.singletonList(other), full.getStringArrayListExtra("urls"));
    }
}
