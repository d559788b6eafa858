/*
 * Loads the repair work centre's data for a view that is both a MainFraApplication and the
 * contract's View: the caller's identity, the order count for that identity, and the latest order.
 * Each of the three request methods shows the loading indicator, rebuilds the shared request body
 * from the token object plus the stored staff id, and posts it through OkHttpUtil. It then hops
 * back to the main thread through mainHandler to hide the indicator and hand the parsed reply to
 * the view. A reply whose status is not 1 goes to NetworkSupplementUtils.HandlingExceptions, with
 * a refresh callback that reruns the same method.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

// Serves the work centre and the information tab (V: Fragment_WorkCenter, Fragment_Information).
public class Fragment_WorkCenter_Presenter<V extends MainFraApplication & Fragment_WorkCenter_Contract.View>
        implements Fragment_WorkCenter_Contract.Presenter {

    private static final String TAG = "[FMP]" + Fragment_WorkCenter_Presenter.class.getSimpleName();

    private Context mContext;

    /**
     * Receives every result; its double bound lets the presenter treat it both as the fragment
     * base type and as the contract view.
     */
    private V mView;

    /**
     * Request body shared by all three request methods; each replaces it with a fresh token object
     * before posting, so it only ever holds the most recent request.
     */
    private JSONObject objectOperator;

    /**
     * Bound to the main looper so that the network callbacks can post their view and Toast work
     * onto the UI thread.
     */
    private Handler mainHandler;

    public Fragment_WorkCenter_Presenter(Context mContext, V mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * No request is made here; data loads only through the three get methods below.
     */
    @Override
    public void start() {
    }

    /**
     * 获取权限类型
     */
    @Override
    public void getIdentity() {
        // Turned off again on every outcome: in the failure runnable, and as the first step of the
        // response runnable before any parsing.
        mView.setLoadingIndicator(true);
        try {
            // getTokenVersionObject supplies the base fields and staffId is added on top; a
            // JSONException here is only printed, and the post below still goes ahead.
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback may run off the main thread, so each branch wraps its UI work in a Runnable
        // posted to mainHandler.
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_IDENTITY, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                //切回主线程更新界面
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                // Logged on the callback's own thread, apart from the posted UI work.
                Log.e(TAG, "失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject resultJsonObject = new JSONObject(result);
                            // Only status 1 counts as success; a reply without a status key makes
                            // getInt throw, which lands in the catch below and shows the same
                            // failure toast as a network error.
                            if (resultJsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.showIdentity(resultJsonObject);
                            } else {
                                Log.d(TAG, "获取失败 " + resultJsonObject.toString());
                                // Any other status goes to the shared handler with a generic
                                // failure message; its refresh callback reruns getIdentity from
                                // the start, so the loading indicator is shown again and the
                                // request body is rebuilt.
                                NetworkSupplementUtils.HandlingExceptions(resultJsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getIdentity();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取权限内订单数
     */
    @Override
    public void getOrderCount() {
        mView.setLoadingIndicator(true);
        try {
            // Same body as getIdentity plus the repair identity read from preferences, so the
            // server scopes the count to that identity.
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
            objectOperator.put("identity", PreferencesUtil.getRepairIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_ORDER_COUNT, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                //切回主线程更新界面
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject resultJsonObject = new JSONObject(result);
                            if (resultJsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                // The view receives the whole reply object, not just a number, and
                                // picks its own fields out of it.
                                mView.showOrderCount(resultJsonObject);
                            } else {
                                Log.d(TAG, "获取失败 " + resultJsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(resultJsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying reruns the whole method, including showing the
                                        // indicator and rebuilding the body.
                                        getOrderCount();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取最新订单信息
     */
    @Override
    public void getLatestOrder() {
        mView.setLoadingIndicator(true);
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
            // Same staffId and identity body as getOrderCount; only the endpoint and the view
            // method differ.
            objectOperator.put("identity", PreferencesUtil.getRepairIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_LATEST_ORDER, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                //切回主线程更新界面
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "失败 " + e);
            }


            @Override
            public void onResponse(final String result) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject resultJsonObject = new JSONObject(result);
                            if (resultJsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                // As with the count, the raw reply object is passed on and the
                                // view reads the order fields itself.
                                mView.showLatestOrder(resultJsonObject);
                            } else {
                                Log.d(TAG, "获取失败 " + resultJsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(resultJsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getLatestOrder();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
