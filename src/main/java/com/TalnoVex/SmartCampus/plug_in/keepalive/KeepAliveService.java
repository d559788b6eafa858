/*
 * One half of a pair of services that keep each other running. On each start command it binds the
 * service returned by partner(). Its own onBind hands out a binder, so the partner can bind back.
 * When the bound partner disconnects, it starts and binds the partner again with the same
 * connection.
 */
package com.TalnoVex.SmartCampus.plug_in.keepalive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.TalnoVex.SmartCampus.IMyAidlInterface;

/**
 * One side of the keep-alive pair: binds its partner and, when the partner's process goes away,
 * starts and binds it again.
 */
public abstract class KeepAliveService extends Service {
    /**
     * Built from getClass(), so each subclass logs under its own name.
     */
    private final String TAG = "[FMP]" + getClass().getSimpleName();

    /** The other service of the pair. */
    abstract Class<? extends Service> partner();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "-----------onServiceConnected()-----------" + IMyAidlInterface.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "-----------onServiceDisconnected()-----------");
            // The partner is started before it is rebound, so it keeps running as a started
            // service and not only while bound.
            startService(new Intent(KeepAliveService.this, partner()));
            bindService(new Intent(KeepAliveService.this, partner()), connection, Context.BIND_IMPORTANT);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, partner()), connection, Context.BIND_IMPORTANT);
        // START_STICKY asks the system to recreate this service after it is killed, which leads to
        // onStartCommand and a new bind.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder's method does nothing. The binder only lets the partner bind and be notified
        // when this process goes away.
        return new IMyAidlInterface.Stub() {
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
            }
        };
    }
}
