/*
 * Loads one repair order's details and its process history from the server, then hands each parsed
 * response to DetailActivity. Each request builds a token/version JSON body, adds the order id and
 * posts it through OkHttpUtil. Every callback posts its work to mainHandler before it touches the
 * view or shows a toast. A status of 1 sends the JSON to the matching view setter. Any other
 * status goes to NetworkSupplementUtils.HandlingExceptions, with a refresh callback that sends the
 * same request again.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity_Presenter implements DetailActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + DetailActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private DetailActivity mView;
    /**
     * Request body of the most recent call; both request methods overwrite it, so it only ever
     * holds the last order's body.
     */
    private JSONObject jsonObject;
    /**
     * Bound to the main looper so callback work on views and toasts runs on the main thread,
     * whatever thread OkHttpUtil calls back on.
     */
    private Handler mainHandler;

    //构造函数
    DetailActivity_Presenter(Context context, DetailActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void getDetailProcessList(String orderId) {
        //过程信息
        try {
            // A JSONException here is only printed; the post below still runs with whatever
            // jsonObject holds at that point.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("orderId", orderId);
            Log.d(TAG, "信息 " + orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike getDetail, this method does not switch the loading indicator on, yet both of its
        // callback paths switch it off.
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_ORDER_DETAIL_PROCESS, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The view update and toast go through the handler, while the log line below runs
                // directly on the callback's thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws when "status" is missing or not a number, which sends
                            // control to the catch below instead of either branch.
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.setDetailProcessList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // The refresh callback captures orderId, so a retry asks again for
                                // the same order's process list.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getDetailProcessList(orderId);
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            // A body that is not JSON, or has no status, shows the same failure
                            // toast as a network failure.
                            e1.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getDetail(String orderId) {
        //详情信息
        mView.setLoadingIndicator(true);
        // The loading indicator was switched on just above; the failure, success, error-status and
        // parse-error paths below each switch it off first.
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same request and response pattern as getDetailProcessList, but for the order detail
        // endpoint, with the result going to setDetail.
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_ORDER_DETAIL, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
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
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 counts as success; for example status 0 goes to
                            // HandlingExceptions, whose refresh callback calls getDetail(orderId)
                            // again.
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setDetail(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getDetail(orderId);
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
