package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app stores, read back: the login reply ("loginInfo" in "FiiRichHumanInfo", its "staffInfo" object),
 * the "LoginAccount" username, the device id, the version name, the stored location and the repair identity.
 */
public class PreferencesUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    /** The "staffInfo" object of the stored login reply; empty when nobody is logged in. */
    private static JSONObject staffInfo(Context context) {
        try {
            return new JSONObject(sp(context).getString("loginInfo", "")).getJSONObject("staffInfo");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getToken(Context context) {
        return staffInfo(context).optString("token");
    }

    public static String getStaffId(Context context) {
        return staffInfo(context).optString("staffId");
    }

    public static String getName(Context context) {
        return staffInfo(context).optString("staffName");
    }

    public static String getBUName(Context context) {
        return staffInfo(context).optString("buName");
    }

    public static String getStaffPicPath(Context context) {
        return staffInfo(context).optString("staffPicPath");
    }

    public static int getManager(Context context) {
        return staffInfo(context).optInt("manager");
    }

    public static JSONArray getEntranceInfo(Context context) {
        JSONArray entranceInfo = staffInfo(context).optJSONArray("entranceInfo");
        return entranceInfo == null ? new JSONArray() : entranceInfo;
    }

    public static String getFaceAccessControlStatus(Context context) {
        return staffInfo(context).optString("faceAccessControlStatus");
    }

    public static String getFaceAttendanceControlStatus(Context context) {
        return staffInfo(context).optString("faceAttendanceControlStatus");
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences("LoginAccount", Context.MODE_PRIVATE).getString("username", "");
    }

    /** The id the login stored ("deviceInfo"), else the device's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        String deviceId = sp(context).getString("deviceInfo", null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId == null ? "" : deviceId;
    }

    public static String getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The last location fix, as LocationUtil stores it ("" before the first fix).
    public static String getLat(Context context) {
        return sp(context).getString("lat", "");
    }

    public static String getLon(Context context) {
        return sp(context).getString("lon", "");
    }

    public static String getAreaName(Context context) {
        return sp(context).getString("areaName", "");
    }

    /** The repair server's identity of this user (applicant, dispatcher, repairer), as /identity/getIdentity answers. */
    public static int getRepairIdentity(Context context) {
        return sp(context).getInt("repairIdentity", 0);
    }

    public static void setRepairIdentity(Context context, int identity) {
        sp(context).edit().putInt("repairIdentity", identity).apply();
    }
}
