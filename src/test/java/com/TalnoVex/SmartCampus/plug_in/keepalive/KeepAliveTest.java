/*
 * Checks the keep-alive services under Robolectric. Running the job starts the local service and
 * then the remote service. The local service, once started, binds the remote one, and when that
 * connection reports a disconnect it starts and binds the remote service again. Started services
 * and bound connections are read from the ShadowApplication, whose queue of started services
 * returns them one at a time.
 */
package com.TalnoVex.SmartCampus.plug_in.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.IMyAidlInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class KeepAliveTest extends AppTest {

    private static String nextStarted(ShadowApplication app) {
        return app.getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void jobRunStartsBothServices() {
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        assertEquals(LocalService.class.getName(), nextStarted(app));
        assertEquals(RemoteService.class.getName(), nextStarted(app));
    }

    @Test
    public void localServiceBindsRemoteAndRestartsItWhenItGoesAway() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        LocalService local = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
        // onBind hands out an IMyAidlInterface stub.
        assertTrue(local.onBind(null) instanceof IMyAidlInterface.Stub);
        assertEquals(1, app.getBoundServiceConnections().size());
        ServiceConnection connection = app.getBoundServiceConnections().get(0);

        // Simulating the loss of the remote service makes the local service start it again and
        // bind a second connection; the first connection stays in the shadow's list, so the count
        // goes from 1 to 2.
        connection.onServiceDisconnected(new ComponentName(local, RemoteService.class));
        assertEquals(RemoteService.class.getName(), nextStarted(app));
        assertEquals(2, app.getBoundServiceConnections().size());
    }
}
