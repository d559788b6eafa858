/*
 * Sends the final registration request and ends the registration screen when the server accepts
 * it. A click reads both fields and passes them to register, which checks them, builds a JSON body
 * from the stored phone, the account and the hashed password, and posts it. Both network callbacks
 * hop to the main thread, turn the loading indicator off, and then either finish the activity with
 * the account or show an error.
 */
package com.TalnoVex.SmartCampus.login.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;
import com.TalnoVex.SmartCampus.plug_in.utils.MD5Util;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Last registration page: sends the account name and password with the verified phone, and returns the
 * account to the login screen.
 */
public class RegisterFragmentThree extends MainFraApplication {
    private static final String TAG = "[FMP]" + RegisterFragmentThree.class.getSimpleName();

    /**
     * Kept as fields so the click listener reads their current text at the moment of the click.
     */
    private EditText et_account, et_password;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_register_three, container, false);
        et_account = root.findViewById(R.id.et_register_account);
        et_password = root.findViewById(R.id.et_register_password);
        root.findViewById(R.id.btn_register_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(et_account.getText().toString(), et_password.getText().toString());
            }
        });
        return root;
    }

    private void register(final String account, String password) {
        Log.d(TAG, "-----------register()-----------");
        // If either field is empty, only a toast is shown; no request is sent and the loading
        // indicator is never turned on.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.login_username_notnull, Toast.LENGTH_LONG).show();
            return;
        }
        final Activity activity = Objects.requireNonNull(getActivity());
        // The callbacks below post their work through this handler, so the indicator, toasts and
        // finish always run on the main thread whichever thread delivers the callback.
        final Handler mainHandler = new Handler(activity.getMainLooper());
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone is the one page one stored after its code request; if nothing was stored,
            // an empty string is sent.
            jsonObject.put("phone", activity.getSharedPreferences("register", Context.MODE_PRIVATE).getString("phone", ""));
            jsonObject.put("username", account);
            // Only the hash from MD5Util goes into the body; the typed password itself is not
            // sent.
            jsonObject.put("password", MD5Util.md5Password(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both onFailure and onResponse turn this off again, so the indicator does not outlive the
        // request.
        setLoadingIndicator(true);
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_SET_REGISTER_INFO, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingIndicator(false);
                        Toast.makeText(activity, activity.getString(R.string.login_register_fail) + activity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "注册失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of 1 finishes the screen. Any other value goes
                            // to HandlingExceptions with the failure text. A body without an
                            // integer "success" throws into the catch below, which leaves the
                            // screen open with the indicator already off and nothing shown.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "注册成功 " + result);
                                // The login screen receives RESULT_OK and reads the new name from
                                // the "account" extra.
                                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("account", account));
                                activity.finish();
                            } else {
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, activity, activity.getString(R.string.login_register_fail), null);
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
