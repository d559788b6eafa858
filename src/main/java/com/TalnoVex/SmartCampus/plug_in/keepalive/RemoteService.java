package com.TalnoVex.SmartCampus.plug_in.keepalive;

import android.app.Service;

/**
 * Keep-alive pair, in its own process (":remote" in the manifest): binds LocalService and, when
 * the app's process goes away, starts and binds it again.
 */
public class RemoteService extends KeepAliveService {
    @Override
    Class<? extends Service> partner() {
        return LocalService.class;
    }
}
