/*
 * Shows a paged list of repair orders for the stage chosen by the "module" intent extra. The list
 * supports pull-to-refresh, loading more at the bottom of the scroll, and a start/end date filter.
 * The activity is the view: it hands the page number, module and dates to the presenter, then
 * calls start or loadMoreData. Replies come back through setOrderList, setProcess and setPush.
 * Rows from each reply are appended to one shared list of string maps that backs a single adapter,
 * and init() swaps in a fresh list and adapter so that a refresh starts again from page 1.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.TalnoVex.SmartCampus.adapter.MyRepairTodoAdapter;
import com.TalnoVex.SmartCampus.data.local.ListViewForLoad;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail.DetailActivity;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.SmartCampus.popupWindow.PopupWindowForCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the swipe layout's refresh listener, which initView registers, so a pull-down
 * gesture runs onRefresh.
 */
public class TodoActivity extends MainApplication implements TodoActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]"+ TodoActivity.class.getSimpleName();
    private TodoActivity_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    private TextView todo_title;
    /**
     * Holds the rows of every page loaded so far, in arrival order; init() replaces this object
     * rather than clearing it, so a new adapter must be built around the new list.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private TextView noData;
    /**
     * One-based page number: set to 1 on create and on refresh, and raised by one for each
     * bottom-of-list load.
     */
    private int page;
    private MyRepairTodoAdapter ada;
    private TextView sDate;
    private TextView eDate;
    /**
     * Keeps the order, task and machine ids of the arrival being confirmed, from the scan request
     * until onActivityResult compares the scanned code against them.
     */
    private Map<String, String> confirmArrivalMap = new HashMap<>();
    /**
     * Chooses the title and is passed to both the presenter and the adapter; 1, 2 and 3 have
     * titles, and 0, used when the extra is missing, leaves the layout's title as it is.
     */
    private int module = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_todo);
        initToolbar();
        // Must run before initData, which calls mPresenter.setModule, and before the first start
        // below.
        setPresenter(new TodoActivity_Presenter(this, this));
        initView();
        initData();
        ListViewLoadlistener();
        // The first load always asks for page 1.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }

    }

    private void initData() {
        module = getIntent().getIntExtra("module", 0);
        mPresenter.setModule(module);
        if (module == 1) todo_title.setText(getResources().getString(R.string.repair_todo_title));
        if (module == 2) todo_title.setText(getResources().getString(R.string.repair_doing_title));
        if (module == 3) todo_title.setText(getResources().getString(R.string.repair_done_title));

    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.todo_SwipeRefreshLayout);
        listView = (ListViewForLoad) findViewById(R.id.listview);
        noData = (TextView) findViewById(R.id.list_noData);
        todo_title = (TextView) findViewById(R.id.todo_title);
        sDate = (TextView) findViewById(R.id.tv_tobe_date);
        eDate = (TextView) findViewById(R.id.tv_tobe_time);
        // The two date listeners are field initializers, so they already exist when initView runs
        // inside onCreate.
        sDate.setOnClickListener(startDateListener);
        eDate.setOnClickListener(endDateListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        listView.setDivider(null);
        // The list calls this on its own, and the scroll listener below also calls onLoad directly
        // after it marks a load in progress.
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row shown, from the adapter in use: a refresh replaces list before its reply
                // arrives.
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(TodoActivity.this, DetailActivity.class);
                // Only the row's "id" reaches the detail screen, as "orderId".
                intent.putExtra("orderId", map.get("id"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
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
                // The toolbar's up arrow acts the same as the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setOrderList(JSONObject response) {
        try {
            // A missing "data", "rows" or "records" key throws JSONException, which the catch
            // below prints without touching the views.
            final JSONObject data = response.getJSONObject("data");
            JSONArray rows = data.getJSONArray("rows");
            // Total number of matching orders across all pages, not the size of this page.
            int records = data.getInt("records");
            // When records > 0 but rows is empty, nothing more is to come: the footer says so.
            if (records == 0) {
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } else if (rows.length() != 0){
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                Log.d(TAG, "列表信息 " + rows.toString());
                for (int i=0; i<rows.length(); i++) {
                    JSONObject info = rows.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("applicationId", info.getString("applicationId"));
                    map.put("description", info.getString("description"));
                    map.put("machineName", info.getString("machineName"));
                    map.put("machineId", info.getString("machineId"));
                    map.put("faultTypeName", info.getString("faultTypeName"));
                    map.put("occurTime", info.getString("occurTime"));
                    map.put("location", info.getString("location"));
                    map.put("applicantName", info.getString("applicantName"));
                    map.put("applicantPhone", info.getString("applicantPhone"));
                    map.put("statusId", info.getString("statusId"));
                    map.put("applicantStaffId", info.getString("applicantStaffId"));
                    map.put("repairerStaffId", info.getString("repairerStaffId"));
                    map.put("taskId", info.getString("taskId"));
                    map.put("url", info.getString("url"));
                    map.put("id", info.getString("id"));
                    list.add(map);
                }
                // Built once per list; after init() nulls it, the next reply makes a new adapter
                // over the new list, and later pages only notify it.
                if (ada == null) {
                    ada = new MyRepairTodoAdapter(this, list, module, new MyRepairTodoAdapter.onClickProcess() {
                        @Override
                        public void getProcess(int finish, int receipt, int reserved, String orderId, String repairerStaffId, String taskId, int operation) {
                            // Process and push actions from a row go straight to the presenter;
                            // its replies arrive in setProcess and setPush.
                            mPresenter.getProcess(finish, receipt, reserved, orderId, repairerStaffId, taskId, operation);
                        }

                        @Override
                        public void getPush(String orderId, String repairerStaffId, String statusId) {
                            mPresenter.getPush(orderId, repairerStaffId, statusId);
                        }

                        @Override
                        public void getConfirmArrival(String orderId, String taskId, String machineId) {
                            // 对新版本 进行权限处理
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && (checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED
                                    || checkSelfPermission(Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) {
                                // 进行权限请求
                                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        31);
                            } else { // 扫描
                                // Reached below API 23 or when camera and storage are both
                                // granted; otherwise only the permission request runs and no
                                // scanner opens in this call. Request code 31 routes the scan to
                                // the first branch of onActivityResult.
                                Intent intent = new Intent(TodoActivity.this, CameraScanningActivity.class);
                                intent.putExtra("scannerType", 31);
                                startActivityForResult(intent, 31);
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }

                            // Stored in both branches, replacing any earlier order's ids, so they
                            // are in place whenever a scan result for code 31 comes back.
                            confirmArrivalMap.clear();
                            confirmArrivalMap.put("orderId", orderId);
                            confirmArrivalMap.put("taskId", taskId);
                            confirmArrivalMap.put("machineId", machineId);
                        }
                    });
                    listView.setAdapter(ada);
                } else {
                    ada.notifyDataSetChanged();
                }
                // With pages of 10 and records of 25, the third reply brings list.size() to 25, so
                // the footer shows no more data and isLoading stays true, which stops further
                // scroll loads until a refresh.
                if (list.size() == data.getInt("records")) {
                    setNoData();
                } else {
                    // More records remain, so the footer is reset and isLoading cleared, letting
                    // the next stop at the bottom load another page.
                    loadComplete();
                }
            } else {
                setNoData();
            }

        } catch (JSONException e) {
            // Parse errors are only printed; no message is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(TodoActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Resets paging state. The next setOrderList starts from an empty list and a new adapter
     * instead of appending.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        // isLoading is left as it is; when the next reply has rows, setOrderList resets it through
        // loadComplete or setNoData.
        page = 1;
        list = new ArrayList<>();
        ada = null;
    }
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Also called after a date pick, after a process action succeeds, and after any other
        // activity returns RESULT_OK.
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        // The spinner stops at once, not when the reply arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Total item count from the last onScroll, which onScrollStateChanged reads to tell whether
     * the last item is visible.
     */
    int mTotalItemCount;
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "-----------onScrollStateChanged()-----------");
                // 滚动到底部状态判断：lastItem - 1 = totalItemCount - 1
                // 滚动状态判断：scrollState == SCROLL_STATE_IDLE(已停在底部)
                // 是否正在加载判断
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    // Set before calling onLoad so that further idle events at the bottom do not
                    // request the same page again.
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();    // 上拉加载更多
                    }
                }
            }

            // swipeRefreshLayout在itemView在ListView视图最上面时才可下拉触发刷新
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "----------- onScroll()-----------");
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                // 数据有值
                if (listView != null && listView.getChildCount() > 0) {
                    Log.d(TAG, "----------- onScroll()---数据不为空----");
                    // 如果listView第一行可见，则列表数据在顶部
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // 如果第一行item在top位置
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // 同时满足第一行可见及第一条Item在Top位置时才可触发swipeRefreshLayout刷新事件
                swipeRefreshLayout.setEnabled(enable);

            }
        });
    }

    /**
     * The list reloads only once both dates have text; picking just the start date only passes it
     * to the presenter.
     */
    private View.OnClickListener startDateListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //点击输入框隐藏键盘并弹出日历
            HidekeyBordUtil.hideKeyBoard(TodoActivity.this, sDate);
            PopupWindowForCalendar mPopupWindowForCalendar = new PopupWindowForCalendar(TodoActivity.this);
            mPopupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String dateTime, String end) {
                    sDate.setText(dateTime);
                    mPresenter.setStartTime(dateTime);
                    if (!eDate.getText().toString().isEmpty()) {
                        // The end date is sent again from the text on screen, so the presenter's
                        // range matches what is shown before the reload.
                        mPresenter.setEndTime(eDate.getText().toString());
                        onRefresh();
                    }
                }
            });
            mPopupWindowForCalendar.getPopupWindow(v, true, true);
        }
    };

    /**
     * Mirrors the start-date listener: the list reloads only when the start field already has
     * text.
     */
    private View.OnClickListener endDateListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //点击输入框隐藏键盘并弹出日历
            HidekeyBordUtil.hideKeyBoard(TodoActivity.this, eDate);
            PopupWindowForCalendar mPopupWindowForCalendar = new PopupWindowForCalendar(TodoActivity.this);
            mPopupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String dateTime, String end) {
                    eDate.setText(dateTime);
                    mPresenter.setEndTime(dateTime);
                    if (!sDate.getText().toString().isEmpty()) {
                        mPresenter.setStartTime(sDate.getText().toString());
                        onRefresh();
                    }
                }
            });
            mPopupWindowForCalendar.getPopupWindow(v, true, true);
        }
    };


    /**
     * Raises the page by one before asking the presenter for it; setOrderList then appends the
     * rows it receives to the existing list.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            page = page + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();


        }
    };
    /**
     * Blocks scroll-triggered loads while a page is loading, and stays true after setNoData
     * because the list is complete.
     */
    boolean isLoading = false;
    // 停止加载数据
    public void loadComplete() {
        listView.loadComplete();
        // Clears the flag so the next time the list stops at the bottom a new load can start.
        isLoading = false;
    }
    private void setNoData() {
        // Kept true so that no more loads are triggered once every record is shown.
        isLoading = true;
        listView.noData();
    }

    @Override
    public void setProcess(JSONObject response) {
        // Reloads from page 1 so the rows show the new state, then confirms with a toast.
        onRefresh();
        Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPush(JSONObject response) {
        // A push only shows a toast; the list is not reloaded.
        Toast.makeText(this, "催单成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31 && resultCode == Activity.RESULT_OK) {
            // Only the first 20 characters of the scanned text are compared with the stored
            // machine id: a 24-character code is cut to characters 0 to 19, and a shorter one is
            // compared whole.
            if (!data.getStringExtra("message").isEmpty()) {
                String message = data.getStringExtra("message");
                //消息比较 前20位
                String machineID;
                if (message.length() >= 20) {
                    machineID = message.substring(0, 20);
                } else {
                    machineID = message;
                }
                if (machineID.equals(confirmArrivalMap.get("machineId"))) {
                    // 点击确认到场接口
                    mPresenter.getProcess(0, 0, 0, confirmArrivalMap.get("orderId"), "", confirmArrivalMap.get("taskId"), 3);
                } else {
                    Toast.makeText(this, "确认到场失败！", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "确认到场失败！", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK){
            onRefresh();
        }
    }
}
