/*
 * Drives login for LoginActivity: checks the input, posts a JSON login request with the hashed
 * password, device id, app version, locale and any stored location, and on success saves the
 * response and starts MainActivity. It then fetches the organization conditions with setCondition,
 * and only when that request ends does the login activity finish. Network callbacks are posted to
 * mainHandler so every view, toast and dialog call runs on the main thread. Results go into two
 * SharedPreferences files, and the token and staff id are written to a content provider row.
 */
package com.TalnoVex.SmartCampus.login;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.main.MainActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.MD5Util;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity_Presenter implements LoginActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + LoginActivity_Presenter.class.getSimpleName();

    /**
     * Bound to the main looper in the constructor; moves OkHttpUtil callbacks, whatever thread
     * they arrive on, onto the UI thread.
     */
    private Handler mainHandler;
    private LoginActivity mView;
    private Context mContext;
    /**
     * sp ("FiiRichHumanInfo") holds the device id, login response, role and organization
     * conditions; sharedPreferences ("LoginAccount") holds only the username.
     */
    private SharedPreferences sp, sharedPreferences;
    //保存登录用户名的sharedPreferences

    LoginActivity_Presenter(Context context, LoginActivity view) {
        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = context.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences("LoginAccount", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Each outcome of the login request later turns the indicator off; when staffId is
        // missing, that happens only after the user presses YES in the dialog.
        mView.setLoadingIndicator(true);
    }

    @Override
    public void login(String username, String password) {
        Log.d(TAG, "-----------login()-----------");
        // An empty account or password stops here with a toast, before the indicator is shown or
        // anything is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, R.string.login_username_notnull, Toast.LENGTH_LONG).show();
            return;
        }
        startLoading();
        String deviceInfo = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ANDROID_ID sent as deviceId is also kept in sp under "deviceInfo".
        sp.edit().putString("deviceInfo", deviceInfo).apply();
        // Only the MD5 digest from MD5Util is sent, not the plain password.
        String passwordMD5 = MD5Util.md5Password(password);
        JSONObject loginObject = new JSONObject();
        // If the version lookup or a put fails, the exception is only printed and the request
        // below still goes out with the fields added so far.
        try {
            String versionName = Objects.requireNonNull(mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0)).versionName;
            String languageFamily = Locale.getDefault().toString();
            loginObject.put("username", username);
            loginObject.put("password", passwordMD5);
            loginObject.put("deviceId", deviceInfo);
            loginObject.put("appVersionNo", versionName);
            loginObject.put("languageFamily", languageFamily);
            // Coordinates and area name are sent only when a latitude is stored; lat and lon are
            // parsed and sent as numbers, not strings.
            if (!PreferencesUtil.getLat(mContext).isEmpty()) {
                loginObject.put("lat", Double.valueOf(PreferencesUtil.getLat(mContext)));
                loginObject.put("lon", Double.valueOf(PreferencesUtil.getLon(mContext)));
                loginObject.put("areaName", PreferencesUtil.getAreaName(mContext));
            }
            loginObject.put("osType", 1);
            //日志中不输出密码
            JSONObject logObject = new JSONObject(loginObject.toString());
            logObject.remove("password");
            Log.d(TAG, "登录页面上传信息 " + logObject.toString());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Posts to HOST plus API_LOGIN; both callbacks pass their UI work to mainHandler.
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_LOGIN, loginObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.login_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "登录失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            //success=1登录成功，保存登录信息后跳转首页
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "登录成功");
                                // staffInfo arrives as a string field, so it is parsed as its own
                                // object.
                                JSONObject staffInfo = new JSONObject(jsonObject.getString("staffInfo"));
                                // A role of "null" skips the check, and any role above 6 is cut to
                                // 6. Example: role 9 becomes 6 in staffInfo, in the saved
                                // loginInfo, and in sp's roleLevel and role, which are written
                                // only in this clamped case.
                                if (!staffInfo.getString("role").equals("null") && staffInfo.getInt("role") > 6) {
                                    //角色等级上限为6
                                    staffInfo.put("role", 6);
                                    jsonObject.put("staffInfo", staffInfo);
                                    sp.edit().putInt("roleLevel", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                                    sp.edit().putInt("role", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                                }
                                // loginInfo stores the whole response as text, including any
                                // clamped role.
                                sp.edit().putString("loginInfo", jsonObject.toString()).apply();
                                Log.d(TAG, "登录成功 " + staffInfo.getString("username"));
                                sharedPreferences.edit().putString("username", staffInfo.getString("username")).apply();
                                // Updates row 1 of the app's staffinfo provider with the new token
                                // and staffId.
                                Uri uri = Uri.parse("content://com.TalnoVex.SmartCampus.provider/staffinfo/" + 1);
                                ContentValues values = new ContentValues();
                                values.put("token", staffInfo.getString("token"));
                                values.put("staffId", staffInfo.getString("staffId"));
                                mContext.getContentResolver().update(uri, values, null, null);
                                // staffId counts as missing when the server sends the text "null"
                                // or an empty string.
                                if (jsonObject.getJSONObject("staffInfo").getString("staffId").equals("null")
                                        || jsonObject.getJSONObject("staffInfo").getString("staffId").equals("")) {
                                    //登录成功，但staffId为空，提示后进入首页
                                    new AlertDialog.Builder(mContext)
                                            .setMessage(R.string.prompt_staffId)
                                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent(mContext, MainActivity.class);
                                                    intent.putExtra("loginStatus", 1);
                                                    mContext.startActivity(intent);
                                                    setCondition();
                                                    mView.setLoadingIndicator(false);
                                                }
                                            }).show().setCanceledOnTouchOutside(false);
                                } else {
                                    //登录成功，请求组织条件并进入首页
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("loginStatus", 1);
                                    mContext.startActivity(intent);
                                    // Only this path applies the slide-in animation; the dialog
                                    // path starts MainActivity without it.
                                    mView.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                    // The login screen stays open until setCondition's request
                                    // ends, and that request finishes it.
                                    setCondition();
                                    mView.setLoadingIndicator(false);
                                }
                            } else {
                                //登录失败，返回失败原因
                                mView.setLoadingIndicator(false);
                                // The server's reason text is appended to the failure message.
                                String reason = jsonObject.getString("reason");
                                Toast.makeText(mContext, mView.getString(R.string.login_fail) + reason, Toast.LENGTH_LONG).show();
                                Log.d(TAG, "登录失败 " + jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response ends like a network failure: the indicator goes
                            // off and a try-again message is shown.
                            mView.setLoadingIndicator(false);
                            Toast.makeText(mContext, mView.getString(R.string.login_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    //请求组织构造条件
    @Override
    public void setCondition() {
        // Builds the token and version body from TokenJSONObject and posts it to
        // API_GET_ORGANIZATION_SETUPINFO. A network failure or a success finishes the login
        // activity; a server-side failure goes to NetworkSupplementUtils, whose Refresh callback
        // reruns this method.
        Log.d(TAG, "-----------setConditions()-----------");
        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        final JSONObject jsonObject = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "创建团队页面条件上传信息 " + jsonObject.toString());
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_ORGANIZATION_SETUPINFO, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mView.getString(R.string.login_setcondition_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        // The login activity is finished even when the fetch fails, since
                        // MainActivity has already been started.
                        mView.finish();
                    }
                });
                Log.e(TAG, "获取团队条件表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取团队条件成功 " + result);
                                // Stores the raw response text, not the parsed object, under
                                // organizationConditionInfo.
                                sp.edit().putString("organizationConditionInfo", result).apply();
                                mView.finish();
                            } else {
                                Log.d(TAG, "获取团队条件失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mView.getString(R.string.login_setcondition_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // Retrying calls setCondition again from the start,
                                                // building a fresh token object.
                                                setCondition();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; the login activity is not finished on
                            // this path.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
