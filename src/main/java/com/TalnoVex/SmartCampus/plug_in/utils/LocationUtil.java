/*
 * Gets a single location fix and stores it in two places: the lat, lon and areaName preferences
 * and row 1 of the app provider's location table. The listener is registered before start() and
 * removes itself on the first fix, so each requestLocation() call handles one fix.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * Asks the location client for one fix and keeps it where the requests read it: the "lat", "lon" and
 * "areaName" preferences (PreferencesUtil) and the provider's location row (TokenJSONObject).
 */
public class LocationUtil {
    private static final String TAG = "[FMP]" + LocationUtil.class.getSimpleName();

    private LocationClient mLocationClient;
    private Activity mActivity;

    public LocationUtil(LocationClient locationClient, Activity activity) {
        this.mLocationClient = locationClient;
        this.mActivity = activity;
    }

    public void requestLocation() {
        Log.d(TAG, "-----------requestLocation()-----------");
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregistering and stopping before anything else ends the request with this fix,
                // so later fixes from the same client do not overwrite it.
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.stop();
                String lat = String.valueOf(location.getLatitude());
                String lon = String.valueOf(location.getLongitude());
                // A fix without an address stores an empty areaName rather than null, so both
                // stores always get a string.
                String areaName = location.getAddrStr() == null ? "" : location.getAddrStr();
                Log.d(TAG, "定位：" + lat + "," + lon + " " + areaName);
                mActivity.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                        .putString("lat", lat).putString("lon", lon).putString("areaName", areaName).apply();
                Uri uri = Uri.parse("content://com.TalnoVex.SmartCampus.provider/location/" + 1);
                ContentValues values = new ContentValues();
                values.put("lat", lat);
                values.put("lon", lon);
                values.put("areaName", areaName);
                mActivity.getContentResolver().update(uri, values, null, null);
            }
        });
        mLocationClient.start();
    }
}
