/*
 * Fetches the efficiency tab's carousel and news data and passes the reply to the fragment.
 * getAdvertisement posts a token-bearing JSON body to the advertisement endpoint. Both the failure
 * and response callbacks move onto the main thread through mainHandler and hide the loading
 * indicator. A success reply then goes to the fragment and a failure is reported. A reply whose
 * success field is not 1 goes to NetworkSupplementUtils, whose refresh callback runs the whole
 * sequence again through start.
 */
package com.TalnoVex.SmartCampus.main.efficiency;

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

public class MainFragment_Efficiency_Presenter implements MainFragment_Efficiency_Contract.Presenter {
    private static final String TAG = "[FMP]" + MainFragment_Efficiency_Presenter.class.getSimpleName();

    private Context mContext;
    private MainFragment_Efficiency mView;
    /**
     * Handler on the context's main looper; all UI work from the HTTP callbacks goes through it.
     */
    private Handler mainHandler;

    /**
     * Keeps the concrete fragment rather than the View interface, because reply handling also
     * calls isAdded on it.
     */
    MainFragment_Efficiency_Presenter(Context mContext, MainFragment_Efficiency mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getAdvertisement();
    }

    @Override
    public void getAdvertisement() {
        Log.d(TAG, "-----------getAdvertisement()-----------");
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "效率页面上传信息");
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_EFFICIENCY_ADVERTISEMENT, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before the toast so a failed request does not
                        // leave it showing.
                        mView.setLoadingIndicator(false);
                        //提示信息 获取失败
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取效率页面广告失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before parsing, so a reply that is not valid
                        // JSON still clears it; the JSONException is only logged.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // success must equal 1; a reply without a success field throws here
                            // and is only logged.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取效率页面广告成功 " + result);
                                // A page that arrives after the tab has left its screen has no view to fill.
                                if (mView.isAdded()) {
                                    mView.setAdvertisementInfo(object);
                                }
                            } else {
                                Log.d(TAG, "获取效率页面广告失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start, so the loading indicator
                                        // is shown again before the new request.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
