/*
 * Issues three POST requests for the logged-in staff member (identity, order count and latest
 * order) and hands each successful reply to the information fragment. Each method builds a fresh
 * token body in the shared objectOperator field and adds the staff id from preferences. The two
 * order requests also add the repair identity stored in preferences. The fragment writes that
 * identity from the getIdentity reply, so getIdentity must complete first for the other two calls
 * to send it. All callbacks are posted to the main looper before touching the view.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information;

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

public class Fragment_WorkCenter_Presenter implements  Fragment_WorkCenter_Contract.Presenter {

    private static final String TAG = "[FMP]" + Fragment_WorkCenter_Presenter.class.getSimpleName();
    private Context mContext;
    private Handler mainHandler;
    /**
     * Holds only the body of the latest request; each method reassigns it before posting.
     */
    private JSONObject objectOperator;
    private Fragment_Information mView;

    Fragment_WorkCenter_Presenter(Context context, Fragment_Information fragment) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = fragment;
        // A handler on the main looper, so callbacks update the view and show Toasts on the UI
        // thread whichever thread they arrive on.
        mainHandler = new Handler(mContext.getMainLooper());
    }
    @Override
    public void start() {

    }
    /**
     * The body carries only the token fields and staffId. A JSONException while adding staffId is
     * printed, and the request is still posted.
     */
    @Override
    public void getIdentity()
    {
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_IDENTITY, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // On a transport failure the indicator is hidden and a retry Toast is shown; the
                // log line below runs on the callback's own thread.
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
                        // The indicator is hidden before parsing, so it clears even when the reply
                        // cannot be read.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Status 1 sends the reply to showIdentity, which stores its "data"
                            // value and starts the two order requests. Any other status goes to
                            // HandlingExceptions with a refresh callback that calls start if
                            // invoked. A reply that is not JSON or lacks a numeric status shows
                            // the failure Toast instead.
                            if (object.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.showIdentity(object);
                            } else {
                                Log.d(TAG, "获取失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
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
     * Relies on the identity already saved by showIdentity. For example, after a reply with data
     * 2, the body holds staffId and identity 2.
     */
    @Override
    public void getOrderCount() {
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
            objectOperator.put("identity", PreferencesUtil.getRepairIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_ORDER_COUNT, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Same failure handling as getIdentity: the indicator is hidden and the retry
                // Toast is shown.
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
                            JSONObject object = new JSONObject(result);
                            // Only status 1 reaches showOrderCount. Other statuses go through
                            // HandlingExceptions, and parse errors show the failure Toast without
                            // calling the view.
                            if (object.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.showOrderCount(object);
                            } else {
                                Log.d(TAG, "获取失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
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
     * Builds the same body as getOrderCount, staffId plus the stored identity, but posts it to the
     * latest-order endpoint.
     */
    @Override
    public void getLatestOrder() {
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId", PreferencesUtil.getStaffId(mContext));
            objectOperator.put("identity", PreferencesUtil.getRepairIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_LATEST_ORDER, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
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
                            JSONObject object = new JSONObject(result);
                            // Success goes to showLatestOrder; other statuses and parse errors are
                            // handled as in the two requests above.
                            if (object.getInt("status") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                mView.showLatestOrder(object);
                            } else {
                                Log.d(TAG, "获取失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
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
