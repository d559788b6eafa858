/*
 * Lists repair staff for one order and dispatches the order to the chosen person. The presenter is
 * given the intent's appId and orderId, set to page 1 and started. Each page it fetches arrives in
 * setRepairerList, which appends rows to a shared list bound to one adapter. Scrolling to the
 * bottom while idle asks for the next page, and pull-to-refresh resets paging. A row's callback
 * calls getProcess with the staff, task and order ids, and setProcess then reports success and
 * closes the screen.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairDispatchAdapter;
import com.TalnoVex.SmartCampus.data.local.ListViewForLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchActivity extends MainApplication implements DispatchActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + DispatchActivity.class.getSimpleName();

    private DispatchActivity_Contract.Presenter mPresenter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    private TextView noData;
    /**
     * Current page number; it starts at 1 and is increased by one before each load-more request.
     */
    private int page;
    private MyRepairDispatchAdapter ada;

    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private String orderid = "", taskid = "";

    /**
     * Guards against overlapping load-more requests. It is true from the moment a load starts
     * until loadComplete, and setNoData leaves it true once every record is shown.
     */
    boolean isLoading = false;
    /**
     * Item count seen by the latest onScroll call, used to tell whether the last row is visible.
     */
    int mTotalItemCount;
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            page++;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    /**
     * The presenter must be set before initData, which passes the intent extras to it. Paging
     * starts only after the scroll listener is installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_dispatch);
        initToolbar();
        setPresenter(new DispatchActivity_Presenter(this, this));
        initView();
        initData();
        ListViewLoadlistener();
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    private void initData() {
        Intent intent = this.getIntent();
        String appId = intent.getStringExtra("appId");
        orderid = intent.getStringExtra("orderId");
        // taskId is kept locally and only sent later with getProcess; appId and orderId go to the
        // presenter now.
        taskid = getIntent().getStringExtra("taskId");

        mPresenter.setAppId(appId);
        mPresenter.setOrderId(orderid);

    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        listView = (ListViewForLoad) findViewById(R.id.listview);
        noData = (TextView) findViewById(R.id.list_noData);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        listView.setDivider(null);
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setRepairerList(JSONObject jsonObject) {
        try {
            // Reads data.records as the server's total and data.rows as the current page. A total
            // of zero hides the list and shows the empty text. A non-empty page is appended, and
            // an empty page with a nonzero total just stops further paging.
            JSONObject dataJSON = jsonObject.getJSONObject("data");
            JSONArray dataArray = dataJSON.getJSONArray("rows");
            int total = dataJSON.getInt("records");
            if (total == 0) {
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } else if (dataArray.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                Log.d(TAG, "列表信息 " + dataArray.toString());

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject temp = dataArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("staffId", temp.getString("staffId"));
                    map.put("staffName", temp.getString("staffName"));
                    map.put("staffPicpath", temp.getString("staffPicpath"));
                    map.put("phone", temp.getString("phone"));
                    map.put("attendanceStatus", temp.getString("attendanceStatus"));
                    map.put("refuse", temp.getString("refuse"));
                    map.put("orderId", temp.getString("orderId"));
                    map.put("busy", temp.getString("busy"));
                    map.put("statusId", temp.getString("statusId"));
                    list.add(map);
                }

                // The adapter is created once over list and afterwards only notified. init clears
                // it to null, so a refresh builds a new adapter over the new list instead of
                // notifying one still bound to the old list.
                if (ada == null) {
                    ada = new MyRepairDispatchAdapter(this, list, new MyRepairDispatchAdapter.onClickProcess() {
                        @Override
                        public void getDispatch(String staffId) {
                            mPresenter.getProcess(staffId, taskid, orderid);
                        }
                    });
                    listView.setAdapter(ada);
                } else {
                    ada.notifyDataSetChanged();
                }

                // Paging ends when the accumulated rows match the total. For example, with 25
                // records and 10 rows per page, pages 1 and 2 leave 10 and 20 rows and call
                // loadComplete, and page 3 reaches 25 and calls setNoData.
                if (list.size() == dataJSON.getInt("records")) {
                    setNoData();
                } else {
                    loadComplete();
                }

            } else {
                setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(DispatchActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Resets paging state for a refresh; the old list object is replaced rather than cleared.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        list = new ArrayList<>();
        ada = null;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");

        // The spinner is stopped right away rather than when the reply arrives.
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断滚动到底部
                Log.d(TAG, "-----------onScrollStateChanged()-----------");

                // A load starts only when scrolling has settled, the last visible position is the
                // final item counted by onScroll, and isLoading is false. That last check rules
                // out both a pending load and a fully loaded list.
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    //加载更多功能的代码
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "----------- onScroll()-----------");

                mTotalItemCount = totalItemCount; //记录当前条目总数
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    Log.d(TAG, "----------- onScroll()---数据不为空----");
                    //获取第一个条目是否可见
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    //获取第一个条目的顶部是否在顶端
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // Pull-to-refresh is enabled only while the first row is visible with its top
                    // at the list's edge, so a downward swipe mid-list scrolls instead of
                    // refreshing. An empty list keeps it enabled.
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                //注册下拉刷新功能是否可用
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Ends the list's loading state and allows the next load-more.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * Marks paging finished: isLoading stays true, so the scroll listener triggers no further
     * loads, and the list shows its no-more-data state.
     */
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }

    @Override
    public void setProcess(JSONObject jsonObject) {
        Toast.makeText(this, "派单成功", Toast.LENGTH_SHORT).show();
        // The order list that opened this screen reloads on RESULT_OK.
        setResult(RESULT_OK);
        this.finish();
    }
}
