/*
 * Checks the team list screen under Robolectric against a mocked server. Each test first stores a
 * login and queues a two-team reply, then builds the activity; the reply has to be queued before
 * setup() because the screen sends the list request while it starts. The tests then read rows from
 * the adapter and check the intents that a row click and the row's buttons start.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit.POEditActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class FMTeamListActivityTest extends AppTest {

    private FMTeamListActivity activity;
    private ListView list;

    private void open() throws Exception {
        storeLogin(new JSONObject().put("staffId", "1002").put("token", "t2"));
        // The first team has orgType 1 and the second has orgType 2, so a click on the second row
        // shows whether the type reaches the edit screen as the sixth string.
        reply("{\"success\":1,\"orgList\":["
                + "{\"orgCode\":\"ORG0001\",\"orgName\":\"MaintenanceTeam\",\"indName\":\"Equipment maintenance\","
                + "\"orgStaffScale\":20,\"locationName\":\"Building A, Building B\",\"orgType\":1},"
                + "{\"orgCode\":\"ORG0003\",\"orgName\":\"PartnerTeam\",\"indName\":\"Logistics\","
                + "\"orgStaffScale\":5,\"locationName\":\"Warehouse\",\"orgType\":2}]}");
        activity = Robolectric.buildActivity(FMTeamListActivity.class).setup().get();
        list = activity.findViewById(R.id.teamlist_listview);
        // The list fills asynchronously, so the test waits until the adapter holds both teams;
        // checking straight after setup() could find an empty adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    private View row(int position) {
        // Asks the adapter for a new row view instead of a ListView child, so the row exists
        // whether or not the list has been laid out; clicks on its buttons still reach the
        // activity's handlers.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsTheServersTeams() throws Exception {
        open();
        assertEquals("/FII_smart_campus/Home/Organization/getManageOrganizeList", server.takeRequest().getPath());
        assertEquals("MaintenanceTeam", ((TextView) row(0).findViewById(R.id.teamlist_item_name)).getText().toString());
        assertEquals("PartnerTeam", ((TextView) row(1).findViewById(R.id.teamlist_item_name)).getText().toString());
    }

    @Test
    public void rowOpensTheEditScreenAndItsButtonsTheScanner() throws Exception {
        open();
        list.performItemClick(row(1), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(POEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the team as a list of strings: index 0 is the code and index 5 is
        // the type, here "2" from the second team's orgType.
        ArrayList<String> info = edit.getStringArrayListExtra("organizationInfo");
        assertEquals("ORG0003", info.get(0));
        assertEquals("2", info.get(5));

        row(0).findViewById(R.id.teamlist_item_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), add.getComponent().getClassName());
        // The add and invite buttons open the same scanner screen, which tells them apart only by
        // scannerType (2 for add, 3 for invite); both pass the row's team code.
        assertEquals(2, add.getIntExtra("scannerType", 0));
        assertEquals("ORG0001", add.getStringExtra("orgCode"));

        row(0).findViewById(R.id.teamlist_item_invite).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, invite.getIntExtra("scannerType", 0));
        assertEquals("ORG0001", invite.getStringExtra("orgCode"));
    }
}
