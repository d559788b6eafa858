// Stand-in for the Baidu map SDK's initializer (a map renderer that can't be had here): there is no
// map engine to start; it only keeps the coordinate type the app asks for.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

}
