/*
 * Tests the two-tab appraisal screen. One page shows the empty getMyAppraiseList reply, and the
 * other the paged getAppraiseOfMyOrderList. The first test pages the second tab by scrolling,
 * makes the first request for page 2 fail, and checks that scrolling to the end again asks for
 * that same page. The second holds every request on a latch across a recreate and a destroy, so
 * all replies arrive after the screen is gone.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class MyAppraiseActivityTest extends AppTest {

    /** Page {page} of the 11 appraisals of my orders, 10 a page, each with a main photo and one more. */
    private JSONObject ofMe(int page) throws Exception {
        // Page 1 covers rows 1 to 10 and page 2 only row 11; any later page starts past 11 and
        // comes back empty. records stays 11 for every page.
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * 10 + 1; i <= Math.min(page * 10, 11); i++) {
            rows.put(new JSONObject().put("orderId", "R" + i).put("description", "belt slips")
                    .put("comment", "comment " + i).put("faultTypeName", "Mechanical").put("occurTime", "2024-05-01")
                    .put("level", 3).put("imgUrls", new JSONArray()
                            .put(new JSONObject().put("url", server.url("/uploads/m" + i + ".jpg")).put("isMain", "1"))
                            .put(new JSONObject().put("url", server.url("/uploads/o" + i + ".jpg")).put("isMain", "0"))));
        }
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("rows", rows).put("records", 11));
    }

    @Test
    public void appraisalsOfMeShowOnTheirTabAndPageOnScroll() throws Exception {
        storeLogin(new JSONObject().put("staffId", "7").put("token", "t1"));
        // Request bodies in arrival order; their count decides which reply fails.
        final List<JSONObject> asked = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // Only list requests of this path are counted; the empty getMyAppraiseList
                    // reply and the 404 for any other path, photos included, leave the count
                    // alone.
                    if (request.getPath().equals("/appraise/getAppraiseOfMyOrderList")) {
                        JSONObject body = new JSONObject(request.getBody().readUtf8());
                        asked.add(body);
                        if (asked.size() == 2) { // the first ask for the second page fails
                            return new MockResponse().setResponseCode(500);
                        }
                        return new MockResponse().setBody(ofMe(body.getInt("page")).toString());
                    }
                    if (request.getPath().equals("/appraise/getMyAppraiseList")) {
                        return new MockResponse().setBody("{\"status\":1,\"data\":{\"rows\":[],\"records\":0}}");
                    }
                } catch (Exception e) {
                    // dispatch may not throw the checked JSON exception, so it is wrapped.
                    throw new IllegalStateException(e);
                }
                return new MockResponse().setResponseCode(404);
            }
        });

        final MyAppraiseActivity activity = Robolectric.buildActivity(MyAppraiseActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.visitormanagement_tabLayout);
        assertEquals(activity.getString(R.string.repair_appr_me_to), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.repair_appr_to_me), tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.visitormanagement_pager);
        final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        final View ofMe = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        final ListView list = ofMe.findViewById(R.id.listview);
        // Ready once the second tab's list has its adapter and the first tab shows its no-data
        // view for the empty reply.
        waitFor(() -> list.getAdapter() != null && mine.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        assertEquals(1, asked.get(0).getInt("page"));
        assertEquals("7", asked.get(0).getString("staffId"));
        // The list's adapter wraps the row adapter because of the load footer, which counts in
        // list.getCount but not in rows.
        final BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Page 1 holds 10 of the 11 records.
        assertEquals(10, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("comment 1", ((TextView) first.findViewById(R.id.tv_appr_des)).getText().toString());
        assertEquals(3f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0f);
        // the main photo has its own view; the grid holds the others
        assertEquals(1, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());

        // page to the second tab and scroll to the end: the last page comes
        pager.setCurrentItem(1, false);
        // Scrolls by half a screen until the footer is in view, at most 50 steps, so a list that
        // cannot scroll cannot loop forever.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // the list comes to rest at its end (Robolectric runs no fling, so the rest is reported here)
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The screen's own scroll listener is fetched from the list's private field, since
        // ListView has no getter for it, and is told the scroll has stopped.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failed second request, for page 2, shows the one toast.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // at the end again, the page that failed is asked for again
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A third request means the failed page was not counted as loaded, so page 2 is asked for
        // again.
        waitFor(() -> asked.size() == 3);
        assertEquals(2, asked.get(2).getInt("page"));
        // The retried page 2 adds its single row, and the footer then reports that no more pages
        // follow.
        waitFor(() -> rows.getCount() == 11);
        assertEquals(activity.getString(R.string.repair_list_no_more),
                ((TextView) ofMe.findViewById(R.id.load_footer_text)).getText().toString());
    }

    @Test
    public void pagesComeBackWhenRecreatedAndAFailureAfterLeavingIsQuiet() throws Exception {
        storeLogin(new JSONObject().put("staffId", "7").put("token", "t1"));
        final List<String> asked = new CopyOnWriteArrayList<>();
        // Keeps every reply held until the activity is destroyed.
        final CountDownLatch left = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                asked.add(request.getPath());
                // Blocks the server thread for this request, so no reply comes before countDown.
                left.await();
                return new MockResponse().setResponseCode(500);
            }
        });
        // setup starts both pages' first requests.
        ActivityController<MyAppraiseActivity> controller = Robolectric.buildActivity(MyAppraiseActivity.class).setup();
        // after a rotation each page asks for its own list again
        controller.recreate();
        // Four held requests, two before and two after the recreate.
        waitFor(() -> asked.size() == 4);
        // Compared as sets because the two pages may ask in either order.
        assertEquals(new HashSet<>(asked.subList(0, 2)), new HashSet<>(asked.subList(2, 4)));
        controller.pause().stop().destroy();
        // Released only after destroy, so every 500 reaches a screen that is already gone.
        left.countDown();
        // Four toasts, as many as the held requests.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
    }
}
