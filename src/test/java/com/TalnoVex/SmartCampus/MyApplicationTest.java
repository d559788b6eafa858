/*
 * Checks that the application's foreground flag follows a static count of started activities: the
 * flag holds while at least one started activity has not yet stopped, and it clears once the last
 * one stops.
 */
package com.TalnoVex.SmartCampus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyApplicationTest extends AppTest {

    @Test
    public void foregroundFlagFollowsActivitiesStartedAndStopped() {
        // The count is static and outlives the application of an earlier test.
        MyApplication.count = 0;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isAppInForeground());

        // The two activities overlap, so stopping the first still leaves the flag set, because the
        // second is started.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(app.isAppInForeground());
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).create().start();
        a.stop();
        assertTrue(app.isAppInForeground());
        b.stop();
        assertFalse(app.isAppInForeground());
    }
}
