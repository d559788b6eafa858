package com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairTodoAdapter;
import com.TalnoVex.SmartCampus.data.local.ViewHolderForBannerResourceId;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe.TobeActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.TodoActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.view.CircleViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_WorkCenter extends MainFraApplication implements
        Fragment_WorkCenter_Contract.View,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + Fragment_WorkCenter.class.getSimpleName();
    /**
     * Assigned in onCreateView through setPresenter; initData calls it without a null check.
     */
    private Fragment_WorkCenter_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout layout;//banner
    private TextView tv_todo_count;
    private TextView tv_doing_count;
    private TextView tv_done_count;
    /**
     * Visible only when the latest-orders response contains no entries.
     */
    private TextView list_noData;
    private ImageView img_todo;
    private ImageView img_doing;
    private ImageView img_done;
    private ListView listView;

    /**
     * 实例化Presenter并将Presenter对象绑定到View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_repair_center, container, false);
        //实例化Presenter并绑定
        setPresenter(new Fragment_WorkCenter_Presenter<>(getContext(), this));
        //初始化view
        initView(rootView);
        //配置banner
        initBanner();
        return rootView;
    }

    /**
     * 在OnStart中准备数据
     */
    @Override
    public void onStart() {
        super.onStart();
        //准备数据
        initData();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        initData();
        // The spinner is cleared as soon as initData returns, not when the presenter's results
        // arrive.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initData() {
        // Only the identity is requested here; showIdentity chains the count and latest-order
        // requests.
        mPresenter.getIdentity();
    }

    /**
     * 初始化view
     */
    private void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        layout = (RelativeLayout) rootView.findViewById(R.id.center_advertisement);
        tv_todo_count = (TextView) rootView.findViewById(R.id.tv_todo_count);
        tv_doing_count = (TextView) rootView.findViewById(R.id.tv_doing_count);
        tv_done_count = (TextView) rootView.findViewById(R.id.tv_done_count);
        list_noData = (TextView) rootView.findViewById(R.id.list_noData);
        img_done = (ImageView) rootView.findViewById(R.id.img_done);
        img_doing = (ImageView) rootView.findViewById(R.id.img_doing);
        img_todo = (ImageView) rootView.findViewById(R.id.img_todo);
        listView = (ListView) rootView.findViewById(R.id.list_recent);
        // A null divider removes the separator lines between rows.
        listView.setDivider(null);

        img_todo.setOnClickListener(this);
        img_doing.setOnClickListener(this);
        img_done.setOnClickListener(this);
    }

    /**
     * 配置上面的banner
     */
    public void initBanner() {
        // The banner shows the same local drawable three times, passed as resource ids rather than
        // URLs.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.rep_banner);
        list.add(R.drawable.rep_banner);
        list.add(R.drawable.rep_banner);

        CircleViewPager<Integer> bannerViewPager = new CircleViewPager<>(getContext());

        bannerViewPager.setCanLoop(true);//是否可以循环
        bannerViewPager.setIndicatorRadius(3);//设置小圆点半径
        bannerViewPager.setIndicatorGravity(0);//设置指示器位置
        // Interval is in milliseconds, so with auto-play on the banner advances every 3 seconds.
        bannerViewPager.setInterval(3 * 1000);
        bannerViewPager.setAutoPlay(true);
        // requireNonNull throws if the fragment is not attached to a context when the banner is
        // built.
        bannerViewPager.setIndicatorColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.white)
                , Objects.requireNonNull(getContext()).getResources().getColor(R.color.colorTextSelected));
        bannerViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(bannerViewPager);
        //Banner的点击监听
        bannerViewPager.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
            }
        });
        bannerViewPager.setPages(list, new HolderCreator<ViewHolder>() {
            @Override
            public ViewHolder createViewHolder() {
                return new ViewHolderForBannerResourceId();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 接收从Presenter中传来的实例
     */
    @Override
    public void setPresenter(Fragment_WorkCenter_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 接收请求到的数据
     */
    //显示身份
    @Override
    public void showIdentity(JSONObject result) {
        try {
            // The identity is stored before the two follow-up requests are made; if "data" is
            // missing or not an int, the exception skips both requests.
            PreferencesUtil.setRepairIdentity(getContext(), result.getInt("data"));
            mPresenter.getOrderCount();
            mPresenter.getLatestOrder();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //显示各个工单的数量
    @Override
    public void showOrderCount(JSONObject result) {
        try {
            JSONObject jsonObject = result.getJSONObject("data");
            // All three counts are read before any view changes, so one missing key leaves every
            // badge as it was.
            int todo = jsonObject.getInt("toDoOrder");
            int doing = jsonObject.getInt("onGoingOrder");
            int done = jsonObject.getInt("finishedOrder");
            if (todo != 0) {
                tv_todo_count.setVisibility(View.VISIBLE);
                // The count is concatenated into a String because TextView.setText(int) would
                // treat a bare int as a string resource id.
                tv_todo_count.setText("" + todo);
            } else {
                tv_todo_count.setVisibility(View.GONE);
            }
            if (doing != 0) {
                tv_doing_count.setVisibility(View.VISIBLE);
                tv_doing_count.setText("" + doing);
            } else {
                tv_doing_count.setVisibility(View.GONE);
            }
            if (done != 0) {
                tv_done_count.setVisibility(View.VISIBLE);
                tv_done_count.setText("" + done);
            } else {
                tv_done_count.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //显示最近的几条数据
    @Override
    public void showLatestOrder(JSONObject result) {
        try {
            JSONArray jsonArray = result.getJSONArray("data");
            List<Map<String, String>> list = new ArrayList<>();
            // Each element becomes a map of string fields for the adapter; getString throws on any
            // missing key, so one bad element aborts the whole list and the old adapter stays.
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                Map<String, String> map = new HashMap<>();
                map.put("applicationId", jsonObject.getString("applicationId"));
                map.put("description", jsonObject.getString("description"));
                map.put("machineName", jsonObject.getString("machineName"));
                map.put("faultTypeName", jsonObject.getString("faultTypeName"));
                map.put("occurTime", jsonObject.getString("occurTime"));
                map.put("location", jsonObject.getString("location"));
                map.put("applicantName", jsonObject.getString("applicantName"));
                map.put("applicantPhone", jsonObject.getString("applicantPhone"));
                map.put("statusId", jsonObject.getString("statusId"));
                map.put("repairerStaffId", jsonObject.getString("repairerStaffId"));
                map.put("taskId", jsonObject.getString("taskId"));
                map.put("url", jsonObject.getString("url"));
                map.put("id", jsonObject.getString("id"));
                list.add(map);
            }
            if (list.size() > 0) {
                list_noData.setVisibility(View.GONE);
            } else {
                list_noData.setVisibility(View.VISIBLE);
            }
            // A new adapter is built on every response, replacing the list contents entirely.
            MyRepairTodoAdapter adapter = new MyRepairTodoAdapter(getActivity(), list, 0, null);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRightClick() {
        // Opens TobeActivity with the same slide-in-from-right transition used by the icon taps.
        startActivity(new Intent(getActivity(), TobeActivity.class));
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_todo:
                Intent todoIntent = new Intent(getActivity(), TodoActivity.class);
                todoIntent.putExtra("module", 1);
                startActivity(todoIntent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.img_doing:
                Intent doingIntent = new Intent(getActivity(), TodoActivity.class);
                doingIntent.putExtra("module", 2);
                startActivity(doingIntent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.img_done:
                Intent doneIntent = new Intent(getActivity(), TodoActivity.class);
                doneIntent.putExtra("module", 3);
                startActivity(doneIntent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            default:
                break;
        }
    }
}
