/*
 * Fetches one repair order's appraisal for LookAppraiseActivity. getAppraiseInfo posts a token
 * object plus the order id to the appraisal-detail endpoint. Both result callbacks are re-posted
 * to the main looper before touching the activity. A reply with status 1 goes to showAppraiseInfo,
 * other statuses go to NetworkSupplementUtils, and transport or parse failures end in a retry
 * toast. The loading indicator is switched on before the request and off in both callbacks.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise;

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

public class LookAppraiseActivity_Presenter implements LookAppraiseActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + LookAppraiseActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private LookAppraiseActivity mView;
    /**
     * Bound to the context's main looper in the constructor, so HTTP callbacks can update views
     * and show toasts on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Request body, rebuilt on each getAppraiseInfo call.
     */
    private JSONObject object;

    LookAppraiseActivity_Presenter(Context mContext, LookAppraiseActivity mView) {
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    @Override
    public void getAppraiseInfo(String orderId) {
        mView.setLoadingIndicator(true);
        try {
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_APPRAISE_DETAIL, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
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

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 counts as success. The whole reply, not just its data
                            // field, goes to the view, which extracts "data" itself.
                            if (1 == jsonObject.getInt("status")) {
                                Log.d(TAG, "获取数据成功 " + result);
                                mView.showAppraiseInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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
