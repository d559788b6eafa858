package com.TalnoVex.SmartCampus.plug_in.keepalive;

import android.app.Service;

/**
 * Keep-alive pair, app side: binds RemoteService and, when that process goes away, starts and
 * binds it again.
 */
public class LocalService extends KeepAliveService {
    @Override
    Class<? extends Service> partner() {
        return RemoteService.class;
    }
}
