/*
 * Loads the managed teams from the server and hands them to the list screen. start and
 * getOrganizationList do the same work, and the retry offered on a server error calls start again.
 * Network callbacks are posted to a Handler on the main looper, so every view and Toast call runs
 * on the main thread. The loading indicator is switched on before the request and off first thing
 * in both the failure and the response path.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FMTeamListActivity_Presenter implements FMTeamListActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FMTeamListActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private FMTeamListActivity mView;
    private Handler mainHandler;

    FMTeamListActivity_Presenter(Context context, FMTeamListActivity view) {
        mContext = context;
        mView = view;
        // The Handler is bound to the context's main looper, so posts made from the network
        // callback threads run on the main thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        getOrganizationList();
    }

    @Override
    public void getOrganizationList() {
        Log.d(TAG, "-----------getOrganizationList()-----------");
        mView.setLoadingIndicator(true);
        // The request body is only the token and version object from TokenJSONObject; this call
        // adds no other parameters.
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_ORGANIZATION_LIST, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is turned off before the toast, so a failed request never
                        // leaves it spinning.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取团队列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of exactly 1 counts as a result. Any other
                            // value goes to NetworkSupplementUtils, whose refresh callback runs
                            // start() and so repeats the whole request.
                            if (jsonObject.getInt("success") == 1) {
                                mView.setOrganizationList(jsonObject.getJSONArray("orgList"));
                            } else {
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // By this point the indicator is already off, so malformed JSON only
                            // leaves the old list on screen.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
