/*
 * Routes the app at startup to either the login page or the main screen. onCreate stores today's
 * date under "dateInfo" and then posts one message to a main-thread Handler: GO_HOME if
 * "loginInfo" holds text, otherwise GO_LOGIN. GO_HOME parses "loginInfo" and copies the staff role
 * into preferences. With no staffId it shows a dialog that leads to MainActivity. A
 * "signature"/"/visitor" link opens the signature screen above MainActivity, and a plain launch
 * refreshes the token before opening MainActivity. Any JSON failure re-posts GO_LOGIN, which opens
 * LoginActivity.
 */
package com.TalnoVex.SmartCampus.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.login.LoginActivity;
import com.TalnoVex.SmartCampus.main.message.signature.FMSignatureActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.MyRefreshTokenUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class GuideActivity extends MainApplication {

    /**
     * Message codes handled by the Handler below; GO_HOME is also the value 0 that the Handler's
     * switch tests first.
     */
    private static final int GO_LOGIN = 1, GO_HOME = 0;
    private SharedPreferences sp;
    private static final String TAG = "[FMP]" + GuideActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This preferences file also holds "loginInfo" and "deviceInfo", which are read when
        // GO_HOME is handled.
        sp = getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        // Writes the current day in yyyy-MM-dd form, formatted with the Chinese locale.
        sp.edit().putString("dateInfo", format.format(date)).apply();

        // Created without a Looper argument, the Handler binds to the current (main) thread, so
        // both messages are handled only after onCreate returns.
        Handler handler = new Handler() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_HOME:
                        Log.d(TAG, "登录页面下载信息：" + sp.getString("loginInfo", ""));
                        Log.d(TAG, "手机信息：" + sp.getString("deviceInfo", ""));
                        try {
                            // Empty or malformed "loginInfo", or a missing "staffInfo", throws
                            // JSONException. The catch below then opens the login page.
                            JSONObject jsonObject = new JSONObject(sp.getString("loginInfo", ""));
                            // Android's org.json returns the text "null" for a JSON null, so the
                            // role is copied only when present. A role that is not numeric makes
                            // getInt throw, and the user is sent to login.
                            if (!jsonObject.getJSONObject("staffInfo").getString("role").equals("null")) {
                                sp.edit().putInt("roleLevel", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                                sp.edit().putInt("role", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                            }
                            // A staffId that is JSON null or empty counts as missing. A staffId
                            // key that is absent altogether throws instead and leads to login.
                            if (jsonObject.getJSONObject("staffInfo").getString("staffId").equals("null") || jsonObject.getJSONObject("staffInfo").getString("staffId").equals("")) {
                                // Touching outside does not dismiss the dialog; YES opens
                                // MainActivity with loginStatus 0 and closes this page.
                                new AlertDialog.Builder(GuideActivity.this)
                                        .setMessage(R.string.prompt_staffId)
                                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                                                // MainActivity treats loginStatus 0 as a fresh start
                                                // and runs its permission and version checks.
                                                intent.putExtra("loginStatus", 0);
                                                GuideActivity.this.startActivity(intent);
                                                GuideActivity.this.finish();
                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);


                            } else {
                                if (getIntent() != null) {
                                    Uri uri = getIntent().getData();
                                    Log.d(TAG, "===========getIntent：========" + uri);
                                    // A URI is present only when the app is launched through a
                                    // link; without one the token is refreshed below.
                                    if (uri != null) {
                                        Log.e(TAG, "getAuthority---" + uri.getAuthority());
                                        Log.e(TAG, "getHost-------" + uri.getHost());
                                        Log.e(TAG, "getScheme-------" + uri.getScheme());
                                        Log.e(TAG, "getPath-------" + uri.getPath());
                                        // Only authority "signature" with path "/visitor" is
                                        // handled; for any other link this branch navigates
                                        // nowhere and the page stays open.
                                        if (uri.getAuthority().equals("signature") &&
                                                uri.getPath().equals("/visitor")) {
                                            Intent intent1 = new Intent(GuideActivity.this, FMSignatureActivity.class);
                                            intent1.putExtra("id", 0);
                                            intent1.putExtra("pageId", 1);
                                            // An "id" of 1 makes MainActivity select its first tab
                                            // (efficiency) when it resumes.
                                            Intent intent2 = new Intent(GuideActivity.this, MainActivity.class);
                                            intent2.putExtra("id", 1);
                                            // clear top
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            // startActivities stacks the intents in array order,
                                            // so the signature screen is shown on top and Back
                                            // returns to MainActivity.
                                            Intent[] intents = new Intent[]{intent2, intent1};
                                            GuideActivity.this.startActivities(intents);
                                            GuideActivity.this.overridePendingTransition(
                                                    R.anim.pull_in_from_right, R.anim.hold);
                                            GuideActivity.this.finish();
                                        }
                                    } else
                                        new MyRefreshTokenUtil(GuideActivity.this).RefreshToken(new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                                                intent.putExtra("loginStatus", 0);
                                                GuideActivity.this.startActivity(intent);
                                                GuideActivity.this.finish();
                                            }
                                        });
                                } else {
                                    new MyRefreshTokenUtil(GuideActivity.this).RefreshToken(new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                                            intent.putExtra("loginStatus", 0);
                                            GuideActivity.this.startActivity(intent);
                                            GuideActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Posts GO_LOGIN to this same Handler, so the login page opens on the
                            // next pass of the message loop.
                            sendEmptyMessage(GO_LOGIN);
                        }
                        break;
                    case GO_LOGIN:
                        Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.overridePendingTransition(
                                R.anim.pull_in_from_right, R.anim.hold);
                        GuideActivity.this.finish();
                        break;
                }
            }
        };

        // For example, an empty "loginInfo" posts GO_LOGIN with an uptime of 0, a time already
        // past, so it is handled on the next loop turn just like the zero-delay GO_HOME.
        if (!TextUtils.isEmpty(sp.getString("loginInfo", ""))) {
            handler.sendEmptyMessageDelayed(GO_HOME, 0);
        } else {
            handler.sendEmptyMessageAtTime(GO_LOGIN, 0);
        }
    }
}
