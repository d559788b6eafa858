package com.TalnoVex.SmartCampus.plug_in.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service handed to PushManager. With no push server nothing arrives, so it only exists
 * to be started.
 */
public class DemoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
