/*
 * Fetches a repair order's summary for `LookSummaryActivity`. It builds a token-bearing JSON body
 * with the order id and posts it through `OkHttpUtil`. Both callbacks are moved to the main thread
 * through a `Handler`, where they hide the loading indicator. A reply with status 1 goes to the
 * view; any other reply goes to `NetworkSupplementUtils`, and transport or parse failures show a
 * retry toast.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary;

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

public class LookSummaryActivity_Presenter implements LookSummaryActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + LookSummaryActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private LookSummaryActivity mView;
    private Handler mainHandler;
    /**
     * Request body, rebuilt on every `getSummaryInfo` call.
     */
    private JSONObject object;

    LookSummaryActivity_Presenter(Context context, LookSummaryActivity mView) {
        this.mContext = context;
        this.mView = mView;
        // Bound to the main looper so network-thread callbacks can safely touch views and show
        // toasts.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getSummaryInfo(String orderid) {
        // Turned on before the request; every callback path below turns it off again.
        mView.setLoadingIndicator(true);
        try {
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_SUMMARY_DETAIL, object, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                // Runs on the callback's thread, outside the posted runnable, so it may log before
                // the toast appears.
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
                            // Only status 1 counts as success; any other value is handed to the
                            // shared error handler. A reply without "status" throws and falls to
                            // the catch.
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取数据成功 " + result );
                                mView.showSummaryInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON shows the same fail-and-retry toast as
                            // a network failure.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Does nothing: loading is started only by the activity calling `getSummaryInfo`.
     */
    @Override
    public void start() {

    }
}
