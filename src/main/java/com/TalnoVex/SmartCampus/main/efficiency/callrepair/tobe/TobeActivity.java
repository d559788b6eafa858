/*
 * Collects a repair request for one machine and submits it through the presenter that onCreate
 * installs. Cascading pickers choose a workshop, line, application, device and fault type: each
 * click asks the presenter for a list, the presenter answers through a matching show callback, and
 * the row the user taps is kept in a *_checked map whose ids feed the next request. A click on a
 * picker clears its own choice and the choices requested after it, so a child id never outlives a
 * new parent choice. A scan result fills workshop, line, device and application at once. Up to
 * five camera or gallery photos collect in photoList, which is submitted with the chosen ids, the
 * date, time and contact fields.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairFileGridviewAdapter;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.plug_in.calendar.MyCalendar;
import com.TalnoVex.SmartCampus.plug_in.utils.BitmapUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.GridViewUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.TalnoVex.SmartCampus.popupWindow.PopupWindowForCalendar;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View of TobeActivity_Contract: it sends requests to mPresenter and receives their
 * JSON replies through the show methods. It also handles clicks on the picker fields, the photo
 * row, the submit button and the scan button.
 */
public class TobeActivity extends MainApplication implements TobeActivity_Contract.View, View.OnClickListener {
    private static final String TAG = "[FMP]" + TobeActivity.class.getSimpleName();

    private EditText tv_tobe_workshop;
    private EditText tv_tobe_line;
    private EditText tv_tobe_fault_no;
    private EditText tv_tobe_devicename;
    private TextView tv_tobe_address;
    private EditText tv_tobe_type;
    private EditText edt_tobe_decribe;
    private TextView tv_tobe_applicant;
    private TextView tv_tobe_phone;
    private TextView edt_tobe_contact_other;
    private TextView edt_tobe_phone;
    private TextView sDate;
    private TextView sTime;
    private LinearLayout lin_add_img;
    private GridView gv_tobe_photolist;
    private Button confirm;


    /**
     * Each entry maps "portrait" to a picture file path and "isLocal" to "true". onActivityResult
     * keeps the list at five entries at most, and the whole list is passed to getUpdata on submit.
     */
    private ArrayList<Map<String, String>> photoList = new ArrayList<>();

    private TobeActivity_Contract.Presenter mPresenter;
    /**
     * Set just before the camera is launched with request code 4, and read when that result
     * returns. The camera writes into the file given in EXTRA_OUTPUT and returns no image data, so
     * this path is the only way back to the picture.
     */
    private String mCurrentPhotoPath;

    /**
     * These five maps hold the current choice of each picker, or null when nothing is chosen. The
     * show callbacks or showInfoByMachineId build them. onClick reads "id" from each, and also
     * "machineTypeId" and "location" from the device map.
     */
    private Map<String, String> workshop_checked;
    private Map<String, String> line_checked;
    private Map<String, String> app_checked;
    private Map<String, String> device_checked;
    private Map<String, String> type_checked;

    /**
     * Opens the scanner; its result comes back under request code 30.
     */
    private ImageButton right_click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_tobe);
        // initView runs first because initData writes into views it looks up, and the presenter is
        // set before any click can reach mPresenter.
        initView();
        setPresenter(new TobeActivity_Presenter(this, this));
        initData();
    }

    private void initData() {
        // Applicant name and phone come from stored preferences and are shown only; getUpdata does
        // not receive them.
        tv_tobe_applicant.setText(PreferencesUtil.getName(this));
        tv_tobe_phone.setText(PreferencesUtil.getUsername(this));
    }

    private void initView() {
        initToolbar();
        tv_tobe_workshop = (EditText) findViewById(R.id.tv_tobe_workshop);
        tv_tobe_line = (EditText) findViewById(R.id.tv_tobe_line);
        tv_tobe_fault_no = (EditText) findViewById(R.id.tv_tobe_fault_no);
        tv_tobe_devicename = (EditText) findViewById(R.id.tv_tobe_devicename);
        tv_tobe_address = (TextView) findViewById(R.id.tv_tobe_address);
        tv_tobe_type = (EditText) findViewById(R.id.tv_tobe_type);
        edt_tobe_decribe = (EditText) findViewById(R.id.edt_tobe_decribe);
        tv_tobe_applicant = (TextView) findViewById(R.id.tv_tobe_applicant);
        tv_tobe_phone = (TextView) findViewById(R.id.tv_tobe_phone);
        edt_tobe_contact_other = (TextView) findViewById(R.id.edt_tobe_contact_other);
        edt_tobe_phone = (TextView) findViewById(R.id.edt_tobe_phone);
        sDate = (TextView) findViewById(R.id.tv_tobe_date);
        sTime = (TextView) findViewById(R.id.tv_tobe_time);
        lin_add_img = (LinearLayout) findViewById(R.id.lin_add_img);
        gv_tobe_photolist = (GridView) findViewById(R.id.gv_tobe_photolist);
        confirm = (Button) findViewById(R.id.btnSubmit);
        right_click = (ImageButton) findViewById(R.id.right_click);

        // The picker fields, photo row, submit and scan buttons share this activity's onClick,
        // while date and time each have their own listener.
        tv_tobe_workshop.setOnClickListener(this);
        tv_tobe_line.setOnClickListener(this);
        tv_tobe_fault_no.setOnClickListener(this);
        tv_tobe_devicename.setOnClickListener(this);
        tv_tobe_address.setOnClickListener(this);
        tv_tobe_type.setOnClickListener(this);
        sDate.setOnClickListener(dateListener);
        sTime.setOnClickListener(timeListener);
        lin_add_img.setOnClickListener(this);
        confirm.setOnClickListener(this);
        right_click.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(""); //空白
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the calendar popup. Its callback hands back a start and an end string, and only start
     * is written to sDate, so the field holds one date.
     */
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HidekeyBordUtil.hideKeyBoard(TobeActivity.this, sDate);
            String selectDate = sDate.getText().toString();
            // A date already shown is parsed as yyyy-MM-dd and passed to selectSDate. Text that
            // does not parse only prints the stack trace and the popup still opens.
            if (!selectDate.isEmpty()) {
                MyCalendar myCalendar = new MyCalendar(TobeActivity.this);
                myCalendar.setSingleSelected(false);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    Date date = sdf.parse(sDate.getText().toString());
                    myCalendar.selectSDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(TobeActivity.this);
            popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String start, String end) {
                    sDate.setText(start);
                }
            });
            popupWindowForCalendar.getPopupWindow(v, true, true);
        }
    };


    /**
     * Opens a 24-hour TimePickerDialog that starts at the current hour and minute.
     */
    private View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar mcalendar = Calendar.getInstance();
            int mCurrentHour = mcalendar.get(Calendar.HOUR_OF_DAY);
            int mCurrentMinute = mcalendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(TobeActivity.this,  new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String hour = String.valueOf(hourOfDay);
                    String minut = String.valueOf(minute);
                    // Pads single digits, so hour 9 and minute 5 become "09:05". On submit this
                    // text is joined to the date with one space, giving "yyyy-MM-dd HH:mm".
                    hour =  hourOfDay < 10 ? "0" + hourOfDay : hour;
                    minut = minute < 10 ? "0" + minute : minut;
                    sTime.setText(hour + ":" + minut);
                }
            }, mCurrentHour , mCurrentMinute, true);
            timePickerDialog.show();
        }
    };

    @Override
    public void onClick(View v) {
        // Each picker case clears the choices that depend on the one being changed, then asks the
        // presenter for the list scoped by the parent choice. When the parent is missing it shows
        // a toast and returns, so no request is sent.
        switch (v.getId()){
            case R.id.tv_tobe_workshop:
                // The request goes out before the fields are cleared. That order is harmless
                // because showWorkShop stores a choice only when the user taps a row in its
                // dialog.
                mPresenter.getWorkShop();
                tv_tobe_workshop.setText("");
                tv_tobe_line.setText("");
                tv_tobe_fault_no.setText("");
                tv_tobe_devicename.setText("");
                tv_tobe_address.setText("");
                tv_tobe_type.setText("");
                workshop_checked = null;
                line_checked = null;
                app_checked = null;
                device_checked = null;
                type_checked = null;
                break;
            // The line list is scoped by the workshop id, so workshop_checked is kept while line,
            // application, device and fault type are reset.
            case R.id.tv_tobe_line:
                tv_tobe_line.setText("");
                tv_tobe_fault_no.setText("");
                tv_tobe_devicename.setText("");
                tv_tobe_address.setText("");
                tv_tobe_type.setText("");
                line_checked = null;
                app_checked = null;
                device_checked = null;
                type_checked = null;
                if (workshop_checked == null){
                    Toast.makeText(this, "车间不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                mPresenter.getLineList(workshop_checked.get("id"));
                break;
            // The application list also needs only the workshop id; line_checked is left as it is.
            case R.id.tv_tobe_fault_no:
                tv_tobe_fault_no.setText("");
                tv_tobe_devicename.setText("");
                tv_tobe_address.setText("");
                tv_tobe_type.setText("");
                app_checked = null;
                device_checked = null;
                type_checked = null;
                if (workshop_checked == null){
                    Toast.makeText(this, "车间不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                mPresenter.getApplicationList(workshop_checked.get("id"));
                break;
            // The device list needs both the application id and the line id. The application is
            // checked first, so with both missing only the application toast appears.
            case R.id.tv_tobe_devicename:
                device_checked = null;
                type_checked = null;
                tv_tobe_devicename.setText("");
                tv_tobe_address.setText("");
                tv_tobe_type.setText("");
                if (app_checked == null){
                    Toast.makeText(this, "应用号不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (line_checked == null){
                    Toast.makeText(this, "厂线不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                mPresenter.getDeviceList(app_checked.get("id"), line_checked.get("id"));
                break;
            // Fault types are requested by the device's machineTypeId, not by its id.
            case R.id.tv_tobe_type:
                type_checked = null;
                tv_tobe_type.setText("");
                if (device_checked == null){
                    Toast.makeText(this, "设备不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                mPresenter.getFaultType(device_checked.get("machineTypeId"));
                break;
            // Offers the two photo sources; dialogListener acts on the tapped index.
            case R.id.lin_add_img:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setItems(new CharSequence[]{
                                getString(R.string.portrait_portrait_camera),
                                getString(R.string.portrait_portrait_picture)
                        }, dialogListener);
                builder.show();
                break;
            // The checks run in this order, and the first failure shows its toast and returns
            // without sending anything. Only the application, device and fault-type ids are
            // submitted, so workshop and line matter only as the way to reach a device list.
            case R.id.btnSubmit:
                String decripbe = edt_tobe_decribe.getText().toString();
                String edtContact = edt_tobe_contact_other.getText().toString();
                String edtPhone = edt_tobe_phone.getText().toString();
                String mDate = sDate.getText().toString();
                String mTime = sTime.getText().toString();
                if (decripbe == null || decripbe.equals("")){
                    Toast.makeText(this, "故障描述不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (edtContact == null || edtContact.equals("")){
                    Toast.makeText(this, "其他联系人不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (edtPhone == null || edtPhone.equals("")){
                    Toast.makeText(this, "其他人联系电话不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (mDate == null || mDate.equals("") || mTime == null || mTime.equals("")){
                    Toast.makeText(this, "时间不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (app_checked == null){
                    Toast.makeText(this, "应用号不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (device_checked == null){
                    Toast.makeText(this, "设备不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                if (type_checked == null){
                    Toast.makeText(this, "故障类型不能为空！", Toast.LENGTH_LONG).show();
                    return ;
                }
                // The date and time are joined with one space, and the address sent is the device
                // map's "location", not the text in tv_tobe_address.
                mPresenter.getUpdata(photoList,
                        app_checked.get("id"),
                        device_checked.get("id"),
                        type_checked.get("id"),
                        mDate + " " + mTime,
                        device_checked.get("location"),
                        decripbe,
                        edtContact,
                        edtPhone);
                break;
            case R.id.right_click:
                // From Android M on, a missing camera or storage permission makes this branch
                // request both with code 30 and return without opening the scanner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
                } else {
                    Intent intent = new Intent(this, CameraScanningActivity.class);
                    // Code 30 is both the scanner extra and the request code; onActivityResult
                    // matches it with RESULT_OK and then reads the "message" extra.
                    intent.putExtra("scannerType", 30);
                    startActivityForResult(intent, 30);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
                break;
        }

    }

    /**
     * which is the index of the tapped item: index 1 starts the camera with request code 4, index
     * 0 starts the gallery picker with request code 3, and any other index does nothing.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        // Missing permissions are requested with code 101, and the camera is not
                        // started on this tap.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else {
                        //调用相机
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera starts only if some app can handle ACTION_IMAGE_CAPTURE;
                        // otherwise the dialog just closes.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                // The target file is created first and its path kept in
                                // mCurrentPhotoPath. On IOException photoFile stays null, so the
                                // camera is not started.
                                photoFile = BitmapUtil.createImageFile(TobeActivity.this);
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException ex) {
                                // Error occurred while creating the File

                            }
                            if (photoFile != null) {
                                // The camera receives a content URI from FileProvider under this
                                // authority, which has to match the provider declared for the app.
                                Uri photoURI = FileProvider.getUriForFile(TobeActivity.this,
                                        "com.TalnoVex.SmartCampus.fileprovider",
                                        photoFile);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(cameraIntent, 4);
                            }
                        }
                    }
                    dialog.dismiss();
                    break;
                case 0: //本地相册
                    //调用相册
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                    photoPickerIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 3);
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 30 with RESULT_OK is a scan; every other request code or result falls to the photo
        // branch.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 && resultCode == RESULT_OK) {
            // A non-empty scanned message is sent to getInfoByMachineId, and the reply arrives in
            // showInfoByMachineId.
            if (!data.getStringExtra("message").isEmpty()){
                mPresenter.getInfoByMachineId(data.getStringExtra("message"));

            }
        }else {
            //上传图片File
            File pictureFile = null;
            // Only code 4 or 3 with RESULT_OK produces a file; any other combination leaves
            // pictureFile null and adds nothing.
            switch (requestCode) {
                case 4: //相机
                    if (resultCode == RESULT_OK) {
                        // The camera result is read from the saved path, because with EXTRA_OUTPUT
                        // the returned intent carries no image.
                        pictureFile = BitmapUtil.getPictureByCamera2(TobeActivity.this, mCurrentPhotoPath);
                    }
                    break;
                case 3: //本地相冊
                    if (resultCode == RESULT_OK) {
                        // The gallery result is resolved from the URI in the returned intent.
                        pictureFile = BitmapUtil.getPictureByPhoto2(TobeActivity.this, data);
                    }
                    break;
            }
            // With fewer than five photos a new file is appended. Once five are stored, every
            // result that reaches this branch shows the limit dialog instead, even a canceled one
            // or a canceled scan.
            if (photoList.size() < 5) {
                if (pictureFile != null) {
                    Log.d(TAG, "Added File URI" + ": " + pictureFile.getPath());
                    Log.d(TAG, "Added File 大小" + ": " + pictureFile.length() / 1024);
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    map.put("portrait", pictureFile.getPath());
                    map.put("isLocal", "true");

                    if (photoList.size() >= 5)
                        Toast.makeText(TobeActivity.this, getResources().getString(R.string.goodstrack_add_attach_limit), Toast.LENGTH_SHORT).show();
                    else
                        photoList.add(map);
                    //照片展示列表
                    MyRepairFileGridviewAdapter adapter = new MyRepairFileGridviewAdapter(this, photoList);
                    adapter.setMaxItems(5);
                    GridViewUtil.setGridView(this, photoList, gv_tobe_photolist, 70);
                    gv_tobe_photolist.setAdapter(adapter);
                    adapter.setOnDeleteListener(new MyRepairFileGridviewAdapter.OnDeleteListener() {
                        @Override
                        public void OnDeleteClick(int position) {
                        }
                    });
                }
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.goodstrack_add_attach_limit)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Parses the "data" array into name/id maps and lists them in a RepairTobeDialog. The tapped
     * index picks the matching map: with three rows, which 0 to 2 maps to list entries 0 to 2. A
     * missing key throws JSONException, which is printed, and no dialog appears.
     */
    @Override
    public void showWorkShop(JSONObject data) {
        try {
            final ArrayList<Map<String,String>> workshoplist = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("name", object.getString("name"));
                map.put("id", object.getString("id"));
                workshoplist.add(map);
            }
            RepairTobeDialog repairTobeDialog = new RepairTobeDialog(TobeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    workshop_checked = workshoplist.get(which);
                    tv_tobe_workshop.setText(workshop_checked.get("name"));
                    dialog.dismiss();
                }
            }, workshoplist);
            repairTobeDialog.show();
            // With an empty list the dialog is dismissed right after show and a toast reports that
            // there is no data, so no choice can be made.
            if (workshoplist.size() == 0){
                repairTobeDialog.dismiss();
                Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same parse-and-pick flow as showWorkShop; a tap stores line_checked and shows its name.
     */
    @Override
    public void showLineList(JSONObject data) {
        try {
            final ArrayList<Map<String,String>> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("name", object.getString("name"));
                map.put("id", object.getString("id"));
                list.add(map);
            }
            RepairTobeDialog repairTobeDialog = new RepairTobeDialog(TobeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    line_checked = list.get(which);
                    tv_tobe_line.setText(line_checked.get("name"));
                    dialog.dismiss();
                }
            }, list);
            repairTobeDialog.show();
            if (list.size() == 0){
                repairTobeDialog.dismiss();
                Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Besides name and id, each row keeps machineTypeId and shopId. A tap stores app_checked and
     * writes the name into tv_tobe_fault_no.
     */
    @Override
    public void showApplicationList(JSONObject data) {
        try {
            final ArrayList<Map<String,String>> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("name", object.getString("name"));
                map.put("id", object.getString("id"));
                map.put("machineTypeId", object.getString("machineTypeId"));
                map.put("shopId", object.getString("shopId"));
                list.add(map);
            }
            RepairTobeDialog repairTobeDialog = new RepairTobeDialog(TobeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app_checked = list.get(which);
                    tv_tobe_fault_no.setText(app_checked.get("name"));
                    dialog.dismiss();
                }
            }, list);
            repairTobeDialog.show();
            if (list.size() == 0){
                repairTobeDialog.dismiss();
                Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Each row also keeps location and machineTypeId. A tap shows the location in tv_tobe_address,
     * and those two keys later feed the fault-type request and the submit.
     */
    @Override
    public void showDeviceList(JSONObject data) {
        try {
            final ArrayList<Map<String,String>> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("name", object.getString("name"));
                map.put("id", object.getString("id"));
                map.put("location", object.getString("location"));
                map.put("machineTypeId", object.getString("machineTypeId"));
                list.add(map);
            }
            RepairTobeDialog repairTobeDialog = new RepairTobeDialog(TobeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    device_checked = list.get(which);
                    tv_tobe_devicename.setText(device_checked.get("name"));
                    tv_tobe_address.setText(device_checked.get("location"));
                    dialog.dismiss();
                }
            }, list);
            repairTobeDialog.show();
            if (list.size() == 0){
                repairTobeDialog.dismiss();
                Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same parse-and-pick flow; the chosen fault type is the last id that submit requires.
     */
    @Override
    public void showFaultType(JSONObject data) {
        try {
            final ArrayList<Map<String,String>> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("name", object.getString("name"));
                map.put("id", object.getString("id"));
                list.add(map);
            }
            RepairTobeDialog repairTobeDialog = new RepairTobeDialog(TobeActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    type_checked = list.get(which);
                    tv_tobe_type.setText(type_checked.get("name"));
                    dialog.dismiss();
                }
            }, list);
            repairTobeDialog.show();
            if (list.size() == 0){
                repairTobeDialog.dismiss();
                Toast.makeText(this, "暂无数据！", Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same maps the pickers would, so later clicks and submit behave as if each value
     * had been chosen by hand. Keys are read in order, so a missing key stops the update and
     * leaves the fields already set in place.
     */
    @Override
    public void showInfoByMachineId(JSONObject data) {
        try {
            // The reply carries "data" as an object here, not as an array.
            JSONObject jsonObject = data.getJSONObject("data");
            //车间
            tv_tobe_workshop.setText(jsonObject.getString("shopName"));
            Map<String, String> workshop = new HashMap<>();
            workshop.put("name", jsonObject.getString("shopName"));
            workshop.put("id", jsonObject.getString("shopId"));
            workshop_checked = workshop;
            //厂线
            tv_tobe_line.setText(jsonObject.getString("lineName"));
            Map<String, String> line = new HashMap<>();
            line.put("name", jsonObject.getString("lineName"));
            line.put("id", jsonObject.getString("lineId"));
            line_checked = line;
            //设备
            tv_tobe_devicename.setText(jsonObject.getString("machineName"));
            tv_tobe_address.setText(jsonObject.getString("location"));
            Map<String, String> device = new HashMap<>();
            device.put("name", jsonObject.getString("machineName"));
            device.put("id", jsonObject.getString("machineId"));
            device.put("location", jsonObject.getString("location"));
            device.put("machineTypeId", jsonObject.getString("machineTypeId"));
            // The fault type belongs to the machine type, so it is cleared and picked again.
            device_checked = device;
            type_checked = null;
            tv_tobe_type.setText("");
            //应用号
            tv_tobe_fault_no.setText(jsonObject.getString("applicationName"));
            Map<String, String> app = new HashMap<>();
            app.put("name", jsonObject.getString("applicationName"));
            app.put("id", jsonObject.getString("applicationId"));
            app_checked = app;
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the success toast and closes the screen; the reply's content is not read.
     */
    @Override
    public void showUpdata(JSONObject data) {
        Toast.makeText(this, "提交成功！", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * setResult has to run before super finishes the activity, so the caller receives RESULT_OK
     * with an empty intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Called once from onCreate, before any click or callback uses mPresenter.
     */
    @Override
    public void setPresenter(TobeActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

}
