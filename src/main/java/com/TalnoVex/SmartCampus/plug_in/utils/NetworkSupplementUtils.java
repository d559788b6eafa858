package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.login.LoginActivity;

import org.json.JSONObject;

/**
 * What every screen does with a failure reply: shows the message with the server's reason, renews an expired
 * token (then runs the request again) and sends a refused token back to the login screen.
 */
public class NetworkSupplementUtils {
    private static final String TAG = "[FMP]" + NetworkSupplementUtils.class.getSimpleName();
    // The "code" of a failure reply, as the servers send it.
    private static final int TOKEN_EXPIRED = 1001, TOKEN_INVALID = 1002;

    public interface Refresh {
        void refreshData();
    }

    public static void HandlingExceptions(JSONObject reply, Context context, String message, Refresh refresh) {
        Log.d(TAG, "HandlingExceptions " + reply);
        Toast.makeText(context, message + reply.optString("reason"), Toast.LENGTH_LONG).show();
        int code = reply.optInt("code");
        if (code == TOKEN_EXPIRED) {
            new MyRefreshTokenUtil(context).RefreshToken(refresh);
        } else if (code == TOKEN_INVALID) {
            context.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit().remove("loginInfo").apply();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
