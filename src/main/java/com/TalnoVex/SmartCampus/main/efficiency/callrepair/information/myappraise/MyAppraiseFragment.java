/*
 * Shows one paged list of repair appraisals with pull-to-refresh and load-more on scroll, for the
 * type taken from its arguments or constructor. A presenter fetches each page and hands the parsed
 * JSON to setAppraiseList, which appends rows and tells the list whether more pages remain. The
 * fields page, isLoading and flagLoadData are shared with the presenter's callbacks: a load-more
 * raises page before the request, and loadFailed lowers it again. The first load is started from
 * onCreateView or initData, whichever runs first.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairMyAppraiseAdapter;
import com.TalnoVex.SmartCampus.data.local.ListViewForLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyAppraiseFragment extends MainFraApplication implements MyAppraiseFragment_Contract.View,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + MyAppraiseFragment.class.getSimpleName();
    private MyAppraiseFragment_Contract.Presenter mPresenter;
    private MyRepairMyAppraiseAdapter ada;
    private ListViewForLoad mListView;
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every page's rows are appended here and the adapter reads this same list; init swaps in a
     * new list on refresh.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private int page;
    int mTotalItemCount;
    /**
     * Set once the first page has been requested, so initData does not start a second request.
     */
    private boolean flagLoadData = false;
    private int state = 0;

    @SuppressLint("ValidFragment")
    public MyAppraiseFragment(int state) {
        this.state = state;
    }

    // the framework recreates the page with this one; the list type then comes from the arguments
    public MyAppraiseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        if (getArguments() != null) {
            // The argument wins over the constructor value; the constructor value is only the
            // fallback when "filterType" is absent.
            state = getArguments().getInt("filterType", state);
        }
        // 创建P层
        setPresenter(new MyAppraiseFragment_Presenter(getContext(), this, state));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_my_appraise_list, container, false);

        //listView显示list内容
        mListView = view.findViewById(R.id.listview);
        mListView.setDivider(null);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = view.findViewById(R.id.noData);

        //下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // listview 滚动监听
        ListViewLoadlistener();

        // The presenter is created in onCreate, which runs before onCreateView, so the first page
        // is requested as soon as the view exists.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start(); //服务器端获取数据
            flagLoadData = true;
        }

        return view;
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };

    /**
     * Called by the activity when this page is selected; it has an effect only if onCreateView has
     * not already started a load.
     */
    public void initData() {
        Log.d(TAG, "-----------initData()-----------");
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
        }
    }

    @Override
    public void setAppraiseList(JSONObject object) {
        try {
            JSONObject data = object.getJSONObject("data");
            JSONArray rows = data.getJSONArray("rows");
            int num = data.getInt("records");   //总数量
            // records is the server's total count, so 0 means the list is empty and the
            // placeholder is shown instead.
            if (num == 0) {
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            } else {
                // If rows is empty while records is nonzero, nothing on screen changes and
                // isLoading is left as it was.
                if (rows.length() != 0) {   //当前获取到的数据数量
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    Log.d(TAG, "列表信息 " + rows.toString());
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject subObject = rows.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("orderId", subObject.getString("orderId"));
                        map.put("description", subObject.getString("description"));
                        map.put("comment", subObject.getString("comment"));
                        map.put("faultTypeName", subObject.getString("faultTypeName"));
                        map.put("occurTime", subObject.getString("occurTime"));
                        map.put("level", subObject.getString("level"));
                        map.put("imgUrls", subObject.getString("imgUrls"));
                        list.add(map);
                    }

                    // After init sets ada to null, the next response builds a new adapter over the
                    // new list instead of notifying the old one.
                    if (ada == null) {
                        ada = new MyRepairMyAppraiseAdapter(getActivity(), list);
                        mListView.setAdapter(ada);
                    } else {
                        ada.notifyDataSetChanged();
                    }
                    // Example: with records 25 and 10 rows per page, list sizes 10 and 20 call
                    // loadComplete, and the third page brings the size to 25, which calls
                    // setNoData.
                    if (list.size() == data.getInt("records")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(MyAppraiseFragment_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        // init must run first so that page 1 is sent and the response fills an empty list.
        mPresenter.start();
        // The spinner is hidden right away; the request keeps running and its result arrives later
        // through setAppraiseList.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        ada = null;
        list = new ArrayList<>();
    }

    /**
     * Guards load-more: it is true while a page is being fetched and stays true after setNoData,
     * so no further page is asked for.
     */
    boolean isLoading = false;

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Load-more fires only when the last row is visible and scrolling has stopped;
                // mTotalItemCount is the count last reported by onScroll.
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        mListView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MyAppraiseFragment.this.mTotalItemCount = totalItemCount;

                // 这块是对SwipeRefreshLayout的一些设置
                boolean enable;
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // dragging down inside the list scrolls it instead; an empty list always allows
                // it.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // 检查listview 的第一项是否可见
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;

                    // 检查listview的第一个child的top是否可见
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;

                } else {
                    enable = true;
                }

                //激活/不激活swipe Refresh
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");

            // The page is raised before the request; loadFailed lowers it again if the request
            // fails.
            page = page + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    /**
     * Also called by the presenter's callbacks; clearing isLoading lets the next scroll to the
     * bottom load another page.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    // the page that failed is asked for again by the next load
    public void loadFailed() {
        // Example: a failed request for page 3 sets page back to 2, so the next onLoad asks for
        // page 3 again.
        page = page - 1;
        loadComplete();
    }

    private void setNoData() {
        // isLoading stays true, so the scroll listener no longer calls onLoad until a refresh.
        isLoading = true;
        mListView.noData();
    }
}
