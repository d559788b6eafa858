/*
 * Fetches one page of summaries for a single fragment. It posts a JSON body with the token fields,
 * page, a limit of 10 and the staff id to one of two endpoints chosen by state, then hands the
 * result back on the main thread. The fragment sets page through setPage before each start or
 * loadMoreData call, and both calls end in getSummaryList. A status of 1 goes to setSummaryList,
 * and other statuses go to NetworkSupplementUtils with a callback that restarts. A network failure
 * or an unparsable response calls loadFailed so the fragment rolls its page back.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MySummaryFragment_Presenter implements MySummaryFragment_Contract.Presenter{
    private Context mContext;
    private MySummaryFragment mView;
    /**
     * Tied to the main looper; the HTTP callbacks repost their work here so that every view call
     * runs on the main thread.
     */
    private Handler mainHandler;
    private static final String TAG = "[FMP]" + MySummaryFragment_Presenter.class.getSimpleName();
    /**
     * Read only when the request body is built, so setPage must come before start or loadMoreData.
     */
    private int page;
    private JSONObject objectSummary;
    private int state;


    MySummaryFragment_Presenter(Context context, MySummaryFragment Fragment, int type) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = Fragment;
        this.mainHandler = new Handler(mContext.getMainLooper());
        this.state = type;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        getSummaryList();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getSummaryList();
    }

    @Override
    public void setPage(int Page) {
        this.page = Page;
    }

    @Override
    public void getSummaryList() {
        mView.setLoadingIndicator(true);
        String breakdownCallUrl;
        // State 1 selects the to-me endpoint; 0 or any other value selects the to-other endpoint.
        if (state == 1){
            breakdownCallUrl = ApiConstants.API_GET_SUMMARY_TO_ME;
        }else {
            breakdownCallUrl = ApiConstants.API_GET_SUMMARY_TO_OTHER;
        }
        try {
            // A JSONException while building the body is only printed; the post below still runs.
            objectSummary = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSummary.put("page", page);
            // The fragment compares its accumulated row count with records to tell when this
            // 10-row paging has reached the end.
            objectSummary.put("limit", 10);
            objectSummary.put("staffId", PreferencesUtil.getStaffId(mContext));

            // the request object carries the token, so only the page is logged
            Log.d(TAG, "信息 page " + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(breakdownCallUrl, objectSummary, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Rolls the fragment's page back by one and clears its loading flag so the
                        // same page can be retried.
                        mView.loadFailed();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取失败 " + e);
            }

            @Override
            public void onResponse(String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any status other than 1 counts as a failed fetch.
                            if (object.getInt("status") == 1) { // 判断status是否为1，如果是1证明获取成功
                                Log.d(TAG, "获取成功 " + response);
                                mView.setSummaryList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // Restarts with the page value last set, so a retry
                                                // refetches the same page rather than page 1.
                                                MySummaryFragment_Presenter.this.start(); //刷新数据
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable response is handled like a network failure: the page
                            // is rolled back and loading is re-enabled.
                            mView.loadFailed();
                        }
                    }
                });
            }
        });
    }
}
