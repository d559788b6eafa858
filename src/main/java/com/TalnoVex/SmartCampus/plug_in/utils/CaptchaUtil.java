/*
 * Sends the two SMS-code requests of registration through the shared OkHttpUtil client: one asks
 * the server to text a code to a phone, the other checks a typed code. Both go through post(),
 * which moves the reply onto the main thread. On success it calls the registered callback with 1,
 * and any other reply goes to NetworkSupplementUtils with the request's own failure text.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration's SMS code: asks the server to send one to a phone, and checks the code entered. The
 * callback gets 1 when the server accepted the request.
 */
public class CaptchaUtil {
    private static final String TAG = "[FMP]" + CaptchaUtil.class.getSimpleName();

    private Context mContext;
    private Handler mainHandler;
    private CaptchaCallback mCaptchaCallback;

    public interface CaptchaCallback {
        void onCaptchaResult(int state);
    }

    public CaptchaUtil(Context context) {
        this.mContext = context;
        // Replies arrive on OkHttp's thread, so the toasts and the callback are posted through
        // this main-looper handler to let them touch the UI.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only one callback is kept, and it gets the same 1 for both requests, so the caller can tell
     * them apart only by which request it sent last.
     */
    public void setCaptchaCallback(CaptchaCallback captchaCallback) {
        this.mCaptchaCallback = captchaCallback;
    }

    //请求发送验证码
    public void GetCaptcha(String phone) {
        Log.d(TAG, "-----------GetCaptcha()-----------");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.HOST + ApiConstants.API_GET_REGISTER_CAPTCHA, jsonObject, R.string.login_register_captcha_fail);
    }

    //校验验证码
    public void VerifyCaptcha(String code, String phone) {
        Log.d(TAG, "-----------VerifyCaptcha()-----------");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("captcha", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.HOST + ApiConstants.API_VERIFY_REGISTER_CAPTCHA, jsonObject, R.string.login_register_verify_fail);
    }

    /**
     * failMessage is a string resource id that starts every failure toast, for example the
     * captcha-fail text followed by the try-again text.
     */
    private void post(String url, JSONObject jsonObject, final int failMessage) {
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(failMessage) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "验证码请求失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a success field of exactly 1 counts. A reply without that field
                            // throws JSONException and lands in the catch below, so it reaches
                            // neither the callback nor the failure handling.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "验证码请求成功 " + result);
                                if (mCaptchaCallback != null) {
                                    mCaptchaCallback.onCaptchaResult(1);
                                }
                            } else {
                                // A null refresh means an expired-token code renews the token but
                                // does not send this request again.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(failMessage), null);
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
