/*
 * Lets the user rate a repair order: it reads orderId and statusId from the launching Intent, asks
 * the presenter for the repairer's name and staff id, and shows them. The user sets a star rating
 * of at least one, writes a comment and may attach up to five photos from the gallery or camera,
 * which are kept as path maps in photoList. Submitting hands the rating, comment, repairer id and
 * photo list to the presenter. Its success callback shows a toast and closes the screen with
 * RESULT_OK.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairFileGridviewAdapter;
import com.TalnoVex.SmartCampus.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.SmartCampus.plug_in.utils.BitmapUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.GridViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAppraiseActivity extends MainApplication implements AddAppraiseActivity_Contract.View, View.OnClickListener {
    private final static String TAG = "[FMP]" + AddAppraiseActivity.class.getSimpleName();

    private TextView tv_appr_username, tv_appr_no, tv_appr_order_no;
    private ImageViewForRoundByXfermode img_appr_head;
    private RatingBar ratingBar;
    private EditText edt_decribe;
    private LinearLayout lin_add_img;
    private GridView gv_photolist;
    private Button confirm;

    private String orderid;
    private String statusId;
    /**
     * Whole-star rating sent to the server; the rating listener keeps it at 1 or more.
     */
    private int level;
    /**
     * Filled from the repair info reply and sent as the repairer's id on submit; it stays null
     * until showRepairInfo has run.
     */
    private String repairerStaffId;

    private AddAppraiseActivity_Contract.Presenter mPresenter;
    /**
     * Each entry holds the file path under "portrait" plus "isLocal" = "true"; the presenter
     * uploads the "portrait" values, and onActivityResult caps the list at five entries.
     */
    private ArrayList<Map<String, String>> photoList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_appraise_add);
        initView();

        // The presenter must be set before initData, because initData calls it straight away to
        // load the repair info.
        setPresenter(new AddAppraiseActivity_Presenter(this, this));
        initData();
    }

    private void initData() {
        // Both extras come from the launching Intent; statusId is only passed through to the
        // submit request.
        orderid = getIntent().getStringExtra("orderId");
        statusId = getIntent().getStringExtra("statusId");
        mPresenter.getRepairInfo(orderid);
    }

    private void initView() {
        initToolbar();
        tv_appr_username = findViewById(R.id.tv_appr_username);
        tv_appr_no = findViewById(R.id.tv_appr_no);
        tv_appr_order_no = findViewById(R.id.tv_appr_order_no);
        img_appr_head = findViewById(R.id.img_appr_head);
        ratingBar = findViewById(R.id.ratingBar);
        edt_decribe = findViewById(R.id.edt_appr_decribe);
        lin_add_img = findViewById(R.id.lin_add_img);
        gv_photolist = findViewById(R.id.gv_photolist);
        confirm = findViewById(R.id.btnSubmit);

        lin_add_img.setOnClickListener(this);
        confirm.setOnClickListener(this);

        //评分至少为1星
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so 3.5 stars gives level 3, while a rating of 0 or 0.5
                // truncates to 0 and is pushed back up to one star.
                level = (int) rating;
                if (level == 0){
                    ratingBar.setRating(1);
                    level = 1;
                }
            }
        });
        // Set after the listener is registered so the starting rating passes through the same
        // clamp.
        ratingBar.setRating(1);


    }

    //工具栏设置
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar= getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
        }
    }

    //重写返回按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    //设置按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:

                //判断非空
                String appr_describe = edt_decribe.getText().toString();
                if (appr_describe == null || appr_describe.equals("")){
                    Toast.makeText(this, "故障描述不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                mPresenter.getUpdata(photoList, orderid, repairerStaffId, statusId, level, appr_describe);
                break;
            case R.id.lin_add_img:
                //用对话框的方式获取上传文件
                new AlertDialog.Builder(this).setItems(
                        new CharSequence[]{
                                getString(R.string.portrait_portrait_camera),
                                getString(R.string.portrait_portrait_picture)}
                        ,dialogListener)
                        .show();
                break;
            default:
        }
    }

    //调用相机并获取返回文件
    private String mCurrentPhotoPath;//拍照临时存放的图片地址
    /**
     * Dialog item 0 starts a gallery pick with request code 3 and item 1 starts the camera with
     * request code 4; onActivityResult tells the two apart by those codes.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // 打开相册
                    Intent intentFromAlbum = new Intent(Intent.ACTION_PICK, null);
                    intentFromAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentFromAlbum, 3);
                    dialog.dismiss();
                    break;
                case 1:
                    // On Android 6.0 and above, if either the camera or the storage permission is
                    // missing, this branch only requests both permissions (code 101) and does not
                    // open the camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        //调用权限
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else {
                        // 打开相机
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // The path is saved before launch because the camera writes the
                                // image into this file through EXTRA_OUTPUT, and the request 4
                                // callback reads the picture back from this path.
                                photoFile = BitmapUtil.createImageFile(AddAppraiseActivity.this);
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // Reached only if creating the file succeeded; if it threw,
                                // photoFile is still null and the camera is not started. The
                                // authority string must match the FileProvider the app declares.
                                Uri photoURI = FileProvider.getUriForFile(AddAppraiseActivity.this,
                                        "com.TalnoVex.SmartCampus.fileprovider",
                                        photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, 4);
                            }
                        }
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null for a cancelled pick, a cancelled capture or any other request code, and then
        // no photo is added.
        File file = null;

        switch (requestCode) {
            case 3: // 调用相册回调
                if (resultCode == RESULT_OK) {
                    file = BitmapUtil.getPictureByPhoto2(this, data);
                }
                break;
            case 4: // 调用相机回调
                if (resultCode == RESULT_OK) {
                    file = BitmapUtil.getPictureByCamera2(this, mCurrentPhotoPath);
                }
                break;
        }

        // With fewer than five photos the new file is appended; once five are listed, the limit
        // dialog appears and nothing is added.
        if (photoList.size() < 5){
            if (file != null){
                Log.d(TAG, "Added File URI: "+file.getPath());
                Log.d(TAG, "Added File 大小: "+file.length() / 1024L);
                Map<String, String> photoMap = new LinkedHashMap<>();
                photoMap.put("portrait", file.getPath());
                photoMap.put("isLocal", "true");
                if (photoList.size() >= 5) {
                    Toast.makeText(this, getResources().getString(R.string.goodstrack_add_attach_limit), Toast.LENGTH_SHORT).show();
                } else {
                    photoList.add(photoMap);
                }
                // A fresh adapter built over the whole list replaces the old one on every
                // addition, so the grid always reflects the current photoList.
                MyRepairFileGridviewAdapter attachGridviewAdapter = new MyRepairFileGridviewAdapter(this, photoList);
                attachGridviewAdapter.setMaxItems(5);
                //将图片平铺在GridView
                GridViewUtil.setGridView(this,photoList, gv_photolist, 70);
                gv_photolist.setAdapter(attachGridviewAdapter);
                attachGridviewAdapter.setOnDeleteListener(new MyRepairFileGridviewAdapter.OnDeleteListener() {
                    @Override
                    public void OnDeleteClick(int position) {

                    }
                });
            }
        }else {
            new AlertDialog.Builder(AddAppraiseActivity.this)
                    .setMessage(R.string.goodstrack_add_attach_limit).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

        }

    }

    /**
     * 接口方法
     * 获取报修详情
     */
    @Override
    public void showRepairInfo(JSONObject object) {
        JSONArray jsonArr;
        try {
            // "data" holds a JSON array stored as a string. Each element overwrites the same three
            // views and repairerStaffId, so with several elements the last one wins. With none,
            // the views are left unchanged and repairerStaffId stays null. A parse error is only
            // printed.
            jsonArr = new JSONArray(object.getString("data"));
            //遍历返回的json值
            for (int i=0; i<jsonArr.length(); i++){
                JSONObject obj = jsonArr.getJSONObject(i);
                tv_appr_username.setText(obj.getString("name"));
                tv_appr_no.setText(obj.getString("staffId"));
                repairerStaffId = obj.getString("staffId");         //存取一个报修人员的id
                tv_appr_order_no.setText(obj.getString("orderId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 接口方法
     * 提交成功后提示并返回
     */
    @Override
    public void showUpdata(JSONObject object) {
        // Closing goes through onBackPressed, which sets RESULT_OK before finishing.
        Toast.makeText(this, "提交成功！", Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty Intent is set on every exit through back or the home arrow, not
        // only after a successful submit, so the caller cannot tell these exits apart by result
        // code.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void setPresenter(AddAppraiseActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }




}
