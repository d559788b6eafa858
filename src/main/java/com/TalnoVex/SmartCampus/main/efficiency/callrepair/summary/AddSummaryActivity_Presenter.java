/*
 * Sends the two POST requests behind the repair summary screen through OkHttpUtil: one that loads
 * an order's repair info, and one that uploads the summary fields together with the photo files.
 * Each request body starts from TokenJSONObject's token object, with the screen's fields added to
 * it. The callbacks post their work to mainHandler before they touch the view. A response whose
 * "status" is 1 goes to the view's show method; any other status goes to
 * NetworkSupplementUtils.HandlingExceptions, and a network failure or unparseable JSON shows a
 * retry toast. Both requests turn the loading indicator on before sending and off again in each
 * callback.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary;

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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSummaryActivity_Presenter implements AddSummaryActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + AddSummaryActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Typed as the concrete activity rather than the contract view, so the presenter can also call
     * its getString.
     */
    private AddSummaryActivity mView;
    /**
     * Shared by both requests; each call replaces it with a fresh token object, so it holds the
     * body of the most recent request.
     */
    private JSONObject object;
    /**
     * Bound to the context's main looper, so the Runnables posted by the callbacks run on the UI
     * thread, where toasts and view updates are made.
     */
    private Handler mainHandler;

    AddSummaryActivity_Presenter(Context mContext, AddSummaryActivity mView) {
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    @Override
    public void getRepairInfo(String orderid) {
        mView.setLoadingIndicator(true);
        try {
            // A JSONException is only printed, and the request is still sent with whatever object
            // holds at that point.
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil
                .getInstance()
                .doPost(ApiConstants.API_GET_REPAIRINFO, object, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // The UI work is posted to the main thread, while the log line below runs
                        // on the callback's own thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });

                        Log.e(TAG, "获取数据失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                JSONObject response = null;
                                try {
                                    response = new JSONObject(result);
                                    // A missing or non-numeric "status" throws a JSONException,
                                    // which the catch below turns into the same retry toast used
                                    // for a network failure.
                                    if (response.getInt("status") == 1) {
                                        Log.d(TAG, "获取数据成功 " + result);
                                        mView.showRepairInfo(response);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + response.toString());
                                        // Any status other than 1, for example 0, is passed to the
                                        // shared handler together with the generic failure
                                        // message.
                                        NetworkSupplementUtils.HandlingExceptions(response, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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

    @Override
    public void getUpdata(ArrayList<Map<String, String>> photoList, String orderId, String statusId, String reason, String solution, String advice) {

        mView.setLoadingIndicator(true);
        try {
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderId);
            // The staffId sent comes from stored preferences for the logged-in user, not from the
            // staff id shown on the screen.
            object.put("staffId", PreferencesUtil.getStaffId(mContext));
            object.put("reason", reason);
            object.put("statusId", statusId);
            object.put("solution", solution);
            object.put("advice", advice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only each entry's "portrait" path is uploaded; an entry without that key adds null to
        // the list.
        ArrayList<String> files = new ArrayList<>();
        for (Map<String, String> photoItem : photoList) {
            files.add(photoItem.get("portrait"));
        }

        OkHttpUtil
                .getInstance()
                .doPostPicturesAndParm(ApiConstants.API_GET_SAVE_SUAMARY, object, files,"files",new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                                JSONObject response = null;
                                try {
                                    response = new JSONObject(result);
                                    // On status 1 the view's showUpdata shows a toast and leaves
                                    // the screen with RESULT_OK.
                                    if (response.getInt("status") == 1) {
                                        Log.d(TAG, "成功 " + result);
                                        mView.showUpdata(response);
                                    } else {
                                        Log.d(TAG, "失败 " + response.toString());
                                        // A rejected upload shows the same generic failure message
                                        // as a failed info request.
                                        NetworkSupplementUtils.HandlingExceptions(response, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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
