/*
 * Drives the team edit screen under Robolectric with a mocked server. open() stores a login and
 * the industry and location choices in shared preferences, queues the team reply and starts the
 * activity with the string list the team list would send. The tests then read the filled fields,
 * use the industry dialog and the location picker screen, and check what the save button sends or
 * refuses. A successful save ends on the create screen, which the test builds from the started
 * intent so it can read the saved team.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.teamlist.createteam.FMTeamLocationListActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.createteam.create.MTCreateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

public class POEditActivityTest extends AppTest {

    /**
     * Two industry types with two industries each, and three locations; the picker tests rely on
     * the Services group's second entry being Logistics/IND0202 and on the locations having ids 1
     * to 3.
     */
    private static final String CONDITIONS = "{\"success\":1,\"industryTypeInfo\":["
            + "{\"indTypeName\":\"Manufacturing\",\"industryInfo\":[{\"indName\":\"Electronics\",\"indCode\":\"IND0101\"},"
            + "{\"indName\":\"Machinery\",\"indCode\":\"IND0102\"}]},"
            + "{\"indTypeName\":\"Services\",\"industryInfo\":[{\"indName\":\"Quality inspection\",\"indCode\":\"IND0201\"},"
            + "{\"indName\":\"Logistics\",\"indCode\":\"IND0202\"}]}],"
            + "\"locationInfo\":[{\"locationId\":1,\"locationName\":\"Building A\"},"
            + "{\"locationId\":2,\"locationName\":\"Building B\"},{\"locationId\":3,\"locationName\":\"Warehouse\"}]}";

    private POEditActivity activity;

    /** Opens the edit screen of team ORG0001 as the team list does, and waits for the team to load. */
    private void open(String type) throws Exception {
        storeLogin(new JSONObject().put("staffId", "1002").put("token", "t2"));
        context().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("organizationConditionInfo", CONDITIONS).commit();
        // The loaded team is in Manufacturing/Machinery (IND0102) with locations 1 and 2, so a
        // save that leaves those fields alone should send the same codes.
        reply("{\"success\":1,\"orgInfo\":{\"orgCode\":\"ORG0001\",\"orgName\":\"MaintenanceTeam\",\"orgType\":" + type + ","
                + "\"industryInfo\":{\"indTypeName\":\"Manufacturing\",\"indName\":\"Machinery\",\"indCode\":\"IND0102\"},"
                + "\"orgStaffScale\":20,\"locationInfo\":[{\"locationId\":1,\"locationName\":\"Building A\"},"
                + "{\"locationId\":2,\"locationName\":\"Building B\"}]}}");
        // The six strings follow the team list's order: code, name, industry name, staff scale,
        // location names, type.
        ArrayList<String> info = new ArrayList<>(Arrays.asList("ORG0001", "MaintenanceTeam", "Machinery", "20",
                "Building A, Building B", type));
        Intent intent = new Intent(context(), POEditActivity.class).putStringArrayListExtra("organizationInfo", info);
        activity = Robolectric.buildActivity(POEditActivity.class, intent).setup().get();
        // The team loads asynchronously, and a non-empty name field shows that the reply has been
        // applied.
        waitFor(() -> text(R.id.organization_edit_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void enter(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void save() {
        activity.findViewById(R.id.organization_edit_button).performClick();
    }

    @Test
    public void loadsTheTeamIntoTheFields() throws Exception {
        open("1");
        RecordedRequest load = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Organization/getOrganizeInfo", load.getPath());
        // The load request posts a JSON body with the code taken from the intent's first string.
        assertEquals("ORG0001", new JSONObject(load.getBody().readUtf8()).getString("orgCode"));
        assertEquals("MaintenanceTeam", text(R.id.organization_edit_name));
        assertEquals("Manufacturing - Machinery", text(R.id.organization_edit_industry));
        assertEquals("20", text(R.id.organization_edit_number));
        // The screen joins location names with a full-width comma (，), not with the ", " used in
        // the intent's location string.
        assertEquals("Building A，Building B", text(R.id.organization_edit_location));
    }

    @Test
    public void industryPickerSetsTheChosenIndustry() throws Exception {
        open("1");
        activity.findViewById(R.id.organization_edit_industry).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view holds the picker's two side-by-side lists: child 0 has the industry
        // types and child 1 has the industries of the chosen type.
        LinearLayout lists = (LinearLayout) shadowOf(picker).getView();
        ListView types = (ListView) lists.getChildAt(0);
        // Picking type 1 (Services) refills the second list with that type's industries, so item 1
        // becomes Logistics.
        types.performItemClick(null, 1, 1);
        ListView industries = (ListView) lists.getChildAt(1);
        assertEquals("Logistics", industries.getAdapter().getItem(1));
        industries.performItemClick(null, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click queued on the main thread before the fields are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Services - Logistics", text(R.id.organization_edit_industry));
        // The hidden id field keeps the industry code that the save request sends.
        assertEquals("IND0202", text(R.id.organization_edit_industry_id));
    }

    @Test
    public void locationPickerStartsWithTheTeamsLocationsAndShowsThePicked() throws Exception {
        open("1");
        activity.findViewById(R.id.organization_edit_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FMTeamLocationListActivity.class.getName(), pick.intent.getComponent().getClassName());

        FMTeamLocationListActivity locations = Robolectric.buildActivity(FMTeamLocationListActivity.class, pick.intent)
                .setup().get();
        ListView list = locations.findViewById(R.id.location_listview);
        // The picker starts with the team's locations 1 and 2 checked and 3 unchecked, so the
        // current choice travels in the request intent.
        assertEquals("[true, true, false]", Arrays.toString(new boolean[]{
                list.isItemChecked(0), list.isItemChecked(1), list.isItemChecked(2)}));
        // Clicks toggle items in this list: location 1 is unchecked and location 3 checked, which
        // leaves 2 and 3.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        locations.findViewById(R.id.location_confirm).performClick();
        assertTrue(locations.isFinishing());

        // The test passes the picker's result code and intent to the edit screen itself; here the
        // picker's result is not delivered automatically.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(locations).getResultCode(),
                shadowOf(locations).getResultIntent());
        assertEquals("Building B，Warehouse", text(R.id.organization_edit_location));
        // The id field holds the chosen ids as a bracketed list, here [2, 3].
        assertEquals("[2, 3]", text(R.id.organization_edit_location_id));
    }

    @Test
    public void saveRefusesAnEmptyFieldALongNameAndZeroStaff() throws Exception {
        open("1");
        enter(R.id.organization_edit_name, "");
        save();
        assertEquals(activity.getString(R.string.team_warnEmpty), ShadowToast.getTextOfLatestToast());

        // A 32-character name is refused with team_warnName.
        enter(R.id.organization_edit_name, "abcdefghijklmnopqrstuvwxyzABCDEF");
        save();
        assertEquals(activity.getString(R.string.team_warnName), ShadowToast.getTextOfLatestToast());

        enter(R.id.organization_edit_name, "MaintenanceTeam");
        // Zero staff is refused, and so is 99999999999, which is larger than the int maximum of
        // 2147483647. The ShadowToast.reset() between the two checks makes the second assertion
        // look at a new toast instead of the earlier one.
        enter(R.id.organization_edit_number, "0");
        save();
        assertEquals(activity.getString(R.string.team_warnNumber), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        enter(R.id.organization_edit_number, "99999999999");
        save();
        assertEquals(activity.getString(R.string.team_warnNumber), ShadowToast.getTextOfLatestToast());
        // Only the load request reached the server, so none of the refused saves was sent.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void saveAfterTheTeamFailedToLoadIsRefused() throws Exception {
        // The reply has no industry or locations, and the intent carries empty strings for both,
        // so those fields stay blank; saving with a valid name and staff count still gives
        // team_warnEmpty.
        reply("{\"success\":1,\"orgInfo\":{\"orgName\":\"MaintenanceTeam\"}}");
        ArrayList<String> info = new ArrayList<>(Arrays.asList("ORG0001", "MaintenanceTeam", "", "20", "", "1"));
        activity = Robolectric.buildActivity(POEditActivity.class,
                new Intent(context(), POEditActivity.class).putStringArrayListExtra("organizationInfo", info)).setup().get();
        waitFor(() -> text(R.id.organization_edit_name).length() > 0);
        context().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("organizationConditionInfo", CONDITIONS).commit();
        enter(R.id.organization_edit_number, "20");
        save();
        assertEquals(activity.getString(R.string.team_warnEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void saveSendsTheTeamAndShowsTheSavedTeam() throws Exception {
        open("1");
        // Removes the load request from the queue so that the next takeRequest() returns the
        // update.
        server.takeRequest();
        // The name is typed as "Repair Crew" but the request sends "RepairCrew", so the spaces are
        // removed before sending.
        enter(R.id.organization_edit_name, "Repair Crew");
        enter(R.id.organization_edit_number, "25");
        reply("{\"success\":1,\"reason\":\"Team saved\",\"orgInfo\":{\"orgCode\":\"ORG0001\",\"orgName\":\"RepairCrew\"}}");
        save();

        RecordedRequest update = server.takeRequest();
        assertEquals("/FII_smart_campus/Home/Organization/updateOrganize", update.getPath());
        JSONObject body = new JSONObject(update.getBody().readUtf8());
        assertEquals("RepairCrew", body.getString("orgName"));
        assertEquals("IND0102", body.getString("indCode"));
        assertEquals(25, body.getInt("orgStaffScale"));
        // Industry and locations were not touched, so the loaded IND0102 and ids 1 and 2 are sent,
        // together with the code and type from the intent.
        assertEquals("[1,2]", body.getJSONArray("locationIdArray").toString());
        assertEquals("ORG0001", body.getString("orgCode"));
        assertEquals(1, body.getInt("orgType"));

        final Intent[] shown = new Intent[1];
        // The save reply is handled off the test thread, so the test polls until an activity start
        // appears; it keeps the intent in a one-element array because the lambda can assign to
        // that.
        waitFor(() -> (shown[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MTCreateActivity.class.getName(), shown[0].getComponent().getClassName());
        // The create screen shows the team from the save reply's orgInfo, which reaches it through
        // the started intent.
        MTCreateActivity saved = Robolectric.buildActivity(MTCreateActivity.class, shown[0]).setup().get();
        assertEquals("RepairCrew", ((TextView) saved.findViewById(R.id.create_name)).getText().toString());
        assertEquals("ORG0001", ((TextView) saved.findViewById(R.id.create_code)).getText().toString());
    }

    @Test
    public void typeTwoIsReadOnly() throws Exception {
        // With type 2 the screen is read-only: there is no save button, the fields are disabled,
        // and the industry and location fields start nothing.
        open("2");
        assertEquals(View.GONE, activity.findViewById(R.id.organization_edit_button).getVisibility());
        assertFalse(activity.findViewById(R.id.organization_edit_name).isEnabled());
        assertFalse(activity.findViewById(R.id.organization_edit_number).isEnabled());
        // performClick() returns false when no click listener is set, so the industry field has no
        // listener here.
        assertFalse(activity.findViewById(R.id.organization_edit_industry).performClick());
        activity.findViewById(R.id.organization_edit_location).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
