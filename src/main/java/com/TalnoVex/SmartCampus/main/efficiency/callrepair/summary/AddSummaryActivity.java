/*
 * Lets a user write a repair summary for one order and submit it with up to five photos. initData
 * reads "orderId" and "statusId" from the launching intent and asks the presenter for the order's
 * repair info, which comes back through showRepairInfo. Gallery and camera results arrive in
 * onActivityResult and are appended to photoList. Submit checks the three text fields and hands
 * them, with photoList, to the presenter; a successful upload calls showUpdata, which leaves the
 * screen. setPresenter must run before initData, because initData calls the presenter.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary;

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

/**
 * Description：报修总结APP填写界面
 */

public class AddSummaryActivity extends MainApplication implements AddSummaryActivity_Contract.View
        , View.OnClickListener {

    /**
     * Log tag: the class's simple name after a fixed "[FMP]" prefix.
     */
    private static final String TAG = "[FMP]" + AddSummaryActivity.class.getSimpleName();

    private GridView gv_photolist;

    private TextView tv_appr_username, tv_appr_no, tv_appr_order_no;
    private EditText edt_reason, edt_advice, edt_deal;
    private Button confirm;
    private LinearLayout lin_add_img;

    /**
     * Set just before the camera is launched, and read back in onActivityResult for request code
     * 4; the camera writes its photo into this file through EXTRA_OUTPUT.
     */
    private String mCurrentPhotoPath;

    private ImageViewForRoundByXfermode img_appr_head;
    /**
     * orderid and statusId come from the intent extras and are passed unchanged to the submit
     * request.
     */
    private String repairerStaffId, statusId, orderid;


    /**
     * Each entry maps "portrait" to a local file path and "isLocal" to "true"; the presenter reads
     * only "portrait" when it uploads.
     */
    private ArrayList<Map<String, String>> photoList = new ArrayList<>();

    private AddSummaryActivity_Contract.Presenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_summary_add);
        initView();
        // The presenter has to exist before initData runs, since initData calls
        // mPresenter.getRepairInfo straight away.
        setPresenter(new AddSummaryActivity_Presenter(this, this));
        initData();

    }


    private void initData() {
        orderid = getIntent().getStringExtra("orderId");
        statusId = getIntent().getStringExtra("statusId");
        // The reply comes back asynchronously through showRepairInfo; until then the header views
        // keep their layout defaults.
        mPresenter.getRepairInfo(orderid);

    }

    private void initView() {
        initToolbar();
        tv_appr_username = (TextView) findViewById(R.id.tv_appr_username);
        tv_appr_no = (TextView) findViewById(R.id.tv_appr_no);
        tv_appr_order_no = (TextView) findViewById(R.id.tv_appr_order_no);
        img_appr_head = (ImageViewForRoundByXfermode) findViewById(R.id.img_appr_head);
        edt_reason = (EditText) findViewById(R.id.edt_reason);
        edt_advice = (EditText) findViewById(R.id.edt_advice);
        edt_deal = (EditText) findViewById(R.id.edt_deal);
        lin_add_img = (LinearLayout) findViewById(R.id.lin_add_img);
        gv_photolist = (GridView) findViewById(R.id.gv_photolist);

        confirm = (Button) findViewById(R.id.btnSubmit);

        lin_add_img.setOnClickListener(this);
        confirm.setOnClickListener(this);

    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle("");
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so that it returns the same RESULT_OK
        // as the hardware back button; returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tapped item's index goes to dialogListener, which opens the gallery for index 0
            // and the camera for index 1.
            case R.id.lin_add_img:
                new AlertDialog.Builder(this)
                        .setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera)
                                , getString(R.string.portrait_portrait_picture)}, dialogListener)
                        .show();
                break;
            case R.id.btnSubmit:
                String reason = edt_reason.getText().toString();//故障描述
                String solution = edt_deal.getText().toString();//维修对策
                String advice = edt_advice.getText().toString();//建议
                // Fields are checked in the order reason, solution, advice, and only the first
                // empty one is reported. A field holding only spaces is not equal to "" and
                // passes, for example reason "  ".
                if (reason == null || reason.equals("")) {
                    Toast.makeText(AddSummaryActivity.this, "故障描述不能为空！", Toast.LENGTH_LONG).show();
                    break;
                } else if (solution == null || solution.equals("")) {
                    Toast.makeText(AddSummaryActivity.this, "维修对策不能为空！", Toast.LENGTH_LONG).show();
                    break;
                } else if (advice == null || advice.equals("")) {
                    Toast.makeText(AddSummaryActivity.this, "维修及操作建议不能为空！", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // Sent only when all three fields are non-empty; photoList may be empty.
                    mPresenter.getUpdata(photoList, orderid, statusId, reason, solution, advice);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // targetFile stays null for a cancelled pick, a non-OK result or any other request code,
        // so nothing is added in those cases.
        File targetFile = null;
        switch (requestCode) {
            case 3://相册
                if (resultCode == RESULT_OK) {
                    targetFile = BitmapUtil.getPictureByPhoto2(this, data);
                }
                break;
            case 4://相机
                if (resultCode == RESULT_OK) {
                    targetFile = BitmapUtil.getPictureByCamera2(this, mCurrentPhotoPath);
                }
                break;
        }
        // With five photos already in the list the limit dialog is shown, whether or not a file
        // came back; below five, a returned file is appended.
        if (photoList.size() < 5) {
            if (targetFile != null) {
                Log.d(TAG, "Added File URI: " + targetFile.getPath());
                Log.d(TAG, "Added File 大小: " + targetFile.length() / 1024);
                //将此图片保存并放入列表
                Map<String, String> item = new LinkedHashMap<>();
                // The path under "portrait" is the only key the presenter reads when it builds the
                // upload list.
                item.put("portrait", targetFile.getPath());
                item.put("isLocal", "true");//是否是本地图片
                if (photoList.size() >= 5) {
                    Toast.makeText(this, getResources().getString(R.string.goodstrack_add_attach_limit),
                            Toast.LENGTH_SHORT).show();
                } else {
                    photoList.add(item);
                }
                // A new adapter is built from the whole list after each addition, and GridViewUtil
                // resizes the grid for the current item count before the adapter is set.
                MyRepairFileGridviewAdapter adapter = new MyRepairFileGridviewAdapter(this, photoList);
                adapter.setMaxItems(5);
                GridViewUtil.setGridView(this, photoList, gv_photolist, 70);
                gv_photolist.setAdapter(adapter);
                adapter.setOnDeleteListener(new MyRepairFileGridviewAdapter.OnDeleteListener() {
                    @Override
                    public void OnDeleteClick(int position) {
                    }
                });
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.goodstrack_add_attach_limit)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 调用系统相册或相机的相关代码
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the item tapped in the chooser built in onClick.
            switch (which) {
                case 0://调用相册
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                    albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    AddSummaryActivity.this.startActivityForResult(albumIntent, 3);
                    dialog.dismiss();
                    break;
                case 1:
                    //系统调用相机的逻辑
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        } else {
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity returns null when no app can handle image capture,
                            // and in that case nothing is launched.
                            if (captureIntent.resolveActivity(AddSummaryActivity.this.getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    // An IOException here is swallowed and leaves photoFile null,
                                    // so the capture intent is not started.
                                    photoFile = BitmapUtil.createImageFile(AddSummaryActivity.this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException ex) {

                                }
                                if (photoFile != null) {
                                    // The camera app gets a content URI from FileProvider instead
                                    // of a raw file path; the authority string must match the one
                                    // the FileProvider is registered under.
                                    Uri photoURI = FileProvider.getUriForFile(AddSummaryActivity.this,
                                            "com.TalnoVex.SmartCampus.fileprovider", photoFile);
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    AddSummaryActivity.this.startActivityForResult(captureIntent, 4);
                                }
                            }
                        }
                    } else {
                        // Below API 23 there is no run-time permission check, and the camera is
                        // launched the same way as in the branch above.
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (captureIntent.resolveActivity(AddSummaryActivity.this.getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = BitmapUtil.createImageFile(AddSummaryActivity.this);
                                mCurrentPhotoPath = photoFile.getAbsolutePath();
                            } catch (IOException ex) {

                            }
                            if (photoFile != null) {
                                Uri photoURI = FileProvider.getUriForFile(AddSummaryActivity.this,
                                        "com.TalnoVex.SmartCampus.fileprovider", photoFile);
                                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                AddSummaryActivity.this.startActivityForResult(captureIntent, 4);
                            }
                        }
                    }
                    // Dismisses the chooser in every camera path, including the one where only
                    // permissions were requested.
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void showRepairInfo(JSONObject object) {
        try {
            // "data" holds a JSON array as a string. Each element overwrites the same three views,
            // so the last element's values are shown, and an empty array leaves the views
            // unchanged.
            JSONArray jsonArray = new JSONArray(object.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = jsonArray.getJSONObject(i);
                tv_appr_username.setText(object1.getString("name"));
                tv_appr_no.setText(object1.getString("staffId"));
                repairerStaffId = object1.getString("staffId");
                tv_appr_order_no.setText(object1.getString("orderId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUpdata(JSONObject object) {
        // The response body is not read; the toast is shown only after the presenter has seen
        // status 1.
        Toast.makeText(this, "提交成功！", Toast.LENGTH_LONG).show();
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every back press, after a submission or without one, so the caller
        // gets OK either way.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    @Override
    public void setPresenter(AddSummaryActivity_Contract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }


}
