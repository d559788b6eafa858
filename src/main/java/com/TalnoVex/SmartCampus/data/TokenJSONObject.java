/*
 * Builds a JSON request body from the stored token, device id, a fixed osType of 1 and the local
 * app version. It adds latitude, longitude and area name when a location row is read through a
 * content provider.
 */
package com.TalnoVex.SmartCampus.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenJSONObject {
    private Context mContext;
    public  TokenJSONObject(Context context){
        this.mContext = context;
    }

    public JSONObject getTokenVersionObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", PreferencesUtil.getToken(mContext));
            object.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            object.put("osType", 1);
            object.put("appVersionNo", PreferencesUtil.getLocalVersion(mContext));

            String lat = "";
            String lon = "";
            String areaName = "";
            Uri uri = Uri.parse("content://com.TalnoVex.SmartCampus.provider/location/1");
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // When several rows come back, each pass overwrites the three fields, so the last
                // row wins.
                while (cursor.moveToNext()) {
                    lat  = cursor.getString(cursor.getColumnIndex("lat"));
                    lon = cursor.getString(cursor.getColumnIndex("lon"));
                    areaName  = cursor.getString(cursor.getColumnIndex("areaName"));
                }
                cursor.close();
            }
            // Only lat decides; an empty lat leaves all three keys out. Non-numeric text makes
            // Double.valueOf throw NumberFormatException, which propagates past the JSONException
            // catch.
            if(!lat.isEmpty()){
                object.put("lat", Double.valueOf(lat));
                object.put("lon",Double.valueOf(lon));
                object.put("areaName",areaName);
            }
            Log.d("TokenJSONObject","----------------"+object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
