/*
 * Fetches one page of appraisals for the fragment, picking one of two endpoints by the type it was
 * built with. The fragment sets the page number before each call; start shows the loading
 * indicator and fetches, while loadMoreData only fetches. Responses arrive on an OkHttp callback
 * and are posted to the main thread through mainHandler, since they touch views and show toasts. A
 * status of 1 passes the whole JSON to setAppraiseList; other statuses go to
 * NetworkSupplementUtils, whose refresh callback calls start again.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise;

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

public class MyAppraiseFragment_Presenter implements MyAppraiseFragment_Contract.Presenter {

    private static final String TAG = "[FMP]" + MyAppraiseFragment_Presenter.class.getSimpleName();
    private Context mContext;
    private Handler mainHandler;
    private MyAppraiseFragment mView;
    private JSONObject objectAppraise;
    private int page;
    private int state;

    MyAppraiseFragment_Presenter(Context context, MyAppraiseFragment mView, int state) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = mView;
        // Built on the context's main looper so the posted runnables below run on the UI thread.
        mainHandler = new Handler(mContext.getMainLooper());
        this.state = state;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        getAppraiseList();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    /**
     * Sends the page already set by the fragment's onLoad; unlike start, it does not call
     * startLoading.
     */
    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getAppraiseList();
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void getAppraiseList() {
        mView.setLoadingIndicator(true);
        String url = ApiConstants.API_GET_APPRAISE_TO_OTHER;
        // Type 1 uses the to-me endpoint; every other value, including 0, uses the to-other one.
        if (state == 1) {
            url = ApiConstants.API_GET_APPRAISE_TO_ME;
        }

        try {
            // The body starts from the token object and adds paging: limit is 10 rows, and page is
            // whatever setPage stored last.
            objectAppraise = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAppraise.put("page", page);
            objectAppraise.put("limit", 10);
            objectAppraise.put("staffId", PreferencesUtil.getStaffId(mContext));
            // 请求体含token，不打印全部内容
            Log.d(TAG, "信息 page=" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(url, objectAppraise, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // loadFailed lowers the fragment's page by one, so the failed page is
                        // asked for again by the next load.
                        mView.loadFailed();
                        Toast.makeText(mContext,
                                mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject res = new JSONObject(result);
                            if (res.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.setAppraiseList(res);
                            } else {
                                Log.d(TAG, "获取数据失败 " + res.toString());
                                NetworkSupplementUtils.HandlingExceptions(
                                        res, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // Calling start here repeats the request with the
                                                // same page number, since page is not changed on
                                                // this path.
                                                start();
                                            }
                                        }
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable response is handled like a network failure, rolling
                            // the page back.
                            mView.loadFailed();
                        }
                    }
                });
            }
        });
    }

}
