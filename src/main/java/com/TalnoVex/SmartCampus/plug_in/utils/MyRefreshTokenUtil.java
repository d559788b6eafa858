/*
 * Asks the server for a new token and, on success, writes it to both places the app keeps it: the
 * staffInfo object inside the stored loginInfo preference and row 1 of the provider's staffinfo
 * table. The reply is handled on the main thread through a main-looper handler. The caller's
 * refresh runs only after both stores are updated, so a repeated request picks up the new token.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews the stored token: the new one goes into the stored login reply and the provider's staffinfo row, then
 * refreshData() runs on the main thread.
 */
public class MyRefreshTokenUtil {
    private static final String TAG = "[FMP]" + MyRefreshTokenUtil.class.getSimpleName();
    private Context mContext;
    private Handler mainHandler;

    public MyRefreshTokenUtil(Context context) {
        this.mContext = context;
        mainHandler = new Handler(context.getMainLooper());
    }

    public void RefreshToken(final NetworkSupplementUtils.Refresh refresh) {
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_REFRESH, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // A transport failure only shows a toast; refreshData is not called, so the
                // original request is not repeated.
                Log.e(TAG, "更新Token失败 " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.network_refresh_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reply = new JSONObject(result);
                            // A refused renewal goes to the shared failure handling with no
                            // refresh to run.
                            if (reply.getInt("success") != 1) {
                                NetworkSupplementUtils.HandlingExceptions(reply, mContext, mContext.getString(R.string.network_refresh_fail), null);
                                return;
                            }
                            String token = reply.getString("token");
                            SharedPreferences sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
                            // With no stored loginInfo the parse throws JSONException, which the
                            // catch below prints, and then neither store nor the refresh is
                            // touched.
                            JSONObject loginInfo = new JSONObject(sp.getString("loginInfo", ""));
                            loginInfo.getJSONObject("staffInfo").put("token", token);
                            // Only the token field is replaced and the rest of the stored login
                            // reply is written back as it was, so PreferencesUtil.getToken reads
                            // the new value.
                            sp.edit().putString("loginInfo", loginInfo.toString()).apply();
                            ContentValues values = new ContentValues();
                            values.put("token", token);
                            mContext.getContentResolver().update(Uri.parse("content://com.TalnoVex.SmartCampus.provider/staffinfo/1"), values, null, null);
                            if (refresh != null) {
                                refresh.refreshData();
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
