package com.TalnoVex.SmartCampus.main.message;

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

/**
 * Fetches the message groups and passes a successful response to the fragment.
 */
public class MainFragment_Message_Presenter implements MainFragment_Message_Contract.Presenter {
    private static final String TAG = "[FMP]" + MainFragment_Message_Presenter.class.getSimpleName();

    private Context mContext;
    private MainFragment_Message mView;
    private Handler mainHandler;

    MainFragment_Message_Presenter(Context mContext, MainFragment_Message mView) {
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
        getMessageGroup();
    }

    @Override
    public void getMessageGroup() {
        Log.d(TAG, "-----------getMessageGroup()-----------");
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_MESSAGE_GROUP, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取消息分组失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取消息分组成功 " + result);
                                mView.setMessageGroup(object);
                            } else {
                                Log.d(TAG, "获取消息分组失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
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
