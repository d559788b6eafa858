/*
 * Drives the dispatch screen by fetching a paged list of repairers from the server and posting a
 * dispatch request, then handing each successful reply to the activity. Both requests use the
 * jsonObject field as their body, rebuilt from a fresh token object on every call. The page, appId
 * and orderId values live in fields that the setters fill and getRepairerList reads, so the
 * setters must run before start or loadMoreData for their values to be sent. Every network
 * callback is posted to the main looper before it touches the view or shows a Toast.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.dispatch;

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

public class DispatchActivity_Presenter implements DispatchActivity_Contract.Presenter{

    private static final String TAG = "[FMP]" + DispatchActivity_Presenter.class.getSimpleName();
    /**
     * Holds the body of whichever request was built last; each request method reassigns it before
     * posting.
     */
    private JSONObject jsonObject;
    private Context mContext;
    private Handler mainHandler;
    private DispatchActivity mView;
    /**
     * Sent as "page". It starts at 0 and changes only through setPage, so loadMoreData fetches
     * whatever page the caller last set.
     */
    private int mPage;
    /**
     * An empty string keeps the key out of the request body, because getRepairerList adds each
     * value only when it is non-empty. Neither may be set to null, since isEmpty is called on
     * both.
     */
    private String appId = "", orderId = "";

    DispatchActivity_Presenter(Context context, DispatchActivity activity) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = activity;
        mainHandler = new Handler(mContext.getMainLooper());
    }


    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getRepairerList();
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getRepairerList();
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    /**
     * Builds the body from the current page, a fixed page size of 10 and the optional filters,
     * then posts it. For example, mPage 2 with appId "" and orderId "A7" sends page 2, pageRow 10
     * and orderId only. A JSONException while building is only printed, and the request is still
     * sent with whatever the object holds.
     */
    @Override
    public void getRepairerList() {
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            jsonObject.put("pageRow", 10);
            if (!appId.isEmpty())
                jsonObject.put("appId", appId);
            if (!orderId.isEmpty())
                jsonObject.put("orderId", orderId);

            Log.d(TAG, "上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_REPAIRER_LIST, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The view is told the load finished and the indicator is hidden before the retry
                // Toast appears, all on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // A status of 1 is success, and the whole reply goes to
                            // setRepairerList. Any other status goes to HandlingExceptions with a
                            // refresh callback which, if invoked, reruns start and so repeats the
                            // request with the current page and filters. A missing or non-numeric
                            // status throws JSONException and lands in the catch below.
                            if (object.getInt("status") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setRepairerList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the dispatch body: taskId, the orderId argument, the logged-in staff id from
     * preferences as staffId, and repairerStaffId. The orderId parameter shadows the orderId
     * field, so the list filter is neither used nor changed here.
     */
    @Override
    public void getProcess(String repairerStaffId,String taskId,String orderId) {
        Log.d(TAG, "-----------getGoodsList()-----------");

        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("taskId", taskId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("staffId", PreferencesUtil.getStaffId(mContext));
            jsonObject.put("repairerStaffId", repairerStaffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_DISPATCH, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // On success the reply goes to setProcess. The refresh callback
                            // retries with the same three arguments, which the inner classes
                            // captured.
                            if (object.getInt("status") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setProcess(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getProcess(repairerStaffId, taskId, orderId);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the value only; it takes effect on the next getRepairerList call.
     */
    @Override
    public void setPage(int page) {
        this.mPage = page;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
