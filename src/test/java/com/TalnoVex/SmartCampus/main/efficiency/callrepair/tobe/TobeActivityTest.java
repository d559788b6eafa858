/*
 * Robolectric tests for TobeActivity, a repair request form. Before each test, start() logs in as
 * staff S1, registers a camera activity, grants the camera and storage permissions and launches
 * the activity. The pickers are checked as a chain: workshop leads to line and application,
 * application and line lead to device, and the device's machine type leads to fault type. Each
 * picker fetches its choices with the id chosen above it, and a picker is refused when that choice
 * is missing. A scanned machine code fills the whole chain in one request. Photos come from the
 * gallery or the camera, up to five. The submit checks cover the required fields, in order, and
 * the single multipart request.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

public class TobeActivityTest extends AppTest {
    /**
     * The machine-lookup reply used by scan(): it fills workshop, line, application, device and
     * location, and its machineTypeId T3 is what the fault-type request later sends.
     */
    private static final String MACHINE = "{\"status\":1,\"data\":{\"shopName\":\"Workshop A\",\"shopId\":\"W1\","
            + "\"lineName\":\"Line 1\",\"lineId\":\"L1\",\"machineName\":\"Press 7\",\"machineId\":\"M0000000000000000007\","
            + "\"location\":\"Hall 2\",\"machineTypeId\":\"T3\",\"applicationName\":\"App 9\",\"applicationId\":\"A9\"}}";

    /**
     * Each test gets the fresh instance that start() launches.
     */
    private TobeActivity activity;

    @Before
    public void start() throws Exception {
        storeLogin(new JSONObject().put("token", "tk").put("staffId", "S1").put("staffName", "Ann"));
        // The fake camera activity needs an IMAGE_CAPTURE filter with CATEGORY_DEFAULT, because
        // implicit intents only resolve to activities that declare the default category.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(new ComponentName("cam", "cam.Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName("cam", "cam.Camera"), capture);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(TobeActivity.class).setup().get();
    }

    @Test
    public void eachPickerShowsTheServersChoicesForTheOneAboveIt() throws Exception {
        assertEquals("Ann", text(R.id.tv_tobe_applicant));
        // The reply is queued before the tap, because tapping the picker is what sends its
        // request.
        reply("{\"status\":1,\"data\":[{\"name\":\"Workshop A\",\"id\":\"W1\"},{\"name\":\"Workshop B\",\"id\":\"W2\"}]}");
        click(R.id.tv_tobe_workshop);
        // pick(1) chooses Workshop B, so W2 is the id that the later requests must carry.
        assertEquals("[Workshop A, Workshop B]", pick(1).toString());
        assertTrue(server.takeRequest().getPath().endsWith("/callRepairStart/getWorkShop"));
        assertEquals("Workshop B", text(R.id.tv_tobe_workshop));

        reply("{\"status\":1,\"data\":[{\"name\":\"Line 1\",\"id\":\"L1\"}]}");
        click(R.id.tv_tobe_line);
        assertEquals("[Line 1]", pick(0).toString());
        // The line list is asked for with the workshop picked above, W2.
        assertEquals("W2", body(server.takeRequest(), "/getLineListByShopID").getString("workShopId"));

        // The application reply's machineTypeId T1 differs from the device's T3 so that the
        // fault-type request shows which one is used.
        reply("{\"status\":1,\"data\":[{\"name\":\"App 9\",\"id\":\"A9\",\"machineTypeId\":\"T1\",\"shopId\":\"W2\"}]}");
        click(R.id.tv_tobe_fault_no);
        assertEquals("[App 9]", pick(0).toString());
        assertEquals("W2", body(server.takeRequest(), "/getApplicationList").getString("workShopId"));

        reply("{\"status\":1,\"data\":[{\"name\":\"Press 7\",\"id\":\"M7\",\"location\":\"Hall 2\",\"machineTypeId\":\"T3\"}]}");
        click(R.id.tv_tobe_devicename);
        assertEquals("[Press 7]", pick(0).toString());
        // The device list needs both the picked application A9 and the picked line L1.
        JSONObject device = body(server.takeRequest(), "/getDeviceListByID");
        assertEquals("A9", device.getString("appId"));
        assertEquals("L1", device.getString("lineId"));
        // Picking a device fills the address with that device's location.
        assertEquals("Hall 2", text(R.id.tv_tobe_address));

        reply("{\"status\":1,\"data\":[{\"name\":\"Jam\",\"id\":\"F1\"},{\"name\":\"Leak\",\"id\":\"F2\"}]}");
        click(R.id.tv_tobe_type);
        assertEquals("[Jam, Leak]", pick(1).toString());
        // The fault types are asked for with the device's type T3, not the application's T1.
        assertEquals("T3", body(server.takeRequest(), "/getFaultTypeByAppID").getString("machineTypeId"));
        assertEquals("Leak", text(R.id.tv_tobe_type));
    }

    @Test
    public void pickerNeedsTheChoiceAboveItAndTappingClearsWhatDependsOnIt() throws Exception {
        // With no workshop chosen, the line picker shows a toast and sends no request; the
        // fault-type picker does the same without a device.
        click(R.id.tv_tobe_line);
        assertEquals("车间不能为空！", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_tobe_type);
        assertEquals("设备不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // The scan fills the chain, and takeRequest consumes its machine lookup so the next
        // request taken is the line list.
        scan();
        server.takeRequest();
        reply("{\"status\":1,\"data\":[]}");
        click(R.id.tv_tobe_line);
        // String.valueOf guards against no toast having been shown yet; an empty data array ends
        // in the no-data toast.
        waitFor(() -> "暂无数据！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("W1", body(server.takeRequest(), "/getLineListByShopID").getString("workShopId"));
        assertEquals("Workshop A", text(R.id.tv_tobe_workshop));
        // The concatenation is empty only if tapping the line picker cleared all four fields below
        // the workshop, while the workshop itself stays.
        assertEquals("", text(R.id.tv_tobe_line) + text(R.id.tv_tobe_fault_no) + text(R.id.tv_tobe_devicename)
                + text(R.id.tv_tobe_address));
        // The application choice was cleared, so the device picker is refused.
        click(R.id.tv_tobe_devicename);
        assertEquals("应用号不能为空！", ShadowToast.getTextOfLatestToast());
        // Two requests: the scan's machine lookup and the empty line list.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void galleryAndCameraPhotosShowInTheGridAndASixthIsRefused() throws Exception {
        // The gallery photo is added first, so it is expected at grid position 0 and the camera
        // photo at 1.
        addGalleryPhoto("gallery");

        click(R.id.lin_add_img);
        chooseMenuItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started with request code 4, while the gallery uses 3.
        assertEquals(4, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes into the app's external Pictures directory under the uri's last segment,
        // which is where the grid's entry for this photo is expected to point.
        File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write("camera".getBytes());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        GridView grid = activity.findViewById(R.id.gv_tobe_photolist);
        assertEquals(2, grid.getAdapter().getCount());
        // read() opens the file path stored in the grid item, so the gallery bytes must have been
        // copied into a file.
        assertEquals("gallery", read(grid, 0));
        assertEquals("camera", read(grid, 1));
        assertEquals(shot.getPath(), photo(grid, 1));

        // Four more picks, for i from 3 to 6: the first three bring the grid to five, and the
        // fourth is refused.
        for (int i = 3; i <= 6; i++) {
            addGalleryPhoto("photo" + i);
        }
        assertEquals(5, ((GridView) activity.findViewById(R.id.gv_tobe_photolist)).getAdapter().getCount());
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal is shown as an AlertDialog with the attachment-limit message, and the count
        // stays at 5.
        assertTrue(refused instanceof AlertDialog && refused.isShowing());
        assertEquals(activity.getString(R.string.goodstrack_add_attach_limit),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void scanFillsWorkshopLineApplicationAndDevice() throws Exception {
        scan();
        // The scanner's message is "M…7#extra", yet only the part before '#' is sent as machineId.
        assertEquals("M0000000000000000007", body(server.takeRequest(), "/getInfoByMachineId").getString("machineId"));
        assertEquals("Workshop A|Line 1|App 9|Press 7|Hall 2", text(R.id.tv_tobe_workshop) + "|" + text(R.id.tv_tobe_line)
                + "|" + text(R.id.tv_tobe_fault_no) + "|" + text(R.id.tv_tobe_devicename) + "|" + text(R.id.tv_tobe_address));

        reply("{\"status\":1,\"data\":[{\"name\":\"Jam\",\"id\":\"F1\"}]}");
        click(R.id.tv_tobe_type);
        pick(0);
        // The fault type after a scan is keyed by the scanned machine's T3.
        assertEquals("T3", body(server.takeRequest(), "/getFaultTypeByAppID").getString("machineTypeId"));
        assertEquals("Jam", text(R.id.tv_tobe_type));
        // The fault type belongs to the scanned machine: scanning again asks for it anew.
        scan();
        waitFor(() -> text(R.id.tv_tobe_type).isEmpty());
    }

    @Test
    public void submitSendsFieldsAndPhotosInOneMultipartRequestThenCloses() throws Exception {
        // The requests made here are the machine lookup and the fault types; adding a gallery
        // photo and filling the form send none, so three requests are expected in total.
        scan();
        reply("{\"status\":1,\"data\":[{\"name\":\"Jam\",\"id\":\"F1\"}]}");
        click(R.id.tv_tobe_type);
        pick(0);
        addGalleryPhoto("gallery-bytes");
        String date = fillForm();
        // The machine lookup and the fault-type request are taken off the queue so that the next
        // request taken is the submit.
        server.takeRequest();
        server.takeRequest();

        reply("{\"status\":1,\"data\":{}}");
        click(R.id.btnSubmit);
        waitFor(() -> activity.isFinishing());
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath().endsWith("/callRepairStart/submitAndStartProcess"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // occurTime joins the picked date and the time with a space, and applicantStaffId and
        // token come from the login stored in start().
        assertEquals("A9|M0000000000000000007|F1|" + date + " 09:05|Hall 2|Belt slips|Bob|13800000000|S1|tk",
                field(body, "applicationId") + "|" + field(body, "machineId") + "|" + field(body, "faultTypeId") + "|"
                        + field(body, "occurTime") + "|" + field(body, "location") + "|" + field(body, "description")
                        + "|" + field(body, "backupName") + "|" + field(body, "backupPhone") + "|"
                        + field(body, "applicantStaffId") + "|" + field(body, "token"));
        // The gallery photo is uploaded under a JPEG_ file name in the same request as the fields.
        assertTrue(body.contains("name=\"files\"; filename=\"JPEG_"));
        assertTrue(body.contains("gallery-bytes"));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void submitRefusesMissingDescriptionContactPhoneTimeOrChoice() throws Exception {
        // Each round submits, expects the toast for the first empty field, then fills that field
        // with x, so the checks run in this order.
        String[] toasts = {"故障描述不能为空！", "其他联系人不能为空！", "其他人联系电话不能为空！", "时间不能为空！"};
        int[] fields = {R.id.edt_tobe_decribe, R.id.edt_tobe_contact_other, R.id.edt_tobe_phone, R.id.tv_tobe_date};
        for (int i = 0; i < toasts.length; i++) {
            click(R.id.btnSubmit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((TextView) activity.findViewById(fields[i])).setText("x");
        }
        // The date is filled but the time is not, and the time field uses the same empty-time
        // message.
        click(R.id.btnSubmit);
        assertEquals("时间不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.tv_tobe_time)).setText("x");
        click(R.id.btnSubmit);
        // With all typed fields set, the missing application choice is the next refusal, and no
        // request has been sent at any point.
        assertEquals("应用号不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    /** Fills the typed fields, picks the 6th of the shown month in the calendar and 09:05 in the clock; returns the date. */
    private String fillForm() {
        ((TextView) activity.findViewById(R.id.edt_tobe_decribe)).setText("Belt slips");
        ((TextView) activity.findViewById(R.id.edt_tobe_contact_other)).setText("Bob");
        ((TextView) activity.findViewById(R.id.edt_tobe_phone)).setText("13800000000");
        // The date field opens a calendar popup window rather than a dialog, so it is reached
        // through the latest popup.
        click(R.id.tv_tobe_date);
        View calendar = shadowOf((Application) context()).getLatestPopupWindow().getContentView();
        GridView days = calendar.findViewById(R.id.calendar_days);
        // The calendar adapter's items are day strings, and the cell reading 6 is clicked.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            if ("6".equals(days.getAdapter().getItem(i))) {
                days.performItemClick(null, i, i);
            }
        }
        // The expected date is the month header's text followed by -06.
        String date = ((TextView) calendar.findViewById(R.id.calendar_month)).getText() + "-06";
        assertEquals(date, text(R.id.tv_tobe_date));
        click(R.id.tv_tobe_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 9:05, and the positive button delivers it; the field is expected to show
        // it zero-padded as 09:05.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained so that the time listener's update has reached the field
        // before it is read.
        idle();
        assertEquals("09:05", text(R.id.tv_tobe_time));
        return date;
    }

    /** Taps scan, hands back the scanner's result and waits for the machine's reply to fill the form. */
    private void scan() throws Exception {
        // The scan button starts CameraScanningActivity for a result, with a scannerType extra of
        // 30.
        click(R.id.right_click);
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraScanningActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(30, scanner.intent.getIntExtra("scannerType", 0));
        // The machine reply is queued before the scanner result, because delivering the result
        // triggers the lookup.
        reply(MACHINE);
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("message", "M0000000000000000007#extra"));
        // The device name is the last field the reply fills that this helper checks, so the test
        // waits on it.
        waitFor(() -> "Press 7".equals(text(R.id.tv_tobe_devicename)));
    }

    /** Picks a gallery image through the add-photo menu; the gallery hands back a content uri. */
    private void addGalleryPhoto(String bytes) {
        click(R.id.lin_add_img);
        chooseMenuItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(3, gallery.requestCode);
        // The uri ends in the hash of the content, giving each distinct photo its own uri whose
        // stream the shadow content resolver serves.
        Uri picked = Uri.parse("content://media/external/images/media/" + bytes.hashCode());
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes.getBytes()));
        // The gallery result carries the picked uri as its data, unlike the camera result.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    private void chooseMenuItem(int which) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Item 0 of the add-photo menu is the gallery and item 1 is the camera.
        items.performItemClick(items.getChildAt(which), which, which);
        idle();
    }

    /** Waits for a picker dialog, returns the names it lists and taps the one at index. */
    private List<String> pick(int index) throws Exception {
        // The choices arrive asynchronously, so the helper waits until the RepairTobeDialog is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RepairTobeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is a TextView holding the choice's name.
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            names.add(row.getText().toString());
        }
        list.performItemClick(null, index, index);
        idle();
        // Picking an item is expected to close the dialog.
        assertTrue(!dialog.isShowing());
        return names;
    }

    private JSONObject body(RecordedRequest request, String path) throws Exception {
        // The path is used as the failure message, so a mismatch shows which endpoint was actually
        // hit.
        assertTrue(request.getPath(), request.getPath().endsWith(path));
        return new JSONObject(request.getBody().readUtf8());
    }

    private static String field(String multipart, String name) {
        // This is the same part-value pattern as in AddSummaryActivityTest: the value after the
        // blank line, up to the next CR, or null when the field is absent.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n").matcher(multipart);
        return m.find() ? m.group(1) : null;
    }

    private static String photo(GridView grid, int position) {
        // Grid items are maps whose "portrait" entry holds the local file path of the photo.
        return ((java.util.Map<?, ?>) grid.getAdapter().getItem(position)).get("portrait").toString();
    }

    private static String read(GridView grid, int position) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(photo(grid, position)).toPath()));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Click handlers may post work, so the main looper is drained after every tap.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
