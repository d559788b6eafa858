/*
 * Shows one paged list of repair summaries for filter type 0 or 1, with the presenter doing the
 * fetching. Page 1 is requested in onCreateView. Each returned page's rows are appended to a list
 * of maps that backs the adapter, and the next page is requested when the list comes to rest on
 * its last item. Pull-to-refresh starts over from page 1. The fields page, isLoading and
 * flagLoadData coordinate these paths: isLoading blocks further page requests until loadComplete,
 * and setNoData leaves it set once every record is shown.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary;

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
import com.TalnoVex.SmartCampus.adapter.MyRepairMySummaryAdapter;
import com.TalnoVex.SmartCampus.data.local.ListViewForLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MySummaryFragment extends MainFraApplication implements MySummaryFragment_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + MySummaryFragment.class.getSimpleName();
    private MySummaryFragment_Contract.Presenter mPresenter;
    private ListViewForLoad mListView;
    private TextView mNoData;
    private MyRepairMySummaryAdapter ada;
    /**
     * Each map holds six string fields of one row; rows from all pages are appended here, and the
     * adapter is given this list, so notifyDataSetChanged shows the new rows.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Set once the first load has started, so that initData calls from tab switches do nothing
     * afterwards.
     */
    private boolean flagLoadData = false;
    private int page;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The presenter requests the to-me list when this is 1 and the to-other list for any other
     * value.
     */
    private int state = 0;


    @SuppressLint("ValidFragment")
    public MySummaryFragment(int type){
        this.state = type;
    }

    // the framework recreates the page with this one; the list type then comes from the arguments
    public MySummaryFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The current state is the default, so a Bundle without the key keeps the constructor's
        // value.
        if (getArguments() != null) {
            state = getArguments().getInt("filterType", state);
        }
        // The presenter must exist before onCreateView, which only starts the first load when
        // mPresenter is non-null.
        setPresenter(new MySummaryFragment_Presenter(getContext(), this, state));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_my_appraise_list, container, false);
        mListView = (ListViewForLoad) view.findViewById(R.id.listview);
        mListView.setDivider(null);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) view.findViewById(R.id.noData);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout); //初始化下拉刷新布局
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        ListViewLoadlistener();

        // First load: page is reset to 1 before start, and the flag makes a later initData a
        // no-op.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
        }
        return view;
    }

    public void initData(){
        Log.d(TAG, "-----------initData()-----------");
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
        }
    }

    @Override
    public void setSummaryList(JSONObject object) {
        try {
            final JSONObject data = object.getJSONObject("data");
            final JSONArray rows = data.getJSONArray("rows");
            if (data.getInt("records") == 0) { //原数组为空
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            } else { //原数组不是0 添加数据开始
                if (rows.length() != 0) { //判断返回数组是否空
                    mListView.setVisibility(View.VISIBLE); //listview显示
                    mNoData.setVisibility(View.GONE);
                    Log.d(TAG, "列表信息 " + rows.toString());
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject subObject = rows.getJSONObject(i); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
                        Map<String, String> map = new HashMap<>();
                        // getString throws if a key is missing; the loop then stops and earlier
                        // rows of this page stay in the list without an adapter refresh.
                        map.put("orderId", subObject.getString("orderId"));
                        map.put("reason", subObject.getString("reason"));
                        map.put("advice", subObject.getString("advice"));
                        map.put("solution", subObject.getString("solution"));
                        map.put("fTime", subObject.getString("fTime"));
                        map.put("imgUrls", subObject.getString("imgUrls"));
                        list.add(map);
                    }
                    // ada is null on the first page and after init, so a fresh adapter wraps the
                    // current list; otherwise the existing one is only notified.
                    if(ada == null){
                        ada = new MyRepairMySummaryAdapter(getActivity(), list);
                        mListView.setAdapter(ada);
                    }else {
                        ada.notifyDataSetChanged();
                    }
                    if(list.size() == data.getInt("records")){
                        setNoData();
                    }else {
                        loadComplete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(MySummaryFragment_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // The spinner is hidden right away rather than when the response arrives; the old adapter
        // stays on screen until setSummaryList attaches a new one.
        init();
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A new list is made instead of clearing the old one because the old adapter still holds the
     * old list; nulling ada forces setSummaryList to build a new adapter.
     */
    private void init(){
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        ada = null;
        list = new ArrayList<>();
    }


    /**
     * Updated on every onScroll and compared with the last visible position to detect the end of
     * the list.
     */
    int mTotalItemCount;
    /**
     * Guards against duplicate page requests; it is set when a load begins, cleared by
     * loadComplete and kept set by setNoData.
     */
    boolean isLoading = false;

    private void ListViewLoadlistener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //当滑动状态发生变化时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //滑到最后一个item,且不在加载状态时,自动加载数据
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    // For example, with 10 items loaded and position 9 visible when scrolling
                    // stops, the next page is requested once, until loadComplete clears the flag.
                    isLoading = true;
                    //底部加载更多进度
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            //滚动时一直回调
            //第一个可见的item position，可见的item数量，底部已经加载的总条目
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //为实时更新总条目赋值
                mTotalItemCount = totalItemCount;

                // With no child views, enable stays true; otherwise refresh is allowed only when
                // row 0 is visible and its top is at 0.
                boolean enable = true;
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;

                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable); //列表在顶部时才允许下拉刷新
            }
        });
    }


    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The page is advanced before the request, and loadFailed undoes this if the request
            // fails.
            page = page + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    public void loadComplete(){
        // Clearing isLoading lets the next idle scroll at the bottom request another page.
        mListView.loadComplete();
        isLoading = false;
    }

    // the page that failed is asked for again by the next load
    public void loadFailed(){
        // For example, if page 3 fails, page goes back to 2 and the next onLoad asks for 3 again.
        page = page - 1;
        loadComplete();
    }

    private void setNoData(){
        // isLoading stays true, so scrolling to the bottom no longer triggers onLoad until a
        // refresh's response calls loadComplete.
        isLoading = true;
        mListView.noData();
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
}
